/*
 * Shows one property of a walking-farm report at a time. The user can page through the report's
 * properties, edit the property fields and lead status, and send the edits to both the local
 * FarmReport and its CloudFarmReport. onResume reads the report id and a property number or index
 * from the fragment arguments and resolves the 0-based index; once FarmReportHelper is ready it
 * calls getReport, which loads prop and hands off to displayReport. Most handlers share index,
 * prop, report, cloudFarm and helper, so prop is kept as the JSON of the property at index. save
 * compares the screen text against prop and runs from onStop and before a page change, and the
 * page moves only after save calls its success callback.
 */
package com.alremex.common.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.SimpleCallback;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.activities.WalkingFarmStatusChooser;
import com.alremex.common.models.CloudFarmReport;
import com.alremex.common.models.FarmAlert;
import com.alremex.common.models.FarmReport;
import com.alremex.common.models.FarmReportProperty;
import com.alremex.common.models.LeadStatus;
import com.alremex.common.utils.AddressUtils;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.AsyncUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.EmailHelper;
import com.alremex.common.utils.FarmReportHelper;
import com.alremex.common.utils.JSONUtils;
import com.alremex.common.utils.PropertyQueryManager;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.services.PropertyInfoService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.parceler.Parcels;

/**
 * Fragment for a single farm-report property, with previous/next paging, an editable details form,
 * a lead-status header, a farm-alert list and actions for map directions, a property lookup and
 * emailing the lead.
 */
public class WalkingFarmDetail extends BaseFragment {

    /**
     * The directions tooltip on the map button is shown on start while the stored counter is below
     * this value, so it appears on at most three starts.
     */
    private static final int DIRECTIONS_MESSAGE_COUNT = 3;

    /**
     * Delay in milliseconds, passed to Handler.postDelayed, before the highlighted page background
     * turns white again.
     */
    private final static int HIGHLIGHT_DURATION = 1000;
    /**
     * Shared helper for reading prop values in displayReport and getValue; save makes its own
     * local JSONUtils.
     */
    private final JSONUtils jsonu = new JSONUtils();
    
    /**
     * Loaded by id from the arguments in onResume; its size bounds the paging buttons and
     * changePage.
     */
    private FarmReport report;
    /**
     * Either unwrapped from the "cloudReport" argument or fetched in the background by the
     * report's cloud id; save writes edited properties to it.
     */
    private CloudFarmReport cloudFarm;
    /**
     * Set only inside the FarmReportHelper.getInstance callback in onResume, so code that uses it
     * must run after that callback.
     */
    private FarmReportHelper helper;
    /**
     * 0-based position of the shown property in the report; the page label shows index + 1.
     */
    private int index;
    /**
     * JSON of the property at index; displayReport reads from it and save compares the edited
     * screen text against it.
     */
    private JsonObject prop;
    private EditText notesField;
    private TextView statusText;
    /**
     * Set by displayReport when the recorded owner name has an unread ownership_change alert; it
     * decides whether the new-owner tooltip may open.
     */
    private boolean newOwner;
    private boolean alertsOn;
    /**
     * Alerts for the current property, replaced by each showAlerts callback and set to null when
     * loading them fails.
     */
    private List<FarmAlert> alerts;
    /**
     * Lazy index of the first unread alert per type, reset to null whenever alerts is replaced.
     */
    private Map<String, FarmAlert> alertMap;
    /**
     * Only one tooltip is tracked at a time; showNewOwnerMessage opens one only while this is
     * null, and onStop and the owner toggle close it.
     */
    private ViewTooltip.TooltipView tooltip;
    /**
     * Cleared by getReport when no property is found. Nothing in this class sets it back, so every
     * later save call returns at once.
     */
    private boolean save = true;
    private View alertContents;
    private View alertLabel;

