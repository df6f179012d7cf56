package com.alremex.common.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alremex.common.R;
import com.alremex.common.models.LeadStatus;

/**
 * Lets the user pick a walking farm property's lead status. The choice goes back to the target
 * fragment's onActivityResult, with the target request code and the status as the Serializable
 * extra "lead_status". Cancelling sends nothing.
 */
public class WalkingFarmStatusChooser extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LeadStatus[] statuses = LeadStatus.values();
        String[] descriptions = new String[statuses.length];
        for (int i = 0; i < statuses.length; i++) {
            descriptions[i] = statuses[i].getDescription(getActivity());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lead_status);
        builder.setItems(descriptions, (dialog, which) -> {
            Fragment target = getTargetFragment();
            if (target != null) {
                Intent data = new Intent();
                data.putExtra("lead_status", statuses[which]);
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
