/*
 * Holds the shared fields and arithmetic of the closing-cost calculators, and is
 * Parceler-serializable. The context constructors set the logger, then init creates every input
 * field, registering most through addInputField into an ordered list and an id map. Output fields
 * come only from setOutputFields. The add helper and the calculate hooks write results back into
 * fields. toString renders either list as label/value lines. The transient collections and
 * state/county are not part of the parcel.
 */
package com.alremex.common.models;

import android.content.Context;

import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.logging.RemoteLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.parceler.Parcel;
import org.parceler.Transient;

/**
 * The no-argument constructor skips init, so an instance built that way has null fields and empty
 * lists until they are filled in.
 */
@Parcel
public class CalculatorsCommon {
    public static final String DB_FEES_FIELD_NAME = "additionalFees";
    public static final String DB_FEE_NAME_KEY = "feeName";
    public static final String DB_FEE_VALUE_KEY = "feeValue";
    public static final BigDecimal TAX_RATE_DEFAULT = new BigDecimal("1.3");

    // Input Fields
    public CalculatorField duesPayableAtClosing;
    public CalculatorField.ComboField propertyTax;
    public CalculatorField homeWarranty;
    public CalculatorField nameOne;
    public CalculatorField nameTwo;
    public CalculatorField addressLineOne;
    public CalculatorField addressLineTwo;
    public CalculatorField city;
    public CalculatorField zip;
    public CalculatorField closingDate;
    public int countyIndex;
    public int stateIndex;

    // Per Transaction Fields
    public CalculatorField closingFee;
    public CalculatorField conservationFee;
    public List<Expense> additionalExpenses;
    public CalculatorField additionalExpensesAmount;

    // State/County Static Fields
    public CalculatorField mortgageRegistrationTaxRate;
    public CalculatorField stateDeedTaxRate;

    // Other Fields
    public CalculatorField specialAssessmentsPending;
    public CalculatorField purchasePrice;

    /**
     * init resets both to null; getAddress reads the state's abbreviation when one is set.
     */
    public transient State state = null;
    public transient County county = null;
    protected CALC_TYPE calcType;
    private String fileName;

    /**
     * Filled only by setOutputFields and addInputField, and kept in insertion order for toString.
     */
    private final transient List<CalculatorField> outputFields = new ArrayList<>();
    private final transient List<CalculatorField> inputFields = new ArrayList<>();
    /**
     * Only ids above zero are mapped, so fields added with -1 are listed but cannot be looked up.
     */
    private final transient Map<Integer, CalculatorField> inputsById = new HashMap<>();

    @Transient
    private RemoteLogger logger;

    public CalculatorsCommon() {
    }

    /**
     * The logger is set before init runs.
     */
    CalculatorsCommon(Context context) {
        logger = RemoteLogger.Instance.getLogger(context);

        init(context);
    }