    @Override
    public View onCreateView(final LayoutInflater inflator, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            rootView = inflator.inflate(R.layout.walking_farm_detail, container, false);

            // Resource flag that switches the whole alerts section and the alert coloring of
            // fields on or off.
            alertsOn = this.getResources().getBoolean(R.bool.farm_alerts);

            // Paging buttons check the bounds themselves; changePage checks again and logs any
            // out-of-range target.
            final ImageButton prevBtn = rootView.findViewById(R.id.prevPageBtn);
            prevBtn.setOnClickListener(view -> {
                if(index > 0) {
                    changePage(-1);
                }
            });

            final ImageButton nextBtn = rootView.findViewById(R.id.nextPageBtn);
            nextBtn.setOnClickListener(view -> {
                if(index < report.size() - 1) {
                    changePage(1);
                }
            });

            // Default arrow icons are replaced with black ones when the theme is not dark.
            if(!Resource.getBoolean(getActivity(), R.bool.theme_dark)) {
                prevBtn.setImageResource(R.drawable.left_black);
                nextBtn.setImageResource(R.drawable.right_black);
            }

            rootView.findViewById(R.id.mapBtn).setOnClickListener(view -> showMap());
            rootView.findViewById(R.id.header).setOnClickListener(v -> {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DialogFragment statusChooser = new WalkingFarmStatusChooser();
                // Request code 30947 is what onActivityResult matches to take the chosen
                // LeadStatus from this chooser.
                statusChooser.setTargetFragment(this, 30947);
                statusChooser.show(fm, "status_chooser");
            });
            rootView.findViewById(R.id.propertyBtn).setOnClickListener(view -> showProperty());
            rootView.findViewById(R.id.emailLeadBtn).setOnClickListener(view -> emailLead());

            notesField = rootView.findViewById(R.id.notes);
            statusText = rootView.findViewById(R.id.statusText);
            // Every time the notes field gains focus, onNotesClicked puts a new timestamp line in
            // front of the existing notes.
            notesField.setOnFocusChangeListener((v, hasFocus) -> {
                if(hasFocus) {
                    onNotesClicked();
                }
            });
            // Touching the notes field asks its parents not to intercept the touch, so the field
            // scrolls its own text; touching the scroll view below restores normal interception.
            notesField.setOnTouchListener((v, event) -> {
                notesField.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
            ((NestedScrollView) rootView.findViewById(R.id.scrollView)).setOnTouchListener((v, event) -> {
                notesField.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            });

            alertLabel = rootView.findViewById(R.id.alert_label);
            alertContents = rootView.findViewById(R.id.alert_container);
            // With alerts off, both the label and the contents are hidden instead of being given a
            // toggle.
            if(alertsOn) {
                setUpViewToggle(alertLabel, alertContents, null);
            } else {
                alertLabel.setVisibility(View.GONE);
                alertContents.setVisibility(View.GONE);
            }

            // Opening the owner section may show the new-owner tooltip; closing it closes any open
            // tooltip.
            setUpViewToggle(R.id.owner_label, R.id.owner_info, contents -> {
                if(contents.isShown()) {
                    this.showNewOwnerMessage();
                } else {
                    if(tooltip != null) {
                        tooltip.close();
                    }
                }
            });
            
            // Copies the recorded owner name into the preferred-name field, which save writes to
            // B001_OwnerNameDisplay when it differs.
            rootView.findViewById(R.id.copy_name_button).setOnClickListener(view -> {
                ((TextView) rootView.findViewById(R.id.owner_name_preferred)).setText(helper.getOwner(prop));
            });

            // Characteristics and notes each get a label/content toggle pair.
            setUpViewToggle(null, new Pair<>(R.id.characteristics_label, R.id.characteristics_content),
                    new Pair<>(R.id.notes_label, R.id.notes));

        } catch (final Exception e) {
            // Logged and rethrown, so the failure still reaches the caller after it is recorded.
            logger.severe("Error opening farm report", e);
            throw e;
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        Settings settings = new Settings(activity);
        // onStart runs before onResume has loaded a property, but the tooltip only needs the map
        // button as its anchor. Each time it is shown, the persisted counter goes up by one.
        if(settings.getFarmDirectionsMsgCount() < WalkingFarmDetail.DIRECTIONS_MESSAGE_COUNT) {
            tooltip = this.showTooltip(rootView.findViewById(R.id.mapBtn), R.string.directions_toast);
            settings.incrementFarmDirectionsMsgCount();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the activity's gesture detector so it does not outlive this view.
        getMainActivity(a -> a.setGestureDetector(null));
        super.onDestroyView();
    }

    /**
     * Puts a short date-time stamp on its own line above the current notes and places the cursor
     * at the start of the old text. For a stamp of 16 characters, the selection is 18, which is
     * past the space and the newline.
     */
    private void onNotesClicked() {
        final Date now = new Date();
        final String date =
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(now);
        final String notesValue = date + " \n" + notesField.getText().toString();
        notesField.setText(notesValue);
        notesField.setSelection(date.length() + 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // All loading runs inside the MainActivity callback, so track, the dialogs and the
            // helper get the activity as a.
            getMainActivity(a -> {
                a.track("walking_farm", "get_details");
                final Bundle bundle = this.getArguments();
                // Report id and property position come from the fragment arguments; changePage
                // rewrites those arguments, so a resume comes back to the last shown page.
                report = FarmReport.get(bundle.getLong("reportId"));
                final int propertyNumber = bundle.getInt("propertyNumber");
                // propertyNumber is 1-based. Position propertyNumber - 1 is tried first, and the
                // list is scanned only when that slot is past the end or holds a different
                // number. For example, property 5 checks index 4 first. If no property matches,
                // index keeps its previous value.
                if (propertyNumber > 0) {
                    final List<FarmReportProperty> properties = report.getProperties();
                    int guessedIndex = propertyNumber - 1;
                    // Each property's data must have A000_PropertyNumber. A missing key makes
                    // Gson's get return null, and getAsInt then throws.
                    if (guessedIndex >= properties.size() || properties.get(guessedIndex).getData().get("A000_PropertyNumber").getAsInt() != propertyNumber) {
                        // Guessed index isn't correct
                        for (int j = 0; j < properties.size(); j++) {
                            if (properties.get(j).getData().get("A000_PropertyNumber").getAsInt() == propertyNumber) {
                                index = j;
                                break;
                            }
                        }
                    } else {
                        index = guessedIndex;
                    }
                } else {
                    // A propertyNumber of 0 means the arguments carry a direct 0-based index,
                    // which is how changePage records the current page.
                    index = bundle.getInt("index");
                }
                // Until the background fetch succeeds, cloudFarm is a new object with only its
                // object id set; on failure the user is asked to reload the report.
                cloudFarm = Parcels.unwrap(bundle.getParcelable("cloudReport"));
                if (cloudFarm == null) {
                    cloudFarm = new CloudFarmReport();
                    cloudFarm.setObjectId(report.getCloudId());
                    cloudFarm.fetchInBackground((object, e) -> {
                        if (e == null) {
                            cloudFarm = (CloudFarmReport) object;
                        } else {
                            logger.severe("Error fetching farm report", e);
                            DialogUtils.Companion.getInstance(a).showDialog("An error occurred.  Please reload this farm report.", a);
                        }
                    });
                }
                // getReport runs only after the helper exists, because displayReport and the alert
                // code call it. The "change" argument makes the page flash on first display.
                FarmReportHelper.Companion.getInstance(report, a, helper -> {
                    boolean highlight = bundle.containsKey("change") && bundle.getBoolean("change");
                    this.helper = helper;
                    getReport(highlight);
                }, e -> {
                    logger.severe("Error with farm report", e);
                });
            });
        } catch (final Exception e) {
            logger.severe("Error opening farm report", e);
            throw e;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the status chooser's request code is handled; the chosen status is shown and
        // stored.
        if(requestCode == 30947) {
            LeadStatus stat = (LeadStatus) data.getSerializableExtra("lead_status");
            setPropStatus(stat, true);
        }
    }

    private void getReport(final boolean highlight) {
        // Reads the property at index from the report's JSON list and makes it the current prop.
        prop = (JsonObject) report.getPropertyListJson().get(index);
        // Without a property nothing can be shown or saved, so save is turned off and onStop will
        // not write anything.
        if (prop == null) {
            error(new IllegalStateException("No property at index " + index));
            save = false;
            return;
        }

        displayReport(highlight);
        // Hides the progress indicator once the report is shown.
        getMainActivity(MainActivity::hideProgress);
    }

    /**
     * Logs to both the app logger and logcat, then hides any progress and shows the walking-farm
     * property error dialog.
     */
    private void error(final Exception e) {
        logger.severe("Error showing walking farm property", e);
        Log.e("WalkingFarmDetail", "Error showing walking farm property", e);
        getMainActivity(a -> {
            final DialogUtils du = DialogUtils.Companion.getInstance(a);
            a.hideProgress();
            du.showDialog(R.string.error_walking_farm_property, a);
        });
    }

    @Override
    public void onStop() {
        if(tooltip != null) {
            tooltip.close();
        }
        // Leaving the screen saves pending edits; success needs no action, and a failure shows the
        // system-error dialog.
        save(() -> {
        }, e -> {
            logger.severe("Error saving walking farm", e);
            getMainActivity(a -> {
                if (a != null) {
                    DialogUtils.Companion.getInstance(a).reportSystemError(a);
                }
            });
        });

        super.onStop();
    }

    /**
     * Looks up the current property's address through PropertyQueryManager with the CITYSTATE
     * address type.
     */
    private void showProperty() {
        getMainActivity(a -> {
            a.track("walking_farm", "open_property_report");
            Address addr = FarmReportHelper.Companion.getAddress(prop);
            new PropertyQueryManager(a).queryWebService(addr, PropertyInfoService.EAddressType.CITYSTATE);
        });
    }

    /**
     * Opens an email chooser whose body is the plain-text summary from getPropertyText and whose
     * subject includes the app name.
     */
    private void emailLead() {
        FragmentActivity a = this.getActivity();
        String message = getPropertyText();
        EmailHelper.MailMessage m = new EmailHelper.MailMessage(a);
        String appName = Resource.getString(a, R.string.app_name);
        m.setSubject(a.getString(R.string.email_lead_subject, appName));
        m.setBody(message);
        m.setChooserMessage(this.getResources().getString(R.string.email_chooser_message_property));
        new EmailHelper(a).sendEmail(m);
    }

    /**
     * Builds the email body as label/value lines grouped into sections by dashed separator lines:
     * status and addresses, owner, notes, building details, then sale and assessment figures.
     */
    private String getPropertyText() {
        FragmentActivity a = this.getActivity();
        Resources r = a.getResources();
        StringBuilder b = new StringBuilder();
        
        // The extra "\n" after the status and APN lines leaves a blank line after each of them.
        this.appendLineFromJson(b, R.string.lead_status, "Status", r).append("\n");
        b.append("Property Address");
        b.append("\n");
        b.append(FarmReportHelper.Companion.getAddressString(prop));
        b.append("\n");
        b.append("\n");
        this.appendLineFromJson(b, R.string.apn, "A037_ParcelNumber", r).append("\n");
        b.append(r.getString(R.string.mailing_address));
        b.append("\n");
        b.append(FarmReportHelper.Companion.getMailingAddressString(prop));
        b.append("\n");
        
        b.append("-------------------------------------------------------");
        b.append("\n");
        b.append("Owner Information");
        b.append("\n");
        b.append(helper.getOwner(prop));
        b.append("\n");
        this.appendLineFromJson(b, R.string.owner_phone, "A044_OwnerPhone", r);
        this.appendLineFromJson(b, R.string.owner_email, "A045_OwnerEmail", r);
        
        b.append("-------------------------------------------------------");
        b.append("\n");
        this.appendLineFromJson(b, R.string.notes, "Notes", r);
        
        b.append("-------------------------------------------------------");
        b.append("\n");
        this.appendLineFromJson(b, R.string.bedrooms, "A024_Bedrooms", r);
        this.appendLineFromJson(b, R.string.bathrooms, "A025_Bathrooms", r);
        this.appendLineFromJson(b, R.string.pool, "A026_Pool", r);
        this.appendLineFromJson(b, R.string.living_area, "A022_BuildingArea", r);
        this.appendLineFromJson(b, R.string.lot, "A035_LotArea", r);
        this.appendLineFromJson(b, R.string.year_built, "A038_YearBuilt", r);
        this.appendLineFromJson(b, R.string.use_code, "A020_UseCodeDescription", r);
        
        b.append("-------------------------------------------------------");
        b.append("\n");
        this.appendLineFromJson(b, R.string.sales_price, "A029_SalesPrice", r);
        this.appendLineFromJson(b, R.string.sale_date, "A030_SaleDate", r);
        this.appendLineFromJson(b, R.string.doc_num, "A031_SalesDocumentNumber", r);
        this.appendLineFromJson(b, R.string.assessed, "A032_AssessedLandValue", r);
        this.appendLineFromJson(b, R.string.improvement, "A034_AssessedImprovementValue", r);
        this.appendLineFromJson(b, R.string.zoning, "A021_Zoning", r);
        
        b.append("-------------------------------------------------------");
        b.append("\n");
        
        return b.toString();
    }
    
    /**
     * Looks up key with getValue and writes one labeled line; returns out so callers can chain
     * another append.
     */
    private StringBuilder appendLineFromJson(final StringBuilder out, final int label, final String key, final Resources r) {
        appendLine(out, label, this.getValue(key), r);
        return out;
    }

    /**
     * Appends the label, then ": " unless the label already ends with a colon, then the value
     * (left out when null), then a newline. A label "Zoning" with value R1 gives "Zoning: R1",
     * while a label "Notes:" gives "Notes:" followed directly by the value.
     */
    private StringBuilder appendLine(final StringBuilder out, final int label, final String value, final Resources r) {
        out.append(r.getString(label));
        if (!out.toString().endsWith(":")) {
            out.append(": ");
        }
        if (value != null) {
            out.append(value);
        }
        out.append("\n");
        
        return out;
    }
    
    /**
     * Saves the on-screen edits of the current property. callback runs after a successful cloud
     * save, when nothing changed, or when the user chooses to leave while offline. When the
     * validation fails or the user stays, it is not called.
     */
    private void save(final SimpleCallback callback, final GenericCallback<Throwable> errorCallback) {
        if (!save) {
            return;
        }
        getMainActivity(a -> {
            // Invalid owner email or phone stops the save before any progress is shown, and
            // neither callback runs.
            if (!validateFields(rootView, R.id.ownerEmail, R.id.ownerPhone)) {
                return;
            }
            a.showProgress(R.string.saving);
            // oldProp is the same object as prop; the edits go into a deep copy, so prop keeps the
            // loaded values for the comparison.
            final JsonObject oldProp = prop;
            final JSONUtils jsonu = new JSONUtils();
            if (prop == null) {
                logger.severe("Property information not available to perform save");
                DialogUtils.Companion.getInstance(a).reportSystemError(a);
                return;
            }
            final JsonObject newProp = jsonu.deepCopy(prop).getAsJsonObject();

            // Determine what was edited
            changeValue(R.id.bedsText, newProp, oldProp, "A024_Bedrooms");
            changeValue(R.id.priceText, newProp, oldProp, "A029_SalesPrice");
            changeValue(R.id.bathsText, newProp, oldProp, "A025_Bathrooms");
            changeValue(R.id.saleDateText, newProp, oldProp, "A030_SaleDate");
            changeValue(R.id.poolText, newProp, oldProp, "A026_Pool");
            changeValue(R.id.sqFtText, newProp, oldProp, "A022_BuildingArea");
            changeValue(R.id.assessedText, newProp, oldProp, "A032_AssessedLandValue");
            changeValue(R.id.lotSizeText, newProp, oldProp, "A035_LotArea");
            changeValue(R.id.improvementText, newProp, oldProp, "A034_AssessedImprovementValue");
            changeValue(R.id.yearBuiltText, newProp, oldProp, "A038_YearBuilt");
            changeValue(R.id.landUse, newProp, oldProp, "A020_UseCodeDescription");
            changeValue(R.id.owner_name_preferred, newProp, oldProp, "B001_OwnerNameDisplay");
            changeValue(R.id.ownerPhone, newProp, oldProp, "A044_OwnerPhone");
            changeValue(R.id.ownerEmail, newProp, oldProp, "A045_OwnerEmail");
            changeValue(R.id.notes, newProp, oldProp, "Notes");

            // Both stores are updated only when online. Offline, the user picks between leaving
            // without saving and staying on the page.
            if (!jsonu.equal(oldProp, newProp)) {
                if (AppUtils.Companion.getInstance(a).isOnline(a)) {
                    // The local report and the cloud report get the same updated property at the
                    // same index; only the cloud save reports back through the callbacks.
                    report.updateProperty(index, newProp, a);
                    cloudFarm.updateProperty(index, newProp);
                    cloudFarm.saveInBackground(e -> {
                        if (e == null) {
                            a.track("walking_farm", "update_property_details");
                            callback.done();
                            a.hideProgress();
                        } else {
                            errorCallback.done(e);
                        }
                    });
                } else {
                    // "Leave" runs the success callback, so the page change or the stop goes ahead
                    // and the edited copy is dropped; "stay" does nothing.
                    DialogInterface.OnClickListener posListener = (dialog, which) -> callback.done();

                    DialogInterface.OnClickListener negListener = (dialog, which) -> {
                    };
                    try {
                        DialogUtils.Companion.getInstance(a).showDialog(R.string.error_save_text,
                                R.string.error_save_title, posListener, negListener, R.string.leave, R.string.stay, a);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            } else {
                // No edits were found, so the caller continues without writing anything.
                callback.done();
                a.hideProgress();
            }
        });
    }

    /**
     * Writes the text of view id into newProp under fieldName when it differs from the old value.
     * An absent old value compares as empty.
     */
    private void changeValue(final int id, final JsonObject newProp, final JsonObject oldProp, final String fieldName) {
        String newValue = ((TextView) rootView.findViewById(id)).getText().toString();
        JsonElement oldElement = oldProp.get(fieldName);
        // toString gives the JSON form, so the string value "3" compares with its quotes and is
        // re-added as the string 3, while the number 3 matches the text 3 and is left alone.
        // Whether anything really changed is left to the equal check in save.
        String oldValue = oldElement == null ? "" : oldElement.toString();
        if (fieldName.contains("Owner")) {
            logger.info("Setting " + fieldName + " to " + newValue);
        }
        // Changed fields are always stored as JSON strings.
        if (!newValue.equals(oldValue)) {
            if (fieldName.contains("Owner")) {
                logger.info(fieldName + " passes inequality test ");
            }
            newProp.addProperty(fieldName, newValue);
        }
    }

    /**
     * Shows the status icon and description. With updateStore, it also saves the status through
     * the helper behind a saving progress dialog.
     */
    private void setPropStatus(LeadStatus stat, boolean updateStore) {
        ((ImageView) rootView.findViewById(R.id.statusIcon)).setImageResource(stat.getIndicator());
        FragmentActivity a = this.getActivity();
        this.statusText.setText(stat.getDescription(a));
        
        if(updateStore) {
            DialogUtils du = DialogUtils.Companion.getInstance(a);
            du.showProgress(R.string.saving, a);
            helper.setPropStatus(index, stat, a, (success) -> {
                if(success) {
                    // On success prop is reloaded from the report, so later saves compare against
                    // the stored status data.
                    prop = report.getProperties().get(index).getData();
                }
                du.hideProgress();
            });
        }
    }

    /**
     * Fills the page for the property at index. Fields that depend on alert colors are set in the
     * block passed to AsyncUtils.await, with a latch that showAlerts releases or that is released
     * at once when alerts are off.
     */
    private void displayReport(final boolean shouldHighlight) {
        // Nothing to show while the fragment isn't attached
        if (!isAdded()) {
            return;
        }
        
        // A single count is enough: each showAlerts path, including the error paths, counts it
        // down once.
        CountDownLatch latch = new CountDownLatch(1);

        if(alertsOn) {
            showAlerts(latch);
        } else {
            latch.countDown();
        }
        
        // getResources throws IllegalStateException when the fragment is detached, which ends the
        // display early.
        if (shouldHighlight) {
            try {
                final View bg = rootView.findViewById(R.id.pageLayout);
                Resources r = this.getResources();
                bg.setBackgroundColor(r.getColor(android.R.color.holo_blue_bright));
                // The Handler is created on the current thread's looper and turns the background
                // white after HIGHLIGHT_DURATION milliseconds.
                new Handler().postDelayed(() -> bg.setBackgroundColor(r.getColor(android.R.color.white)), HIGHLIGHT_DURATION);
            } catch (IllegalStateException e) {
                // fragment isn't attached
                return;
            }
        }
        
        String addr = FarmReportHelper.Companion.getAddressString(prop);
        // Status comes from the report, and false keeps this display from saving it again.
        setPropStatus(report.getStatusId(index, getActivity()), false);
        
        // Index 0 in a report of 12 shows as "1 of 12".
        String indexText = (index + 1) + " of " + report.size();
        ((TextView) rootView.findViewById(R.id.pageLabel)).setText(indexText);

        // Shown under the address after a blank line; tryGet falls back to the ParcelNumber key.
        final String cityState = jsonu.tryGet(prop, "A037_ParcelNumber", "ParcelNumber");
        String basicInfo = addr + "\n\n" + cityState;
        final TextView addrView = rootView.findViewById(R.id.basicInfo);
        addrView.setText(basicInfo);
        // Any touch on the address opens directions; returning true consumes the event.
        addrView.setOnTouchListener((v, event) -> {
            v.performClick();
            showMap();
            return true;
        });
        
        // The owner name, contact and detail fields are set after alerts have loaded, because
        // setColor needs them to find unread alerts.
        AsyncUtils.await(latch, () -> {
            final TextView ownerName = rootView.findViewById(R.id.owner_name_recorded);
            ownerName.setText(helper.getOwner(prop));

            // newOwner must be set before showNewOwnerMessage can open the new-owner tooltip.
            this.newOwner = setColor(ownerName, "ownership_change");
            // Owner contact
            fillTextField(R.id.ownerPhone, "A044_OwnerPhone", null);
            fillTextField(R.id.ownerEmail, "A045_OwnerEmail", null);

            // If the owner section is already open, the new-owner tooltip is offered right away
            // instead of waiting for the toggle.
            if (rootView.findViewById(R.id.owner_info).isShown()) {
                showNewOwnerMessage();
            }

            final TextView ownerNameAlt = rootView.findViewById(R.id.owner_name_preferred);
            ownerNameAlt.setText(helper.getOwnerDisplay(prop, false));

            // Mailing address
            final TextView mailingAddr = rootView.findViewById(R.id.mailingAddress);
            mailingAddr.setText(FarmReportHelper.Companion.getMailingAddressString(prop));

            ((TextView) rootView.findViewById(R.id.bedsText)).setText(getValue("A024_Bedrooms", true));
            ((TextView) rootView.findViewById(R.id.bathsText)).setText(getValue("A025_Bathrooms", true));

            // Sale price is red for an unread value_change alert, and sale date and document
            // number for ownership_change; the other fields are never colored.
            fillTextField(R.id.priceText, "A029_SalesPrice", "value_change");
            fillTextField(R.id.saleDateText, "A030_SaleDate", "ownership_change");
            fillTextField(R.id.poolText, "A026_Pool", null);
            fillTextField(R.id.docNumText, "A031_SalesDocumentNumber", "ownership_change");
            fillTextField(R.id.sqFtText, "A022_BuildingArea", null);
            fillTextField(R.id.assessedText, "A032_AssessedLandValue", null);
            fillTextField(R.id.lotSizeText, "A035_LotArea", null);
            fillTextField(R.id.improvementText, "A034_AssessedImprovementValue", null);
            fillTextField(R.id.yearBuiltText, "A038_YearBuilt", null);
            fillTextField(R.id.zoningText, "A021_Zoning", null);
            fillTextField(R.id.landUse, "A020_UseCodeDescription", null);
            fillTextField(R.id.notes, "Notes", null);
        });
    }

    /**
     * Opens the new-owner tooltip on the copy-name button only when the owner changed and no other
     * tooltip, such as the directions one, is being tracked.
     */
    private void showNewOwnerMessage() {
        if(newOwner && tooltip == null) {
            tooltip = this.showTooltip(rootView.findViewById(R.id.copy_name_button), R.string.new_owner_alert);
        }
    }

    /**
     * The map is built on the first call after alerts load, from unread alerts only. For each
     * type, the first unread alert is kept.
     */
    private boolean hasNewAlert(final String alertType) {
        // Returns false when alerts are off or none have loaded, including after a failed load.
        if(!alertsOn) {
            return false;
        }
        if(alerts == null || alerts.size() == 0) {
            return false;
        }
        if(alertMap == null) {
            alertMap = new HashMap<>();
            for(FarmAlert a : alerts) {
                if(a.isRead()) {
                    continue;
                }
                String type = a.getType();
                if(!alertMap.containsKey(type)) {
                    alertMap.put(type, a);
                }
            }
        }
        // Looks up the type among the unread alerts only.
        return alertMap.containsKey(alertType);
    }

    // return true if color
    private boolean setColor(final TextView field, final String alertType) {
        // Turns the text red for an unread alert of alertType; it never sets the color back.
        if(hasNewAlert(alertType)) {
            field.setTextColor(Color.RED);
            return true;
        }
        return false;
    }

    /**
     * If the helper has no cloud report yet, it is fetched and this method runs again. The latch
     * is released from the alerts callbacks, or when the cloud report can't be fetched.
     */
    private void showAlerts(CountDownLatch latch) {
        CloudFarmReport cloudFarm = helper.getCloudFarm();
        // The property number selects which alerts the cloud report returns, so the current prop
        // must have A000_PropertyNumber.
        int propertyNumber = prop.get("A000_PropertyNumber").getAsInt();
        FragmentActivity activity = this.getActivity();
        // Without a cloud report the latch stays held until the fetch finishes. showAlerts then
        // runs again, or the latch is released after the error is shown.
        if(cloudFarm == null) {
            helper.fetchReport(activity, e -> {
                if(e == null) {
                    showAlerts(latch);
                } else {
                    DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                    logger.severe("Error getting cloud farm report", e);
                    latch.countDown();
                }
            });
            return;
        }
        // The latch is released before the dialog and list are built, so the waiting field block
        // can run with alerts and a freshly reset alertMap.
        cloudFarm.getAlerts(propertyNumber, activity, alerts -> {
            this.alerts = alerts;
            alertMap = null;
            latch.countDown();
            List<FarmAlert> newAlerts = FarmAlert.filterNew(this.alerts);
            if(newAlerts.size() > 0) {
                // Alerts are marked read only from the notice dialog's callback.
                FarmAlertDialog.showFarmAlertNotice(newAlerts, activity, () -> {
                    FarmAlert.setRead(newAlerts);
                });
            }
            // With at least one alert, the "no alerts" text is hidden, the list gets one card per
            // alert, and toggleView is called on the alert label and contents.
            if(this.alerts.size() > 0) {
                rootView.findViewById(R.id.no_alerts).setVisibility(View.GONE);
                List<RecycleAdapter.Datum> data = new ArrayList<>();
                for(FarmAlert alert : this.alerts) {
                    data.add(new RecycleAdapter.Datum(alert));
                }
                RecyclerView rv = rootView.findViewById(R.id.alert_list);
                new RecyclerViewBuilder(activity, rv)
                        .setLayoutResource(R.layout.farm_alert_card)
                        .setViewIds(R.id.icon, R.id.alert_type, R.id.alert_data)
                        .setData(data)
                        .setViewBinder(new ViewBinder())
                        .build();
                toggleView(alertLabel, alertContents);
            }
        }, e -> {
            logger.severe("Error getting farm alerts", e);
            // On failure, alerts are cleared and the latch is still released, so the fields fill
            // without alert coloring.
            this.alerts = null;
            alertMap = null;
            latch.countDown();
        });
    }

    /**
     * Sets the view to the prop value for propKey and colors it only when an alert type is given.
     */
    private void fillTextField(final int field, final String propKey, final String alertType) {
        TextView view = rootView.findViewById(field);
        view.setText(this.getValue(propKey));
        if(alertType != null) {
            setColor(view, alertType);
        }
    }

    private String getValue(final String propName) {
        return this.getValue(propName, false);
    }

    /**
     * Reads propName and falls back to the text after its first underscore: A024_Bedrooms falls
     * back to Bedrooms. With hideZero, a value of "0" shows as empty.
     */
    private String getValue(final String propName, boolean hideZero) {
        // Names without an underscore, such as Status or Notes, get an empty fallback key.
        String safeName = propName.contains("_") ? propName.split("_")[1] : "";
        String value = jsonu.tryGet(prop, propName, safeName);

        return hideZero && "0".equals(value) ? "" : value;
    }

    /**
     * Moves by direction, -1 or +1, after the current edits have been saved. From index 0 of 5, +1
     * gives index 1 and the label "2 of 5".
     */
    private void changePage(final int direction) {
        final int newIndex = index + direction;
        if (newIndex < 0 || newIndex > report.size() - 1) {
            logger.severe("Attempt to navigate to property " + newIndex + " of " + report.size());
            return;
        }
        // The page changes only inside the save callback, so a failed validation or choosing to
        // stay keeps the current property.
        save(() -> {
            this.index = newIndex;
            // propertyNumber is set to 0 so that onResume uses the stored index instead of looking
            // up a property number.
            getArguments().putInt("propertyNumber", 0);
            getArguments().putInt("index", newIndex);
            // prop is replaced before displayReport, which reads every field from it.
            prop = (JsonObject) report.getPropertyListJson().get(newIndex);
            displayReport(true);
        }, e -> {
            logger.severe("Error saving walking farm", e);
            FragmentActivity a = getActivity();
            DialogUtils.Companion.getInstance(a).reportSystemError(a);
        });
    }

    /**
     * Opens driving directions to the current property address, unless the helper reports an old
     * report.
     */
    private void showMap() {
        getMainActivity(a -> {
            if(helper.isOldReport(a)) {
                return;
            }
            a.track("walking_farm", "map_view_driving_directions");
            AddressUtils.Companion.getInstance().showDirections(FarmReportHelper.Companion.getAddressString(prop), a);
        });
    }

    @Override
    protected boolean tintEditText() {
        return false;
    }

    /**
     * Binds each alert card: icon, display type, and a nested list with the date followed by the
     * alert's data entries.
     */
    private class ViewBinder implements  RecycleAdapter.ViewBinder {

        private List<RecycleAdapter.Datum> list = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecycleAdapter.Datum datum, RecycleAdapter.ViewHolder holder, int index) {
            // Positions 0, 1 and 2 follow the view ids given to RecyclerViewBuilder in showAlerts:
            // icon, alert_type, alert_data.
            ImageView iconView = (ImageView) holder.views.get(0);
            TextView alertTypeLabel = (TextView) holder.views.get(1);
            RecyclerView alertDataList = (RecyclerView) holder.views.get(2);
            FarmAlert alert = (FarmAlert) datum.dataItems.get(0);

            // set icon color
            int backgroundRes = AlertType.getIcon(alert.getType());
            // The icon comes from the alert type and is tinted with the accent color.
            iconView.setImageResource(backgroundRes);
            WalkingFarmDetail.this.tintImage(iconView, R.color.accent);

            alertTypeLabel.setText(alert.getDisplayType());

            // Each card gets a list of its own, because its adapter keeps the list it is given.
            list = new ArrayList<>();

            RecyclerViewBuilder builder = new RecyclerViewBuilder(getActivity(), alertDataList)
                    .setLayoutResource(R.layout.two_item_list_horizontal).setAlternate(true);

            // The first row holds the alert's date string with an empty value column.
            list.add(new RecycleAdapter.Datum(alert.getDateString(), ""));

            JsonArray array = alert.getData();
            if(array != null) {
                Iterator<JsonElement> it = array.iterator();
                while(it.hasNext()) {
                    // Each data element is a JSON object, and only its first key/value pair
                    // becomes a row.
                    Map.Entry<String, JsonElement> field = it.next().getAsJsonObject().entrySet().iterator().next();
                    String name = field.getKey();
                    String value = field.getValue().getAsString();
                    list.add(new RecycleAdapter.Datum(name, value));
                }
            }
            builder.setData(list);
            builder.build();
        }
    }
}
