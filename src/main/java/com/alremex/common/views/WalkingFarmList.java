/*
 * Lists the properties of one farm report in a RecyclerView, with swipe-to-delete, a sort spinner,
 * per-row lead status changes, navigation to detail and map screens, and CSV or PDF export.
 * onResume loads the FarmReport named by the reportId argument, builds the adapter from its
 * property list and asynchronously obtains the FarmReportHelper that later actions use for the
 * report, its cloud copy and the saved position. When the farm_alerts flag is on, a one-count
 * CountDownLatch holds back hiding the progress indicator and binding rows until the alert fetch
 * ends. Deletes save the cloud copy before changing the local report; sorts reorder locally, copy
 * the order to the cloud copy and refresh the list once its save succeeds.
 */
package com.alremex.common.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.WalkingFarmStatusChooser;
import com.alremex.common.models.CloudFarmReport;
import com.alremex.common.models.FarmAlert;
import com.alremex.common.models.FarmReport;
import com.alremex.common.models.FarmReportProperty;
import com.alremex.common.models.LeadStatus;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.AsyncUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.FarmReportHelper;
import com.alremex.common.utils.JSONUtils;
import com.alremex.common.utils.LocalStorage;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.SwipeableRecyclerViewTouchListener;
import com.alremex.common.utils.services.ParseDotComService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.parceler.Parcels;

public class WalkingFarmList extends BaseFragment {

    /**
     * Property numbers that have an alert; a row shows its badge when its A000_PropertyNumber is
     * in this set. Set in onResume's alert callback, or empty when there is no cloud report.
     */
    private Set<Integer> alerts;
    /**
     * Value of the farm_alerts boolean resource, read in onCreateView; decides whether a latch
     * exists and whether badges are shown at all.
     */
    private boolean alertsOn;

    /**
     * Display labels of the three sort options, built in setUpSortSpinner; sort(String) compares
     * the chosen label against these to pick a SORT_ORDER.
     */
    private String sortApn;
    private String sortLead;
    private String sortStreet;
    private LinearLayoutManager layoutManager;
    /**
     * Row last passed to savePosition; updateLeadStatus applies the chooser's status to this row.
     */
    private int currentPosition;
    private FarmReportHelper helper;
    private WFListAdapter listAdapter;
    /**
     * Made with a count of one only when alertsOn, otherwise null, which is how onResume and
     * Holder.bind decide whether to wait. Counted down after alerts load, after the fetch fails,
     * or at once when there is no cloud report.
     */
    private CountDownLatch alertCountDown;
    RecyclerView recyclerView;

    /**
     * Deletes the property at index in three async steps: fetch the cloud report by the local
     * report's cloud id, delete the property there and save, then delete it from the local report
     * and update the count label and adapter. Each failure is logged and shown as an error dialog;
     * a report without a cloud id is reported as a system error and nothing is deleted.
     */
    final void delete(int index) {
        getMainActivity(activity -> {

            DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
            dialogUtils.showProgress(activity);
            FarmReport farmReport = helper.getReport();
            String cloudReportId = farmReport.getCloudId();

            if (cloudReportId != null) {
                CloudFarmReport.getById(
                        activity,
                        cloudReportId,
                        cloudReport -> {
                            cloudReport.deleteProperty(index);
                            cloudReport.saveInBackground(e -> {
                                if(e == null) {
                                    // The local delete runs only after the cloud save succeeded,
                                    // keeping both copies in step; runOnUiThread posts the view
                                    // updates to the main thread whichever thread calls back.
                                    farmReport.deleteProperty(index, () -> activity.runOnUiThread(() -> {
                                        setRecordCount(farmReport, activity);
                                        listAdapter.remove(index);
                                        dialogUtils.hideProgress();
                                    }), cloudError -> {
                                        logger.severe("Error saving farm", cloudError);
                                        dialogUtils.showDialog(
                                                "Error deleting property",
                                                activity);
                                    });
                                } else {
                                    logger.severe("Error saving farm", e);
                                    dialogUtils.showDialog(
                                            "Error deleting property",
                                            activity);
                                }
                            });
                        },
                        e -> {
                            logger.severe("Error getting farm report", e);
                            dialogUtils.showDialog(
                                    "Error deleting property",
                                    activity);
                        });
            } else {
                logger.severe("Attempt to delete property with no cloud report id");
                dialogUtils.reportSystemError(activity);
            }
        });
    }

