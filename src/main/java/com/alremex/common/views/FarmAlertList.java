/*
 * Shows the alerts of one cloud farm report, grouped by alert type, in a recycler list. It unwraps
 * the report from the arguments, marks its alert summary as shown and saves that mark. It then
 * fills in the header, builds the adapter and fetches the alerts, which `displayAlerts` groups
 * into one row per type. Each row lists its alerts as tappable lines: a tap opens the property's
 * detail screen, while Done opens the farm report. Before either screen opens, `startFragment`
 * saves a local `FarmReport` and passes on its id together with the cloud report.
 */
package com.alremex.common.views;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alremex.common.R;
import com.alremex.common.models.CloudFarmReport;
import com.alremex.common.models.FarmAlert;
import com.alremex.common.models.FarmReport;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.FarmReportHelper;
import com.alremex.common.utils.RepConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class FarmAlertList extends BaseFragment {

    private RecycleAdapter adapter;
    private CloudFarmReport cloudFarm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.farm_alert_list, container, false);
        Bundle args = getArguments();
        // The arguments must exist and hold the report under "cloudReport"; a fragment with no
        // arguments fails here.
        this.cloudFarm = Parcels.unwrap(args.getParcelable("cloudReport"));

        // since we are viewing the alerts, update the flag the indicate the alert summary has been shown
        cloudFarm.setShowFarmAlertSummary();
        // Records that the summary has been viewed, so the flag set on the line above is
        // persisted.
        cloudFarm.saveEventually();

        ((TextView) rootView.findViewById(R.id.report_name)).setText(this.cloudFarm.getName());
        ((TextView) rootView.findViewById(R.id.report_date)).setText(RepConstants.DATE_FORMAT.format(this.cloudFarm.getReportDate()));

        View done = rootView.findViewById(R.id.done);
        done.setOnClickListener(v -> FarmAlertList.this.showReport());

        RecyclerView alertList = (RecyclerView) rootView.findViewById(R.id.alert_list);
        getMainActivity(mainActivity -> {

            mainActivity.track("walking_farm", "alert_summary");

            // The order of the view ids fixes the view indexes used by `ItemBinder`: 0 is the
            // icon, 1 is `text1` and 2 is the alert container.
            adapter = new RecyclerViewBuilder(mainActivity, alertList)
                    .setViewIds(R.id.icon, android.R.id.text1, R.id.alert_container)
                    .setLayoutResource(R.layout.farm_alert_list_item)
                    .setItemBinder(new ItemBinder())
                    .build();

            // Fetch the alerts and display them grouped by type
            cloudFarm.getAlerts(true, mainActivity, this::displayAlerts,

                    parseException -> {
                        // On a fetch failure the error is logged and a generic system error is
                        // shown; the list stays empty.
                        logger.severe("Error getting farm alerts", parseException);
                        DialogUtils.Companion.getInstance(mainActivity).reportSystemError(mainActivity);
                    });
        });
        return rootView;
    }

    /**
     * Groups the alerts by type, keeping the order in which each type first appears, and hands one
     * datum per type to the adapter.
     */
    private void displayAlerts(List<FarmAlert> farmAlerts) {
        List<RecycleAdapter.Datum> data = new ArrayList<>();

        // create the keys
        Map<String, List<FarmAlert>> alertsByType = new LinkedHashMap<>();
        // The first pass only reserves keys in order of first appearance. Later puts on an
        // existing key do not reorder a `LinkedHashMap`. For example, types [lien, sale, lien]
        // give the key order lien, then sale.
        for (FarmAlert alert : farmAlerts) {
            String alertType = alert.getType();
            if (!alertsByType.containsKey(alertType)) {
                alertsByType.put(alertType, null);
            }
        }

        // add alerts to the list by the same type
        for (FarmAlert alert : farmAlerts) {
            String alertType = alert.getType();
            List<FarmAlert> value = alertsByType.get(alertType);
            if (value == null) {
                value = new ArrayList<>();
            }
            value.add(alert);
            alertsByType.put(alertType, value);
        }

        for (Map.Entry<String, List<FarmAlert>> entry : alertsByType.entrySet()) {
            int iconId = AlertType.getIcon(entry.getKey());
            List<FarmAlert> alerts = entry.getValue();
            // The list is never empty, because every key came from at least one alert in the
            // second pass. The first alert supplies the display name for the whole group.
            FarmAlert alert = alerts.get(0);
            // The datum's values line up with the view ids by position: the icon resource, the
            // display type and the alert list.
            RecycleAdapter.Datum itemDatum = new RecycleAdapter.Datum(iconId, alert.getDisplayType(), alerts);
            data.add(itemDatum);
        }

        adapter.setData(data);

        FragmentActivity activity = FarmAlertList.this.getActivity();
        // The fragment may have been detached by the time the alerts arrive, so progress is hidden
        // only while an activity is still attached.
        if (activity != null)
            DialogUtils.Companion.getInstance(activity).hideProgress();
    }

    private void showProperty(int propertyNumber) {
        Bundle args = new Bundle();
        args.putInt("propertyNumber", propertyNumber);
        startFragment(new WalkingFarmDetail(), args);
    }

    private void showReport() {
        startFragment(new FarmReportFragment(), null);
    }

    /**
     * Loads the `FarmReport` for the cloud report and saves it to get a local id. It then adds
     * that id and the wrapped cloud report to the given bundle, or to a new bundle if none was
     * given, and replaces the current fragment.
     */
    private void startFragment(Fragment fragment, Bundle bundle) {
        getMainActivity(mainActivity -> {
                    mainActivity.showProgress();
                    FarmReport.getFarmReport(cloudFarm, mainActivity, savedReport -> {
                        Bundle args = bundle;
                        long farmReportId = savedReport.save();
                        if (args == null) {
                            args = new Bundle();
                        }
                        args.putLong("reportId", farmReportId);
                        args.putParcelable("cloudReport", Parcels.wrap(cloudFarm));
                        mainActivity.replaceFragment(fragment, args);
                        mainActivity.hideProgress();
                    });
                }
        );
    }

    private class ItemBinder implements RecycleAdapter.ItemBinder {

        @Override
        public boolean bindView(View view, Object data, int dataIndex, int viewIndex) {
            // Index 0 receives the icon resource id, which is tinted with the accent colour.
            if (viewIndex == 0) {
                ImageView alertIcon = (ImageView) view;
                alertIcon.setImageResource((int) data);
                tintImage(alertIcon, R.color.accent);
                return true;
            }
            else if (viewIndex == 2) {
                LinearLayout alertContainer = (LinearLayout) view;
                alertContainer.removeAllViews();
                FragmentActivity activity = getActivity();
                int black = activity.getResources().getColor(android.R.color.black);
                StringBuilder report = new StringBuilder();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each line gets a 10 dp left margin and an 8 dp top margin, converted to pixels
                // for this device.
                layoutParams.setMargins(AppUtils.Companion.convertDpToPixel(10, activity), AppUtils.Companion.convertDpToPixel(8, activity), 0, 0);
                List<FarmAlert> alerts = (List<FarmAlert>) data;
                for (int i = 0; i < alerts.size(); i++) {
                    FarmAlert alert = alerts.get(i);
                    int propertyNumber = alert.getPropertyNumber();
                    // The street address is looked up from the property in the cloud report that
                    // matches the alert's property number.
                    JsonObject property = cloudFarm.getProperty(propertyNumber);
                    String address = FarmReportHelper.Companion.getStreetAddress(property, true);
                    if (report.length() > 0) {
                        report.append(System.lineSeparator());
                    }
                    report.append(address);
                    report.append(" - ");
                    report.append(alert.getDateString());

                    // Foreclosure data is a JSON array. The last element that has "Foreclosure
                    // Type" sets the suffix. For example, [{}, {"Foreclosure Type": "A"},
                    // {"Foreclosure Type": "B"}] appends ", B".
                    if (alert.getType().equals("foreclosure")) {
                        JsonElement foreclosureData = alert.getData();
                        String foreclosureType = null;
                        for (JsonElement element : foreclosureData.getAsJsonArray()) {
                            JsonObject foreclosure = element.getAsJsonObject();
                            if (foreclosure.has("Foreclosure Type")) {
                                foreclosureType = foreclosure.get("Foreclosure Type").getAsString();
                            }
                        }
                        if (foreclosureType != null) {
                            report.append(", ");
                            report.append(foreclosureType);
                        }
                    }

                    SpannableString ss = new SpannableString(report.toString());
                    TextView listItem = new TextView(activity);
                    listItem.setLayoutParams(layoutParams);
                    listItem.setTextColor(black);
                    listItem.setText(ss, TextView.BufferType.SPANNABLE);
                    // clear the buffer so it can be reused for the next item
                    report.setLength(0);
                    // `propertyNumber` is a per-iteration local, so each line opens its own
                    // property.
                    listItem.setOnClickListener(v -> FarmAlertList.this.showProperty(propertyNumber));
                    alertContainer.addView(listItem);
                }
                return true;
            }
            else return false;
        }
    }
}
