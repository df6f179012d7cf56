/*
 * Seller version of the net sheet form. It inflates the seller layout, adds percent formatting to
 * the commission and both mortgage rate fields, and starts a NetsheetsSeller as netsheet. It also
 * records a view event. It builds the result arguments from netsheet and report, and adds
 * commission and closing date checks to the common validation.
 */
package com.alremex.common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.NetSheetResponse
import com.alremex.common.models.Netsheet
import com.alremex.common.models.NetsheetsSeller
import org.parceler.Parcels

class NetSheetSellerFragment : NetSheetFragment() {
    override fun getEstimateBundle(): Bundle? {
        val b = Bundle()

        b.putInt("toolbarTitle", R.string.netsheets)
        b.putString("headerLabel", resources.getString(R.string.seller_quick_result_header))
        // netsheet and report are wrapped with Parceler so EstimateResultFragment can read them
        // back from the bundle.
        b.putParcelable("calc", Parcels.wrap<Netsheet?>(netsheet))
        b.putParcelable("report", Parcels.wrap<NetSheetResponse?>(report))

        // The estimate type is passed as its enum name string.
        b.putString("type", EstimateResultFragment.EstimateType.SELLER_NETSHEET.name)

        return b
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is assigned before super.onCreateView, so it already holds the seller layout
        // during that call.
        rootView = inflater.inflate(R.layout.seller_net_sheet, container, false)

        super.onCreateView(inflater, container, savedInstanceState)

        setPercentAmountField(R.id.real_estate_commission)

        // mortgages
        val firstMortgageInterestRate: EditText =
            rootView.findViewById(R.id.firstMortgageInterestRate)
        firstMortgageInterestRate.addTextChangedListener(
            BaseFragment.PercentTextWatcher(firstMortgageInterestRate)
        )
        val secondMortgageInterestRate: EditText =
            rootView.findViewById(R.id.secondMortgageInterestRate)
        secondMortgageInterestRate.addTextChangedListener(
            BaseFragment.PercentTextWatcher(secondMortgageInterestRate)
        )

        val activity = getActivity() as MainActivity?
        netsheet = NetsheetsSeller(false, activity)

        activity!!.track("netsheets", "seller_netsheet_input_view")

        return rootView
    }

    override fun validate(): Boolean {
        // validateCommon runs on its own line, so its checks happen even when the field checks
        // fail; && here would skip nothing.
        val commonResult = validateCommon()
        val result = validateFields(rootView, R.id.real_estate_commission, R.id.closing_date)

        return result && commonResult
    }
}
