/*
 * Works out title-policy premiums, property-tax prorations and field values for buyer and seller
 * netsheets. Policy premiums come from rate bands passed to PolicyCalculator, or from a state
 * calculator picked by the netsheet's state abbreviation. Each state calculator turns the closing
 * date into a signed day count and calls back into calculatePropertyTax on the enclosing instance.
 * That method spreads the annual tax over the calculator's year length and multiplies it by the
 * day count and the netsheet's tax factor. Subclasses supply the seller and buyer field lists, and
 * the setters copy EditText input into CalculatorField values.
 */
package com.alremex.common.utils

import android.content.Context
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import com.alremex.common.R
import com.alremex.common.models.AbstractNetsheetsBuyer
import com.alremex.common.models.AbstractNetsheetsSeller
import com.alremex.common.models.CALC_TYPE
import com.alremex.common.models.CalculatorField
import com.alremex.common.models.CalculatorsCommon
import com.alremex.common.models.PolicyCalculator
import com.alremex.common.models.PolicySchedule
import java.math.BigDecimal
import java.text.ParseException
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.MonthDay

abstract class AbstractNetsheetsUtilities {

	/**
	 * A new list is built on every read, so callers can't share or change one schedule between
	 * calls; each entry gives a lower bound, an upper bound and a per-band value for
	 * PolicyCalculator.
	 */
	private val lendersPolicySchedule: ArrayList<PolicySchedule>
		get() {
			val schedule = ArrayList<PolicySchedule>()
			schedule.add(PolicySchedule(0.00, 150000.00, 3.00))
			schedule.add(PolicySchedule(150000.00, 300000.00, 2.50))
			schedule.add(PolicySchedule(300000.00, 500000.00, 2.25))
			schedule.add(PolicySchedule(500000.00, 1000000.00, 2.00))

			return schedule
		}

	private val ownersPolicySchedule: ArrayList<PolicySchedule>
		get() {
			val schedule = ArrayList<PolicySchedule>()
			schedule.add(PolicySchedule(0.00, 150000.00, 3.50))
			schedule.add(PolicySchedule(150000.00, 300000.00, 2.75))
			schedule.add(PolicySchedule(300000.00, 1000000.00, 2.00))

			return schedule
		}

	private val homeOwnersPolicySchedule: ArrayList<PolicySchedule>
		get() {
			val schedule = ArrayList<PolicySchedule>()
			schedule.add(PolicySchedule(0.00, 150000.00, 3.85))
			schedule.add(PolicySchedule(150000.00, 300000.00, 3.025))
			schedule.add(PolicySchedule(300000.00, 1000000.00, 2.20))

			return schedule
		}

	/**
	 * The third value is zero and the fourth is read back as fixedRate by
	 * computeJrLienLenderPolicy, so each band is a flat fee rather than a rate.
	 */
	internal val juniorLienSchedule: ArrayList<PolicySchedule>
		get() {
			val schedule = ArrayList<PolicySchedule>()
			schedule.add(PolicySchedule(0.00, 75000.00, 0.0, 112.50))
			schedule.add(PolicySchedule(75000.00, 100000.00, 0.0, 150.00))
			schedule.add(PolicySchedule(100000.00, 125000.00, 0.0, 187.50))
			schedule.add(PolicySchedule(125000.00, 1000000.00, 0.0, 225.00))

			return schedule
		}

	/**
	 * The lowest band carries a flat 100 in the fourth slot, while the bands above it carry only a
	 * third value, as the lender and owner schedules do.
	 */
	internal val refinanceSchedule: ArrayList<PolicySchedule>
		get() {
			val schedule = ArrayList<PolicySchedule>()
			schedule.add(PolicySchedule(0.00, 50000.00, 0.0, 100.00))
			schedule.add(PolicySchedule(50000.00, 250000.00, 2.0))
			schedule.add(PolicySchedule(250000.00, 500000.00, 1.25))
			schedule.add(PolicySchedule(500000.00, 1000000.00, 1.0))

			return schedule
		}

	/**
	 * getNetsheetFields unwraps these with !!, so a subclass must return non-null for every
	 * netsheet type it is asked about, or a NullPointerException follows.
	 */
	protected abstract val sellerNetsheetFields: ArrayList<CalculatorField>?

	protected abstract val buyerNetsheetFields: ArrayList<CalculatorField>?

