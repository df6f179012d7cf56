/*
 * Builds an HTML message with one entry per farm alert, in the form "display type on date", and
 * shows it in a dialog through `DialogUtils`. Below Android N each entry is a paragraph with a
 * bullet character; otherwise the entries go in a `<ul>` list. The `onClick` runnable runs for any
 * button pressed.
 */
package com.alremex.common.views;

import android.content.Context;
import android.os.Build;

import com.alremex.common.R;
import com.alremex.common.models.FarmAlert;
import com.alremex.common.utils.DialogUtils;

import java.util.List;

public class FarmAlertDialog {

    /**
     * This is set at the start of each `showFarmAlertNotice` call and read by `getListItem`, so it
     * must be assigned before any list item is built.
     */
    private static boolean preNougat;

    public static void showFarmAlertNotice(List<FarmAlert> alerts, Context context, Runnable onClick) {
        preNougat = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        final String dialogTitle = context.getString(R.string.farm_alert_title);
        StringBuilder dialogMessage = new StringBuilder("We're showing the following updates to this property:");
        if (!preNougat) {
            dialogMessage.append("<ul>");
        }
        // An empty list still shows the heading sentence, followed by an empty list or no items.
        for (FarmAlert alert : alerts) {
            dialogMessage.append(getListItem(alert.getDisplayType() + " on " + alert.getDateString()));
        }
        if (!preNougat) {
            dialogMessage.append("</ul>");
        }
        // onClick runs for whichever dialog button is pressed. The message is shown as HTML.
        DialogUtils.Companion.getInstance(context).showDialog(dialogMessage.toString(), dialogTitle, (dialog, which) -> onClick.run(), null, -1, -1, true, context);
    }

    private static String getListItem(String item) {
        if (preNougat) {
            return "<p>\u2022 " + item + "</p>";
        }
        else {
            return "<li>" + item + "</li>";
        }
    }
}