    /**
     * getPropertyCount returns the label text itself, which is shown unchanged.
     */
    private void setRecordCount(FarmReport farmReport, Context context) {
        TextView recordCount = rootView.findViewById(R.id.recordCount);
        String size = farmReport.getPropertyCount(context);
        recordCount.setText(size);
    }

    /**
     * Removes the row from the adapter's list without notifying it, so the caller has to refresh
     * the list afterwards, for example through dataChanged.
     */
    protected void remove(int index) {
        listAdapter.remove(index, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.walking_farm_list, container, false);

        getMainActivity(activity -> {
            // With the flag off no latch is made, rows bind at once and their badges are set to
            // GONE.
            alertsOn = Resource.getBoolean(activity, R.bool.farm_alerts);

            if(alertsOn) {
                alertCountDown = new CountDownLatch(1);
            }

            recyclerView = rootView.findViewById(R.id.WalkingFarmListView);

            // The sort spinner is set up after the first layout pass; the listener removes itself
            // first so setUpSortSpinner runs only once.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setUpSortSpinner();
                }
            });

            SwipeableRecyclerViewTouchListener swipeTouchListener =
                    new SwipeableRecyclerViewTouchListener(recyclerView,
                            new SwipeableRecyclerViewTouchListener.SwipeListener() {
                                @Override
                                public boolean canSwipe() {
                                    return true;
                                }

                                @Override
                                public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                    dismiss(reverseSortedPositions);
                                }

                                @Override
                                public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                    dismiss(reverseSortedPositions);
                                }

