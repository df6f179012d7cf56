/*
 * Connects a form of property search filters to LocalStorage and turns the stored values into a
 * JSON request filter. The filters are a sale date range, use codes, sale types, bedroom and
 * bathroom ranges, living area and owner occupancy. setUpSpinners fills the spinners and records
 * their default positions. restoreState copies stored values back into the views and the selection
 * lists, and saveState writes the views and lists back. getFilter then reads storage and
 * selectedUseCodes to build the JsonObject. setUpSpinners must run before restoreState so the
 * spinners have items to match, and saveState's EditText helper uses the storage field that
 * restoreState assigns.
 */
package com.alremex.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.DateChooser;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.LocalStorage;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.logging.RemoteLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the dates and selection lists in fields between calls, so one instance should serve the
 * form for as long as it is shown.
 */
class FarmFilters {

    private final FragmentActivity context;

    /**
     * Keys under which each filter is kept in LocalStorage. The homeowner exemption, year built
     * and pool keys are only read here, in getFilter, and are never written by this class.
     */
    private static final String KEY_SALE_DATE_FROM = "com.alremex.common.sale_date_from";
    private static final String KEY_SALE_DATE_TO = "com.alremex.common.sale_date_to";
    private static final String KEY_USE_CODE = "com.alremex.common.use_code";
    private static final String KEY_SALE_TYPE = "com.alremex.common.sale_type";
    private static final String KEY_BEDS_FROM = "com.alremex.common.beds_from";
    private static final String KEY_BEDS_TO = "com.alremex.common.beds_to";
    private static final String KEY_BATHS_FROM = "com.alremex.common.baths_from";
    private static final String KEY_BATHS_TO = "com.alremex.common.baths_to";
    private static final String KEY_LIVING_AREA_FROM = "com.alremex.common.living_area_from";
    private static final String KEY_LIVING_AREA_TO = "com.alremex.common.living_area_to";
    private static final String KEY_HOMEOWNER_EXEMPTION = "com.alremex.common.homeowner_exemption";
    private static final String KEY_OWNER_OCCUPIED = "com.alremex.common.owner_occupied";
    private static final String KEY_YEAR_BUILT_FROM = "com.alremex.common.year_built_from";
    private static final String KEY_YEAR_BUILT_TO = "com.alremex.common.year_built_to";
    private static final String KEY_POOL = "com.alremex.common.pool_type";



    /**
     * Assigned on the first restoreState call and read by set and restoreText.
     */
    private LocalStorage storage;


    private final View rootView;
    /**
     * A null date means that end of the range is open. checkDates sets both back to null when the
     * range is rejected.
     */
    Calendar fromDate, toDate;

    /**
     * Hold raw tokens. saveState joins them with '|' and restoreState splits the stored string on
     * '|' to refill them.
     */
    final List<String> selectedSaleTypes = new ArrayList<>();
    final List<String> selectedUseCodes = new ArrayList<>();
    /**
     * Eight digits, year then month then day, used both to show dates in the text fields and to
     * send them in the filter.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

    private final RemoteLogger logger;
    /**
     * Maps a spinner's view id to its default position. Filled in setUpSpinners and read when
     * clearing views and when a range listener rejects a choice.
     */
    private final Map<Integer, Integer> spinnerDefaults = new HashMap<>();

    /**
     * When the data-trace setting is on, the sale type row is hidden. When the theme is not dark,
     * the expand buttons get black icons.
     */
    FarmFilters(View rootView, FragmentActivity context) {
        this.rootView = rootView;
        this.context = context;
        this.logger = RemoteLogger.Instance.getLogger(this.context);
        if( new Settings(context).isDataTrace( context ) ) {
            this.rootView.findViewById(R.id.sale_type_row).setVisibility(View.GONE);
        }
        if( Resource.getBoolean( context, R.bool.theme_dark ) == false ) {
            ((ImageButton)this.rootView.findViewById(R.id.useCodeBtn)).setImageResource(R.drawable.expand_black);
            ((ImageButton)this.rootView.findViewById(R.id.saleTypeBtn)).setImageResource(R.drawable.expand_black);
        }
    }