	fun getNetsheetFields(netsheet: CalculatorsCommon): ArrayList<CalculatorField> {
		val type = netsheet.type
		// Only the two buyer types pick the buyer list; every other type, title estimates
		// included, gets the seller list.
		return if (type == CALC_TYPE.DETAILED_BUYER || type == CALC_TYPE.QUICK_BUYER) {
			buyerNetsheetFields!!
		} else this.sellerNetsheetFields!!

	}

	/**
	 * Reads the string array by position, so the resource must list the loan, cash, seller, refi
	 * and junior-lien fees in that order. Fewer than five entries throws an index error, and a
	 * non-numeric entry throws NumberFormatException.
	 */
	fun getTitleSettlementFees(context: Context): HashMap<CALC_TYPE, BigDecimal> {
		val fees = HashMap<CALC_TYPE, BigDecimal>()
		val feeValues = context.resources.getStringArray(R.array.title_settlement_fees)
		fees[CALC_TYPE.TITLE_ESTIMATE_LOAN] = BigDecimal(feeValues[0])
		fees[CALC_TYPE.TITLE_ESTIMATE_CASH] = BigDecimal(feeValues[1])
		fees[CALC_TYPE.TITLE_ESTIMATE_SELLER] = BigDecimal(feeValues[2])
		fees[CALC_TYPE.TITLE_ESTIMATE_REFI] = BigDecimal(feeValues[3])
		fees[CALC_TYPE.TITLE_ESTIMATE_JRLIEN] = BigDecimal(feeValues[4])
		return fees
	}



	/**
	 * compareTo is used so that a zero with any scale, such as 0.00, still returns zero without
	 * running the calculator.
	 */
	fun computeLendersPolicy(mortgage: BigDecimal): BigDecimal {
		if (mortgage.compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO
		}

		val pCal = PolicyCalculator(0.00, 1000000.00, 1000.00, 0.00, mortgage.toDouble(), lendersPolicySchedule)
		val lendersPolicy = BigDecimal(pCal.calculate())
		// Any positive mortgage costs at least 100: a calculated premium of 75 comes back as 100.
		return if (lendersPolicy.compareTo(BigDecimal("100")) < 0) {
			BigDecimal("100")
		} else lendersPolicy

	}

	/**
	 * Throws IllegalArgumentException for any state but CA or MN. The lender premium is passed so
	 * the state calculator can take it off the owner premium.
	 */
	fun computeOwnersPolicy(netsheet: AbstractNetsheetsBuyer): BigDecimal {
		val stateCalculator = getStateCalculator(netsheet)
		return stateCalculator.calculateOwnersPolicy(netsheet.purchasePrice.getNumericValue(), netsheet.lendersPolicy
				.getNumericValue())
	}

	fun computeHomeownersPolicy(netsheet: AbstractNetsheetsBuyer): BigDecimal {
		val stateCalculator = getStateCalculator(netsheet)
		return stateCalculator.calculateHomeownersPolicy(netsheet.purchasePrice.getNumericValue(), netsheet.lendersPolicy
				.getNumericValue())
	}

	/**
	 * Unlike computeLendersPolicy, this has no zero shortcut and no 100 floor; the schedule comes
	 * from a new NetsheetsUtilities instance.
	 */
	fun computeRefinancePolicy(mortgageAmount: BigDecimal): BigDecimal {
		val pCal = PolicyCalculator(0.00, 1000000.00, 1000.00, 0.00, mortgageAmount.toDouble(),
				NetsheetsUtilities().refinanceSchedule)

		return BigDecimal(pCal.calculate())
	}

	fun computeJrLienLenderPolicy(mortgageAmount: BigDecimal): BigDecimal {
		val schedule = NetsheetsUtilities().juniorLienSchedule

		var jrFee: BigDecimal? = null

		for (s in schedule) {
			// The upper bound is exclusive, so 75000 falls in the second band and pays 150.00,
			// while 1,000,000 or more, or a negative amount, matches no band and reaches the throw
			// below.
			if (mortgageAmount.toDouble() >= s.minInterval && mortgageAmount.toDouble() < s.maxInterval) {
				jrFee = BigDecimal(s.fixedRate)
				break
			}
		}

		if (jrFee == null) {
			throw IllegalStateException("No Jr Lien schedule found for mortgage amount $mortgageAmount")
		}

		return jrFee
	}

