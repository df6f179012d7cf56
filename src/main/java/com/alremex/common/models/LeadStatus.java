package com.alremex.common.models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.alremex.common.R;

/**
 * Lead status of a farm property. A property stores the status as its description (the "Status"
 * key), so getFromDescription maps it back. The order matters: lists sorted by status show the
 * higher ordinals first.
 */
public enum LeadStatus {
    NO_CONTACT(R.string.lead_status_no_contact, R.color.lead_status_no_contact,
            R.drawable.lead_status_no_contact, R.drawable.lead_status_no_contact_alert),
    NOT_HOME(R.string.lead_status_not_home, R.color.lead_status_not_home,
            R.drawable.lead_status_not_home, R.drawable.lead_status_not_home_alert),
    NOT_INTERESTED(R.string.lead_status_not_interested, R.color.lead_status_not_interested,
            R.drawable.lead_status_not_interested, R.drawable.lead_status_not_interested_alert),
    CONTACTED(R.string.lead_status_contacted, R.color.lead_status_contacted,
            R.drawable.lead_status_contacted, R.drawable.lead_status_contacted_alert),
    INTERESTED(R.string.lead_status_interested, R.color.lead_status_interested,
            R.drawable.lead_status_interested, R.drawable.lead_status_interested_alert);

    /**
     * The status of a property that has none yet.
     */
    public static final LeadStatus defaultStatus = NO_CONTACT;

    private final int description;
    private final int color;
    private final int marker;
    private final int markerWithAlert;

    LeadStatus(int description, int color, int marker, int markerWithAlert) {
        this.description = description;
        this.color = color;
        this.marker = marker;
        this.markerWithAlert = markerWithAlert;
    }

    /**
     * The status stored under this description, or null when no status has it.
     */
    public static LeadStatus getFromDescription(String description, Context context) {
        for (LeadStatus status : values()) {
            if (status.getDescription(context).equals(description)) {
                return status;
            }
        }
        return null;
    }

    public String getDescription(Context context) {
        return context.getString(description);
    }

    public int getColor(Context context) {
        return ContextCompat.getColor(context, color);
    }

    /**
     * Drawable of the status icon.
     */
    public int getIndicator() {
        return marker;
    }

    public int getMapMarker() {
        return marker;
    }

    /**
     * The map marker with the badge of a property that has farm alerts.
     */
    public int getMapMarkerWithAlert() {
        return markerWithAlert;
    }
}
