/*
 * Collects a home price, interest rate, term, down payment, insurance and property tax, builds a
 * PITI MortgageInfo from them and shows the result in EstimateResultFragment. onCreateView
 * inflates the layout, sets up the term spinner and prefills tax from a property passed in the
 * arguments. onResume reapplies currency and percent formatting and the rate watcher each time the
 * screen returns. The main button drives calculate(), which reads the fields, calculates and
 * passes the wrapped MortgageInfo on in a Bundle.
 */
package com.alremex.common.views

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.CALC_TYPE
import com.alremex.common.models.CalculatorsCommon
import com.alremex.common.models.MortgageInfo
import com.alremex.common.models.Property
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.RepConstants
import org.parceler.Parcels
import java.io.IOException
import java.math.BigDecimal

class CalcPITIFragment : BaseFragment() {

    /**
     * Holds the watcher currently attached to the rate field so onResume can detach it before
     * attaching a new one.
     */
    private var rateWatcher: PercentTextWatcher? = null
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		rootView = inflater.inflate(R.layout.calc_piti, container, false)

        val term = rootView.findViewById<Spinner>(R.id.term)

        // match the drop-down width to the spinner once it has been laid out
        term.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so the width is copied once,
                // after the spinner has a real size instead of zero.
                term.viewTreeObserver.removeOnGlobalLayoutListener(this)
                term.dropDownWidth = term.width
            }
        })

        setUpSpinner(term, R.array.mortgage_length_options)
        // Selects the sixth entry of mortgage_length_options as the default term.
        term.setSelection(5)
        // open the drop-down below the spinner once it has been laid out
        term.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                term.viewTreeObserver.removeOnGlobalLayoutListener(this)
                term.dropDownVerticalOffset = term.height
            }
        })

        val mainBtn = rootView.findViewById<Button>(R.id.mainBtn)
        mainBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                calculate()
            }
        })

        setOnLongClick()

        val args = getArguments()
        if (args != null) {

            // The property's tax amount is filled in when the view is created, so tax the user
            // typed is kept when the screen resumes.
            val prop: Property? = Parcels.unwrap<Property>(args.getParcelable<Parcelable>("com.alremex.common.propertyData"))
            if (prop != null) {
                setValue(R.id.propertyTaxAmt, prop.taxAmount)
            }

        }
		return rootView
		
	}

    /**
     * Returning false opts this screen out of the base fragment's edit text tinting.
     */
    override fun tintEditText(): Boolean {
        return false
    }

    override fun onResume() {

        super.onResume()

        // The cast requires the host activity to be a MainActivity.
        val activity: MainActivity = getActivity() as MainActivity

        activity.track("calculators", "piti_input_view")

        // These setters run on every resume, not once in onCreateView.
        setCurrencyFields(R.id.interest_rate, R.id.propertyTaxAmt, R.id.down_pmt)
        setPercentAmountField(R.id.propertyTaxAmt)
        setPercentAmountField(R.id.down_pmt)

        val rate = rootView.findViewById<View>(R.id.interest_rate) as EditText
        // Without this removal, each resume would add another watcher, and several would all react
        // to the same edit.
        rateWatcher?.let { rate.removeTextChangedListener(it) }
        val watcher = PercentTextWatcher(rate)
        rateWatcher = watcher
        rate.addTextChangedListener(watcher)

    }

    private fun calculate() {

        val purchasePrice: BigDecimal?

        purchasePrice = getFieldValue(R.id.purchase_price, R.string.home_value, true, null)

        val rate: BigDecimal?

        rate = getFieldValue(R.id.interest_rate, R.string.interest_rate, true, null)

        // If getFieldValue yields null for price or rate, the button does nothing more.
        if (purchasePrice != null && rate != null) {

            val activity: MainActivity? = getActivity() as MainActivity?
            val info: MortgageInfo = MortgageInfo(CALC_TYPE.PITI, activity)
            info.purchasePrice.setValue(purchasePrice)
            val terms = getIntFromSpinner(R.id.term, "years", 0)
            // A term of 0, the fallback when no year count can be read from the spinner, leaves
            // MortgageInfo's own term in place.
            if (terms > 0) {
                info.setTerm(terms)
            }

            val downPaymentValue: BigDecimal?

            val downPaymentInput = getDecimalFromEdit(R.id.down_pmt, "0")

            // An input of 100 or more is taken as a currency amount; anything below, such as 20,
            // goes through convertPercent and is multiplied by the price. An empty field reads as
            // "0" and takes the percent path.
            if (downPaymentInput!!.compareTo(RepConstants.ONE_HUNDRED) >= 0) {

                // they are entering an actual amount
                info.downPayment.setValue(downPaymentInput)

            }
            else {

                val percentDown = convertPercent(downPaymentInput)

                downPaymentValue = percentDown!!.multiply(purchasePrice)
                info.downPayment.setValue(downPaymentValue)

            }

            info.interestRate.setPercentFromInput(rate)

            info.yearlyInsurance.setValue(
                getFieldValue(R.id.insurance_amt,
                    -1, false, null))

            // A blank tax field falls back to CalculatorsCommon.TAX_RATE_DEFAULT, while a typed
            // value is passed through setTypedValue unchanged.
            val propertyTaxAmt = getFieldValue(R.id.propertyTaxAmt, -1, false, null)
            if (propertyTaxAmt != null) {
                info.propertyTax.setTypedValue(propertyTaxAmt)
            }
            else {
                info.propertyTax.setTypedValue(CalculatorsCommon.TAX_RATE_DEFAULT)
            }

            try {

                info.calculate(activity)
                // The pitiFields chosen here are the outputs the result screen shows.
                info.setOutputFields(info.pitiFields)

                val args = Bundle()
                args.putInt("toolbarTitle", R.string.calculators)
                args.putString("headerLabel", getResources().getString(R.string.pmt_result))
                args.putString("summaryTitle", getResources().getString(R.string.summary))
                // The whole MortgageInfo travels through Parceler, and "type" tells
                // EstimateResultFragment to present it as a PITI estimate.
                args.putParcelable("calc", Parcels.wrap(info))
                args.putString("type", EstimateResultFragment.EstimateType.PITI.name)

                val estimateResultFragment = EstimateResultFragment()
                estimateResultFragment.arguments = args
                activity!!.replaceFragment(estimateResultFragment)

            }
            // MortgageInfo rejects a down payment above the price or a zero price by throwing.
            catch (e: Exception) {

                logger.severe(
                    "Error calculation affordability", e)
                DialogUtils.getInstance(activity!!).reportSystemError(activity
                )

            }

        }

    }

}
