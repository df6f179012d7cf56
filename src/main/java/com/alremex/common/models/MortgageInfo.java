/*
 * Holds one mortgage calculator in one of two modes chosen by calcType. In PITI mode, calculate
 * works out the monthly payment from the price, down payment, rate, term, tax and insurance. In
 * the other mode, calculate sends a target monthly payment to a bundled script through
 * JavascriptBridge and writes back the affordable price and its breakdown. init builds the shared
 * CalculatorField objects and registers the inputs by view id; the same objects also receive
 * results, so calculate overwrites some inputs. getPITIFields and getAffordabilityFields give the
 * display order, and toString joins both lists.
 */
package com.alremex.common.models;

import android.content.Context;
import android.util.Log;

import com.alremex.common.R;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.JavascriptBridge;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.parallel.CustomApplication;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.parceler.Parcel;
import org.parceler.Transient;

/**
 * Mortgage calculator implementation
 *
 */
@Parcel
public class MortgageInfo extends CalculatorsCommon {

    /**
     * These fields serve as both inputs and results; purchasePrice and propertyTax come from the
     * parent class and are wired up in init.
     */
    public CalculatorField downPayment, yearlyInsurance, monthlyPMI, totalMonthlyPayment,monthlyPrincipalAndInterest, details,
            interestRate, mortgageAmount, term, monthlyInsurance;

    /**
     * Parceler skips this field, so a restored object starts with a null reference, which toString
     * has to handle.
     */
    @Transient private WeakReference<Context> contextRef;

    /**
     * These are the result keys requested from the affordability script, and calcAffordability
     * reads six of them; a key missing from the result makes its toString() call throw
     * NullPointerException.
     */
    private static final List<String> affordCalcKeys =
        Arrays.asList(
                "totalEstimatedAmount",
                "annualTaxes",
                "annualInsurance",
                "finalHomePrice",
                "downPayment",
                "percentDown",
                "mortgageAmount",
                "mortgagePayment",
                "monthlyTaxes",
                "monthlyInsurance",
                "monthlyPMI",
                "totalMonthlyPayment");

    /**
     * Leaves every field unset, including contextRef.
     */
    MortgageInfo() {}

    public MortgageInfo(CALC_TYPE calcType, Context context) {
        super(calcType, context);
        // A weak reference lets toString resolve labels later without keeping the context alive.
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        details = new CalculatorField(R.string.details, "details");
        purchasePrice = addInputField(new CalculatorField(R.string.purchase_price, "purchasePrice"), R.id.purchase_price);
        monthlyPrincipalAndInterest = new CalculatorField(R.string.principal_and_interest, "principalAndInterest");
        yearlyInsurance = addInputField(new CalculatorField(R.string.yearly_insurance, "yearlyInsurance"), R.id.insurance_amt);
        downPayment = addInputField(new CalculatorField(R.string.down_payment, Double.valueOf(0.1), "downPayment"), R.id.down_pmt_amt);
        monthlyPMI = new CalculatorField(R.string.pmi, "pmiAmount");
        totalMonthlyPayment = new CalculatorField(R.string.monthly_payment, "monthlyPaymentAmount");
        // The rate is stored as a fraction (0.0375 means 3.75%), because calcPandI accepts only 0
        // to 1 and calcAffordability multiplies by 100.
        interestRate = addInputField(new CalculatorField(R.string.interest_rate, "percent", Double.valueOf(0.0375), "interestRate"), R.id.interest_rate);
        // The term is registered with -1 in place of a view id.
        term = addInputField(new CalculatorField(R.string.mortgageLength, "integer", Integer.valueOf(30), "mortgageTerm"), -1);
        term.setSuffix(" years");

        // Computed on every read from yearlyInsurance, for example 1200 / 12 = 100, and the
        // display rounds only in PITI mode.
        monthlyInsurance = new CalculatorField.CalculatedNumericField(R.string.homeowners_insurance, "homeownersInsuranceAmount") {

            @Override public String getValue() {return getValue(calcType == CALC_TYPE.PITI); }
            @Override public BigDecimal getNumericValue(){return yearlyInsurance.getNumericValue().divide(RepConstants.TWELVE, RepConstants.ROUNDING_MODE_INTERNAL);}
        };
        // Computed on every read as price minus down payment amount, for example 300000 - 30000 =
        // 270000.
        mortgageAmount = new CalculatorField.CalculatedNumericField(R.string.loan_amount, "mortgageAmount"){

            @Override
            public String getValue() {
                return getValue(calcType == CALC_TYPE.PITI);
            }
            @Override public BigDecimal getNumericValue(){
                return  purchasePrice.getNumericValue().subtract(downPayment.getNumericValue());
            }
        };

        addInputField(propertyTax, R.id.propertyTaxAmt);

        // Each mode takes the other mode's output as its input: PITI takes the price and produces
        // the payment, and affordability does the reverse.
        if(calcType == CALC_TYPE.PITI){
            addInputField(purchasePrice, R.id.purchase_price);
        } else{
            addInputField(totalMonthlyPayment, R.id.monthly_pmt);
        }
    }

