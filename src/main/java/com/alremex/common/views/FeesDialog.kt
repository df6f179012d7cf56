/*
 * Shows a dialog of editable fee rows, each a label and a currency amount, and sends the list back
 * to the target fragment. Rows come from saved state, else from the "fees" argument, else a single
 * blank row. Plus and minus buttons carry tags built from their row's tag. A click strips the word
 * from the tag to find its row, then inserts a new row after it or removes it. Pressing done reads
 * every row into Expense objects, wraps them with Parceler and delivers them through the target's
 * onActivityResult.
 */
package com.alremex.common.views

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.alremex.common.R
import com.alremex.common.models.CalculatorsCommon.Expense
import com.alremex.common.utils.StringUtilities

import org.parceler.Parcels

class FeesDialog : DialogFragment(), View.OnClickListener {

    /**
     * Prefix of every row tag; buttons put "Plus" or "Minus" between prefix and counter, e.g. row
     * "additionalExpense2" has buttons "additionalExpensePlus2" and "additionalExpenseMinus2".
     */
    private val KEY_TAG = "additionalExpense"

    private var dialogView: View? = null
    /**
     * Next row number; it only ever increases, so tags stay unique even after rows are removed and
     * new ones inserted.
     */
    private var counter = 0
    private var target: Fragment? = null

    private var feeList: ViewGroup? = null

    /**
     * Rebuilt on each read from the rows now on screen, in display order; the amount text is
     * parsed as currency by StringUtilities.
     */
    private val fees: List<Expense>
        get() {
            val results = ArrayList<Expense>()
            for (i in 0 until feeList!!.childCount) {
                val row = feeList!!.getChildAt(i)
                val label = row.findViewById<EditText>(R.id.name)
                val value = row.findViewById<EditText>(R.id.fee)
                val fee = Expense()
                fee.label = label.text.toString()
                fee.value = StringUtilities.parseCurrency(value.text.toString())
                results.add(fee)
            }
            return results
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Captured here so done() can reply to the fragment that was set as target.
        target = targetFragment
        val builder = AlertDialog.Builder(activity)

        dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_fees, null)
        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.setTitle(R.string.additional_fees)
        dialog.setCanceledOnTouchOutside(false)

        feeList = dialogView!!.findViewById(R.id.llInputs)
        dialogView!!.findViewById<View>(R.id.done).setOnClickListener(this)


        var fees: List<Expense>? = null

        // Saved state wins over the arguments so edits made before a configuration change are
        // kept; when there is no saved state the arguments bundle must be non-null.
        if (savedInstanceState != null) {
            val f = savedInstanceState.getParcelable<Parcelable>("fees")
            fees = Parcels.unwrap(f)
        } else {
            val bundle = arguments
            if (bundle!!.containsKey("fees")) {
                val p = bundle.getParcelable<Parcelable>("fees")
                fees = Parcels.unwrap(p)
            }
        }

        // With no list at all, start with one blank row so there is always something to edit.
        if (fees != null) {
            for (expense in fees) {
                addRow(expense)
            }
        } else {
            addRow()
        }

        return dialog
    }

    /**
     * Stores the rows' current values under "fees", which onCreateDialog unwraps when the dialog
     * is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d("Netsheets", "onSaveInstanceState")
        //save the current fees
        val fees = Parcels.wrap(fees)
        outState.putParcelable("fees", fees)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.d("Netsheets", "onViewStateRestored")
    }


    override fun onStart() {
        super.onStart()

        val dialog = dialog
        val window = dialog!!.window!!
        // Widens the dialog to full screen width; the window exists by onStart because the dialog
        // has been created.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun addRow(): View {
        return addRow(KEY_TAG + counter)
    }

    private fun addRow(v: View) {
        // Stripping "Plus" from the button tag yields its row's tag, so the new row lands right
        // after the row whose plus was pressed.
        addRow(v.tag.toString().replace("Plus", ""))
    }

    private fun addRow(tagExp: String): View {
        // May be null, as with the fresh tag passed by addRow(); then indexOfChild gives -1 and
        // the row is appended at the end.
        val previousRow = dialogView!!.findViewWithTag<View>(tagExp)
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val row = inflater.inflate(R.layout.additional_fee, null)
        row.tag = KEY_TAG + counter
        val plus = row.findViewById<ImageButton>(R.id.ibPlus)
        plus.setOnClickListener(this)
        plus.tag = KEY_TAG + "Plus" + counter
        val minus = row.findViewById<ImageButton>(R.id.ibMinus)
        minus.setOnClickListener(this)
        minus.tag = KEY_TAG + "Minus" + counter

        val fee = row.findViewById<EditText>(R.id.fee)
        fee.addTextChangedListener(BaseFragment.MoneyTextWatcher(fee))
        // Rows share view IDs; their contents are kept through the saved "fees" instead.
        fee.isSaveEnabled = false

        val autoCompleteTextView = row.findViewById<AutoCompleteTextView>(R.id.name)
        autoCompleteTextView.isSaveEnabled = false
        val adapter = ArrayAdapter.createFromResource(activity!!, R.array.additional_fees, android.R.layout.simple_dropdown_item_1line)
        autoCompleteTextView.setAdapter<ArrayAdapter<*>>(adapter)

        val index = feeList!!.indexOfChild(previousRow)
        if (index > -1) {
            feeList!!.addView(row, index + 1)
        } else {
            feeList!!.addView(row)
        }
        counter++
        return row
    }

    private fun addRow(fee: Expense) {
        // Each restored row is appended in turn, so rows keep the order of the saved list; the
        // amount is formatted back to currency text.
        val row = addRow()
        val label = row.findViewById<EditText>(R.id.name)
        label.setText(fee.label)
        val value = row.findViewById<EditText>(R.id.fee)
        value.setText(StringUtilities.formatCurrency(fee.value))
    }

    private fun removeRow(v: View) {
        val tagExp = v.tag.toString().replace("Minus", "")
        val row = dialogView!!.findViewWithTag<View>(tagExp)
        // The last remaining row is never removed, so the list always keeps at least one row.
        if (row != null && feeList!!.childCount > 1) {
            feeList!!.removeView(row)
        }

    }

    private fun done() {
        // Without a target the dialog just closes and the fees are dropped.
        if (target != null) {
            Log.d("Netsheets", "FeesDialog calling listener")
            //return the result in the bundle
            val bundle = Bundle()
            bundle.putParcelable("fees", Parcels.wrap(fees))
            val intent = Intent()
            intent.putExtras(bundle)
            // Result code 0 is passed; the receiver recognises this result by REQUEST_CODE and
            // reads the wrapped list from the "fees" extra.
            target!!.onActivityResult(REQUEST_CODE, 0, intent)
        }

        Log.d("Netsheets", "FeesDialog dismissing")
        dismiss()
    }

    override fun onClick(v: View) {
        // Every row's buttons share the ids ibPlus and ibMinus, so the id picks the action and the
        // tag picks the row.
        val id = v.id
        if (id == R.id.ibPlus) {
            addRow(v)
        } else if (id == R.id.ibMinus) {
            removeRow(v)
        } else if (id == R.id.done) {
            done()
        }
    }

    companion object {
        /**
         * Readable from outside but only settable within this class.
         */
        var REQUEST_CODE = 39489
            private set
    }

}
