/*
 * Takes a home-affordability input form, computes it as a MortgageInfo of type AFFORDABILITY, and
 * opens EstimateResultFragment with the result. onCreateView wires the main button to calculate,
 * fills the term spinner, and attaches a PercentTextWatcher to the interest-rate field. calculate
 * reads the fields, stops early if any required value is missing, runs the calculation and passes
 * the wrapped MortgageInfo plus display strings in a Bundle to the result fragment.
 */
package com.alremex.common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.CALC_TYPE
import com.alremex.common.models.MortgageInfo
import com.alremex.common.utils.DialogUtils

import java.io.IOException

import org.parceler.Parcels

class CalcAffordabilityFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.calc_afford, container, false)
        getMainActivity(object : GenericCallback<MainActivity> {
            override fun done(activity: MainActivity) {
                activity.track("calcualtors", "affordability_input_view")
            }
        })
        rootView.findViewById<Button>(R.id.mainBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                calculate()
            }
        })

        setUpSpinner()
        setCurrencyFields(R.id.interest_rate)

        val interestRate = rootView.findViewById<EditText>(R.id.interest_rate)
        interestRate.addTextChangedListener(BaseFragment.PercentTextWatcher(interestRate))

        setOnLongClick()
        return rootView
    }

    /**
     * Monthly payment, down payment and interest rate are read with the required flag true and a
     * label. If any of them comes back null, the progress indicator is hidden and nothing is
     * calculated.
     */
    private fun calculate() {
        showProgress()
        val totalMthlyPmt = getFieldValue(R.id.monthly_pmt, R.string.monthly_payment, true, null)
        val downPmt = getFieldValue(R.id.down_pmt_amt, R.string.down_payment, true, null)
        val intRate = getFieldValue(R.id.interest_rate, R.string.interest_rate, true, null)
        if (totalMthlyPmt == null || downPmt == null || intRate == null) {
            hideProgress()
            return
        }

        val activity = activity as MainActivity?
        val calc = MortgageInfo(CALC_TYPE.AFFORDABILITY, activity)
        calc.totalMonthlyPayment.setValue(totalMthlyPmt)
        calc.downPayment.setValue(downPmt)
        // The term is parsed from the spinner text around "years", with 30 passed as the fallback.
        calc.term.setValue(getIntFromSpinner(R.id.term, "years", 30))
        calc.interestRate.setPercentFromInput(intRate)
        // Insurance and property tax are read with the flag false and no label, unlike the three
        // required fields.
        calc.yearlyInsurance.setValue(getFieldValue(R.id.insurance_amt, -1, false, null))
        calc.propertyTax.setValue(getFieldValue(R.id.propertyTaxAmt, -1, false, null))
        // The property-tax output uses the title without a rate, so its label arguments are
        // cleared.
        calc.propertyTax.outputTitle = R.string.property_tax_no_rate
        calc.propertyTax.labelArguments = null

        try {
            calc.calculate(activity)

            // EstimateResultFragment reads these keys. The calc is wrapped with Parceler so that
            // MortgageInfo can travel in the Bundle.
            val bundle = Bundle()
            calc.setOutputFields(calc.affordabilityFields)
            bundle.putInt("toolbarTitle", R.string.calculators)
            bundle.putString("headerLabel", resources.getString(R.string.afford_results))
            bundle.putString("summaryTitle", resources.getString(R.string.summary))
            bundle.putParcelable("calc", Parcels.wrap(calc))
            bundle.putString("type", EstimateResultFragment.EstimateType.AFFORDABILITY.name)
            val output = EstimateResultFragment()
            output.arguments = bundle
            activity!!.replaceFragment(output)
            hideProgress()
        } catch (e: IOException) {
            logger.severe("Error calculation affordability", e)
            DialogUtils.getInstance(activity!!).reportSystemError(activity)
        }
    }

    private fun setUpSpinner() {
        val term = rootView.findViewById<Spinner>(R.id.term)
        setUpSpinner(term, resources.getStringArray(R.array.mortgage_length_options))
        // Preselects the sixth entry of mortgage_length_options.
        term.setSelection(5)
        val treeObserver = term.viewTreeObserver
        treeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Once laid out, open the drop-down below the spinner
                term.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The offset equals the spinner's measured height, so the list opens just below
                // it; the height is only known after layout.
                term.dropDownVerticalOffset = term.height
            }
        })
    }

    /**
     * Overrides the base fragment's tintEditText hook to return false for this screen.
     */
    override fun tintEditText(): Boolean {
        return false
    }
}
