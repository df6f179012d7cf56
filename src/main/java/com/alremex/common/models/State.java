/*
 * A Parse-backed model of a state, with a lookup for the list of states and a lazily loaded,
 * app-filtered list of counties for each state. getStates either answers from a static cache or
 * runs a background query for active states ordered by name. Inside that query's callback it loads
 * every state's counties with a blocking call before filling the cache. Counties are cached on
 * each instance, and each loaded county gets a back-reference to its state. The Parse app name
 * from resources decides which states and counties the queries return.
 */
package com.alremex.common.models;

import android.content.Context;
import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;

import java.io.Serializable;
import java.util.List;

@ParseClassName("State")
public class State extends ParseObject implements Serializable, Comparable<State> {
    public static final String TABLE_NAME = "State";
    /**
     * Per-instance county cache; it is null until a county load succeeds, and both getCounties
     * overloads fill it and then set each county's state.
     */
    private List<County> Counties;

    /**
     * Process-wide cache, assigned only by the full-query path of getStates; once set, every later
     * call returns it without querying, whatever context is passed.
     */
    private static List<State> stateList;

    /**
     * Limits the query to one row, so the success list holds at most one state; query errors go
     * only to exceptionCallback.
     */
    private static void getByAbbreviation(String abbreviation,
                                          final GenericCallback<List<State>> successCallback,
                                          final GenericCallback<Throwable> exceptionCallback) {
        ParseQuery<State> query = ParseQuery.getQuery(TABLE_NAME);

        query.whereEqualTo("abbreviation", abbreviation);
        query.setLimit(1);

        query.findInBackground((objects, e) -> {

            if (e == null) {

                successCallback.done(objects);
            } else {
                exceptionCallback.done(e);
            }

        });
    }

    public static void getStates(final Context context,
                                 final GenericCallback<List<State>> successCallback,
                                 final GenericCallback<Throwable> exceptionCallback) {

        // A cache hit calls back at once, before any query is built.
        if (stateList != null) {
            successCallback.done(stateList);
            return;
        }


        String appName = Resource.getString(context, R.string.parse_app_name).toLowerCase();

        // For the landmark app only the state with abbreviation "AZ" is fetched; the result is not
        // cached and its counties are not preloaded, so each call queries again.
        if (appName.equals(context.getString(R.string.landmark_app_key))) {
            getByAbbreviation("AZ", successCallback, exceptionCallback);
            return;
        }

        ParseQuery<State> query = ParseQuery.getQuery(TABLE_NAME);

        query.orderByAscending("name");
        query.whereEqualTo("active", true);

        // On the first county failure the loop reports it and returns, leaving stateList null so
        // the next call repeats the whole query.
        query.findInBackground((states, e) -> {

            if (e == null) {
                for (final State state : states) {
                    try {
                        state.getCounties(context);
                    } catch (ParseException ex) {
                        Log.e(TABLE_NAME, "Error fetching county", ex);
                        exceptionCallback.done(ex);
                        return;
                    }
                }
                // The cache is set only after every state's counties have loaded, so cached states
                // never need a county query.
                State.stateList = states;
                successCallback.done(states);

                Log.d(TABLE_NAME, "Successfully retrieved states");
            } else {
                Log.e(TABLE_NAME, "Error fetching states", e);
                exceptionCallback.done(e);
            }

        });
    }

    public void getCounties(Context context,
                            final GenericCallback<List<County>> successCallback,
                            GenericCallback<Throwable> exceptionCallback) {
        // Async overload: once the county query succeeds, later calls answer from the cache; a
        // failed query leaves the cache null so the next call queries again.
        if (Counties == null) {

            getCountyParseQuery(context).findInBackground((objects, e) -> {
                if (e == null) {
                    Counties = objects;
                    populateStateInCounties();
                    successCallback.done(objects);
                } else {
                    exceptionCallback.done(e);
                }

            });

        } else {
            successCallback.done(Counties);
        }
    }

    /**
     * Blocking overload; a ParseException from find() propagates and leaves the cache unset.
     */
    public List<County> getCounties(Context context) throws ParseException {
        if (Counties == null) {
            Counties = getCountyParseQuery(context).find();
            populateStateInCounties();
        }

        return Counties;
    }

    private void populateStateInCounties() {
        for (County county : Counties) {
            county.setState(this);
        }
    }

    private ParseQuery<County> getCountyParseQuery(Context context) {

        // The county query matches on a pointer to this state, which needs an objectId, so an
        // unsaved or unfetched state is rejected here.
        if(getObjectId() == null) throw new IllegalStateException("Fetch state before getting counties");

        ParseQuery<County> countyParseQuery = new ParseQuery<>("County");

        countyParseQuery.whereEqualTo("state", this);

        String appName = Resource.getString(context, R.string.parse_app_name);
        // The ORT app keeps only counties flagged for escrow calculation, the landmark app keeps
        // only the county named "Maricopa", and any other app gets all counties of the state.
        if (appName.toLowerCase().equals(context.getString(R.string.ort_app_key))) {
            countyParseQuery.whereEqualTo("hasOrtEscrowCalculation", true);
        } else if(appName.toLowerCase().equals(context.getString(R.string.landmark_app_key))) {
            countyParseQuery.whereEqualTo("name", "Maricopa");
        }

        countyParseQuery.orderByAscending("name");

        return countyParseQuery;
    }


    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getAbbreviation() {
        return getString("abbreviation");
    }

    /**
     * True only when the abbreviation is exactly "HI", compared case-sensitively.
     */
    public boolean homeownerExemption() {

        return getAbbreviation().equals("HI");
    }

    @Override
    public int compareTo(State other) {
        return this.getName().compareTo(other.getName());
    }

    @Override
    public String toString() {
        return getName();
    }


    @Override
    public int hashCode() {
        return (getName() == null ? 0 : getName().hashCode());
    }


}
