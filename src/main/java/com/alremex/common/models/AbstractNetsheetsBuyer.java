/*
 * Models the buyer side of a net sheet. init creates its calculator fields and registers purchase
 * price, down payment, interest rate and mortgage term as input fields. It gives several closing
 * fees fixed starting amounts and marks the amount due at closing as the total.
 * calculateNewLoanAmount keeps loan amount and down payment consistent with the purchase price,
 * based on which of the two was edited. The isDetailed flag selects the quick or detailed variant
 * for getType, hasMortgage and getFileName. init must have run before any other method here,
 * because they all dereference the fields it creates.
 */
package com.alremex.common.models;

import android.content.Context;

import com.alremex.common.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;

public abstract class AbstractNetsheetsBuyer extends Netsheet {
    public CalculatorField downPayment;
    public CalculatorField earnestMoney;
    public CalculatorField interestRate;
    public CalculatorField mortgageLength;


    public CalculatorField loanAmount;
    public CalculatorField loanOriginationFee;

    public CalculatorField appraisalFee;
    public CalculatorField creditReport;
    public CalculatorField taxServiceFee;
    public CalculatorField floodDetermination;
    public CalculatorField recordingFees;
    public CalculatorField mortgageRegistrationTax;
    public CalculatorField hoaMoveInOrTransferFees;
    public CalculatorField brokerRetainCommission;
    public CalculatorField titleSettlementFee;
    public CalculatorField titleExaminationFee;
    public CalculatorField armEndorsement;
    public CalculatorField lendersPolicy;
    public CalculatorField ownersPolicy;
    public CalculatorField sellerPaidClosingCosts;
    public CalculatorField lessEstimatedCredits;
    public CalculatorField estimatedBuyingExpenses;
    public CalculatorField cashToOrFromBuyer;

    /**
     * Sets the variant flag after the parent constructor returns; getType, hasMortgage and
     * getFileName all read it.
     */
    AbstractNetsheetsBuyer(boolean isDetailed, Context ctx) {
        super(ctx);
        this.isDetailed = isDetailed;
    }

    /**
     * Creates no fields and leaves isDetailed at its default, so init must still be called before
     * the fields are used.
     */
    AbstractNetsheetsBuyer() {
    }

    @Override
    public CALC_TYPE getType() {
        // True yields DETAILED_BUYER and false yields QUICK_BUYER; the same flag also selects the
        // word in the default file name.
        return isDetailed ? CALC_TYPE.DETAILED_BUYER : CALC_TYPE.QUICK_BUYER;
    }

