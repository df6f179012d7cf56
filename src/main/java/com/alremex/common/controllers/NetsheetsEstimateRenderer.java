/*
 * Renders an already built net sheet report, unwrapped from the "report" Bundle entry, in the same
 * header, rows and footer layout that its parent uses for calculator output. Its addSummary walks
 * the report's title, subtitles, sections and items instead of calculator fields. getHeader shows
 * the agent from the report, and getFooter joins the report's disclaimer lines. Because
 * getResponse returns this same report, the inherited sendPdf emails what is on screen.
 */
package com.alremex.common.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.models.NetSheetResponse;
import com.alremex.common.views.NetSheetUserLayout;

import org.parceler.Parcels;

public class NetsheetsEstimateRenderer extends EstimateRenderer {

    private final NetSheetResponse netSheetResponse;

    /**
     * The parent constructor still unwraps "calc", so the Bundle needs both "calc" and "report".
     */
    public NetsheetsEstimateRenderer(Bundle arguments, Context context) {
        super(arguments, context);
        netSheetResponse = (NetSheetResponse) Parcels.unwrap(arguments.getParcelable("report"));
    }

    /**
     * Same sequence as the parent, but the calls dispatch to this class's getHeader, addSummary
     * and getFooter.
     */
    @Override
    public void renderEstimate(View view) {
        Context context = view.getContext();
        summaryLayout = view.findViewById(R.id.summaryLayout);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        summaryLayout.addView(getHeader(context));

        addSummary(context);

        summaryLayout.addView(getFooter(context));
    }

    /**
     * Title and subtitles come first as heading rows with firstRow true, so no separator is drawn
     * above them. Each section heading then gets a separator, followed by its items as name and
     * value rows.
     */
    @Override
    protected void addSummary(Context context) {
        NetSheetResponse.Report report = netSheetResponse.body.report;
        addRow(report.title,null, true, false, true, context);
        for (String subtitle: report.subtitle) {
            addRow(subtitle, null,true, false, true, context);
        }
        for (NetSheetResponse.Section s : report.sections) {
            // Null entries in the section list are skipped, along with their items.
            if (s != null) {
                addRow(s.title, null, true, false, false, context);
                for (NetSheetResponse.Item item: s.items) {
                    addRow(item.name, item.value, false, false, false, context);
                }
            }
        }
    }

    /**
     * A private overload, not an override: it takes an explicit firstRow flag instead of a row
     * index, and it colours rows with the primary colour instead of the result text colour.
     */
    private void addRow(String name, String value, boolean isLabel, boolean isTotal, boolean firstRow, Context context) {
        View item = inflater.inflate(R.layout.summary_item, null);
        final TextView labelView = item.findViewById(R.id.label);
        final TextView valueView = item.findViewById(R.id.value);
        final View separator = item.findViewById(R.id.separator);

        labelView.setText(name);

        int primaryColor = Resource.getColor(context, R.color.primary);

        if (isLabel) {
            logger.info("Setting up label " + name);
            valueView.setVisibility(View.GONE);
            labelView.setTextColor(primaryColor);
            labelView.setTypeface(null, Typeface.NORMAL);
            if (firstRow)
                separator.setVisibility(View.GONE);
            else
                separator.setVisibility(View.VISIBLE);
        } else {
            valueView.setText(value);
            if (isTotal) {
                labelView.setTypeface(null, Typeface.BOLD);
                labelView.setTextColor(primaryColor);
                valueView.setTypeface(null, Typeface.BOLD);
                valueView.setTextColor(primaryColor);
            }
        }

        summaryLayout.addView(item);

    }

    /**
     * Uses the net sheet header layout and lets NetSheetUserLayout fill in the agent from the
     * report.
     */
    @Override
    protected View getHeader(Context context) {
        View view = inflater.inflate(R.layout.net_sheet_summary_header, null);
        NetSheetUserLayout userLayout = view.findViewById(R.id.user_layout);
        userLayout.setAgent(netSheetResponse, context);
        return view;
    }

    /**
     * Joins the disclaimer lines with newlines, adding one only between lines. Example: ["A", "B"]
     * becomes "A\nB", and an empty list leaves the text empty.
     */
    @Override
    protected View getFooter(Context context) {
        View view = inflater.inflate(R.layout.estimate_results_footer, null);
        TextView disclaimer = view.findViewById(R.id.disclaimer);
        StringBuilder sb = new StringBuilder();
        for (String line : netSheetResponse.footer.disclaimer) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(line);
        }
        disclaimer.setText(sb.toString());
        return view;
    }

    /**
     * Sets the client name on the stored report itself and returns that object, so every sendPdf
     * call sends the same instance.
     */
    @Override
    protected NetSheetResponse getResponse(Context context) {
        netSheetResponse.client.name = Resource.getString(context, R.string.client_name);
        return netSheetResponse;
    }

}