    /**
     * Provide more precision, don't round repeating decimals until calculator output
     */
    @Override
    public boolean roundResults() {
        // The PITI path rounds each component itself in calcPITI, while affordability values come
        // from the script unrounded.
        return calcType.equals(CALC_TYPE.PITI);
    }


    /**
     * divide with only a rounding mode keeps the dividend's scale, so a yearly 1000 at scale 0
     * gives a whole-number monthly figure, not 83.33.
     */
    private BigDecimal getMonthlyInsurance(boolean round){
        RoundingMode mode = round ? RepConstants.ROUNDING_MODE_FINAL : RepConstants.ROUNDING_MODE_INTERNAL;
        return yearlyInsurance.getNumericValue().divide(new BigDecimal("12"), mode);
    }

    /**
     * performs the PITI or affordability calculation, depending on the calculator type
     */
    public void calculate(Context context) throws IOException {
        if(calcType == CALC_TYPE.PITI){
            calcPITI(context);
        } else{
            calcAffordability(context);
        }
    }

    /**
     * The order matters: calculateTaxAmount turns propertyTax into a monthly amount in place, and
     * the PMI script needs the price and down payment that are already set.
     */
    private void calcPITI(Context context) throws IOException {
        BigDecimal pAndI = calcPandI();
        monthlyPrincipalAndInterest.setValue(pAndI);
        calculateTaxAmount();
        calculatePMI(context);
        // The total is a sum of rounded monthly parts, for example 1250.42 + 100 + 250 + 45 =
        // 1645.42.
        BigDecimal monthlyPay = monthlyPrincipalAndInterest.round()
                .add(getMonthlyInsurance(true)) //annual insurance/12
                .add(propertyTax.round())
                .add(monthlyPMI.round());
        totalMonthlyPayment.setValue(monthlyPay);
    }

    /**
     * inline method, calculates P and I based on object and returns
     * @return P&I amount
     */
    private BigDecimal calcPandI(){
        // The down payment enters as a fraction derived from the two amounts, not as the stored
        // amount.
        return calcPandI(purchasePrice.getNumericValue(), getDownPaymentPercent(), interestRate.getNumericValue(), getTerm());
    }

    /**
     * Calculates P&I from the given values rather than the object's fields
     * @return monthly P&I amount
     */
    private BigDecimal calcPandI(BigDecimal purchasePrice, BigDecimal downPaymentPercent, BigDecimal interestRate, int term) {

        // Every failed check is added to one message, so a negative price together with a zero
        // term yields " price  mortgage length " before anything is thrown.
        boolean valid = true;

        String errors = "";
        if (!validatePositive(purchasePrice)) {
            valid = false;
            errors = errors + " price ";
        }
        // The bounds are inclusive and validate fails on null, so 0 and 1 both pass.
        if (!validate(downPaymentPercent, BigDecimal.ZERO, BigDecimal.ONE)) {
            valid = false;
            errors = errors + " down payment ";
        }
        if (!validate(interestRate, BigDecimal.ZERO, BigDecimal.ONE)) {
            valid = false;
            errors = errors + " interest rate ";
        }
        if (term <= 0) {
            valid = false;
            errors = errors + " mortgage length ";
        }
        if (!valid) {
            // The input error is reported remotely, then an unchecked exception is thrown that
            // calculate does not catch.
            RemoteLogger.Instance.getLogger(CustomApplication.getInstance()).severe("PITI input error(s): " + errors);
            throw new IllegalArgumentException("Invalid input to calcPITI: " + errors);
        }

        // For example, 300000 - 300000 × 0.1 = 270000.
        BigDecimal loanAmount = purchasePrice.subtract(purchasePrice.multiply(downPaymentPercent)); // purchase price minus DP
        // The scale is raised to 10 because the next divide keeps the dividend's scale: 0.0375 /
        // 12 would round to 0.0031 at scale 4 instead of 0.003125.
        interestRate = interestRate.setScale(10, RepConstants.ROUNDING_MODE_INTERNAL);
        BigDecimal monthlyInterest = interestRate.divide(new BigDecimal("12"), RepConstants.ROUNDING_MODE_INTERNAL); //monthly interest
        BigDecimal onePlusMi =  monthlyInterest.add(BigDecimal.ONE); //one plus the monthly interest

        //onePlusMi ^ 12 * term (ex: 30-year mortgage = 30 years * 12 months = 360 months
        BigDecimal onePlusMiToTheTerm = onePlusMi.pow((term * 12));

        // With no interest the loan is repaid in equal parts over the term.
        if (monthlyInterest.signum() == 0) {
            // At zero interest the denominator below would be 0 and divide would throw, so the
            // loan is split evenly instead: 270000 / 360 = 750.
            return loanAmount.divide(new BigDecimal(term * 12), 10, RepConstants.ROUNDING_MODE_INTERNAL);
        }
        // Uses the amortization formula L × r(1+r)^n / ((1+r)^n − 1); for 270000 at r = 0.003125
        // over 360 months this gives about 1250.4.
        BigDecimal numerator = monthlyInterest.multiply(onePlusMiToTheTerm);
        BigDecimal denomintor = onePlusMiToTheTerm.subtract(BigDecimal.ONE);
        // loan amount * numerator / denominator
        BigDecimal monthlyPI = loanAmount.multiply(numerator).divide(denomintor, RepConstants.ROUNDING_MODE_INTERNAL);

        return monthlyPI;
    }