                                // Both swipe directions delete. Positions arrive reverse sorted,
                                // so higher indices are handled before lower ones and an earlier
                                // removal does not shift a later position.
                                private void dismiss(int[] reverseSortedPositions) {
                                    for (int position_to_remove : reverseSortedPositions) {
                                        delete(position_to_remove);
                                    }
                                    // Notifies the adapter once, after every delete for this swipe
                                    // has been started.
                                    dataChanged();
                                }
                            });

            recyclerView.addOnItemTouchListener(swipeTouchListener);

            // Tells RecyclerView that item changes do not alter its own size, so it need not
            // relayout itself for them.
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
        });

        rootView.findViewById(R.id.mapBtn).setOnClickListener(v -> showMap());
        rootView.findViewById(R.id.shareBtn).setOnClickListener(v -> share());

        return rootView;
    }

    /**
     * Builds the spinner options: an empty first entry, then the APN, lead status and street
     * labels, each formatted from the sort_option template. The labels are kept in fields so
     * sort(String) can map a selection back to an order. A spinner reports its initial selection
     * too, which lands on the empty entry and sorts nothing.
     */
    final void setUpSortSpinner() {
        List<String> sortOptions = new ArrayList<>();
        Resources resources = getResources();

        sortOptions.add("");

        String sortOptionString = resources.getString(R.string.sort_option);

        String apnString = resources.getString(R.string.apn);
        sortApn = String.format(sortOptionString, apnString);
        sortOptions.add(sortApn);

        String leadStatusString = resources.getString(R.string.lead_status);
        sortLead = String.format(sortOptionString, leadStatusString);
        sortOptions.add(sortLead);

        String streetNameString = resources.getString(R.string.sort_street);
        sortStreet = String.format(sortOptionString, streetNameString);
        sortOptions.add(sortStreet);

        SpinnerHelper spinnerHelper = new SpinnerHelper(rootView.findViewById(R.id.sort_spinner));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, sortOptions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHelper.setAdapter(spinnerAdapter);

        spinnerHelper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String sortOption = sortOptions.get(position);
                sort(sortOption);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // On every layout pass the selected item's text is set to black; getSelectedView is null
        // when no item view is shown, hence the check.
        spinnerHelper.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            TextView selectedView = (TextView) spinnerHelper.getSelectedView();

            if(selectedView != null) {
                selectedView.setTextColor(Color.BLACK);
            }
        });
    }

    @Override
    public void onResume() {
        // Shows progress, loads the report from the reportId argument and starts fetching the
        // helper; the count, header and list are filled right away from the local report while the
        // helper and alerts arrive later. Any exception during setup, including a missing
        // arguments Bundle, is logged and shown as a system error dialog.
        getMainActivity(activity -> {
            try {
                super.onResume();

                activity.showProgress();
                activity.track("walking_farm", "get_list");
                Bundle args = getArguments();
                FarmReport farmReport = FarmReport.get(args.getLong("reportId"));

                getHelper(farmReport, helper -> {
                    // getHelper stores the helper in this.helper just before calling back, so this
                    // is the same object as the helper parameter.
                    CloudFarmReport cloudFarmReport = this.helper.getCloudFarm();
                    if(cloudFarmReport != null) {

                        // Scrolls to the index stored on the cloud report.
                        int initialPosition = cloudFarmReport.getIndex();
                        layoutManager.scrollToPosition(initialPosition);

                        if(alertsOn) {
                            // Only property numbers are collected, so several alerts for one
                            // property count once; the read flag is only logged. The latch is
                            // counted down on success and on failure, so rows never wait for a
                            // fetch that has ended.
                            cloudFarmReport.getAlerts(true, activity, farmAlerts -> {
                                alerts = new HashSet<>();

                                int count = 0;
                                for (FarmAlert alert : farmAlerts) {
                                    logger.debug("Alert " + count + " (" +
                                            alert.getObjectId() + ") is read: " + alert.isRead());

                                    alerts.add(alert.getPropertyNumber());
                                    count++;
                                }
                                alertCountDown.countDown();
                            }, e -> {
                                logger.severe("Error getting farm alerts", e);
                                alertCountDown.countDown();
                            });
                        }
                    } else if(alertsOn) {
                        // Without a cloud report there are no alerts to fetch: an empty set is
                        // made and the latch released so waiting rows can bind.
                        alerts = new HashSet<>();
                        alertCountDown.countDown();
                    }
                });

                setRecordCount(farmReport, activity);

                // sizeText is the same recordCount view set just above, so this text is what
                // shows, e.g. "12 records" for a list of 12 properties.
                TextView sizeText = rootView.findViewById(R.id.recordCount);
                List<FarmReportProperty> propertyList = farmReport.getProperties();

                sizeText.setText(propertyList.size() + " records");

                TextView header = rootView.findViewById(R.id.headerText);
                header.setText(farmReport.getName());

                // A new adapter is made on each resume; its constructor throws
                // IllegalArgumentException if the list or any entry is null, which the catch below
                // turns into the error dialog.
                listAdapter = new WFListAdapter(propertyList);
                recyclerView.setAdapter(listAdapter);
                AppUtils appUtils = AppUtils.Companion.getInstance(activity);
                LocalStorage localStorage = appUtils.getLocalStorage();
                // Clears the stored walking-farm position and current-report keys in local storage
                // once the list is set up.
                localStorage.removeItem("walking_farm_position");
                localStorage.removeItem("walking_farm_current_report");

                if(alertCountDown == null) {
                    activity.hideProgress();
                    Toast.makeText(activity, R.string.swipe_delete, Toast.LENGTH_SHORT).show();
                } else {
                    // With alerts on, the progress indicator and the swipe hint wait on the latch,
                    // so they follow the alert fetch.
                    AsyncUtils.await(alertCountDown, () -> {
                        activity.hideProgress();
                        Toast.makeText(activity, R.string.swipe_delete, Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                logger.severe("Error resuming walking farm list activity", e);
                DialogUtils.Companion.getInstance(activity).showDialog(R.string.error_system, activity);
            }
        });
    }

    // Result of the status chooser opened from a list row
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 30947 is the request code the status chooser is given in Holder; results with other
        // codes are ignored.
        if (requestCode == 30947) {
            updateLeadStatus(data);
        }
    }

    /**
     * Applies the lead_status extra to the row at currentPosition through the helper; when the
     * helper reports a change, the adapter is reset from the report's current properties. Offline,
     * nothing is changed and a save warning is shown instead.
     */
    private void updateLeadStatus(Intent data) {
        FragmentActivity activity = getActivity();
        DialogUtils dialogUtils = DialogUtils.Companion
                .getInstance(activity);

        AppUtils appUtils = AppUtils.Companion.getInstance(activity);
        if (appUtils.isOnline(activity)) {
            dialogUtils.showProgress(activity);
            LeadStatus leadStatus = (LeadStatus) data.getSerializableExtra("lead_status");
            helper.setPropStatus(currentPosition, leadStatus, activity, updated -> {
                if(updated) {
                    FarmReport farmReport = helper.getReport();
                    listAdapter.reset(farmReport.getProperties());
                    listAdapter.notifyDataSetChanged();
                }
                dialogUtils.hideProgress();
            });
        } else {
            dialogUtils.showDialog(R.string.warning_save_text, R.string.error_save_title, activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the first visible row through the helper; skipped until the helper has been set.
        if (helper != null) {
            savePosition(layoutManager.findFirstVisibleItemPosition());
        }
    }

    /**
     * Opens the map for the same report by id, unless the helper reports it as an old report, in
     * which case this returns without opening anything.
     */
    private void showMap() {
        if(helper.isOldReport(getActivity())) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("reportId", helper.getReport().getId());
        getMainActivity(activity -> activity.replaceFragment(new WalkingFarmMap(), bundle));
    }

    /**
     * Adapter over the report's properties. The constructor and reset both reject a null list or a
     * null entry, so finishBind can read each item without a null check.
     */
    private class WFListAdapter extends RecyclerView.Adapter<WFListAdapter.Holder> {

        private List<FarmReportProperty> mItems;

        WFListAdapter(List<FarmReportProperty> items) {
            validate(items);
            mItems = items;
        }

        private void validate(List<FarmReportProperty> items) {
            if(items == null) {
                throw new IllegalArgumentException();
            }

            for(FarmReportProperty item : items) {
                if(item == null) {
                    throw new IllegalArgumentException();
                }
            }
        }

        /**
         * The one-argument form notifies the whole list; remove(position, false) leaves notifying
         * to the caller.
         */
        FarmReportProperty remove(int position) {
            return remove(position, true);
        }

        FarmReportProperty remove(int position, boolean notify) {
            // List.remove(int) throws IndexOutOfBoundsException for a position outside 0 to size -
            // 1.
            FarmReportProperty property = mItems.remove(position);
            if(notify) {
                notifyDataSetChanged();
            }
            return property;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with the parent for layout params but not attached; RecyclerView attaches
            // the row itself.
            View view = inflater.inflate(R.layout.walking_farm_list_item, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        void reset(List<FarmReportProperty> items) {
            validate(items);
            mItems = items;
            notifyDataSetChanged();

        }

        /**
         * Row holder; finds its views once and wires the row click to the detail screen and the
         * status button to the status chooser.
         */
        class Holder extends RecyclerView.ViewHolder {

            final View badge;
            final TextView address;
            final TextView ownerText;
            final TextView beds;
            final TextView baths;
            final TextView area;
            final TextView count;
            final ImageButton statusButton;
            final ImageView owner;

            Holder(View itemView) {
                super(itemView);
                badge = itemView.findViewById(R.id.circle);
                address = itemView.findViewById(R.id.addressText);
                ownerText = itemView.findViewById(R.id.ownerText);
                beds = itemView.findViewById(R.id.bedsText);
                baths = itemView.findViewById(R.id.bathsText);
                area = itemView.findViewById(R.id.sqFtText);
                count = itemView.findViewById(R.id.count);
                statusButton = itemView.findViewById(R.id.statusBtn);
                owner = itemView.findViewById(R.id.ownerIcon);

                // getAdapterPosition is read when the click happens, so it gives the row's current
                // position, not the one it was bound at.
                itemView.findViewById(R.id.row).setOnClickListener(v -> rowClicked(getAdapterPosition()));

                statusButton.setOnClickListener(v -> {
                    FragmentActivity activity = getActivity();
                    AppUtils appUtils = AppUtils.Companion.getInstance(activity);
                    DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);

                    // Changing a status needs a connection; offline, the save warning is shown and
                    // no chooser opens.
                    if (appUtils.isOnline(activity)) {
                        int currentPosition = getAdapterPosition();

                        // The row is saved before the chooser opens, so updateLeadStatus knows
                        // which property to change when the result comes back.
                        savePosition(currentPosition);

                        DialogFragment statusChooserFragment = new WalkingFarmStatusChooser();
                        // Making this fragment the target with 30947 routes the chooser's result
                        // to onActivityResult above.
                        statusChooserFragment.setTargetFragment(
                                WalkingFarmList.this,
                                30947);

                        dialogUtils
                                .showDialogFragment(statusChooserFragment, "status_chooser", activity);
                    } else {
                        dialogUtils.showDialog(R.string.warning_save_text, R.string.error_save_title, activity);
                    }
                });
            }

            /**
             * With alerts on, binding waits on the latch so the badge reflects fetched alerts;
             * with them off it binds at once.
             */
            void bind(int position) {
                if(alertCountDown == null) {
                    finishBind(position);
                } else {
                    AsyncUtils.await(alertCountDown, () -> finishBind(position));
                }
            }

            private void finishBind(int position) {
                FarmReportProperty item = mItems.get(position);
                JsonObject data = item.getData();

                if(alertsOn) {
                    // getAsInt needs A000_PropertyNumber to be present and numeric. No alert gives
                    // INVISIBLE, which keeps the badge's space; alerts off gives GONE.
                    boolean alert = alerts
                            .contains(data.get("A000_PropertyNumber").getAsInt());
                    badge.setVisibility(alert ? View.VISIBLE : View.INVISIBLE);
                } else {
                    badge.setVisibility(View.GONE);
                }

                String addr = FarmReportHelper.Companion.getAddressString(data);
                address.setText(addr);
                JSONUtils jsonUtils = new JSONUtils();
                String ownerName = helper.getOwnerDisplay(data, true);
                ownerText.setText(ownerName);
                // tryGet is given the prefixed key and the plain key for each field. Bedrooms "3"
                // shows "3BR", while blank or "0" goes through na and shows "N/A BR".
                beds.setText(na(jsonUtils.tryGet(data, "A024_Bedrooms", "Bedrooms"))
                        + "BR");
                baths.setText(na(jsonUtils.tryGet(data, "A025_Bathrooms", "Bathrooms"))
                        + "BA");
                // Area skips na, so a value of "0" shows as "0 SqFt".
                area.setText(jsonUtils
                        .tryGet(data,"A022_BuildingArea", "BuildingArea") + " SqFt");
                // The row number is one-based: position 0 shows 1.
                count.setText(String.valueOf(getPosition() + 1));

                if(helper.ownerOccupied(data)) {
                    owner.setImageResource(R.drawable.walking_farm_occupied);
                } else {
                    owner.setImageResource(R.drawable.walking_farm_non_occupied);
                }

                LeadStatus leadStatus = item.getStatus(statusButton.getContext());
                // A null status only logs a warning with the address and cloud farm id; the button
                // image is not set for this bind.
                if(leadStatus == null) {
                    logger.warning("No status returned for property " + addr +
                        " on farm " + helper.getCloudFarm().getObjectId());
                } else {
                    statusButton.setImageResource(leadStatus.getIndicator());
                }
            }

            private String na(String value) {
                // Blank or "0" become "N/A " with a trailing space so the unit suffix reads apart
                // from it; any other value is returned as is.
                return StringUtilities.isBlank(value) || "0".equals(value) ? "N/A " : value;
            }
        }
    }

    /**
     * The export chooser gets its actions through a static callback set before it is shown: CSV
     * goes to shareCsv, PDF to the helper's PDF options.
     */
    private void share() {
        WalkingFarmExportChooser.setCallback(new WalkingFarmExportChooser.Callback() {
            @Override
            public void exportCsv() {
                shareCsv();
            }

            @Override
            public void exportPdf() {
                helper.openPdfOptions();
            }
        });

        WalkingFarmExportChooser exportChooser = new WalkingFarmExportChooser();
        exportChooser.show(getActivity().getSupportFragmentManager(), "walking_farm_export");
    }

    private void shareCsv() {
        try {
            getMainActivity(activity -> activity.track("walking_farm", "export_csv"));

            helper.shareCSV();
        } catch (IOException e) {
            error("Error exporting CSV file", e);
        }
    }

    /**
     * Saves the clicked index, then opens the detail fragment with the report id, the cloud report
     * wrapped by Parceler, the index and the report's total size. Any exception is logged and
     * rethrown.
     */
    private void rowClicked(int index) {
        try {
            logger.debug("Clicked item " + index);

            getMainActivity(activity -> {
                activity.showProgress();
                savePosition(index);
                CloudFarmReport cloudFarm = helper.getCloudFarm();
                Bundle bundle = new Bundle();
                FarmReport report = helper.getReport();
                bundle.putLong("reportId", report.getId());
                bundle.putParcelable("cloudReport", Parcels.wrap(cloudFarm));
                bundle.putInt("index", index);
                bundle.putInt("count", report.size());
                activity.replaceFragment(new WalkingFarmDetail(), bundle);
            });
        } catch (Exception e) {
            logger.severe("Error opening farm report", e);
            throw e;
        }
    }

    /**
     * Keeps the position for updateLeadStatus and hands it to the helper, so the helper has to be
     * set before any call.
     */
    private void savePosition(int position) {
        currentPosition = position;
        helper.savePosition(position);
    }

    final void dataChanged() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a dialog that cannot be cancelled with the farm sort warning; OK stores the
     * don't-show-again choice when the box is ticked, then runs action when it is not null.
     */
    private void showSortWarning(Runnable action) {
        Context context = getActivity();
        Settings settings = new Settings(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated against rootView only for layout params; the dialog hosts the view.
        View warningView = inflater.inflate(R.layout.farm_sort_warning, (ViewGroup)
                rootView, false);
        CheckBox checkBox = warningView.findViewById(R.id.dontShowAgain);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(warningView);
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                (dialog, which) -> {
            if (checkBox.isChecked()) {
                settings.setSuppressFarmSortWarning();
            }

            if (action != null) {
                action.run();
            }
        });

        AlertDialog alert = builder.create();
        DialogUtils.Companion.setButtonTextColor(alert);
        alert.show();
    }

    /**
     * Sorts the local report, copies the sorted property array onto the cloud report and saves it
     * with retries; the adapter is reset from the sorted list only when the save succeeds,
     * otherwise a system error is reported.
     */
    private void sort(FarmReport.SORT_ORDER sortOrder) {
        getMainActivity(activity -> {
            activity.showProgress();
            FarmReport farmReport = helper.getReport();
            farmReport.sortPropertyList(sortOrder, activity);
            CloudFarmReport cloudFarmReport = helper.getCloudFarm();
            cloudFarmReport.setProperties(farmReport.getPropertyArray());
            ParseDotComService.Companion
                    .saveWithRetry(cloudFarmReport, activity, e -> {
                        if (e == null) {
                            activity.hideProgress();

                            // listAdapter is created only in onResume; if it does not exist yet
                            // the user is asked to restart and the list is not redrawn.
                            if(listAdapter == null) {
                                DialogUtils.Companion.getInstance(activity)
                                        .showDialog("An error occurred sorting the list. Please" +
                                                " restart the app and try again, and contact" +
                                                " support if this continues to occur.", activity);
                                logger.severe("listAdapter is null attempting to sort walking" +
                                        " farm list");
                                return;
                            }

                            listAdapter.reset(farmReport.getProperties());
                        } else {
                            DialogUtils.Companion
                                    .getInstance(activity)
                                    .reportSystemError(activity);
                            logger.severe("Error saving report", e);
                        }
                    });
        });
    }

    /**
     * Maps a spinner label to a SORT_ORDER by comparing it with the stored labels. Choosing the
     * label built from R.string.apn sorts by APN; the empty first entry, or any other text,
     * matches none and returns without sorting.
     */
    private void sort(String sortType) {
        FarmReport.SORT_ORDER sortOrder;

        if (sortType.equals(sortApn)) {
            sortOrder = FarmReport.SORT_ORDER.APN;
        } else if (sortType.equals(sortLead)) {
            sortOrder = FarmReport.SORT_ORDER.LEAD_STATUS;
        } else if (sortType.equals(sortStreet)) {
            sortOrder = FarmReport.SORT_ORDER.STREET;
        } else {
            return;
        }

        sort(sortOrder);
    }

    /**
     * Logs the message with the exception when one is given, then shows the same message as a
     * dialog.
     */
    private void error(String message, Exception e) {
        if(e == null) {
            logger.severe(message);
        } else {
            logger.severe(message, e);
        }

        FragmentActivity activity = getActivity();
        DialogUtils.Companion
                .getInstance(activity)
                .showDialog(message, activity);
    }

    /**
     * Fetches the helper for farmReport asynchronously and stores it in the helper field before
     * calling callback, so the callback can use either. On failure it logs and reports a system
     * error, and callback is not called.
     */
    private void getHelper(FarmReport farmReport, GenericCallback<FarmReportHelper> callback) {
        getMainActivity(activity -> FarmReportHelper.Companion.getInstance(
            farmReport,
            activity,
            helper -> {
                this.helper = helper;
                callback.done(this.helper);
            }, cloudError -> {
                logger.severe("Error getting farm report helper", cloudError);
                DialogUtils.Companion
                        .getInstance(activity)
                        .reportSystemError(activity);
            }));
    }
}
