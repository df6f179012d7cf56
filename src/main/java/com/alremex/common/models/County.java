/*
 * Models a Parse "County" row and answers whether escrow services or an escrow office apply, based
 * on its state, region and an ORT flag. The State is cached in a field after the first successful
 * fetch. The synchronous checks throw until getState or setState has filled that field, so the
 * callback versions fetch it first and then call them.
 */
package com.alremex.common.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.alremex.common.GenericCallback;

import java.io.Serializable;

@ParseClassName("County")
public class County extends ParseObject implements Serializable {

    public static final String TABLE_NAME = "County";
    /**
     * Null until fetched or set; the synchronous checks need it.
     */
    private State state;

    /* Used for enabling features by state/county.  Fetches the state if it hasn't been set yet. */
    private void getState(final GenericCallback<State> callback,
                          final GenericCallback<Throwable> onError) {

        if (state == null) {
            // Takes the pointer stored under "state" and fetches its data only if it is not
            // already loaded.
            final State pending = (State) getParseObject("state");
            pending.fetchIfNeededInBackground((object, e) -> {
                if (e == null) {
                    // Cached only on success; after an error the next call tries again.
                    state = pending;
                    callback.done(state);
                } else {
                    onError.done(e);
                }
            });
        } else {
            callback.done(state);
        }
    }

    void setState(State state) {
        this.state = state;
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    private boolean isOrtFeesEnabled() {
        return getBoolean("hasOrtEscrowCalculation");
    }

    private String getRegion() {
        return getString("region");
    }

    public boolean isEscrowServicesAvailable() {

        if (state == null) {
            throw new IllegalStateException("Must retrieve state first");
        }

        // Example: state California, region "S" and ORT flag true give true, while region "N"
        // gives false.
        return state.getName().equals("California") && getRegion().equals("S") && isOrtFeesEnabled();
    }

    public void isEscrowServicesAvailable(final GenericCallback<Boolean> callback,
                                          final GenericCallback<Throwable> onError) {
        // The fetched state argument is not used; isEscrowServicesAvailable reads the cached
        // field, which getState has just set.
        getState(state -> callback.done(isEscrowServicesAvailable()), onError);
    }

    public void isEscrowOfficeAvailable(final GenericCallback<Boolean> callback,
                                        final GenericCallback<Throwable> onError) {
        getState(state -> callback.done(isEscrowOfficeAvailable()), onError);
    }

    public boolean isEscrowOfficeAvailable() {

        if (state == null) {
            throw new IllegalStateException("Must retrieve state first");
        }

        // Washington alone is enough, while California also needs region "N" and the ORT flag.
        return state.getName().equals("Washington") || ((state.getName().equals("California") &&
                getRegion().equals("N") && isOrtFeesEnabled()));
    }
}