	/**
	 * The dividend is set to scale 12, and divide with only a rounding mode keeps that scale. So
	 * an APR of 3.65 gives 0.010000000000, always over 365 days whatever the state.
	 */
	fun getDailyPercentageRate(aprField: CalculatorField): BigDecimal {
		return aprField.getNumericValue().setScale(12, RepConstants.ROUNDING_MODE_INTERNAL)
				.divide(daysInYear, RepConstants.ROUNDING_MODE_INTERNAL)
	}

	/**
	 * A new calculator is made on each call. Because both are inner classes, they can read the
	 * enclosing schedules and call calculatePropertyTax.
	 */
	private fun getStateCalculator(netsheet: CalculatorsCommon): StateCalculator {
		var stateCalculator: StateCalculator? = null
		val state = netsheet.state
		when (state.abbreviation) {
			"CA" -> stateCalculator = CaliforniaStateCalculator()
			"MN" -> stateCalculator = MinnesotaStateCalculator()
		}

		if (stateCalculator == null) {
			throw IllegalArgumentException("Property tax calculations are not implemented for ${state.name}")
		}
		return stateCalculator
	}

	private fun calculatePropertyTax(netsheet: CalculatorsCommon, days: Int): BigDecimal {
		val purchasePrice = netsheet.purchasePrice.getNumericValue()
		val annualTax: BigDecimal
		// A value the user has edited wins and is read as currency against the purchase price.
		// Otherwise the default value is taken as a rate and multiplied by the price.
		if (netsheet.propertyTax.isDirty()) {
			annualTax = netsheet.propertyTax.getCurrencyValue(purchasePrice)
		} else {
			// no default rate means there is nothing to prorate
			if (netsheet.propertyTax.getDefaultValue() == null) {
				return BigDecimal.ZERO
			}
			// The rate is fixed at six places before multiplying, so the product's scale is six
			// plus the scale of the purchase price.
			val taxRate = BigDecimal(netsheet.propertyTax.getDefaultValue())
					.setScale(6, RepConstants.ROUNDING_MODE_INTERNAL)
			annualTax = taxRate.multiply(purchasePrice)
		}

		val stateCalculator = getStateCalculator(netsheet)
		// The sign of days carries through, so a negative count gives a credit. annualTax is
		// rounded to six places before dividing.
		// Example: annual 3600 over 360 days is 10 a day, and 106 days gives 1060 before
		// the tax factor.
		val daily = annualTax.setScale(6, RepConstants.ROUNDING_MODE_INTERNAL).divide(BigDecimal(stateCalculator.getDaysInYear()),
				RepConstants.ROUNDING_MODE_INTERNAL)
		Log.d("NetsheetsUtilities", "Annual property tax amount: $annualTax, daily: $daily")
		// Only this final step rounds to cents; with a tax factor of 1, the 1060 in the example
		// above becomes 1060.00.
		val total = daily.multiply(BigDecimal(days)).multiply(netsheet.getTaxFactor())
				.setScale(2, RepConstants.ROUNDING_MODE_INTERNAL)
		return total
	}

	/**
	 * Empty text is stored as it is, unlike the numeric and percentage setters, which leave the
	 * field unchanged when the box is empty.
	 */
	fun setTextField(field: CalculatorField, input: EditText?) {
		if (input == null) {
			return
		}
		field.setValue(input.text.toString())
	}

	/**
	 * A blank box keeps whatever value the field already held instead of clearing it to zero.
	 */
	fun setNumericField(field: CalculatorField, input: EditText?) {
		if (input == null) {
			return
		}
		val value = input.text.toString()
		if (value.isNotEmpty()) {
			field.setValue(StringUtilities.cleanCurrencyString(value))
		}
	}

	/**
	 * If the cleaned text is not a valid decimal, the BigDecimal constructor throws
	 * NumberFormatException.
	 */
	fun setPercentageField(field: CalculatorField, input: EditText?) {
		if (input == null) {
			return
		}
		val value = input.text.toString()
		if (value.isNotEmpty()) {
			field.setPercentFromInput(BigDecimal(StringUtilities.cleanCurrencyString(value)))
		}
	}

