package com.alremex.common.views;

import android.text.Editable;
import android.widget.EditText;

import com.alremex.common.utils.StringUtilities;

import java.text.NumberFormat;

/**
 *
 * Similar to {@link BaseFragment.MoneyTextWatcher} in that commas are inserted, but only for amounts; values above 99 get a $ prefix, others a % suffix
 *
 */
class AmountPercentTextWatcher extends AbstractTextWatcher {

    private static final NumberFormat FORMAT = NumberFormat.getCurrencyInstance();

    AmountPercentTextWatcher(EditText field) {
        super(field);
    }

    @Override
    protected void format(Editable s, EditText field) {

        log("Formatting string " + s);
        String alpha;

        // Requires non-empty text. A trailing decimal mark is dropped only for the numeric check,
        // so "12." can still be formatted while being typed.
        if (s.charAt(s.length() - 1) == '.') {

            log("String ends with a decimal mark");
            alpha = s.subSequence(0, s.length() - 1).toString();
        }
        else {
            alpha = s.toString();
        }

        // Leaves the text untouched when it is blank or not numeric.
        if (StringUtilities.isBlank(alpha) || !StringUtilities.isNumeric(alpha)) {

            log(alpha + " is either blank or not numeric, exiting");
            return;
        }

        float value = Float.parseFloat(alpha);
        // The cutoff is strictly above 99, so "99" becomes "99%" but "99.5" and "150" are treated
        // as amounts.
        boolean amount = value > 99;

        log("Formatting text as " + (amount ? "amount" : "percent"));

        if (amount) {

            int digitsProcessed = 0;

            // Walks right to left from the decimal point counting digits and puts a comma after
            // every third one; other commas are removed. Edits happen only at index xx or later, so
            // the indices still to visit stay valid. Example: "1234" becomes "1,234", then "$1,234".
            int point = s.toString().indexOf('.');
            for (int xx = (point < 0 ? s.length() : point) - 1; xx >= 0; xx--) {

                char chr = s.charAt(xx);
                boolean comma = chr == ',';

                if (digitsProcessed > 0 && (digitsProcessed % 3) == 0) {

                    if (!comma) {

                        log("Inserting comma");
                        s.insert(xx + 1, ",");
                    }
                }
                else if (comma){
                    log("Deleting character");
                    s.delete(xx, xx + 1);
                }

                if (Character.isDigit(chr)) {

                    log("Inserting digit " + chr);
                    digitsProcessed++;
                }
            }

            log("Inserting $");
            s.insert(0, "$");
        }
        else {

            //	Percent suffix
            log("Appending %");
            s.append("%");

            //	Move cursor before the suffix
            log("Moving cursor to end position");
            // Keeps the cursor before the % so further typing lands in the number.
            field.setSelection(s.length() - 1);
        }

        log("Done formatting field");
    }

    private void log(String msg) {
    }

}
