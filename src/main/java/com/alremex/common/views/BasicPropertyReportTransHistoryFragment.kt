/*
 * Builds a styled, tappable text listing of a property's recorded transactions for a report
 * screen, and lets a tap on a document number request that document. onCreateView inflates the
 * layout and, once the MainActivity is available, logs a tracking event, fills in the address and
 * calls displayTransactionHistory. displayTransactionHistory appends one block per record through
 * addText with bold or colour spans and asks addDocumentNumber to write each document number,
 * either as plain text or as a ClickableSpan that calls getDocument. getDocument runs its checks
 * under the getDocsInProgress flag and then hands the request to PropertyDocumentSender, whose two
 * callbacks show a toast or an error dialog.
 */
package com.alremex.common.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.Property
import com.alremex.common.models.Property.TransactionHistory
import com.alremex.common.utils.AddressUtils
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.PropertyDocumentSender
import com.alremex.common.utils.Settings
import com.alremex.common.utils.Toaster
import com.alremex.common.utils.services.PropertyInfoService
import com.alremex.common.utils.services.WebServiceBody
import com.alremex.common.utils.services.WebServiceResult

class BasicPropertyReportTransHistoryFragment : BasicPropertyReportFragment() {
    /**
     * Set by the first tap on a document link so that later taps return at once. The send
     * callbacks and the early returns below clear it.
     */
    private var getDocsInProgress = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView is assigned before super.onCreateView runs, so any use the superclass makes of
        // rootView sees this layout.
        rootView = inflater.inflate(R.layout.report_basic_trans_history, container, false)
        super.onCreateView(inflater, container, savedInstanceState)

        // The rest of setup waits for the activity callback; property is asserted non-null there,
        // so it must be set before this callback fires.
        getMainActivity(object : GenericCallback<MainActivity> {
            override fun done(activity: MainActivity) {
                activity.track("property_report", "transaction_history")

                val address = rootView.findViewById<TextView>(R.id.address)
                address.text = AddressUtils().formatAddress(property!!.address)

                displayTransactionHistory(activity, property!!)
            }
        })

