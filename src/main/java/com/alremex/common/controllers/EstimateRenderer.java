/*
 * Builds the on-screen summary for an estimate and the report sent as a PDF, both from the output
 * fields of a calculator unwrapped from the Bundle arguments. renderEstimate stores the target
 * layout and an inflater in fields, then appends a header, one row per output field and a footer,
 * so addRow, getHeader and getFooter all depend on it having run first. sendPdf reuses the same
 * field list through getResponse, which groups fields into titled sections and adds the agent
 * details saved in Settings.
 */
package com.alremex.common.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.SimpleCallback;
import com.alremex.common.models.CalculatorField;
import com.alremex.common.models.CalculatorsCommon;
import com.alremex.common.models.NetSheetResponse;
import com.alremex.common.models.PdfRequest;
import com.alremex.common.utils.PdfService;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.logging.RemoteLogger;

import java.util.List;

import org.parceler.Parcels;

/**
 * Handles the repetitive layout aspects of the estimate-looking screens--calculator and net sheet results.
 */
public class EstimateRenderer {

    /**
     * Shared with the subclass; it records each label row as it is set up and each section and
     * item added while building the PDF response.
     */
    final RemoteLogger logger;

    private final CalculatorsCommon calc;
    private final List<CalculatorField> fieldList;
    private final Bundle arguments;
    private final String summaryTitleText;
    private final boolean editing;
    private final String headerLabelText;
    private final boolean roundResults;

    LinearLayout summaryLayout;
    LayoutInflater inflater;

    /**
     * Reads everything from the Bundle once; fieldList and roundResults are fixed here and used on
     * every later render.
     */
    public EstimateRenderer(Bundle arguments, Context context) {
        logger = RemoteLogger.Instance.getLogger(context);

        this.arguments = arguments;
        this.editing = arguments.getBoolean("editing");
        // The "calc" entry must unwrap to a CalculatorsCommon, because calc is dereferenced
        // straight away on the next lines.
        this.calc = (CalculatorsCommon) Parcels.unwrap(arguments.getParcelable("calc"));
        fieldList = this.calc.getOutputFields();
        this.summaryTitleText = arguments.getString("summaryTitle");
        this.headerLabelText = arguments.getString("headerLabel");
        this.roundResults = calc.roundResults();
    }

    /**
     * Hands back the same calculator instance this renderer reads from.
     */
    public CalculatorsCommon getNetsheet() {
        return calc;
    }

    /**
     * Overridden by the subclass; the base version renders from the calculator's output fields.
     */
    public void renderEstimate(View view) {
        Context context = view.getContext();
        summaryLayout = view.findViewById(R.id.summaryLayout);

        // The inflater is kept in a field because addRow, getHeader and getFooter all inflate
        // through it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Views are appended to a LinearLayout, so this call order (header, rows, footer) is the
        // top-to-bottom order on screen.
        summaryLayout.addView(getHeader(context));

        addSummary(context);

        summaryLayout.addView(getFooter(context));
    }

    /**
     * Adds one row per output field, in list order; a field whose type is exactly "label" becomes
     * a heading row, and the index lets addRow drop the separator above row 0.
     */
    void addSummary(Context context) {
        for (int i = 0; i < fieldList.size(); i++) {
            CalculatorField calcItem = fieldList.get(i);
            addRow(calcItem.getLabel(context),calcItem.getValue(roundResults), calcItem.getType().equals("label"), calcItem.isTotal(), i, context);
        }
    }

