package com.alremex.common.utils

import com.alremex.common.models.CalculatorField

/**
 * The net sheet utilities with the policy schedules of the base class and no extra fields for
 * either side.
 */
class NetsheetsUtilities : AbstractNetsheetsUtilities() {

    override val sellerNetsheetFields: ArrayList<CalculatorField> = ArrayList()

    override val buyerNetsheetFields: ArrayList<CalculatorField> = ArrayList()
}