	/**
	 * Typed text comes first. The hint is used only when the box is empty and fallBackToHint is
	 * set, and an empty hint leaves the field as it was.
	 */
	@Throws(ParseException::class)
	fun setDateField(field: CalculatorField, input: EditText?, fallBackToHint: Boolean) {
		if (input == null) {
			return
		}
		val value = input.text.toString()
		if (value.isNotEmpty()) {
			field.setDateValue(value)
		} else if (fallBackToHint) {
			val hint = input.hint.toString()
			if (hint.isNotEmpty()) {
				field.setDateValue(hint)
			}
		}
	}

	/**
	 * Returns null for a missing view but zero for an empty one, so callers can tell the two
	 * apart.
	 */
	fun getNumericField(input: TextView?): BigDecimal? {
		if (input == null) {
			return null
		}
		val value = input.text.toString()
		return if (value.isNotEmpty()) {
			BigDecimal(StringUtilities.cleanCurrencyString(value))
		} else BigDecimal.ZERO
	}

	/**
	 * With labelId 0 or less, no header row is added. Expenses of 200 and 50 with total set give
	 * rows 200, 50 and a total row of 250, and with no expenses the total row shows zero.
	 */
	fun getAdditionalExpensesFields(netsheet: CalculatorsCommon, labelId: Int, total: Boolean): List<CalculatorField> {
		val fields = ArrayList<CalculatorField>()
		var value: BigDecimal
		var totalAmt = BigDecimal.ZERO
		if (labelId > 0) {
			fields.add(CalculatorField(labelId))
		}

		for (expense in netsheet.additionalExpenses) {
			value = expense.value
			fields.add(CalculatorField(expense.label, value, null))
			totalAmt = totalAmt.add(value)
		}

		if (total) {
			val totalField = CalculatorField(R.string.total, totalAmt, null)
			totalField.setIsTotal(true)
			fields.add(totalField)
		}

		return fields
	}

	internal interface StateCalculator {

		fun getDaysInYear()
				: Int

		fun calculatePropertyTaxSeller(netsheet: AbstractNetsheetsSeller, context: Context)

		fun calculatePropertyTaxBuyer(netsheet: AbstractNetsheetsBuyer)

		fun calculateOwnersPolicy(purchasePrice: BigDecimal, lendersPolicy: BigDecimal): BigDecimal

		fun calculateHomeownersPolicy(purchasePrice: BigDecimal, lendersPolicy: BigDecimal): BigDecimal
	}