    @Override
    protected void init(Context ctx) {
        super.init(ctx);

        // Gives the inherited name fields buyer-specific keys, which the seller class replaces
        // with its own.
        nameOne.setFieldName("buyerNameOne");
        nameTwo.setFieldName("buyerNameTwo");

        // purchasePrice is inherited and is assigned here as an input bound to the purchase_price
        // view.
        purchasePrice = addInputField(new CalculatorField(R.string.purchase_price, "purchasePrice"), R.id.purchase_price);
        downPayment = addInputField(new CalculatorField(R.string.down_payment, "downPayment"), R.id.down_pmt_amt);
        // Earnest money and loan amount are created without addInputField, so they are not
        // registered as inputs.
        earnestMoney = new CalculatorField(R.string.earnest_money, "earnestMoney");
        interestRate = addInputField(new CalculatorField(R.string.interest_rate_percent,"percent", "interestRate"), R.id.interest_rate);
        // Registers the mortgage term as an input but passes -1 where the other inputs pass a view
        // id.
        mortgageLength = addInputField(new CalculatorField(R.string.mortgageLength, "integer", "mortgageTerm"), -1);

        // Stored under the key "mortgageAmount"; its value is derived in calculateNewLoanAmount.
        loanAmount = new CalculatorField(R.string.loan_amount, "mortgageAmount");

        // These fees are constructed with preset amounts, for example 1800.0 for loan origination
        // and 500.0 for appraisal.
        loanOriginationFee = new CalculatorField(R.string.loan_origination_fee, 1800.0, "loanOriginationFee");
        appraisalFee = new CalculatorField(R.string.appraisal_fee, 500.0, "appraisalFee");
        creditReport = new CalculatorField(R.string.credit_report, 50.0, "creditReportFee");
        taxServiceFee = new CalculatorField(R.string.tax_service_fee, 100.0, "taxServiceFee");
        floodDetermination = new CalculatorField(R.string.flood_determination, 30.0, "floodDeterminationFee");
        recordingFees = new CalculatorField(R.string.recording_fees, 92.0, "recordingFee");

        mortgageRegistrationTax = new CalculatorField(R.string.mortgage_registration_tax, "mortgageRegistrationTax");
        hoaMoveInOrTransferFees = new CalculatorField(R.string.hoa_move_in_or_transfer_fees, "hoaMoveInXferFees");
        brokerRetainCommission = new CalculatorField(R.string.broker_commission, "brokerCommission");

        titleSettlementFee = new CalculatorField(R.string.title_settlement_fee, 390.0, "titleSettlementFee");
        titleExaminationFee = new CalculatorField(R.string.title_examination_fee, 470.0, "titleExaminationFee");

        armEndorsement = new CalculatorField(R.string.arm_endorsement, "armEndorsement");
        lendersPolicy = new CalculatorField(R.string.lender_title_insurance, "lendersInsuranceAmount");
        ownersPolicy = new CalculatorField(R.string.owners_policy, "titleInsuranceAmount");

        sellerPaidClosingCosts = new CalculatorField(R.string.seller_paid_closing_costs, "sellerPaidClosingCosts");
        lessEstimatedCredits = new CalculatorField(R.string.less_estimated_credits, "lessEstimatedCredits");
        // Unlike every other field in this class, this one is given a null key.
        estimatedBuyingExpenses = new CalculatorField(R.string.label_estimated_buying_expenses, null);

        // The closing total is keyed "totalExpenses" and flagged as the total.
        cashToOrFromBuyer = new CalculatorField(R.string.amount_due_at_closing, "totalExpenses");
        cashToOrFromBuyer.setIsTotal(true);
    }

    /**
     * The edited field wins. If the down payment is dirty, loan = price − down payment; for
     * example, 300000 − 60000 = 240000. A result of zero or less leaves the loan unchanged.
     * Otherwise, if the loan is dirty, down payment = price − loan, with no lower bound, so a loan
     * above the price gives a negative down payment. Down payment is checked first, so if both are
     * dirty the loan is the one overwritten.
     */
    public void calculateNewLoanAmount() {
        if (downPayment.isDirty()) {
            BigDecimal newLoanAmount = purchasePrice.getNumericValue().subtract(downPayment.getNumericValue());
            if (newLoanAmount.compareTo(BigDecimal.ZERO) > 0) {
                loanAmount.setValue(newLoanAmount);
            }
        } else if (loanAmount.isDirty()) {
            downPayment.setValue(purchasePrice.getNumericValue().subtract(loanAmount.getNumericValue()));
        }
    }

    public boolean hasMortgage() {
        // Detailed sheets test loan amount > 0. Quick sheets test down payment < price: 50000 down
        // on a 250000 price gives true, and 250000 down gives false.
        return (isDetailed) ? (loanAmount.getNumericValue().compareTo(BigDecimal.ZERO) > 0) : (downPayment.getNumericValue().compareTo(purchasePrice.getNumericValue()) < 0);
    }

    @Override
    public String getFileName(Context context) {

        // Builds a default name only when the parent reports none, such as "Net Sheet - Quick
        // Buyer " plus a short date and time in the default locale. It stores that name through
        // setFileName and then returns what the parent reports.
        if(super.getFileName(context) == null) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            setFileName("Net Sheet - " + (isDetailed ? "Detailed" : "Quick") + " Buyer " + dateFormat.format(new Date()));
        }

        return super.getFileName(context);
    }
}