    void saveState() {

        AppUtils utils = AppUtils.Companion.getInstance(context);
        LocalStorage storage = utils.getLocalStorage();
        storage.setDate(KEY_SALE_DATE_FROM, fromDate != null ? fromDate.getTime() : null );
        storage.setDate( KEY_SALE_DATE_TO,  toDate != null ? toDate.getTime() : null);
        String uses;
        // In data-trace mode the selected entries are descriptions, and getListItems turns them
        // back into codes. One description can map to a comma-separated list of codes, each saved
        // as its own token.
        if( new Settings(context).isDataTrace(context)) {
            uses = getListItems(R.array.land_use_codes_bk, R.array.land_use_descriptions_bk, selectedUseCodes);
        }
        else {
            // Otherwise the codes are joined with '|', so a selection of SFR and CONDO is saved as
            // "SFR|CONDO".
            StringBuilder sb = new StringBuilder();
            for (String item : selectedUseCodes) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(item);
            }
            uses = sb.toString();
        }
        storage.setItem( KEY_USE_CODE, uses);
        // Sale types are read from the text view, where restoreState shows them comma-separated,
        // so the commas become '|' again.
        storage.setItem( KEY_SALE_TYPE, ((TextView) rootView.findViewById(R.id.saleType)).getText().toString().replace( ',', '|' ));

        // "Any" is stored as an empty string, so the filter sends no bound for that side.
        String bedsMin = (String)((Spinner) rootView.findViewById(R.id.bedroomsMin)).getSelectedItem();
        if( "Any".equals( bedsMin ) ) bedsMin = "";
        storage.setItem( KEY_BEDS_FROM, bedsMin );
        String bedsMax = (String)((Spinner) rootView.findViewById(R.id.bedroomsMax)).getSelectedItem();
        if( "Any".equals( bedsMax ) ) bedsMax = "";
        storage.setItem( KEY_BEDS_TO, bedsMax );