    private void calcAffordability(Context context) throws IOException {
        // toString needs a context, falling back to the application's one, for field labels.
        Log.d("CalculatorController", "Affordability calculation input: " + toString());

        String monthlyPmt = totalMonthlyPayment.getNumericValue().toString();
        // Converts the fraction to a percent with four places for the script, for example 0.0375
        // becomes 3.7500.
        String interestRate = this.interestRate.getNumericValue().multiply(RepConstants.ONE_HUNDRED).setScale(4, RepConstants.ROUNDING_MODE_INTERNAL).toString();
        BigDecimal annualTaxes = propertyTax.getNumericValue();

        JavascriptBridge bridge = new JavascriptBridge();

        // The script's calc function takes these positionally, in this order: payment, rate
        // percent, term, down payment, annual taxes, yearly insurance.
        String[] args = new String[]{monthlyPmt,
                interestRate,
                term.getNumericValue().toString(),
                downPayment.getNumericValue().toString(),
                annualTaxes.toString(),
                yearlyInsurance.getNumericValue().toString()};
        Map<String, Object> map = bridge.execute(R.raw.affordiblity_calc, "calc", affordCalcKeys, context, args);
        purchasePrice.setValue(new BigDecimal(map.get("finalHomePrice").toString()));
        monthlyPrincipalAndInterest.setValue(new BigDecimal(map.get("mortgagePayment").toString()));
        // The script returns a monthly figure, so it is stored ×12 as yearly; monthlyInsurance
        // then divides it back, so 100 becomes 1200 and reads as 100 again.
        yearlyInsurance.setValue(new BigDecimal(map.get("monthlyInsurance").toString()).multiply(new BigDecimal("12")));
        // As after calcPITI, propertyTax now holds a monthly amount.
        propertyTax.setValue(new BigDecimal(map.get("monthlyTaxes").toString()));
        monthlyPMI.setValue(new BigDecimal(map.get("monthlyPMI").toString()));
        totalMonthlyPayment.setValue(new BigDecimal(map.get("totalMonthlyPayment").toString()));
    }

    /**
     * verifies that the input is at or above zero
     * @param val the value to compare
     * @return true if valid, false if not
     */
    private boolean validatePositive(BigDecimal val){
        // The lower bound is inclusive, so a price of 0 passes here.
        return validate(val, new BigDecimal("0"), null);
    }

    /**
     * Validates the inpute value to be between the min and max. If either min or max is null, that value is not evaluated
     */
    private boolean validate(BigDecimal val, BigDecimal min, BigDecimal max){
        // compareTo ignores scale, so 1.00 counts as equal to the bound 1.
        if(val == null){
            return false;
        }

        if(min != null){
            if( val.compareTo(min) < 0){
                return false;
            }
        }

        if(max != null){
            if( val.compareTo(max) > 0){
                return false;
            }
        }

        return true;
    }

    private int getTerm(){
        // intValue truncates, so a term of 30.7 becomes 30.
        return this.term.getNumericValue().intValue();
    }

    public void setTerm(int term){this.term.setValue(new BigDecimal(term));}

    /**
     * Turns a fraction into an amount, so 0.2 of 300000 stores 60000. The check looks at whether
     * the field object exists, not its value.
     */
    public void setDownPaymentPercent(BigDecimal percent){
        if(this.purchasePrice == null){
            throw new IllegalStateException("Cannot calculate down payment without sale price");
        }
        downPayment.setValue(purchasePrice.getNumericValue().multiply(percent));
    }

    private BigDecimal getDownPaymentPercent(){
        if(downPayment == null || purchasePrice == null){
            throw new IllegalStateException("Cannot calculate down payment percentage without both down payment amount and sale price");
        }
        // For example, 30000 / 300000 = 0.100000 at scale 6. A zero price makes this divide throw
        // ArithmeticException before calcPandI's checks run.
        return downPayment.getNumericValue().divide(purchasePrice.getNumericValue(), 6, RepConstants.ROUNDING_MODE_INTERNAL);
    }

