/*
 * Runs a two-page net sheet form. It handles page switching, the escrow company choice and escrow
 * validation, requests the report from the net sheet service, and loads county choices into two
 * spinners. calculate validates the input, copies it into netsheet, and sends netsheet to the
 * service from NetSheetServiceFactory. On success it stores report and opens
 * EstimateResultFragment; on failure it shows a dialog for one of two known error codes, or else a
 * system error. Both spinners show a "select" item at position 0, so spinner position n maps to
 * countyList[n - 1]. netsheet, report, countyList, countySpinner and rootView are shared with the
 * base class.
 */
package com.alremex.common.views

import android.view.View
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.WebServiceException
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.County
import com.alremex.common.models.NetSheetResponse
import com.alremex.common.utils.AbstractNetSheetService
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.NetSheetServiceFactory
import com.alremex.common.utils.Settings

abstract class NetSheetFragment : AbstractNetSheetFragment(), View.OnClickListener {
    /**
     * Set only after counties load in setCountySpinner; null before then.
     */
    protected var escrowCounty: Spinner? = null

    /**
     * next = true hides page 1 and its next button and shows page 2 with the main button; false
     * does the reverse. Either way the city text and county selection from page 1 are copied onto
     * the escrow fields, so netsheet and countySpinner must already be non-null.
     */
    override fun changePage(next: Boolean) {
        val page1Visibility = if (next) View.GONE else View.VISIBLE
        rootView.findViewById<View>(R.id.page_1).visibility = page1Visibility
        rootView.findViewById<View>(R.id.nextPageBtn).visibility = page1Visibility
        val page2Visibility = if (next) View.VISIBLE else View.GONE
        rootView.findViewById<View>(R.id.page_2).visibility = page2Visibility
        rootView.findViewById<View>(R.id.mainBtn).visibility = page2Visibility

        (rootView.findViewById<View>(R.id.escrow_city) as TextView).text = netsheet!!.city.value
        (rootView.findViewById<View>(R.id.escrow_county_spinner) as Spinner).setSelection(countySpinner!!.selectedItemPosition)
    }

    /**
     * Acts only when the clicked button is now checked. escrow_ort sets a fixed company name and
     * hides the custom company entry; escrow_other stores "Other" and shows that entry. Any other
     * id is ignored.
     */
    override fun onRadioButtonClicked(view: View) {
        val checked = (view as RadioButton).isChecked
        val escrowLayout = rootView.findViewById<View>(R.id.escrow_company_layout)
        when (view.getId()) {
            R.id.escrow_ort -> if (checked) {
                netsheet!!.escrowCompany.value = "Example Escrow Co"
                escrowLayout.visibility = View.GONE
            }
            R.id.escrow_other -> if (checked) {
                netsheet!!.escrowCompany.value = "Other"
                escrowLayout.visibility = View.VISIBLE
            }
        }
    }

    protected override fun showResults() {
        // The subclass supplies the arguments through getEstimateBundle; the host activity must be
        // a MainActivity.
        val b = getEstimateBundle()
        val fragment = EstimateResultFragment()
        fragment.setArguments(b)
        (activity as MainActivity).replaceFragment(fragment)
    }

    protected override fun validateEscrow(): Boolean {
        var valid = true

        // Escrow fields exist only on page 2, so on any other page this returns true.
        if (currentPage == 2) {
            // county
            var countyValid = true
            if (rootView.findViewById<View>(R.id.escrow_county_spinner).visibility == View.VISIBLE) {
                countyValid = validateFields(rootView, R.id.escrow_county_spinner)
            }

            // city
            val cityView = rootView.findViewById<View>(R.id.escrow_city)
            if (cityView.visibility == View.VISIBLE) {
                // The county result is computed before this line, and validateFields for the city
                // sits on the left of &&, so both checks always run.
                valid = validateFields(rootView, R.id.escrow_city) && countyValid
            } else {
                valid = countyValid
            }
        }

        return valid
    }