    /**
     * Same order as the package constructor, and it also records the calculator type.
     */
    protected CalculatorsCommon(CALC_TYPE calcType, Context context) {
        this.calcType = calcType;

        logger = RemoteLogger.Instance.getLogger(context);

        init(context);
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Replaces the contents in place; because the list is final, views already returned by
     * getOutputFields see the new fields.
     */
    public void setOutputFields(Collection<? extends CalculatorField> fields) {
        outputFields.clear();
        outputFields.addAll(fields);
    }

    /**
     * Read-only view over the live list, not a copy.
     */
    public List<CalculatorField> getOutputFields() {
        return Collections.unmodifiableList(outputFields);
    }

    <T extends CalculatorField> T addInputField(T field, int id) {
        if (field == null) {
            throw new IllegalArgumentException("addInputField field is required");
        }

        // A repeated id replaces the earlier map entry, but both fields stay in inputFields.
        if (id > 0) {
            inputsById.put(id, field);
        }
        inputFields.add(field);
        return field;
    }

    /**
     * Returns null for an unregistered or non-positive id.
     */
    public CalculatorField getFieldForInput(int id) {
        return inputsById.get(id);
    }

    private String getAddress(boolean singleLine) {
        StringBuilder builder = new StringBuilder();

        builder.append(addressLineOne.getValue());

        // A separator is added only when line one produced text, so a blank line one leaves no
        // leading space.
        if (builder.length() > 0) {
            builder.append(singleLine ? " " : "\n");
        }

        String temp = addressLineTwo.getValue();
        if (temp != null && temp.length() > 0) {
            builder.append(temp);
            builder.append(singleLine ? " " : "\n");
        }

        // Without a state the abbreviation stays empty, and the city is followed by a plain space
        // instead of a comma. For example, "1 Main", "Austin", "TX" and "78701" in single-line
        // mode give "1 Main Austin, TX 78701".
        String abbreviation = "";
        if (this.state != null) {
            abbreviation = state.getAbbreviation();
        }

        temp = city.getValue();
        if (temp.length() > 0) {
            builder.append(city.getValue());
            if (abbreviation.length() > 0) {
                builder.append(", ");
            } else {
                builder.append(" ");
            }
        }

        builder.append(abbreviation);

        temp = zip.getValue();
        if (temp.length() > 0) {
            builder.append(" ");
            builder.append(zip.getValue());
        }

        return builder.toString();
    }

    /**
     * Returns whatever setFileName stored, or null before that call.
     */
    String getFileName(Context context) {
        return this.fileName;
    }

    /**
     * Resetting state and county here clears any earlier selection whenever the fields are
     * rebuilt.
     */
    void init(Context context) {
        state = null;
        county = null;

        propertyTax =
                addInputField(new CalculatorField.ComboField(R.string.property_tax_monthly, "propertyTaxes"), R.id.propertyTaxAmt);

        // The label argument is taken from the value at creation and is not refreshed when the
        // value changes.
        propertyTax.setLabelArguments(new String[]{propertyTax.getValue()});
        propertyTax.setFormatter(new CalculatorField.FieldFormatter() {
            @Override
            public String getFieldValue(CalculatorField field, boolean showTitle) {
                String value;

                // a non-positive value is a credit, so show its absolute value
                if (field.getNumericValue().compareTo(BigDecimal.ZERO) > 0) {
                    value = CalculatorField.defaultFormatter.getFieldValue(field, showTitle);
                } else {
                    CalculatorField copy = new CalculatorField(R.string.property_tax_no_rate, 0.0, "propertyTax");
                    copy.setValue(field.getNumericValue().abs());
                    value = CalculatorField.defaultFormatter.getFieldValue(copy, showTitle);
                }

                return value;
            }

            @Override
            public String getLabel(CalculatorField field, Context context) {
                // Only strictly negative values switch the title, and this changes the field's own
                // output title before the default label is built.
                if (field.getNumericValue().compareTo(BigDecimal.ZERO) < 0) {
                    field.setOutputTitle(R.string.property_tax_credit_no_rate);
                }

                return CalculatorField.defaultFormatter.getLabel(field, context);
            }
        });

        Calendar currentDate = Calendar.getInstance();
        // The default closing date is today plus the number of days held in an integer resource.
        currentDate.add(Calendar.DATE, Resource.getInteger(context, R.integer.closing_date_default));
        closingDate = addInputField(new CalculatorField(R.string.closing_date, currentDate.getTime(), "closingDate"), R.id.closing_date);
        nameOne = addInputField(new CalculatorField(R.string.buyer_name_one, "text", "buyerSellerNameOne"), R.id.nameOne);
        nameTwo = addInputField(new CalculatorField(R.string.buyer_name_two, "text", "buyerSellerNameTwo"), R.id.nameTwo);
        addressLineOne = addInputField(new CalculatorField(R.string.property_address_one, "text", "addressLineOne"), R.id.addressLineOne);
        addressLineTwo = addInputField(new CalculatorField(R.string.property_address_two, "text", "addressLineTwo"), R.id.addressLineTwo);
        city = addInputField(new CalculatorField(R.string.property_address_city, "text", "city"), R.id.city);
        zip = addInputField(new CalculatorField(R.string.property_address_zip, "text", "zip"), R.id.zip);

        // The conservation fee and, below, the mortgage rate are not registered as inputs, so they
        // are absent from the input display and from id lookup.
        conservationFee = new CalculatorField(R.string.conservation_fee, "conservationFee");
        // Registered with id -1, so these appear in the input list but not in inputsById.
        closingFee = addInputField(new CalculatorField(R.string.closing_fee, 325, "closingFee"), -1);
        additionalExpenses = new ArrayList<>();
        additionalExpensesAmount = addInputField(new CalculatorField(R.string.additional_expenses_amount, "additionalFeesTotal"), -1);

        mortgageRegistrationTaxRate = new CalculatorField(R.string.mortgage_registration_tax_rate, "percent", 2.3, "mortgageRegistrationTaxRate");
        stateDeedTaxRate = addInputField(new CalculatorField(R.string.state_deed_tax_rate, "percent", 3.3, "stateDeedTaxRate"), -1);
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void setCounty(County county) {
        this.county = county;
    }

    public County getCounty() {
        return county;
    }

    public CALC_TYPE getType() {
        // Every caller must use a subclass override; calcType is stored but not returned here.
        throw new NotImplementedException("Must implement getType in subclass");
    }

    public BigDecimal getMortgageRegistrationTaxPercentage(BigDecimal value) {
        // The rate is applied per thousand: with the rate field at 2.3, a value of 200000 gives
        // 460.0, at the scale of the product.
        return value.multiply(mortgageRegistrationTaxRate.getNumericValue())
                .divide(new BigDecimal("1000"), RepConstants.ROUNDING_MODE_INTERNAL);
    }

    public BigDecimal getStateDeedTaxPercentage(BigDecimal value) {
        return value.multiply(stateDeedTaxRate.getNumericValue())
                .divide(new BigDecimal("1000"), RepConstants.ROUNDING_MODE_INTERNAL);
    }

    @Parcel
    public static class Expense {
        public Expense(){}
        public Expense(String label, BigDecimal value){
            this.label = label;
            this.value =value;
        }

        public String label;
        public BigDecimal value;
    }

    public BigDecimal getTaxFactor() {
        // A neutral multiplier of one.
        return new BigDecimal("1");
    }

    protected void add(CalculatorField field, CalculatorField... fields) {
        BigDecimal value = BigDecimal.ZERO;

        for (CalculatorField current : fields) {
            // A field that was never edited and is not calculated contributes its default value;
            // any other field contributes its rounded value. With no source fields, the target
            // becomes zero.
            if (!current.isDirty() && !current.isCalculated()) {
                value = value.add(new BigDecimal(current.getDefaultValue()));
            } else {
                value = value.add(current.round());
            }
        }

        field.setValue(value);
    }

    public boolean roundResults() {
        return true;
    }

    public void calculateConservationFee() {
        // Override in the case of entities that require it
    }

    public void calculateMortgageRegistrationTaxRate() {
        // Override in the case of entities that require it
    }

    public void calculateAdditionalExpenses() {
        BigDecimal value = BigDecimal.ZERO;
        // An empty list yields zero, and an expense with a null value makes BigDecimal.add throw
        // NullPointerException.
        for (Expense expense : additionalExpenses) {
            value = value.add(expense.value);
        }

        additionalExpensesAmount.setValue(value);
    }

    void calculateStateDeedTaxRate() {
        // Override in the case of entities that require it
    }

    private String getUserDetails(boolean singleLine, Context context) {
        String userDetails = "";

        if (nameOne != null) {
            userDetails += nameOne.getValue();
        }

        if (nameTwo != null) {
            userDetails += " " + nameTwo.getValue();
        }

        // A lone space means both names were empty, so the result is cleared; when either name has
        // text, multi-line mode ends it with a newline.
        if (!userDetails.equals(" ")) {
            userDetails = !singleLine ? userDetails + "\n" : userDetails;
        } else {
            userDetails = "";
        }

        // In single-line mode the closing-date label follows the names with no separator, as in
        // "Ann BobClosing Date" followed directly by the date.
        if (closingDate.getDateValue() != null) {
            userDetails += context.getString(R.string.closing_date);
            userDetails = !singleLine ? userDetails + "\n" : userDetails;
            userDetails += closingDate.getValue();
        }

        return userDetails;
    }

    // Provides a simple string display of the calculator
    public String toString(boolean showOutputs, Context context) {
        StringBuilder display = new StringBuilder();

        // Output mode shows only what setOutputFields supplied, and an empty list returns an empty
        // string.
        List<CalculatorField> fields = showOutputs ? outputFields : inputFields;
        for (CalculatorField field : fields) {
            display.append(field.getLabel(context));
            display.append(": ");
            display.append(field.getValue());
            display.append("\n");
        }

        return display.toString();
    }
}
