package com.alremex.common.utils;

import android.text.Editable;

import org.apache.commons.lang.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static string helpers for Java and Kotlin. Currency text is US dollars: "$1,234.56", and the
 * short forms drop the cents ("$1,235") or the percent decimals ("25%").
 */
public final class StringUtilities {

    private static final Locale CURRENCY_LOCALE = Locale.US;
    private static final Pattern NUMERIC = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)");

    private StringUtilities() {
    }

    public static boolean isBlank(String value) {
        return StringUtils.isBlank(value);
    }

    public static boolean isNotBlank(String value) {
        return StringUtils.isNotBlank(value);
    }

    /**
     * True when at least one value is null, empty or whitespace.
     */
    public static boolean isAnyBlank(String... values) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (isBlank(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every value is null, empty or whitespace.
     */
    public static boolean isAllBlank(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (isNotBlank(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    /**
     * A plain decimal number: optional sign, digits, at most one decimal mark ("12", "-3.5", ".5").
     */
    public static boolean isNumeric(String value) {
        return value != null && NUMERIC.matcher(value).matches();
    }

    public static String join(Object[] values, char separator) {
        return StringUtils.join(values, separator);
    }

    public static String join(Collection<?> values, String separator) {
        return StringUtils.join(values, separator);
    }

    /**
     * Index of the nth (1-based) occurrence of search in value, or -1.
     */
    public static int nthIndexOf(String value, String search, int n) {
        return StringUtils.ordinalIndexOf(value, search, n);
    }

    /**
     * The last length characters of value.
     */
    public static String right(String value, int length) {
        return StringUtils.right(value, length);
    }

    /**
     * The text before the first occurrence of separator, or all of value if it is absent.
     */
    public static String substringBefore(String value, String separator) {
        return StringUtils.substringBefore(value, separator);
    }

    /**
     * value with insertion placed before the character at index.
     */
    public static String insert(String value, String insertion, int index) {
        return value.substring(0, index) + insertion + value.substring(index);
    }

    private static boolean isCurrencyChar(char c) {
        return Character.isDigit(c) || c == '.' || c == '-';
    }

    /**
     * Leaves only digits, the decimal mark and the minus sign: "$1,234.50" gives "1234.50".
     */
    public static String cleanCurrencyString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (isCurrencyChar(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Like {@link #cleanCurrencyString(String)}, but edits the text in place.
     */
    public static void cleanCurrencyString(Editable value) {
        for (int i = value.length() - 1; i >= 0; i--) {
            if (!isCurrencyChar(value.charAt(i))) {
                value.delete(i, i + 1);
            }
        }
    }

    /**
     * Currency text with cents, e.g. "$5,000,000.00". Null gives an empty string.
     */
    public static String formatCurrency(BigDecimal value) {
        if (value == null) {
            return "";
        }
        return NumberFormat.getCurrencyInstance(CURRENCY_LOCALE).format(value);
    }

    /**
     * Currency text rounded to whole dollars, e.g. "350000.5" gives "$350,001". Text that is not a
     * number comes back unchanged.
     */
    public static String formatCurrencyShort(String value) {
        String cleaned = cleanCurrencyString(value);
        if (!isNumeric(cleaned)) {
            return value;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(CURRENCY_LOCALE);
        format.setMaximumFractionDigits(0);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(new BigDecimal(cleaned));
    }

    /**
     * A fraction as a whole percent: 0.25 gives "25%".
     */
    public static String formatPercentShort(float fraction) {
        NumberFormat format = NumberFormat.getPercentInstance(CURRENCY_LOCALE);
        format.setMaximumFractionDigits(0);
        return format.format(fraction);
    }

    /**
     * The number in currency text ("$1,234.50" gives 1234.50); blank text or text with no digits
     * gives zero.
     */
    public static BigDecimal parseCurrency(String value) {
        String cleaned = cleanCurrencyString(value);
        if (isBlank(cleaned) || !cleaned.matches(".*\\d.*")) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(cleaned);
    }
}