    override fun calculate() {
        if (!validate()) {
            return
        }

        // Input is copied into netsheet only after validation passes, and before the request that
        // sends netsheet.
        showProgress()
        setInputValues()

        val activity = activity as MainActivity

        NetSheetServiceFactory.get(activity).getNetSheet(
            activity,
            netsheet!!,
            KUtils.callback(
                { result: NetSheetResponse ->
                    logger.info("Successfully got net sheet report")
                    logger.info(result.toString())
                    // report is stored before showResults because getEstimateBundle reads it into
                    // the result arguments.
                    report = result
                    hideProgress()
                    showResults()
                }
            ),
            KUtils.callback(
                { e: Throwable ->
                    val utils = DialogUtils.getInstance(activity)
                    // Stays false unless the error body parses to one of the two known codes. Any
                    // other code, a parse failure, or a non-WebServiceException falls through to
                    // the generic system error below.
                    var parsed = false
                    if (e is WebServiceException) {
                        try {
                            val gson = Gson()
                            // fromJson gives null for an empty body; reading code on that throws,
                            // and the catch below handles it.
                            val response = gson.fromJson(
                                e.errorMessage,
                                AbstractNetSheetService.ErrorResponse::class.java
                            )

                            if (CITY_ERROR == response.code) {
                                parsed = true
                                utils.showDialog(R.string.error_city_mismatch, context = activity)
                            } else if (COUNTY_UNAVAILABLE_ERROR == response.code) {
                                parsed = true
                                // Shows the server's own message, or "Error" if it has none.
                                utils.showDialog(response.message ?: "Error", context = activity)
                            }
                        } catch (ex: Exception) {
                            logger.severe("Error parsing NetSheetService error", ex)
                        }
                    } else {
                        logger.severe("Error getting net sheet report", e)
                    }

                    if (!parsed) {
                        utils.reportSystemError(activity)
                    }
                }
            )
        )
    }

    override fun setCountySpinner() {
        val countyItems = ArrayList<String>()
        // Placeholder at position 0, so the county at list index i sits at spinner position i + 1.
        countyItems.add(resources.getString(R.string.select))

        // With no selected state, neither spinner is filled or changed.
        val activity = activity as MainActivity?
        if (selectedState != null) {
            showProgress()
            selectedState!!.getCounties(
                activity,
                object : GenericCallback<List<County>> {
                    override fun done(counties: List<County>) {
                        countyList = counties

                        // add to spinner
                        val defaultCounty =
                            Settings(activity!!).getDefaultCountyName()
                        // Stays -1 when no county name matches the saved default. If several names
                        // match, the last one wins because the loop keeps overwriting.
                        var defaultIndex = -1
                        for (i in counties.indices) {
                            val countyName = counties[i].name
                            if (countyName == defaultCounty) {
                                defaultIndex = i
                            }
                            countyItems.add(countyName)
                        }

                        setUpSpinner(countySpinner, countyItems)
                        // A position kept from the previous state's list means nothing here.
                        countyPosition = 0
                        if (defaultIndex > -1) {
                            // Shifted past the placeholder; for example, list index 2 becomes
                            // spinner position 3.
                            defaultIndex++
                            selectCounty(defaultIndex)
                        }

                        // set selected
                        countySpinner!!.setSelection(countyPosition)

                        // set escrow spinner
                        escrowCounty =
                            rootView.findViewById(R.id.escrow_county_spinner)
                        // Uses the same item list as the main spinner, so positions line up;
                        // changePage relies on this when it copies selectedItemPosition across.
                        setUpSpinner(escrowCounty, countyItems)

                        // set selected
                        escrowCounty!!.setSelection(countyPosition)
                        escrowCounty!!.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // The placeholder clears the escrow county; any other position
                                    // maps back to countyList by subtracting one.
                                    if (position == 0) {
                                        netsheet!!.escrowCounty = null
                                    } else {
                                        netsheet!!.escrowCounty = countyList!![position - 1]
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {
                                }
                            }

                        activity.hideProgress()
                    }
                },
                object : GenericCallback<Throwable?> {
                    // On failure the spinners keep their old items, a system error dialog is
                    // shown, and the error is logged.
                    override fun done(error: Throwable?) {
                        DialogUtils.getInstance(activity!!).reportSystemError(activity)
                        logger.severe("Error getting counties", error)
                    }
                }
            )
        }
    }

    override fun tintEditText(): Boolean {
        return false
    }

    companion object {
        /**
         * Both codes are compared with ErrorResponse.code in calculate's failure handler.
         */
        private val COUNTY_UNAVAILABLE_ERROR: String? = "REPORT_ORT_ERROR_COUNTY_TITLE_UNAVAILABLE"
        private val CITY_ERROR: String? = "REPORT_ORT_ERROR_CITY_INVALID"
    }
}