        return rootView
    }

    /**
     * Each record is sorted by case-sensitive substring tests on documentType. Any type containing
     * "Notice", "Default" or "Foreclosure" becomes a red bold "Foreclosure Record". Within that
     * block, "Default" adds beneficiary, trustee and loan lines, and every other match adds
     * auction lines. So "Notice of Default" takes the loan-detail branch, while "Notice of Sale"
     * takes the auction branch. All remaining types get the sale fields, with a "Partial Transfer"
     * header first when the type contains "Intra".
     */
    private fun displayTransactionHistory(context: Context, property: Property) {
        val transactionHistory = property.transactionHistory
        val stringBuilder = SpannableStringBuilder()
        val none = context.resources.getString(R.string.no_transaction_history)
        // An empty history shows only the no_transaction_history string, and no record loop runs.
        if (transactionHistory.size == 0) {
            stringBuilder.append(none)
        } else {
            AppUtils.getInstance(context)
            val settings = Settings(context)
            // Document numbers become links only for providers that can deliver documents
            val linkDocs = (settings.isBlackKnight(context) || settings.isDataTrace(context)) && Resource.getBoolean(context, R.bool.document_links)
            for (th in transactionHistory) {
                val docType = th.documentType
                val recordingDate = th.recordingDate
                if (docType.contains("Notice") || docType.contains("Default") || docType.contains("Foreclosure")) {
                    addText(stringBuilder, "Foreclosure Record\n", StyleSpan(Typeface.BOLD), ForegroundColorSpan(Color.RED))
                    addText(stringBuilder, "- Recording Date: ", StyleSpan(Typeface.BOLD))
                    addText(stringBuilder, recordingDate + "\n")
                    addText(stringBuilder, "- Document #: ", StyleSpan(Typeface.BOLD))
                    addDocumentNumber(th, stringBuilder, property, linkDocs)
                    if (docType.contains("Default")) {
                        addText(stringBuilder, "- Beneficiary Name: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.beneficiaryName + "\n")
                        addText(stringBuilder, "- Trustor Names: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.trustorNames + "\n")
                        addText(stringBuilder, "- Trustee Name: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.trusteeName + "\n")
                        addText(stringBuilder, "- TS#: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.tsNum + "\n")
                        addText(stringBuilder, "- Loan Date: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.loanDate + "\n")
                        addText(stringBuilder, "- Loan Doc: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.loanDoc + "\n")
                        addText(stringBuilder, "- Loan Amount: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.loanAmount + "\n")
                    } else {
                        addText(stringBuilder, "- Document Type: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.documentType + "\n")
                        addText(stringBuilder, "- Auction Location: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.auctionLocation + "\n")
                        addText(stringBuilder, "- Auction Date/Time: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.auctionDateTime + "\n")
                        addText(stringBuilder, "- Min. Bid Amount: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.minBidAmount + "\n")
                    }
                } else {
                    if (docType.contains("Intra")) {
                        addText(stringBuilder, "Partial Transfer\n- Buyer Vesting: ", StyleSpan(Typeface.BOLD))
                        addText(stringBuilder, th.buyerVesting + "\n")
                    }
                    addText(stringBuilder, "- Recording Date: ", StyleSpan(Typeface.BOLD))
                    addText(stringBuilder, recordingDate + "\n")
                    addText(stringBuilder, "- Document Type: ", StyleSpan(Typeface.BOLD))
                    addText(stringBuilder, th.documentType + "\n")
                    addText(stringBuilder, "- Price: ", StyleSpan(Typeface.BOLD))
                    addText(stringBuilder, th.price + "\n")
                    addText(stringBuilder, "- Document Number: ", StyleSpan(Typeface.BOLD))
                    addDocumentNumber(th, stringBuilder, property, linkDocs)
                    addText(stringBuilder, "- First TD: ", StyleSpan(Typeface.BOLD))
                    addText(stringBuilder, th.firstTd + "\n")
                    addText(stringBuilder, "- Type of Sale: ", StyleSpan(Typeface.BOLD))
                    addText(stringBuilder, th.typeOfSale + "\n")
                    addText(stringBuilder, "- Buyer Name: ", StyleSpan(Typeface.BOLD))
                    addText(stringBuilder, th.buyerName + "\n")
                    addText(stringBuilder, "- Seller Name: ", StyleSpan(Typeface.BOLD))
                    addText(stringBuilder, th.sellerName + "\n")
                }
                // Two newlines close each record, which leaves a blank line between blocks.
                addText(stringBuilder, "\n\n")
            }
        }

        // The whole builder is set as one text. LinkMovementMethod is what routes taps to the
        // ClickableSpans; without it the document links would not react.
        val transHistory = rootView.findViewById<TextView>(R.id.trans_history)
        transHistory.text = stringBuilder
        transHistory.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * A line break is written even when the number is null or empty, so the next label still
     * starts on its own line. When linkDocs is false the number is plain text.
     */
    private fun addDocumentNumber(transactionHistory: TransactionHistory, stringBuilder: SpannableStringBuilder, property: Property, linkDocs: Boolean) {
        val docNum = transactionHistory.documentNumber
        if (docNum != null && docNum.isNotEmpty()) {
            if (linkDocs) {
                // The span captures this record and the property, so a tap fetches exactly the
                // document shown on that line.
                addText(stringBuilder, docNum + "\n", object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        getDocument(property, transactionHistory)
                    }
                })
            } else {
                addText(stringBuilder, docNum + "\n")
            }
        } else {
            addText(stringBuilder, "\n")
        }
    }

    /**
     * A second tap while a request is pending returns at once, so each document is requested only
     * once at a time.
     */
    private fun getDocument(propData: Property, transactionHistory: TransactionHistory) {
        if (getDocsInProgress) return
        getDocsInProgress = true

        getMainActivity(object : GenericCallback<MainActivity> {
            override fun done(activity: MainActivity) {
                val dialogUtils = DialogUtils.getInstance(activity)
                val context = activity
                AppUtils.getInstance(context)
                val settings = Settings(context)
                val isDataTrace = settings.isDataTrace(context)

                val apn = propData.apn
                val fips = propData.fips
                val recordingDate = transactionHistory.recordingDate
                val docNum = transactionHistory.documentNumber
                logger.info("getDocument $recordingDate, $docNum, $apn, $fips")

                // DataTrace requests need the record's cmtIdentifier. Without one, the flag is
                // cleared and an error dialog is shown before anything is sent.
                if (isDataTrace && (transactionHistory.cmtIdentifier == null || transactionHistory.cmtIdentifier.isEmpty())) {
                    activity.hideProgress()
                    getDocsInProgress = false
                    dialogUtils.showDialog(R.string.error_cmt_id, context = context)
                    return
                }

                // When offline, the flag is cleared and a network error dialog is shown instead of
                // sending.
                if (!AppUtils.getInstance(context).isOnline(context)) {
                    val msg = resources.getString(R.string.error_network)
                    getDocsInProgress = false
                    dialogUtils.showDialog(msg, context = context)
                    return
                }

                val sender = PropertyDocumentSender()
                // The first callback receives the service result and the second receives a thrown
                // error. Both clear getDocsInProgress, so a later tap can try again.
                sender.sendDocument(activity, property!!, transactionHistory,
                    KUtils.callback({ result: WebServiceResult<WebServiceBody>? ->
                        activity.hideProgress()
                        getDocsInProgress = false
                        // A null result ends quietly after the progress indicator is hidden and
                        // the flag is cleared.
                        if (result == null) return@callback
                        if (result.error == PropertyInfoService.ErrorCode.OK) {
                            Toaster.toast(activity, R.string.document_success, 0).show()
                        } else if (result.error != PropertyInfoService.ErrorCode.EXPIRED_PASSWORD) {
                            if (result.errorMessage != "No Credits") {
                                logger.severe("Error retrieving property document: " + result.errorMessage)
                            }
                            dialogUtils.showDialog(result.errorMessage ?: getString(R.string.error_internal), context = context)
                        }
                    }),
                    KUtils.callback({
                        // A thrown error is logged and answered with the generic system error
                        // dialog.
                        error: Throwable ->
                        getDocsInProgress = false
                        logger.severe("Error retrieving property document: " + error)
                        dialogUtils.showDialog(R.string.error_system, context = context)
                    }))
            }
        })
    }
}