    private void calculateTaxAmount(){
        // Stores the monthly amount in place of the yearly amount or rate, rounded with the final mode.
        BigDecimal tax = propertyTax.getCurrencyValue(purchasePrice.getNumericValue()).divide(RepConstants.TWELVE, RepConstants.ROUNDING_MODE_FINAL);
        propertyTax.setValue(tax);
    }

    private void calculatePMI(Context context) throws IOException {
        JavascriptBridge bridge = new JavascriptBridge();
        // Loan and loan-to-value are passed to the script as doubles, for example 270000 / 300000
        // = 0.9.
        Double loanAmount = purchasePrice.getNumericValue().subtract(downPayment.getNumericValue()).doubleValue();
        Double purchasePrice = this.purchasePrice.getNumericValue().doubleValue();
        Double ltv = loanAmount / purchasePrice;
        Map<String, Object> r = bridge.execute(R.raw.affordiblity_calc, "calcPMI", Arrays.asList("pmi"),
                context,
                loanAmount,
                purchasePrice,
                ltv);

        // A null result makes the unboxing throw, and a value that is not a Double fails the cast.
        double pmi = (Double) r.get("pmi");
        monthlyPMI.setValue(Double.valueOf(pmi));
    }

    /**
     * Each call creates new header label fields and, as a side effect, resets the tax label
     * arguments.
     */
    public List<CalculatorField> getPITIFields(){
        List<CalculatorField> stillToDisplay = new ArrayList<>();
        stillToDisplay.add(new CalculatorField(R.string.summary));
        stillToDisplay.add(purchasePrice);
        stillToDisplay.add(downPayment);
        stillToDisplay.add(term);
        stillToDisplay.add(interestRate);
        stillToDisplay.add(totalMonthlyPayment);
        stillToDisplay.add(new CalculatorField(R.string.payment_breakdown_piti));
        stillToDisplay.add(monthlyPrincipalAndInterest);
        stillToDisplay.add(propertyTax);
        stillToDisplay.add(monthlyInsurance);
        stillToDisplay.add(monthlyPMI);

        // Side effect: the tax label is set to show the yearly tax as a percent of the price.
        BigDecimal taxPercent = propertyTax.getPercentValue(purchasePrice.getNumericValue()).multiply(RepConstants.TWELVE);

        propertyTax.setLabelArguments(new String[]{CalculatorField.getPercentString(taxPercent)});

        return stillToDisplay;
    }

    public List<CalculatorField> getAffordabilityFields(){
        List<CalculatorField> stillToDisplay = new ArrayList<>();
        stillToDisplay.add(new CalculatorField(R.string.summary));
        stillToDisplay.add(downPayment);
        stillToDisplay.add(mortgageAmount);
        stillToDisplay.add(term);
        stillToDisplay.add(interestRate);
        stillToDisplay.add(purchasePrice);
        // The total flag stays set on the shared purchasePrice field after this call.
        purchasePrice.setIsTotal(true);
        stillToDisplay.add(new CalculatorField(R.string.payment_breakdown));
        stillToDisplay.add(monthlyPrincipalAndInterest);
        stillToDisplay.add(propertyTax);
        stillToDisplay.add(monthlyInsurance);
        stillToDisplay.add(monthlyPMI);
        stillToDisplay.add(totalMonthlyPayment);
        return stillToDisplay;
    }

    @Override
    public String toString(){
        // contextRef is not restored when the object is unparceled
        Context context = contextRef == null ? null : contextRef.get();
        if(context == null){
            // Falls back to the application context and caches it so later calls skip the lookup.
            context = AppUtils.Companion.getContext();
            if(context == null){
                return "Unable to generate text";
            } else {
                contextRef = new WeakReference<>(context);
            }
        }

        // The same field instance that appears in both lists is kept once, in the order first
        // seen, and building both lists also applies their side effects.
        LinkedHashSet<CalculatorField> fields = new LinkedHashSet<>();
        fields.addAll(getPITIFields());
        fields.addAll(getAffordabilityFields());

        StringBuilder stringBuilder = new StringBuilder();

        for (CalculatorField field :
                fields) {
            // Header entries have no value to print, so they are skipped.
            if (field.getType().equals("label")) {
                continue;
            }
            stringBuilder.append(field.getLabel(context));
            stringBuilder.append(": ");
            stringBuilder.append(field.getValue());
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public CALC_TYPE getType() {
        return calcType;
    }


    @Override
    public String getFileName(Context context) {
        // The name is set only once, from the type's display name and a short date-time, so later
        // calls return the stored name.
        if(super.getFileName(context) == null){
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            setFileName(calcType.getDisplayName(context) + " - " + df.format(new Date()));
        }
        return super.getFileName(context);
    }
}
