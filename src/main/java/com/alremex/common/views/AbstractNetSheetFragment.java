/*
 * Provides the shared logic for a two-page net sheet form. Page 1 holds the state, county, sale
 * type, closing date and price inputs, and page 2 holds the remaining inputs and the calculate
 * button. States load asynchronously into the state spinner, and choosing a state loads its
 * counties into both the county and escrow county spinners; each choice is saved in Settings and
 * preselected on the next load. The Next button runs the subclass validate(), copies every view
 * value into the shared netsheet, and then either shows the price-limit dialog or switches to page
 * 2. Subclasses supply validation, calculate() and the bundle that showResults hands to the result
 * screen.
 */
package com.alremex.common.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.models.CalculatorField;
import com.alremex.common.models.CalculatorsCommon;
import com.alremex.common.models.County;
import com.alremex.common.models.NetSheetResponse;
import com.alremex.common.models.Netsheet;
import com.alremex.common.models.State;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.parceler.Parcels;

public abstract class AbstractNetSheetFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned by setUpStates once the states load succeeds and null before then. validateCommon
     * and StateListener read its size, so they depend on that load having finished.
     */
    protected List<State> states;
    Spinner countySpinner;
    /**
     * The county at index i appears at spinner position i + 1 in both county spinners, because
     * position 0 is the "select" placeholder.
     */
    List<County> countyList;
    State selectedState;
    private County selectedCounty;
    /**
     * County spinner position to restore after a county list loads; 0 is the placeholder.
     */
    int countyPosition;
    /**
     * Kept so the previous listener can be removed before a new one is added on each county
     * reload; without that, one extra listener would be added for every state change.
     */
    private ViewTreeObserver.OnGlobalLayoutListener escrowCountyLayoutListener;
    NetSheetResponse report;
    Netsheet netsheet;

    abstract protected boolean validate();

    abstract protected Bundle getEstimateBundle();

    abstract protected boolean validateEscrow();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Must run first, because every findViewById below goes through rootView, which this class
        // never assigns.
        super.onCreateView(inflater, container, savedInstanceState);

        // The cast requires a MainActivity host, which supplies the progress indicator, the back
        // listener and fragment replacement.
        final MainActivity activity = (MainActivity) getActivity();

        // Only the states success callback hides this progress indicator.
        activity.showProgress();

        Spinner spinner = rootView.findViewById(R.id.state_spinner);

        countySpinner = rootView.findViewById(R.id.county_spinner);
        // Stays disabled until StateListener.select picks a real state and enables it.
        countySpinner.setEnabled(false);
        countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The view can be null when nothing is shown, which the instanceof check also
                // covers; otherwise the selected item's text is forced to black.
                if (view instanceof TextView) {
                    ((TextView)view).setTextColor(Color.BLACK);
                }
                // Position 0 is the placeholder, and selectCounty clears the selected county for
                // it.
                selectCounty(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both callbacks run later, so states stays null until the success callback runs.
        State.getStates(activity,
                states -> {
                    setUpStates(states, spinner);
                    activity.hideProgress();
                },
                e -> {
                    logger.severe("Error getting states", e);
                    DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                });

        final Spinner saleTypeSpinner = rootView.findViewById(R.id.sale_type);
        setUpSpinner(saleTypeSpinner, R.array.sale_types_net_sheets);
        saleTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner was filled from this same array, so the position indexes the
                        // matching sale type string directly.
                        String[] saleTypes = getResources().getStringArray(R.array.sale_types_net_sheets);
                        // Writes into netsheet on every selection, including the spinner's initial
                        // selection, so netsheet must already be set when this fires.
                        netsheet.saleType.setValue(saleTypes[position]);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
        // Runs on every layout pass, so the shown sale type keeps its black text after each
        // relayout.
        saleTypeSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> ((TextView)saleTypeSpinner.getSelectedView()).setTextColor(Color.BLACK));

        setCurrencyFields(R.id.propertyTaxAmt, R.id.firstMortgageInterestRate, R.id.secondMortgageInterestRate,
                R.id.real_estate_commission);

        rootView.findViewById(R.id.nextPageBtn).setOnClickListener(this);
        rootView.findViewById(R.id.mainBtn).setOnClickListener(this);
        rootView.findViewById(R.id.fees_btn).setOnClickListener(this);


        // Prefills the closing date with the application date plus the resource offset in days;
        // passing false sets the picker's minimum to the current time.
        setUpDateField(R.id.closing_date, getResources().getInteger(R.integer.closing_date_default), false);

        setPercentAmountField(R.id.propertyTaxAmt);

        // On page 2, back returns to page 1 and returns true to consume the event; on page 1 it
        // returns false so the activity handles back itself.
        activity.setBackListener(() -> {
            if (getCurrentPage() > 1) {
                changePage(false);
                return true;
            }
            return false;
        });

        setOnLongClick();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page-2 back listener belongs to this view; the next screen starts without it.
        ((MainActivity) getActivity()).setBackListener(null);
    }

    /**
     * The page is read from page_1's visibility alone: VISIBLE means page 1, and GONE or INVISIBLE
     * means page 2.
     */
    int getCurrentPage() {
        return rootView.findViewById(R.id.page_1).getVisibility() == View.VISIBLE ? 1 : 2;
    }

    private void setUpStates(List<State> states, Spinner spinner) {
        // Stored before the detach check, so later size checks still work even if no spinner was
        // built.
        this.states = states;

        FragmentActivity activity = getActivity();
        // The load can finish after the fragment has detached, and then no spinner is built.
        if (activity == null) {
            return;
        }

        List<String> stateList = new ArrayList<>();
        // With several states, position 0 is a placeholder and state i sits at position i + 1; a
        // single state has no placeholder and sits at 0.
        if (states.size() > 1) {
            stateList.add(activity.getString(R.string.select));
        }
        for (State state : states) {
            stateList.add(state.getName());
        }

        setUpSpinner(spinner, stateList);

        StateListener listener = new StateListener();
        spinner.setOnItemSelectedListener(listener);
        if (states.size() == 1) {
            // Selects the only state directly, which loads its counties without waiting for a
            // spinner event.
            listener.select(0);
        }

        String defaultStateName = new Settings(activity).getDefaultStateName();

        // stateList includes the placeholder, so indexOf gives the spinner position directly. For
        // example, with [select, A, B] and a saved default of "B", i is 2, and StateListener then
        // maps position 2 to states.get(1). A name that is not found returns -1 and leaves the
        // spinner on the placeholder.
        int i = stateList.indexOf(defaultStateName);
        if (i > -1) {
            spinner.setSelection(i);
        }
    }

    /**
     * Takes a spinner position, not a list index: the county is countyList[position - 1]. Position
     * 0 only clears selectedCounty; it leaves countyPosition and the visibility of the escrow
     * sections unchanged.
     */
    void selectCounty(int selectedCountyPosition) {

        final MainActivity activity = (MainActivity) getActivity();

        if (selectedCountyPosition > 0) {
            countyPosition = selectedCountyPosition;
            selectedCounty = countyList.get(selectedCountyPosition - 1);
            // Saved so that setCountySpinner preselects this county the next time a county list
            // loads.
            new Settings(activity).setDefaultCounty(selectedCounty.getName());

            logger.info("Selected county " + selectedCounty.getName() + " in " + selectedState.getName());

            // The two availability checks report back separately, and each one shows or hides its
            // own escrow section.
            selectedCounty.isEscrowServicesAvailable(
                    available -> {
                        logger.info("County should " + (available ? "" : "not") + " show escrow services section");
                        rootView.findViewById(R.id.escrow_services_layout).setVisibility(
                                available ? View.VISIBLE : View.GONE);
                    },
                    e -> {
                        logger.severe("Error checking county data", e);
                        DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                    });

            selectedCounty.isEscrowOfficeAvailable(
                    available -> {
                        logger.info("County should " + (available ? "" : "not") + " show escrow office section");
                        rootView.findViewById(R.id.escrow_office_layout).setVisibility(
                                available ? View.VISIBLE : View.GONE);
                    },
                    e -> {
                        logger.severe("Error checking county data", e);
                        DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                    });
        } else {
            selectedCounty = null;
        }
    }

    /**
     * Toggles all four views together: true shows page 2 and the calculate button and hides page 1
     * and Next, and false reverses this. getCurrentPage reads the result back from page_1.
     */
    void changePage(boolean onPage2) {
        rootView.findViewById(R.id.page_1).setVisibility((onPage2 ? View.GONE : View.VISIBLE));
        rootView.findViewById(R.id.nextPageBtn).setVisibility((onPage2 ? View.GONE : View.VISIBLE));
        rootView.findViewById(R.id.page_2).setVisibility((onPage2 ? View.VISIBLE : View.GONE));
        rootView.findViewById(R.id.mainBtn).setVisibility((onPage2 ? View.VISIBLE : View.GONE));
    }

    private void setUpDateField(int dateId, final Integer defaultOffset, boolean future) {
        final EditText dateField = rootView.findViewById(dateId);
        // "S-" is Joda's short date style with no time part. The same formatter parses the field
        // text back on each click.
        final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forStyle("S-");

        // A null offset leaves the field empty, so a click falls back to the hint or the current
        // time.
        if (defaultOffset != null) {
            AppUtils utils = AppUtils.Companion.getInstance(getActivity());
            DateTime date = utils.getApplicationDate().plusDays(defaultOffset).toDateTimeAtStartOfDay();
            String formattedDate = dateTimeFormatter.print(date);
            dateField.setText(formattedDate);
        }

        // Not focusable, so a tap goes to the click listener and opens the picker instead of the
        // keyboard.
        dateField.setFocusable(false);

        // Dates picked in the dialog are written with this JDK short format, and the next click
        // parses them back with the Joda formatter.
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

        // One picker instance per field is reused for every click, and its arguments are replaced
        // before each show.
        final DatePickerFragment datePickerFragment = new DatePickerFragment();

        dateField.setOnClickListener(
                v -> {
                    // The picker's starting date comes from the field text, then the hint, then
                    // the current time.
                    String dateString = null;
                    if (dateField.getText().length() > 0) {
                        dateString = dateField.getText().toString();
                    } else if (dateField.getHint() != null) {
                        dateString = dateField.getHint().toString();
                    }

                    // If the text does not match the short style, parseDateTime throws an
                    // IllegalArgumentException.
                    DateTime dateTime = dateString == null ? new DateTime() : dateTimeFormatter
                            .parseDateTime(dateString);

                    Calendar calendar = dateTime.toCalendar(Locale.US);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("date", calendar);
                    // When future is false, the current moment becomes the picker's minimum, so
                    // earlier days cannot be chosen.
                    if (!future) {
                        bundle.putSerializable("minimum", Calendar.getInstance());
                    }
                    datePickerFragment.setArguments(bundle);

                    datePickerFragment.show(getFragmentManager(), "datePicker");

                });

        // Each pick overwrites the field text, and that text is what the next click parses as its
        // starting date.
        datePickerFragment.setCallback(
                cal -> dateField.setText(dateFormat.format(cal.getTime())));

    }

    void setInputValues() {
        // Sets the state and county first, then walks the whole view tree from rootView, so every
        // view whose id maps to a field gets copied.
        netsheet.setState(selectedState);
        netsheet.setCounty(selectedCounty);
        setInputs(netsheet, (ViewGroup) rootView );
        logger.info("Property tax: " + netsheet.propertyTax.getNumericValue());
    }

    /**
     * Acts only when the button is checked. The fixed company choice hides the company layout, and
     * "Other" shows it so a name can be entered.
     */
    void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton)view).isChecked();
        View escrowCompanyLayout = rootView.findViewById(R.id.escrow_company_layout);

        switch(view.getId()) {
            case R.id.escrow_ort:
                if (checked) {
                    netsheet.escrowCompany.setValue("Old Republic Title");
                    escrowCompanyLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.escrow_other:
                if (checked) {
                    netsheet.escrowCompany.setValue("Other");
                    escrowCompanyLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Walks the views depth-first. Spinners copy their selected item's text, other ViewGroups are
     * recursed into, and leaf views with a positive id copy an EditText's trimmed text or a
     * CheckBox's state. Fields are looked up by view id.
     */
    private void setInputs(CalculatorsCommon calculators, ViewGroup parent) {
        Resources res = parent.getResources();
        for (int i=0; i<parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int inputId = child.getId();

            CalculatorField field = calculators.getFieldForInput(inputId);
            // Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup; in the
            // other order the walk would descend into its item views instead of reading the
            // selection.
            if (child instanceof Spinner) {
                logger.info("Setting value from spinner");
                Spinner spinner = (Spinner) child;
                if (field == null) {
                    Log.w("Netsheets", "No netsheet field defined for input id " + res.getResourceEntryName(inputId));
                    continue;
                }
                String stringValue = spinner.getSelectedItem().toString();
                logger.info("Spinner value = " + stringValue);
                field.setValue(stringValue);
                logger.info("Set input field " + field);
            } else if (child instanceof ViewGroup) {
                setInputs(calculators, (ViewGroup) child);
            } else if (inputId > 0){
                if (field == null) {
                    Log.w("Netsheets", "No netsheet field defined for input id " + res.getResourceEntryName(inputId));
                    continue;
                }

                if (child instanceof EditText) {
                    field.setValue(((EditText) child).getText().toString().trim());
                } else if (child instanceof CheckBox) {
                    field.setValue(((CheckBox) child).isChecked());
                }
            }

            if (field != null) {
                logger.debug("Set field " + field);
            }
        }
    }


    /**
     * Uses a custom TextView so that phone numbers in the message become tappable: Linkify marks
     * them and LinkMovementMethod routes taps to them. The message includes PRICE_LIMIT formatted
     * as currency.
     */
    void openPriceLimitExceededDialog() {
        hideProgress();

        FragmentActivity activity = getActivity();

        TextView tv = new TextView(activity);
        tv.setPadding((int) getResources().getDimension(R.dimen.dialog_textview_padding),
                (int) getResources().getDimension(R.dimen.dialog_textview_padding_top),
                (int) getResources().getDimension(R.dimen.dialog_textview_padding),
                (int) getResources().getDimension(R.dimen.dialog_textview_padding));
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
        String text = getString(R.string.error_price_limit, StringUtilities.formatCurrency(RepConstants.PRICE_LIMIT));
        final SpannableString s =
                new SpannableString(text);
        Linkify.addLinks(s, Linkify.PHONE_NUMBERS);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(s);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(tv)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .create();

        DialogUtils.Companion.setButtonTextColor(dialog);
        dialog.show();
    }

    abstract protected void calculate();

    /**
     * The subclass bundle becomes the arguments of EstimateResultFragment. Replacing this fragment
     * runs onDestroyView, which clears the back listener.
     */
    protected void showResults() {
        Bundle bundle = getEstimateBundle();

        Fragment f = new EstimateResultFragment();
        f.setArguments(bundle);

        MainActivity activity = (MainActivity) getActivity();
        activity.replaceFragment(f);
    }


    /**
     * The order matters. Validation comes before copying, and copying comes before the price
     * check, because the price is read from netsheet, not from the view.
     */
    private void next() {

        if (!validate()) {
            hideProgress();
            return;
        }

        setInputValues();

        logger.info("Set up net sheet: " + netsheet.toString(false, getActivity()));

        // Only a strictly greater price is blocked: a price equal to PRICE_LIMIT gives compareTo 0
        // and moves on to page 2.
        if (netsheet.purchasePrice.getNumericValue().compareTo(RepConstants.PRICE_LIMIT) > 0) {
            hideProgress();
            openPriceLimitExceededDialog();
        } else {
            changePage(true);
        }

    }

    /**
     * Runs every check even after one fails, so all invalid fields are flagged at once. The state
     * spinner is checked only when there is a placeholder (more than one state), and the county
     * spinner only when counties have loaded.
     */
    boolean validateCommon() {
        boolean valid = true;

        if (!validateFields(rootView, R.id.city, R.id.zip, R.id.purchase_price)) {
            valid = false;
        }

        if (states.size() > 1) {
            if (!validateFields(rootView, R.id.state_spinner)) {
                valid = false;
            }
        }

        if (countyList != null && countyList.size() > 0) {
            if (!validateFields(rootView, R.id.county_spinner)) {
                valid = false;
            }
        }

        // validateEscrow is called before && so it always runs; written as valid &&
        // validateEscrow(), it would be skipped once an earlier check failed.
        valid = validateEscrow() && valid;

        return valid;
    }

    /**
     * The three button ids are handled directly. Any other view that is a RadioButton goes to
     * onRadioButtonClicked, so radio buttons can share this listener.
     */
    @Override
    public void onClick(View v) {

       boolean otherBtn = true;

        switch(v.getId()) {
            case R.id.nextPageBtn:
                next();
                break;
            case R.id.mainBtn:
                calculate();
                break;
            case R.id.fees_btn:
                openFeeDialog();
                break;
            default:
                otherBtn = false;
        }

        if (!otherBtn && v instanceof RadioButton) {
            onRadioButtonClicked(v);
        }
    }

    /**
     * The placeholder goes first, so county i appears at position i + 1. With no selected state
     * nothing loads, and both county spinners keep their previous contents.
     */
    void setCountySpinner() {
        final List<String> countyNames = new ArrayList<>();
        final String selectLabel = getResources().getString(R.string.select);
        countyNames.add(selectLabel);

        final MainActivity activity = (MainActivity) getActivity();

        if (selectedState != null) {
            showProgress();
            selectedState.getCounties(activity,

                    counties -> {
                        countyList = counties;
                        // A single county is selected automatically; otherwise the saved default
                        // is used if it is in the list, else nothing is selected. For example,
                        // with counties [A, B, C] and default B, the index is 1, selectCounty(2)
                        // sets countyPosition to 2, and the spinner shows B.
                        int selectedCounty = countyList.size() == 1 ? 0 : -1;

                        String defaultCountyName = new Settings(activity).getDefaultCountyName();

                        for (int i=0; i<countyList.size(); i++) {
                            County county = countyList.get(i);
                            String name = county.getName();

                            if (selectedCounty == -1 && name.equals(defaultCountyName)) {
                                selectedCounty = i;
                            }

                            countyNames.add(name);
                        }
                        setUpSpinner(countySpinner, countyNames);
                        countyPosition = 0;
                        if (selectedCounty > -1) {
                            selectCounty(selectedCounty + 1);
                        }
                        // countyPosition is reset for each county list and updated only by
                        // selectCounty for a non-placeholder position.
                        countySpinner.setSelection(countyPosition);

                        // Uses the same names and placeholder, so escrow positions map into
                        // countyList the same way.
                        Spinner escrowCountySpinner = rootView.findViewById(R.id.escrow_county_spinner);
                        setUpSpinner(escrowCountySpinner, countyNames);
                        // Drops the listener from the previous county load before adding the new
                        // one.
                        if (escrowCountyLayoutListener != null) {
                            escrowCountySpinner.getViewTreeObserver().removeOnGlobalLayoutListener(escrowCountyLayoutListener);
                        }
                        escrowCountyLayoutListener =
                                () -> ((TextView)escrowCountySpinner.getSelectedView()).setTextColor(Color.BLACK);
                        escrowCountySpinner.getViewTreeObserver().addOnGlobalLayoutListener(escrowCountyLayoutListener);
                        escrowCountySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (position == 0) {
                                    // The placeholder clears the escrow county; any other position
                                    // maps to countyList[position - 1].
                                    netsheet.escrowCounty = null;
                                } else {
                                    netsheet.escrowCounty = countyList.get(position - 1);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        activity.hideProgress();
                    },
                    e -> {
                        DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                        logger.severe("Error getting counties");

                    });


        }
    }

    /**
     * Handles both user selections and the direct call from setUpStates. Positions count the
     * placeholder only when there is more than one state.
     */
    class StateListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onNothingSelected(AdapterView parent) {}

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (view instanceof TextView) {
                ((TextView)view).setTextColor(Color.BLACK);
            }

            select(position);
        }

        private void select(int position) {

            boolean oneState = states.size() == 1;
            // The placeholder, when several states exist, clears the state and county and resets
            // and disables the county spinner. countyList and the escrow county spinner keep their
            // previous contents.
            if (position <= 0 && !oneState) {
                selectedState = null;
                selectedCounty = null;
                countySpinner.setSelection(0);
                countySpinner.setEnabled(false);
            } else {
                // For example, with three states, position 2 maps to states.get(1); with a single
                // state, index 0 is used.
                int statePosition = oneState ? 0 : position - 1;

                selectedState = states.get(statePosition);
                new Settings(getActivity()).setDefaultState(selectedState.getName());

                setCountySpinner();
                countySpinner.setEnabled(true);

                rootView.findViewById(R.id.homeowner_exemption)
                        .setVisibility(selectedState.homeownerExemption() ? View.VISIBLE : View.GONE);

                TextView propertyTaxLabel = rootView.findViewById(R.id.property_tax_label);

                // The label depends on the state name: "California" gets the semi-annual property
                // tax label, and every other state gets the annual one.
                if (selectedState.getName().equals("California")) {
                    propertyTaxLabel.setText(R.string.semi_annual_property_tax);
                } else {
                    propertyTaxLabel.setText(R.string.annual_property_tax);
                }
            }
        }
    }




    /**
     * Existing expenses are passed only when the list is non-empty, so an empty list sends no
     * "fees" argument. The target fragment and request code route the result back through
     * onActivityResult.
     */
    private void openFeeDialog() {
        FeesDialog feeDialog = new FeesDialog();
        Bundle args = new Bundle();
        if (netsheet.additionalExpenses.size() > 0) {
            args.putParcelable("fees", Parcels.wrap(netsheet.additionalExpenses));
        }
        feeDialog.setTargetFragment(this, FeesDialog.Companion.getREQUEST_CODE());
        feeDialog.setArguments(args);
        feeDialog.show(getFragmentManager(), "fees");
    }

    /**
     * If the fee_total view is missing, nothing is stored, not even the list. Otherwise the values
     * are summed from zero, so for example 100.00 and 25.50 show 125.50, and an empty list shows
     * zero.
     */
    private void saveFees(List<CalculatorsCommon.Expense> expenses) {
        TextView feeTotal = rootView.findViewById(R.id.fee_total);
        if (feeTotal == null) return;

        netsheet.additionalExpenses = expenses;
        BigDecimal total = BigDecimal.ZERO;
        for (CalculatorsCommon.Expense expense : expenses) {
            total = total.add(expense.value);
        }
        feeTotal.setText(StringUtilities.formatCurrency(total));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is matched, and the list is read from the same "fees" key that
        // openFeeDialog writes.
        if (requestCode == FeesDialog.Companion.getREQUEST_CODE()) {
            Bundle bundle = data.getExtras();
            List<CalculatorsCommon.Expense> expenses =
                    Parcels.unwrap(bundle.getParcelable("fees"));
            saveFees(expenses);
        }
    }


    /**
     * Opens at the "date" argument, or today when there are no arguments; a "minimum" argument
     * sets the earliest selectable day.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


        private GenericCallback<Calendar> callback;

        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

            Calendar minDateCal = null;

            Bundle bundle = getArguments();
            Calendar c;
            if (bundle != null) {
                c = (Calendar) bundle.getSerializable("date");
                minDateCal = (Calendar) bundle.getSerializable("minimum");
            } else {
                c = Calendar.getInstance();
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            if (minDateCal != null) {
                dialog.getDatePicker().setMinDate(minDateCal.getTimeInMillis());
            }
            DialogUtils.Companion.setButtonTextColor(dialog);
            return dialog;
        }

        public void setCallback(GenericCallback<Calendar> callback) {
            this.callback = callback;
        }

        /**
         * DatePicker months are zero-based like Calendar.MONTH, so they are set directly. The time
         * of day stays at the moment of the pick, and without a callback the pick is discarded.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (callback != null) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DATE, day);
                callback.done(cal);
            }
        }
    }


}
