package com.alremex.common.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import java.math.BigDecimal

/**
 * Watches the price and down payment fields and shows the loan amount (price less down payment)
 * whenever either changes. A loan of zero or less leaves the loan amount as it was.
 */
class DownPaymentCalculator(private val price: EditText, private val downPayment: EditText,
                            private val loanAmount: TextView) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val loan = try {
            StringUtilities.parseCurrency(price.text.toString())
                    .subtract(StringUtilities.parseCurrency(downPayment.text.toString()))
        } catch (e: NumberFormatException) {
            // Text being typed, such as "1.2.", is not a number yet.
            return
        }
        if (loan > BigDecimal.ZERO) {
            loanAmount.text = StringUtilities.formatCurrency(loan)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