	/**
	 * Uses 30-day months, so its tax year is 360 days. The day count runs against two installment
	 * periods, starting July 1 and January 1, with dues on November 1 and February 1.
	 */
	internal inner class CaliforniaStateCalculator : StateCalculator {

		internal val DAYS_IN_MONTH = 30
		private val PERIOD_1_BEGIN = MonthDay(7, 1) // July 1
		private val PERIOD_1_DUE = MonthDay(11, 1) // November 1
		private val PERIOD_2_BEGIN = MonthDay(1, 1) // January 1
		private val PERIOD_2_DUE = MonthDay(2, 1) // February 1

		override fun getDaysInYear(): Int {
			return DAYS_IN_MONTH * 12
		}

		/**
		 * Passing buyer as false gives the seller the opposite sign to the buyer for the same
		 * closing date.
		 */
		override fun calculatePropertyTaxSeller(netsheet: AbstractNetsheetsSeller, context: Context) {
			val close = LocalDate(netsheet.closingDate.dateValue)
			val tax = calculateTax(netsheet, close, false)
			netsheet.propertyTax.setValue(tax)
		}

		override fun calculatePropertyTaxBuyer(netsheet: AbstractNetsheetsBuyer) {
			val close = LocalDate(netsheet.closingDate.dateValue)
			val tax = calculateTax(netsheet, close, true)
			netsheet.propertyTax.setValue(tax)
		}

		/**
		 * When a lender premium exists, it is taken off and a fixed 100 is added before the 100
		 * floor. A premium of 500 with a lender premium of 300 gives 300, and with 600 it gives 0
		 * and is lifted to 100.
		 */
		override fun calculateOwnersPolicy(purchasePrice: BigDecimal, lendersPolicy: BigDecimal): BigDecimal {
			val pCal = PolicyCalculator(0.00, 1000000.00, 1000.00, 0.00, purchasePrice.toDouble(), ownersPolicySchedule)

			var ownersPolicy: Double = pCal.calculate()
			if (ownersPolicy != java.lang.Double.NaN) {
				if (lendersPolicy.compareTo(BigDecimal.ZERO) > 0) {
					ownersPolicy = ownersPolicy - lendersPolicy.toDouble() + OWNERS_POLICY_ADDITIONAL_COST
				}
				if (ownersPolicy < OWNERS_POLICY_MIN) {
					ownersPolicy = OWNERS_POLICY_MIN
				}
			}
			return BigDecimal(ownersPolicy)
		}

		/**
		 * Works like calculateOwnersPolicy, with the homeowner schedule and a floor of 110.
		 */
		override fun calculateHomeownersPolicy(purchasePrice: BigDecimal, lendersPolicy: BigDecimal): BigDecimal {
			val pCal = PolicyCalculator(0.00, 1000000.00, 1000.00, 0.00, purchasePrice.toDouble(),
					homeOwnersPolicySchedule)

			var homeownersPolicy: Double = pCal.calculate()
			if (homeownersPolicy != java.lang.Double.NaN) {
				if (lendersPolicy.compareTo(BigDecimal.ZERO) > 0) {
					homeownersPolicy = homeownersPolicy - lendersPolicy.toDouble() + HOMEOWNERS_POLICY_ADDITIONAL_COST
				}
				if (homeownersPolicy < HOMEOWNERS_POLICY_MIN) {
					homeownersPolicy = HOMEOWNERS_POLICY_MIN
				}
			}

			return BigDecimal(homeownersPolicy)
		}

		private fun calculateTax(netsheet: CalculatorsCommon, close: LocalDate, buyer: Boolean): BigDecimal {
			val days = getDays(close, buyer)
			return this@AbstractNetsheetsUtilities.calculatePropertyTax(netsheet, days)
		}

		/**
		 * Close March 15, before July 1, sets the previous period end to June 30 and the due date
		 * to February 1. March 15 is on or after February 1, so remaining days are 15, whole
		 * months to June 30 are 3, and days are 3×30+16 = 106. For a seller, the check false ==
		 * false sets period to 1 and gives -106; a buyer gets +106.
		 */
		fun getDays(close: LocalDate, buyer: Boolean): Int {
			val begin = LocalDate(close.year, PERIOD_1_BEGIN.monthOfYear, PERIOD_1_BEGIN.dayOfMonth)
			// start of the period the close date falls in
			var end = LocalDate(close.year, PERIOD_2_BEGIN.monthOfYear, PERIOD_2_BEGIN.dayOfMonth)

			val prevPeriodEnd: LocalDate
			val currPeriodBegin: LocalDate

			// On or after July 1, the previous period ends December 31 of the same year, the due
			// date is November 1, and counting starts from July 1.
			if (close.isBefore(begin)) {
				prevPeriodEnd = begin.minusDays(1)
				currPeriodBegin = LocalDate(close.year, PERIOD_2_DUE.monthOfYear, PERIOD_2_DUE.dayOfMonth)
			} else {
				prevPeriodEnd = LocalDate(end.plusYears(1).year, end.monthOfYear, end.dayOfMonth).minusDays(1)
				currPeriodBegin = LocalDate(close.year, PERIOD_1_DUE.monthOfYear, PERIOD_1_DUE.dayOfMonth)
				end = begin
			}
			val period = if (close.isBefore(currPeriodBegin) == buyer) 1 else 0
			val days: Int

			// Close January 20 counts from January 1: no whole month plus 19 days gives 19,
			// positive for a seller and negative for a buyer.
			if (close.isBefore(currPeriodBegin)) {
				days = getWholeMonths(end, close) * DAYS_IN_MONTH + (close.dayOfMonth - 1)
			} else {
				// close date is on or after the installment due date
				var remainingDays = DAYS_IN_MONTH - close.dayOfMonth
				// The 31st of a month would give -1, so it is clamped and still counts one day.
				if (remainingDays < 0) {
					remainingDays = 0
				}
				days = getWholeMonths(close, prevPeriodEnd) * DAYS_IN_MONTH + (remainingDays + 1)
			}

			return if (period != 0) {
				days * -1
			} else days
		}

		/**
		 * Years are ignored apart from the same-month check; getDays only passes dates from one
		 * calendar year.
		 */
		private fun getWholeMonths(begin: LocalDate, end: LocalDate): Int {

			// if we are in the same month we have not passed a calendar month
			if (begin.year == end.year && begin.monthOfYear == end.monthOfYear) {
				return 0
			}

			var months = end.monthOfYear - begin.monthOfYear - 1
			// At most one month is added, even when begin is the first of its month and end is the
			// last of its month. March 15 to June 30 gives 6-3-1 = 2, plus 1 for June 30, making
			// 3.
			if (begin == begin.dayOfMonth().withMinimumValue() || end == end.dayOfMonth().withMaximumValue()) {
				months++
			}
			return if (months < 0) {
				0
			} else months
		}

	}

