package com.alremex.common.models;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.parceler.Parcel;
import org.parceler.Transient;

/**
 * One line of a calculator: an input or an output with its label. The type decides how the value
 * is read and shown: "label" (a section header, no value), "text", "date", "percent" (kept as a
 * fraction: 0.0375 is 3.75%), "integer", or "currency" for every other numeric field.
 */
@Parcel
public class CalculatorField {

    static final String TYPE_LABEL = "label";
    static final String TYPE_TEXT = "text";
    static final String TYPE_DATE = "date";
    static final String TYPE_PERCENT = "percent";
    static final String TYPE_INTEGER = "integer";
    static final String TYPE_CURRENCY = "currency";

    private static final BigDecimal ONE_HUNDRED = new BigDecimal("100");
    // Shown amounts round up to the cent, the final rounding of RepConstants.
    private static final RoundingMode ROUNDING_MODE_FINAL = RoundingMode.UP;

    /**
     * Turns a field into the text and the label shown for it. The boolean is the round flag of
     * getValue(boolean).
     */
    public interface FieldFormatter {
        String getFieldValue(CalculatorField field, boolean round);

        String getLabel(CalculatorField field, Context context);
    }

    public static final FieldFormatter defaultFormatter = new FieldFormatter() {
        @Override
        public String getFieldValue(CalculatorField field, boolean round) {
            return field.formatValue(round);
        }

        @Override
        public String getLabel(CalculatorField field, Context context) {
            // A label given as text (an additional expense) is shown as is.
            if (field.labelText != null) {
                return field.labelText;
            }
            if (field.labelArguments == null) {
                return context.getString(field.getOutputTitle());
            }
            return context.getString(field.getOutputTitle(), (Object[]) field.labelArguments);
        }
    };

    int label;
    String labelText;
    int outputTitle;
    String[] labelArguments;
    String type = TYPE_CURRENCY;
    String fieldName;
    String value;
    BigDecimal numericValue;
    Date dateValue;
    String defaultValue;
    boolean isTotal;
    boolean dirty;
    String suffix;

    @Transient
    FieldFormatter formatter;

    /**
     * For the parcel reader.
     */
    public CalculatorField() {
    }

    /**
     * A section header: only a label, no value.
     */
    public CalculatorField(int label) {
        this.label = label;
        this.type = TYPE_LABEL;
    }

    public CalculatorField(int label, String fieldName) {
        this.label = label;
        this.fieldName = fieldName;
    }

    public CalculatorField(int label, String type, String fieldName) {
        this(label, fieldName);
        this.type = type;
    }

    /**
     * A currency field that shows defaultValue until a value is set.
     */
    public CalculatorField(int label, Number defaultValue, String fieldName) {
        this(label, fieldName);
        this.defaultValue = toDefault(defaultValue);
    }

    public CalculatorField(int label, String type, Number defaultValue, String fieldName) {
        this(label, type, fieldName);
        this.defaultValue = toDefault(defaultValue);
    }

    /**
     * A date field starting at the given date.
     */
    public CalculatorField(int label, Date date, String fieldName) {
        this(label, TYPE_DATE, fieldName);
        this.dateValue = date;
    }

    /**
     * A currency line whose label is plain text, e.g. an additional expense.
     */
    public CalculatorField(String label, BigDecimal value, String fieldName) {
        this.labelText = label;
        this.fieldName = fieldName;
        this.numericValue = value;
    }