    /**
     * Inflates one summary_item with no parent and appends it to summaryLayout; value is ignored
     * for label rows, and isTotal is only checked for non-label rows.
     */
    private void addRow(String name, String value, boolean isLabel, boolean isTotal, int row, Context context) {
        View item = inflater.inflate(R.layout.summary_item, null);
        final TextView nameView = item.findViewById(R.id.label);
        final TextView valueView = item.findViewById(R.id.value);
        final View separator = item.findViewById(R.id.separator);

        nameView.setText(name);

        if (isLabel) {
            logger.info("Setting up label " + name);
            valueView.setVisibility(View.GONE);
            nameView.setTextColor(context.getResources().getColor(R.color.estimate_result_text));
            nameView.setTypeface(null, Typeface.NORMAL);
            // Example: for fields [label "Costs", item, label "Totals", total], the heading at
            // index 0 shows no separator and the heading at index 2 shows one.
            if (row == 0)
                separator.setVisibility(View.GONE);
            else
                separator.setVisibility(View.VISIBLE);
        } else {
            valueView.setText(value);
            // Total rows get bold text and the result colour on both the name and the value.
            if (isTotal) {
                nameView.setTypeface(null, Typeface.BOLD);
                nameView.setTextColor(context.getResources().getColor(R.color.estimate_result_text));
                valueView.setTypeface(null, Typeface.BOLD);
                valueView.setTextColor(context.getResources().getColor(R.color.estimate_result_text));
            }
        }

        summaryLayout.addView(item);

    }

    /**
     * Returns the header view unattached; renderEstimate adds it to the layout.
     */
    View getHeader(Context context) {
        View view = inflater.inflate(R.layout.estimate_summary_header, null);
        TextView headerLabel = view.findViewById(R.id.header_text);
        headerLabel.setText(headerLabelText);
        return view;
    }

    /**
     * The footer text comes from the calc_disclaimer string resource, through getDisclaimer.
     */
    View getFooter(Context context) {
        View view = inflater.inflate(R.layout.estimate_results_footer, null);
        TextView disclaimer = view.findViewById(R.id.disclaimer);
        disclaimer.setText(getDisclaimer(context));
        return view;
    }

    private String getDisclaimer(Context context) {
        return context.getString(R.string.calc_disclaimer);
    }

    /**
     * Fills a PdfRequest with the from_address resource as sender, the given address as recipient
     * and the response from getResponse, then lets PdfService report the outcome through the two
     * callbacks.
     */
    public void sendPdf(String requestEmail, FragmentActivity activity, SimpleCallback successCallback,
                        GenericCallback<Throwable> errorCallback) {
        PdfRequest request = new PdfRequest();
        request.data.emailConfiguration.from = activity.getString(R.string.from_address);
        request.data.emailConfiguration.to = requestEmail;
        // getResponse is overridden by the subclass, so a net sheet renderer sends its own
        // unwrapped report instead.
        request.data.data = getResponse(activity);
        PdfService pdfService = PdfService.Companion.getInstance(activity);
        pdfService.sendPdf(request, successCallback, errorCallback);
    }

    /**
     * Builds the report model with the agent's details from Settings, the client name resource,
     * headerLabelText as title and the two name values as subtitles, in that order.
     */
    NetSheetResponse getResponse(Context context) {
        NetSheetResponse response = new NetSheetResponse();
        NetSheetResponse.Agent agent = new NetSheetResponse.Agent();
        Settings s = new Settings(context);
        agent.name = s.getAgentName();
        agent.company = s.getAgentCompany();
        agent.phone = s.getAgentPhone();
        agent.email = s.getAgentEmail();
        response.header.agent = agent;
        response.client.name = Resource.getString(context, R.string.client_name);
        response.body.report.title = headerLabelText;
        response.body.report.subtitle.add(calc.nameOne.getValue());
        response.body.report.subtitle.add(calc.nameTwo.getValue());
        NetSheetResponse.Section currSection = null;
        // A "label" field opens a new section and every other field joins the most recent one.
        // Example: [label A, x, y, label B, z] gives sections A {x, y} and B {z}. The first output
        // field is expected to be a label, since currSection starts as null.
        for (CalculatorField f: calc.getOutputFields()) {
            NetSheetResponse.Item item = new NetSheetResponse.Item();
            if (f.getType().equals("label")) {
                currSection = new NetSheetResponse.Section();
                currSection.title = f.getLabel(context);
                response.body.report.sections.add(currSection);
                logger.info("Created section with title " + currSection.title);
            } else {
                item.name = f.getLabel(context);
                // Uses the no-argument getValue, not the roundResults flag that the screen rows
                // use.
                item.value = f.getValue();
                currSection.items.add(item);
                logger.info("Added item " + item.name + " to section " + currSection.title + " which now has " + currSection.items.size() + " items");
            }
        }
        return response;
    }
}
