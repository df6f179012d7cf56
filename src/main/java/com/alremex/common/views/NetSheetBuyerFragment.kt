/*
 * Buyer version of the net sheet screen: it inflates the buyer layout, creates a NetsheetsBuyer
 * calculation and wires the down payment watcher. It also packs the calculation and report into
 * the bundle used to show the estimate result.
 */
package com.alremex.common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.NetsheetsBuyer
import com.alremex.common.utils.DownPaymentCalculator

import org.parceler.Parcels

public class NetSheetBuyerFragment : NetSheetFragment() {

    /**
     * Keys read by the result screen; the type is stored as the enum constant's name string.
     */
    override fun getEstimateBundle(): Bundle {
        val bundle = Bundle()

        bundle.putInt("toolbarTitle", R.string.netsheets)
        bundle.putString("headerLabel", resources.getString(R.string.buyer_quick_result_header))
        bundle.putParcelable("calc", Parcels.wrap(netsheet))
        bundle.putParcelable("report", Parcels.wrap(report))
        bundle.putString("type", EstimateResultFragment.EstimateType.BUYER_NETSHEET.name)

        return bundle
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated into rootView before the base onCreateView runs, so base setup that uses
        // rootView sees this layout.
        rootView = inflater.inflate(R.layout.buyer_net_sheet, container, false)

        super.onCreateView(inflater, container, savedInstanceState)

        val main = activity as MainActivity
        netsheet = NetsheetsBuyer(false, main)

        //Setup watchers to automatically calculate Down Payment/Loan Amount
        val price = rootView.findViewById<EditText>(R.id.purchase_price)
        val pmtAmount = rootView.findViewById<EditText>(R.id.down_pmt_amt)
        val loanAmount = rootView.findViewById<TextView>(R.id.loan_amt)

        // One watcher listens to both price and down payment, so editing either updates the loan
        // amount view.
        val watcher = DownPaymentCalculator(price, pmtAmount, loanAmount)
        price.addTextChangedListener(watcher)
        pmtAmount.addTextChangedListener(watcher)

        main.track("netsheets", "buyer_netsheet_input_view")

        return rootView
    }

    override fun validate(): Boolean {
        var passed = this.validateCommon()
        // validateFields is evaluated before && passed, so it runs even when the common checks
        // already failed.
        passed = this.validateFields(rootView, R.id.down_pmt_amt, R.id.closing_date) && passed
        return passed
    }

}