    private static String toDefault(Number number) {
        if (number == null) {
            return null;
        }
        return number instanceof BigDecimal ? ((BigDecimal) number).toPlainString() : number.toString();
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getType() {
        return type;
    }

    /**
     * Set once any value has been given to the field, by the user or by a calculation.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * True for fields whose value is always derived from other fields.
     */
    public boolean isCalculated() {
        return false;
    }

    public boolean isTotal() {
        return isTotal;
    }

    public void setIsTotal(boolean isTotal) {
        this.isTotal = isTotal;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * The default as text (e.g. "1800.0"), or null when the field has none.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * The title shown for the field: the output title when one is set, otherwise its label.
     */
    public int getOutputTitle() {
        return outputTitle != 0 ? outputTitle : label;
    }

    public void setOutputTitle(int outputTitle) {
        this.outputTitle = outputTitle;
    }

    public String[] getLabelArguments() {
        return labelArguments;
    }

    public void setLabelArguments(String[] labelArguments) {
        this.labelArguments = labelArguments;
    }

    public void setFormatter(FieldFormatter formatter) {
        this.formatter = formatter;
    }

    private FieldFormatter getFormatter() {
        return formatter == null ? defaultFormatter : formatter;
    }

    public String getLabel(Context context) {
        return getFormatter().getLabel(this, context);
    }

    public String getValue() {
        return getValue(true);
    }

    /**
     * The value as shown; with round, amounts are rounded up to the cent first.
     */
    public String getValue(boolean round) {
        return getFormatter().getFieldValue(this, round);
    }

    String formatValue(boolean round) {
        String text;
        switch (type) {
            case TYPE_LABEL:
                return "";
            case TYPE_TEXT:
                text = value == null ? "" : value;
                break;
            case TYPE_DATE:
                Date date = getDateValue();
                text = date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
                break;
            case TYPE_PERCENT:
                text = getPercentString(getNumericValue());
                break;
            case TYPE_INTEGER:
                text = getNumericValue().toBigInteger().toString();
                break;
            default:
                text = formatCurrency(round ? round() : getNumericValue());
                break;
        }
        return suffix == null ? text : text + suffix;
    }

    static String formatCurrency(BigDecimal amount) {
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
    }

    /**
     * A fraction as a percent: 0.0375 gives "3.75%".
     */
    public static String getPercentString(BigDecimal fraction) {
        NumberFormat format = NumberFormat.getPercentInstance(Locale.US);
        format.setMaximumFractionDigits(3);
        return format.format(fraction);
    }

    /**
     * Text as typed into the form: "$1,250.50", "3.5%", a short date, or plain text. A blank
     * number clears the value.
     */
    public void setValue(String value) {
        switch (type) {
            case TYPE_TEXT:
            case TYPE_LABEL:
                this.value = value;
                dirty = true;
                break;
            case TYPE_DATE:
                try {
                    setDateValue(value);
                } catch (ParseException e) {
                    dateValue = null;
                    dirty = true;
                }
                break;
            case TYPE_PERCENT:
                setPercentFromInput(parseNumber(value));
                break;
            default:
                setValue(parseNumber(value));
                break;
        }
    }

    static BigDecimal parseNumber(String text) {
        if (text == null) {
            return null;
        }
        String clean = text.replaceAll("[$,%\\s]", "");
        return clean.isEmpty() ? null : new BigDecimal(clean);
    }

    public void setValue(BigDecimal value) {
        this.numericValue = value;
        dirty = true;
    }

    public void setValue(int value) {
        setValue(new BigDecimal(value));
    }

    public void setValue(double value) {
        setValue(BigDecimal.valueOf(value));
    }

    public void setValue(boolean value) {
        this.value = String.valueOf(value);
        dirty = true;
    }

    /**
     * A percent as typed, kept as a fraction: 3.75 is stored as 0.0375.
     */
    public void setPercentFromInput(BigDecimal percent) {
        setValue(percent == null ? null : percent.divide(ONE_HUNDRED));
    }

    /**
     * The value set, else the default, else zero.
     */
    public BigDecimal getNumericValue() {
        if (numericValue != null) {
            return numericValue;
        }
        return defaultValue == null ? BigDecimal.ZERO : new BigDecimal(defaultValue);
    }

    /**
     * The amount rounded up to the cent, as it is shown.
     */
    public BigDecimal round() {
        return getNumericValue().setScale(2, ROUNDING_MODE_FINAL);
    }

    public Date getDateValue() {
        return dateValue;
    }

    /**
     * Takes a short date as shown in the form, e.g. "3/15/25".
     */
    public void setDateValue(String date) throws ParseException {
        dateValue = DateFormat.getDateInstance(DateFormat.SHORT).parse(date);
        dirty = true;
    }

    @Override
    public String toString() {
        return fieldName + "=" + getValue();
    }

    /**
     * A value given either as an amount ("$3,000") or as a percent of some base ("1.25%"), like
     * the property tax. Text ending in "%" is a percent; a number set with setValue is an amount.
     */
    @Parcel
    public static class ComboField extends CalculatorField {

        boolean percent;

        public ComboField() {
        }

        public ComboField(int label, String fieldName) {
            super(label, fieldName);
        }

        @Override
        public void setValue(String value) {
            super.setValue(value);
            percent = value != null && value.trim().endsWith("%");
        }

        @Override
        public void setValue(BigDecimal value) {
            super.setValue(value);
            percent = false;
        }

        /**
         * A number typed or given as a default, by AmountPercentTextWatcher's rule: up to 99 it is
         * a percent (1.3 is 1.3%), above 99 an amount.
         */
        public void setTypedValue(BigDecimal value) {
            setValue(value);
            percent = value != null && value.compareTo(new BigDecimal(99)) <= 0;
        }

        /**
         * The amount: the value itself, or that percent of base.
         */
        public BigDecimal getCurrencyValue(BigDecimal base) {
            return percent ? base.multiply(getNumericValue()).divide(ONE_HUNDRED) : getNumericValue();
        }

        /**
         * The value as a fraction of base: 3,000 of 200,000 gives 0.015, as does "1.5%". An amount
         * of a zero base (an affordability input, whose price is not worked out yet) gives zero.
         */
        public BigDecimal getPercentValue(BigDecimal base) {
            if (percent) {
                return getNumericValue().divide(ONE_HUNDRED);
            }
            return base.signum() == 0 ? BigDecimal.ZERO : getNumericValue().divide(base, 6, RoundingMode.HALF_EVEN);
        }

        @Override
        String formatValue(boolean round) {
            if (!percent) {
                return super.formatValue(round);
            }
            String text = getPercentString(getNumericValue().divide(ONE_HUNDRED));
            return suffix == null ? text : text + suffix;
        }
    }

    /**
     * A field whose value is always worked out from other fields; subclasses override
     * getNumericValue (and getValue).
     */
    public static class CalculatedNumericField extends CalculatorField {

        public CalculatedNumericField(int label, String fieldName) {
            super(label, fieldName);
        }

        @Override
        public boolean isCalculated() {
            return true;
        }
    }
}
