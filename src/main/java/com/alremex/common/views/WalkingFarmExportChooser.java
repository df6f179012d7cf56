package com.alremex.common.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.alremex.common.R;

/**
 * Asks how to export a walking farm: as a CSV file or as a PDF. The choice goes to the callback
 * set with setCallback before the chooser is shown.
 */
public class WalkingFarmExportChooser extends DialogFragment {

    interface Callback {
        void exportCsv();

        void exportPdf();
    }

    private static Callback callback;

    static void setCallback(Callback callback) {
        WalkingFarmExportChooser.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] choices = {getString(R.string.export_csv), getString(R.string.export_pdf)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.export_walking_farm);
        builder.setItems(choices, (dialog, which) -> {
            if (callback == null) {
                return;
            }
            if (which == 0) {
                callback.exportCsv();
            } else {
                callback.exportPdf();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