        // The bathroom spinners are null-checked, so a layout without them leaves these keys
        // unchanged.
        Spinner baths = ((Spinner)rootView.findViewById(R.id.bathroomsMin));
        if( baths != null) {
            String bathsMin = (String)baths.getSelectedItem();
            if( "Any".equals( bathsMin ) ) bathsMin = "";
            storage.setItem( KEY_BATHS_FROM, bathsMin );
        }
        baths = ((Spinner)rootView.findViewById(R.id.bathroomsMax));
        if( baths != null) {
            String bathsMax = (String)baths.getSelectedItem();
            if( "Any".equals( bathsMax ) ) bathsMax = "";
            storage.setItem( KEY_BATHS_TO, bathsMax );
        }
        set( KEY_LIVING_AREA_FROM, R.id.livingAreaMin);
        set( KEY_LIVING_AREA_TO, R.id.livingAreaMax);
        Spinner ownerOccupiedSpinner = rootView.findViewById(R.id.ownerOccupied);
        if(ownerOccupiedSpinner != null) {
            String chosen = (String) ownerOccupiedSpinner.getSelectedItem();
            // Only the first character of the owner-occupied choice is kept. restoreState expands
            // it back by matching the first item that starts with it.
            if (chosen != null && chosen.length() > 0) {
                chosen = chosen.substring(0,1);
            }
            storage.setItem( KEY_OWNER_OCCUPIED, chosen );
        }
    }
    /**
     * Copies an EditText's text into storage under the given key. Nothing is written when the
     * layout lacks that view.
     */
    private void set( String key, int id) {
        EditText view = rootView.findViewById( id );
        if( view != null ) {
            storage.setItem(key, view.getText().toString());
        }
    }


    /**
     * Refills the views, dates and selection lists from storage. A missing key leaves that control
     * as it is, except the living area fields, which are cleared.
     */
    void restoreState() {
        final AppUtils utils = AppUtils.Companion.getInstance(context);
        if( storage == null ) storage = utils.getLocalStorage();

        Date date = storage.getDate(KEY_SALE_DATE_FROM);
        if( date != null ) {
            fromDate = Calendar.getInstance();
            fromDate.setTime( date );
            ((EditText) rootView.findViewById(R.id.saleDateFrom)).setText(DATE_FORMAT.format(date));
        }
        date = storage.getDate(KEY_SALE_DATE_TO);
        if( date != null ) {
            toDate = Calendar.getInstance();
            toDate.setTime( date );
            ((EditText) rootView.findViewById(R.id.saleDateTo)).setText(DATE_FORMAT.format(date));
        }
        String uses = storage.getItem( KEY_USE_CODE );
        if( uses != null ) {
            EditText editText = (EditText) rootView.findViewById(R.id.useCode);
            selectedUseCodes.clear();
            // Java's split turns an empty stored string into one empty token, so an empty saved
            // value leaves a single "" in selectedUseCodes.
            selectedUseCodes.addAll(Arrays.asList(uses.split("\\|")));
            // Here the arrays are swapped relative to saveState: stored codes are matched against
            // the code array and their descriptions are returned. A description containing commas
            // splits into several entries.
            if( new Settings(context).isDataTrace( context ) ) {
                String descriptions = getListItems(R.array.land_use_descriptions_bk, R.array.land_use_codes_bk, selectedUseCodes);
                selectedUseCodes.clear();
                selectedUseCodes.addAll(Arrays.asList(descriptions.split("\\|")));
                editText.setText(descriptions);
            }
            else {
                // The text field shows codes separated by a comma and a space, while storage keeps
                // the '|' form.
                uses = uses.replaceAll("\\|", ", ");
                editText.setText(uses);
            }
        }
        String saleTypes = storage.getItem( KEY_SALE_TYPE );
        if( saleTypes != null ) {
            EditText editText = (EditText) rootView.findViewById(R.id.saleType);
            selectedSaleTypes.clear();
            selectedSaleTypes.addAll(Arrays.asList(saleTypes.split("\\|")));
            // Shown with bare commas, matching saveState's comma-to-'|' replacement.
            editText.setText(saleTypes.replace('|', ','));
        }
        String bedsMin = storage.getItem(KEY_BEDS_FROM);
        restoreSpinner( bedsMin, R.id.bedroomsMin );
        String bedsMax = storage.getItem(KEY_BEDS_TO);
        restoreSpinner( bedsMax, R.id.bedroomsMax );
        restoreSpinner( storage.getItem(KEY_BATHS_FROM), R.id.bathroomsMin );
        restoreSpinner( storage.getItem(KEY_BATHS_TO), R.id.bathroomsMax );
        String found = storage.getItem(KEY_OWNER_OCCUPIED);
        Spinner ownerOccupied = rootView.findViewById( R.id.ownerOccupied );
        // The stored first letter is expanded to the full item. For example, "Y" becomes the first
        // item beginning with "Y". If nothing matches, found stays the single letter and
        // restoreSpinner leaves the selection unchanged.
        if( found != null && found.length() > 0 && ownerOccupied != null ) {
            for( int i = 0; i < ownerOccupied.getCount(); i++ ) {
                String item = (String) ownerOccupied.getItemAtPosition(i);
                if( item.startsWith( found )) {
                    found = item;
                    break;
                }
            }
        }
        restoreSpinner( found, R.id.ownerOccupied );
        restoreText( KEY_LIVING_AREA_FROM, R.id.livingAreaMin );
        restoreText( KEY_LIVING_AREA_TO, R.id.livingAreaMax );
     }
    /**
     * Selects the first item that exactly equals the saved text. A null value, a missing spinner
     * or no match leaves the current selection.
     */
    private void restoreSpinner( String selected, int id ) {
        if( selected == null) return;
        Spinner spinner = rootView.findViewById( id );
        if( spinner == null) return;
        for( int i = 0; i < spinner.getCount(); i++ ) {
            String item = (String) spinner.getItemAtPosition(i);
            if( item.equals( selected )) {
                spinner.setSelection( i );
                return;
            }
        }
    }
    /**
     * A missing stored value clears the field to an empty string.
     */
    private void restoreText( String key, int id ) {
        EditText view = rootView.findViewById( id );
        if( view != null) {
            String saved = storage.getItem(key);
            if( saved == null ) saved = "";
            view.setText( saved );
        }
    }


    /**
     * Treats the two string arrays as parallel and needs them to be the same length. Each index
     * whose searchKey entry is in the list contributes its displayKey entry, split on commas. For
     * example, codes {"A,B","C"} with descriptions {"House","Flat"} and the list ["House"] give
     * "A|B". Output follows array order, not list order, and a null list gives "".
     */
    private String getListItems(int displayKey, int searchKey, List<String> value) {
        if (value == null) return "";

        Resources res = context.getResources();
        String[] itemKeys = res.getStringArray(displayKey);
        String[] itemVals = res.getStringArray(searchKey);

        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < itemVals.length; i++) {
            if (value.contains(itemVals[i])) {
                tokens.addAll(Arrays.asList(itemKeys[i].split(",")));
            }
        }
        return StringUtilities.join(tokens, "|");
    }

    /**
     * toDate is set before checking so checkDates sees the new range. If the check fails, both
     * dates are cleared and the field keeps its old text.
     */
    void setEndSaleDate(Calendar calendar) {
        toDate = calendar;

        if( !checkDates() ) return;

        EditText end = rootView.findViewById(R.id.saleDateTo);
        end.setText(DATE_FORMAT.format(calendar.getTime()));
    }

    /**
     * Resets every EditText and spinner under the given container, empties both selection lists
     * and the dates, then persists that empty state through saveState. A failure is logged and
     * rethrown.
     */
    void clearViews(int id) {

        try {
            ViewGroup viewGroup = rootView.findViewById( id );
            clearChildViews(viewGroup);
            selectedUseCodes.clear();
            selectedSaleTypes.clear();
            fromDate = null;
            toDate = null;
            saveState();
        }
        catch( Exception e) {
            logger.severe("Error clearing farm filters", e);
            throw e;
        }
    }
    /**
     * Spinner is a ViewGroup subclass, so its branch has to come before the ViewGroup branch.
     * Otherwise spinners would be walked as containers and never reset.
     */
    private void clearChildViews( View view ) {

        if( view instanceof EditText ) {
            ((EditText)view).setText( "" );
        }
        else if( view instanceof Spinner ) {
            Spinner spinner = (Spinner) view;
            logger.info( "Clearing a spinner" );
            Integer def = spinnerDefaults.get( spinner.getId() );
            // A spinner with no recorded default keeps its current selection.
            if( def == null ) {
                logger.warning( "No default value available for this spinner" );
            }
            else {
                int position = def.intValue();
                logger.info( "Setting spinner to position " + position );
                spinner.setSelection(position);
            }
        }
        else if( view instanceof ViewGroup ) {
            ViewGroup viewGroup = (ViewGroup)view;
            for( int i = 0; i < viewGroup.getChildCount(); i++ ) {
                clearChildViews(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Opens a DateChooser on the given bounds. The listener decides which date field the chosen
     * day goes to.
     */
    void openDatePicker(Calendar start, Calendar end, DateChooser.DateChosenListener listener) {
        final DateChooser dateChooser = new DateChooser(context, listener);
        dateChooser.showDatePicker(start, end);
    }


    /**
     * The start must be strictly before the end, so equal dates are also rejected. On failure a
     * dialog is shown and both dates are cleared, while the views keep their text.
     */
    boolean checkDates() {
        if( fromDate != null && toDate != null && !fromDate.before( toDate )) {
            DialogUtils.Companion.getInstance(context).showDialog(context.getString(R.string.error_date_range), context);
            fromDate = toDate = null;
            return false;
        }
        return true;
    }

    /**
     * Both maximum spinners default to position 10, so the rooms_max array needs at least eleven
     * entries.
     */
    void setUpSpinners() {

        final FragmentActivity activity = context;
        final Spinner bathroomsMin = setSpinner( R.id.bathroomsMin, R.array.rooms_min );
        spinnerDefaults.put( R.id.bathroomsMin, 0 );
        final Spinner bathroomsMax = setSpinner( R.id.bathroomsMax, R.array.rooms_max );
        bathroomsMax.setSelection(10);
        spinnerDefaults.put( R.id.bathroomsMax, 10 );

        // Compares positions rather than values, so rooms_min and rooms_max must list matching
        // values at the same positions. A rejected choice resets only the spinner that changed to
        // its recorded default: 0 for a minimum, 10 for a maximum.
        AdapterView.OnItemSelectedListener bathsListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int min = bathroomsMin.getSelectedItemPosition();
                int max = bathroomsMax.getSelectedItemPosition();

                if( max < min ) {
                    DialogUtils.Companion.getInstance(activity).showDialog("Maximum must be equal to or greater than minimum", activity);
                    Spinner spinner = (Spinner)parent;
                    spinner.setSelection(spinnerDefaults.get(spinner.getId()).intValue());
                }
            }
            @Override  public void onNothingSelected(AdapterView<?> parent) {   }
        };

        bathroomsMin.setOnItemSelectedListener( bathsListener );
        bathroomsMax.setOnItemSelectedListener( bathsListener );

        // Position 0 is recorded as the owner-occupied default for clearing.
        setSpinner( R.id.ownerOccupied, R.array.yes_no_maybe );
        spinnerDefaults.put( R.id.ownerOccupied, 0 );

        // Same setup as the bathroom spinners, with a listener that shows a string resource
        // instead of literal text.
        final Spinner min = setSpinner( R.id.bedroomsMin, R.array.rooms_min );
        spinnerDefaults.put( R.id.bedroomsMin, 0 );
        final Spinner max = setSpinner( R.id.bedroomsMax, R.array.rooms_max );
        max.setSelection(10);
        spinnerDefaults.put( R.id.bedroomsMax, 10 );

        AdapterView.OnItemSelectedListener bedsListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int minInt = min.getSelectedItemPosition();
                int maxInt = max.getSelectedItemPosition();

                if( maxInt < minInt ) {
                    DialogUtils.Companion.getInstance(activity).showDialog(context.getString(R.string.error_max_min), activity);
                    Spinner spinner = (Spinner)parent;
                    spinner.setSelection(spinnerDefaults.get(spinner.getId()).intValue());
                }
            }
            @Override  public void onNothingSelected(AdapterView<?> parent) {   }
        };

        min.setOnItemSelectedListener( bedsListener );
        max.setOnItemSelectedListener( bedsListener );
    }


    /**
     * Fills a spinner from a string-array resource. The closed spinner uses the filter_spinner
     * layout and the open list uses the platform's dropdown item layout.
     */
    private Spinner setSpinner( int id, int xmlId ) {

        Spinner spinner = rootView.findViewById( id );
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                xmlId, R.layout.filter_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * Splits on '|' and upper-cases each token, so "sfr|condo" becomes ["SFR","CONDO"]. A null or
     * empty value gives an empty array.
     */
    private JsonArray getJsonArray( String value ) {

        JsonArray result = new JsonArray();
        if( value == null || value.length() == 0 ) return result;
        String[] uses = value.split("\\|");
        for (String item : uses) {
            result.add(item.toUpperCase());
        }
        return result;
    }

    /**
     * Reads from storage rather than from the views, so saveState must run first for the current
     * form values to be sent. Missing dates are sent as empty strings.
     */
    JsonObject getFilter() {

        JsonObject result = new JsonObject();
        AppUtils utils = AppUtils.Companion.getInstance(context);
        LocalStorage storage = utils.getLocalStorage();
        Date date = storage.getDate(KEY_SALE_DATE_FROM);
        if( date != null) {
            result.addProperty("StartDate", DATE_FORMAT.format(date));
        }
        else {
            result.addProperty("StartDate", "" );
        }

        date = storage.getDate(KEY_SALE_DATE_TO);
        if( date != null) {
            result.addProperty("EndDate", DATE_FORMAT.format(date));
        }
        else {
            result.addProperty("EndDate", "" );
        }

        // The stored value only decides whether the key is present. The codes themselves come from
        // selectedUseCodes. A missing key sends UseCodes as an empty string instead of an array.
        String uses = storage.getItem( KEY_USE_CODE );
        if( uses != null ) {
            // When this Settings flag is set, selected descriptions are mapped back to codes in
            // the same way saveState does.
            uses = new Settings(context).isBlackKnight(context) ?
                    getListItems(R.array.land_use_codes_bk, R.array.land_use_descriptions_bk, selectedUseCodes) :
                    StringUtilities.join(selectedUseCodes, "|");
            result.add("UseCodes", getJsonArray(uses));
        }
        else {
            result.addProperty("UseCodes", "" );
        }
        // Sale types are sent exactly as stored, with each '|' token upper-cased.
        String saleTypes = storage.getItem( KEY_SALE_TYPE );
        if( saleTypes != null ) {
            result.add("SaleTypes", getJsonArray(saleTypes));
        }
        else {
            result.addProperty( "SaleTypes", "");
        }
        result.addProperty("MinBedrooms", storage.getItemOrEmpty(KEY_BEDS_FROM) );
        result.addProperty("MaxBedrooms", storage.getItemOrEmpty(KEY_BEDS_TO) );
        result.addProperty("MinBathrooms", storage.getItemOrEmpty(KEY_BATHS_FROM) );
        result.addProperty("MaxBathrooms", storage.getItemOrEmpty(KEY_BATHS_TO) );
        result.addProperty("MinLivingArea", storage.getItemOrEmpty(KEY_LIVING_AREA_FROM) );
        result.addProperty("MaxLivingArea", storage.getItemOrEmpty( KEY_LIVING_AREA_TO) );
        result.addProperty("OwnerOccupied", storage.getItemOrEmpty(KEY_OWNER_OCCUPIED) );
        result.addProperty("HomeownerExemption", storage.getItemOrEmpty(KEY_HOMEOWNER_EXEMPTION) );
        result.addProperty("MinYearBuilt", storage.getItemOrEmpty(KEY_YEAR_BUILT_FROM) );
        result.addProperty("MaxYearBuilt", storage.getItemOrEmpty( KEY_YEAR_BUILT_TO) );
        result.addProperty("MinLivingArea", storage.getItemOrEmpty(KEY_LIVING_AREA_FROM) );
        result.addProperty("MaxLivingArea", storage.getItemOrEmpty( KEY_LIVING_AREA_TO) );
        // Pool is left out when empty. A display name that matches no entry in pool_types is sent
        // unchanged.
        String item = storage.getItemOrEmpty( KEY_POOL );
        if( item != null && item.length() > 0 ) {
            // map the stored display name to its request value
            Resources res = context.getResources();
            String[] pools = res.getStringArray(R.array.pool_types);
            String[] poolVals = res.getStringArray(R.array.pool_type_values);
            for( int i = 0; i < pools.length; i++ ) {
                if( pools[i].equals(item)) {
                    item = poolVals[i];
                    break;
                }
            }
            result.addProperty("Pool", item );
        }
        return result;
    }

    /**
     * Each position has a full name and a short name. The open dropdown shows the full name and
     * the closed spinner shows the short one, so both arrays must be at least as long as the item
     * count.
     */
    class CustomSpinnerAdapter extends ArrayAdapter<String> {

        private final Context mContext;
        private final String[] mObjects;
        private final String[] mShortNameObjects;
        private final int mTextViewResourceId;

        CustomSpinnerAdapter(Context context, int textViewResourceId, String[] objects, String[] shortObjects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            mTextViewResourceId = textViewResourceId;
            mObjects = objects;
            mShortNameObjects = shortObjects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // A recycled row view is reused. Only a null one causes a new inflate of the given
            // layout.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (TextView) inflater.inflate(mTextViewResourceId, parent, false);
            } else {
                view = (TextView) convertView;
            }
            view.setText(mObjects[position]);
            return view;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // Same recycling as the dropdown rows, but the text comes from the short-name array.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (TextView) inflater.inflate(mTextViewResourceId, parent, false);
            } else {
                view = (TextView) convertView;
            }
            view.setText(mShortNameObjects[position]);
            return view;
        }
    }

}