	/**
	 * Uses a 365-day year and treats May 15 to June 30 and October 15 to December 31 as tax-free
	 * periods.
	 */
	private inner class MinnesotaStateCalculator : StateCalculator {

		private val FREE_PERIOD_1_BEGIN = MonthDay(5, 15) // May 15
		private val FREE_PERIOD_1_END = MonthDay(6, 30) // June 30
		private val FREE_PERIOD_2_BEGIN = MonthDay(10, 15) // October 15
		private val FREE_PERIOD_2_END = MonthDay(12, 31) // December 31

		override fun getDaysInYear(): Int {
			return 365
		}

		override fun calculatePropertyTaxSeller(netsheet: AbstractNetsheetsSeller, context: Context) {
			val close = LocalDate(netsheet.closingDate.dateValue)

			if (isZeroTax(close)) {
				netsheet.propertyTax.setValue(0)
			} else {
				val today = AppUtils.getInstance(context).applicationDate
				// Counts from the application date to closing, so the result is positive when
				// closing is later and negative when it has already passed.
				val toClose = Days.daysBetween(today, close)
				val days = toClose.days
				Log.d("PropertyTax", days.toString() + " days between today " + today + " and closing date " +
						close + " (minus one day)")
				netsheet.propertyTax.setValue(this@AbstractNetsheetsUtilities.calculatePropertyTax(netsheet, days))
			}
		}

		override fun calculatePropertyTaxBuyer(netsheet: AbstractNetsheetsBuyer) {
			val close = LocalDate(netsheet.closingDate.dateValue)

			if (isZeroTax(close)) {
				netsheet.propertyTax.setValue(0)
			} else {
				val endPeriod1 = LocalDate(close.year, FREE_PERIOD_1_BEGIN.monthOfYear,
						FREE_PERIOD_1_BEGIN.dayOfMonth)

				var firstFree: LocalDate
				// After isZeroTax, closing falls either before May 15 or between July 1 and
				// October 14, so the next free date is later in the same year. For example, April
				// 15 gives 30 days to May 15.
				firstFree = if (close.isBefore(endPeriod1)) {
					getDate(close, FREE_PERIOD_1_BEGIN, 0)
				} else {
					getDate(close, FREE_PERIOD_2_BEGIN, 0)
				}
				val days = Days.daysBetween(close, firstFree)
				val daysToFree = days.days
				netsheet.propertyTax.setValue(this@AbstractNetsheetsUtilities.calculatePropertyTax(netsheet, daysToFree))
			}
		}

		override fun calculateOwnersPolicy(purchasePrice: BigDecimal, lendersPolicy: BigDecimal): BigDecimal {
			val policy = ArrayList<PolicyBucket>()
			// low , high, %rate, flatrate, min
			policy.add(PolicyBucket("0", "150000", ".0035", "0", "100"))
			// Each flat amount equals the premium at the top of the band below: 150000 × .0035 =
			// 525, and 525 + 150000 × .00275 = 937.5.
			policy.add(PolicyBucket("150000", "300000", ".00275", "525", "0"))
			policy.add(PolicyBucket("300000", "1000000", ".002", "937.5", "0"))

			return calculatePolicy(purchasePrice, lendersPolicy, policy)
		}

		override fun calculateHomeownersPolicy(purchasePrice: BigDecimal, lendersPolicy: BigDecimal): BigDecimal {
			val policy = ArrayList<PolicyBucket>()
			// low , high, %rate, flatrate, min
			policy.add(PolicyBucket("0", "150000", ".00385", "0", "110"))
			// The same chaining holds here: 150000 × .00385 = 577.5, and 577.5 + 150000 × .00302 =
			// 1030.5.
			policy.add(PolicyBucket("150000", "300000", ".00302", "577.5", "0"))
			policy.add(PolicyBucket("300000", "1000000", ".0022", "1030.5", "0"))

			return calculatePolicy(purchasePrice, lendersPolicy, policy)
		}

		internal fun calculatePolicy(purchasePrice: BigDecimal, lendersPolicy: BigDecimal,
		                             policy: List<PolicyBucket>): BigDecimal {

			for (bracket in policy) {
				// A band takes prices above its minimum up to and including its maximum, so 150000
				// is in the first band. A price of zero or less, or above 1,000,000, matches no
				// band and returns zero.
				if (purchasePrice.compareTo(bracket.rangeMax) <= 0 && purchasePrice.compareTo(bracket.rangeMin) > 0) {

					// For 200,500, rounding gives 201,000; minus 150,000 gives 51,000, times
					// .00275 gives 140.25, and plus 525 gives 665.25.
					var rtn = roundUpThousands(purchasePrice)
					rtn = rtn.subtract(bracket.rangeMin)
					rtn = rtn.multiply(bracket.rate)
					rtn = rtn.add(bracket.flat)
					if (rtn.compareTo(bracket.minimum) < 0) {
						rtn = bracket.minimum
					}
					// No floor is applied after this adjustment, unlike the California path.
					if (lendersPolicy.compareTo(BigDecimal.ZERO) > 0) {
						rtn = rtn.subtract(lendersPolicy).add(BigDecimal("100"))
					}
					return rtn
				}
			}

			Log.e("Netsheets", "No policy found for price $purchasePrice")

			return BigDecimal.ZERO
		}

		/**
		 * Only a positive remainder rounds up: 200,500 becomes 201,000 and 201,000 stays as it is.
		 */
		private fun roundUpThousands(amt: BigDecimal): BigDecimal {
			val thousand = BigDecimal("1000")
			val mod = amt.remainder(thousand)

			var result = amt
			if (mod.compareTo(BigDecimal.ZERO) > 0) {
				result = amt.subtract(mod).add(thousand)
			}
			return result
		}

		/**
		 * Using the closing date's own year, May 15 and December 31 give true, while May 14 and
		 * July 1 give false.
		 */
		private fun isZeroTax(close: LocalDate): Boolean {
			val freePeriod1Start = getDate(close, FREE_PERIOD_1_BEGIN, -1)
			val freePeriod1End = getDate(close, FREE_PERIOD_1_END, 1)
			val freePeriod2Start = getDate(close, FREE_PERIOD_2_BEGIN, -1)
			val freePeriod2End = getDate(close, FREE_PERIOD_2_END, 1)

			// bounds are widened by one day so the first and last day of each period count as tax free
			return close.isAfter(freePeriod1Start) && close.isBefore(freePeriod1End) ||
					close.isAfter(freePeriod2Start) && close.isBefore(freePeriod2End)
		}

		/**
		 * Builds the given month and day in the year of the first argument, then shifts it by
		 * addDays, which may be negative.
		 */
		private fun getDate(year: LocalDate, free1End: MonthDay, addDays: Int): LocalDate {
			return LocalDate(year.year, free1End.monthOfYear, free1End.dayOfMonth).plusDays(addDays)
		}

		/**
		 * Rates are parsed from strings so the decimals stay exact; any text that is not a number
		 * throws NumberFormatException when the bucket is built.
		 */
		private inner class PolicyBucket internal constructor(min: String, max: String, percentRate: String,
		                                                      flatRate: String, minAmt: String) {
			internal val rangeMin: BigDecimal
			internal val rangeMax: BigDecimal

			internal val rate: BigDecimal
			internal val flat: BigDecimal
			internal val minimum: BigDecimal

			init {
				rangeMin = BigDecimal(min)
				rangeMax = BigDecimal(max)

				rate = BigDecimal(percentRate)
				flat = BigDecimal(flatRate)
				minimum = BigDecimal(minAmt)
			}
		}
	}

	/**
	 * The policy minimums and additional costs are used only by the California calculator;
	 * Minnesota's are held in its buckets.
	 */
	companion object {

		private var OWNERS_POLICY_MIN = 100.0
		private var OWNERS_POLICY_ADDITIONAL_COST = 100.0

		private var HOMEOWNERS_POLICY_MIN = 110.0
		private var HOMEOWNERS_POLICY_ADDITIONAL_COST = 100.0

		private val daysInYear = BigDecimal("365")
	}
}
