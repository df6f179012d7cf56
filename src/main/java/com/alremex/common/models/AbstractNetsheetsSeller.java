/*
 * Models the seller side of a net sheet. init creates its fields and registers sale price, broker
 * fee percentage, both mortgage payoffs and rates, and broker commission as inputs. It presets a
 * few fee amounts and marks cash to or from seller as the total. calculateStateDeedTaxRate defers
 * to the parent's calculation only while the user has not edited the rate. The isDetailed flag
 * chooses the seller calculator type and the word used in the default file name. init must run
 * before the other methods, which dereference the fields it creates.
 */
package com.alremex.common.models;

import android.content.Context;

import com.alremex.common.R;

import java.text.DateFormat;
import java.util.Date;

public abstract class AbstractNetsheetsSeller extends Netsheet {
    public CalculatorField brokerFeePct;
    public CalculatorField brokerFeeAmt;

    public CalculatorField firstMortgagePayoff;
    public CalculatorField firstMortgageInterestRate;
    public CalculatorField secondMortgagePayoff;
    public CalculatorField secondMortgageInterestRate;

    public CalculatorField firstMortgageInterestDue;
    public CalculatorField secondMortgageInterestDue;

    public CalculatorField prepaymentPenalty;
    public CalculatorField cityInspectionReport;
    public CalculatorField specialAssessmentsLevied;
    public CalculatorField specialAssessmentsCertified;
    public CalculatorField lienReleaseFees;
    public CalculatorField stateDeedTax;
    public CalculatorField resaleDisclosureDocuments;
    public CalculatorField duesCurrentLetter;
    public CalculatorField brokerCommission;
    public CalculatorField sellingBonus;
    public CalculatorField sellerPaidClosingCosts;
    public CalculatorField miscBuyerFinancingFees;
    public CalculatorField titleSearch;
    public CalculatorField titleExam;
    public CalculatorField titleSettlementFee;
    public CalculatorField assessmentSearch;
    public CalculatorField recordingServiceFee;
    public CalculatorField payoffHandling;
    public CalculatorField estimatedSellingExpenses;
    public CalculatorField cashToOrFromSeller;

    /**
     * Sets the variant flag after the parent constructor returns; getType and getFileName read it.
     */
    AbstractNetsheetsSeller(boolean isDetailed, Context ctx) {
        super(ctx);
        this.isDetailed = isDetailed;
    }

    /**
     * Creates no fields; init must still be called before they are used.
     */
    AbstractNetsheetsSeller() {
    }

    @Override
    public CALC_TYPE getType() {
        // True yields DETAILED_SELLER and false yields QUICK_SELLER.
        return isDetailed ? CALC_TYPE.DETAILED_SELLER : CALC_TYPE.QUICK_SELLER;
    }

    @Override
    protected void init(Context ctx) {
        super.init(ctx);

        // Replaces the inherited name keys with seller-specific ones.
        nameOne.setFieldName("sellerNameOne");
        nameTwo.setFieldName("sellerNameTwo");

        // Reuses the inherited purchasePrice field for the sale price, keyed "salePrice" and bound
        // to the same purchase_price view as the buyer class.
        purchasePrice = addInputField(new CalculatorField(R.string.sale_price, "salePrice"), R.id.purchase_price);
        //Display broker fee as a percentage
        brokerFeePct = addInputField(new CalculatorField(R.string.broker_fee_pct, "percent", "brokerageFeePercentage"), -1);
        // Only the percentage is registered as an input (with -1 in place of a view id); the
        // amount field is not.
        brokerFeeAmt = new CalculatorField(R.string.broker_fee, "brokerFeeAmount");

        // Each mortgage pairs a payoff input with a percent-formatted rate input, each bound to
        // its own view.
        firstMortgagePayoff = addInputField(new CalculatorField(R.string.first_mortgage_payoff, "firstMortgagePayoff"), R.id.firstMortgagePayoff);
        firstMortgageInterestRate = addInputField(new CalculatorField(R.string.first_mortgage_interest_rate, "percent", 0, "firstMortgageInterestRate"), R.id.firstMortgageInterestRate);
        secondMortgagePayoff = addInputField(new CalculatorField(R.string.second_mortgage_payoff, "secondMortgagePayoff"), R.id.secondMortgagePayoff);
        secondMortgageInterestRate = addInputField(new CalculatorField(R.string.second_mortgage_interest_rate, "percent", 0, "secondMortgageInterestRate"), R.id.secondMortgageInterestRate);

        // Labelled as interest due but serialized under the "...InterestAdjustment" keys; neither
        // field is an input.
        firstMortgageInterestDue = new CalculatorField(R.string.first_mortgage_interest_due, "firstMortgageInterestAdjustment");
        secondMortgageInterestDue = new CalculatorField(R.string.second_mortgage_interest_due, "secondMortgageInterestAdjustment");

        prepaymentPenalty = new CalculatorField(R.string.prepayment_penalty, "prepaymentPenaltyAmount");
        cityInspectionReport = new CalculatorField(R.string.city_inspection_report, "cityInspectionReportFee");
        specialAssessmentsLevied = new CalculatorField(R.string.special_assessments_levied, "specialAssessmentsLevied");
        specialAssessmentsCertified = new CalculatorField(R.string.special_assessments_certified, "specialAssessmentsCertified");
        // Presets the lien release fee at 138.0.
        lienReleaseFees = new CalculatorField(R.string.lien_release_fees, 138.0, "lienReleaseFee");
        stateDeedTax = new CalculatorField(R.string.state_deed_tax, "stateDeedTax");
        resaleDisclosureDocuments = new CalculatorField(R.string.resale_disclosure_documents, "resaleDisclosureDocs");
        duesCurrentLetter = new CalculatorField(R.string.dues_current_letter, 0, "hoaDuesCurrentLetter");
        // The only fee in this class that is registered as an input, bound to the
        // real_estate_commission view.
        brokerCommission = addInputField(new CalculatorField(R.string.broker_commission, 0, "brokerCommission"), R.id.real_estate_commission);
        sellingBonus = new CalculatorField(R.string.selling_bonus, "sellingBonus");

        sellerPaidClosingCosts = new CalculatorField(R.string.seller_paid_closing_costs, "sellerPaidClosingCosts");
        miscBuyerFinancingFees = new CalculatorField(R.string.misc_buyer_financing_fees, "miscBuyerFinancingFees");

        // Only the title search is preset (400.0); title exam and settlement fee start without an
        // amount here, unlike in the buyer class, which presets them at 470.0 and 390.0.
        titleSearch = new CalculatorField(R.string.title_search, 400.0, "titleSearch");
        titleExam = new CalculatorField(R.string.title_exam, "titleExaminationFee");
        titleSettlementFee = new CalculatorField(R.string.title_settlement_fee, "titleSettlementFee");
        assessmentSearch = new CalculatorField(R.string.assessment_search, 35.0, "assessmentSearch");
        recordingServiceFee = new CalculatorField(R.string.recording_service_fee, 100.0, "recordingServiceFee");
        payoffHandling = new CalculatorField(R.string.payoff_handling, 100.0, "payoffHandlingFee");
        estimatedSellingExpenses = new CalculatorField(R.string.estimated_selling_expenses, "estimatedSellingExpenses");
        // The seller total is keyed "totalProceeds" and flagged as the total.
        cashToOrFromSeller = new CalculatorField(R.string.cash_to_from_seller, "totalProceeds");
        cashToOrFromSeller.setIsTotal(true);
    }

    @Override
    public void calculateStateDeedTaxRate() {
        if(!stateDeedTaxRate.isDirty()) {
            super.calculateStateDeedTaxRate();
        }
    }

    @Override
    public String getFileName(Context context) {

        // Uses the same default-name rule as the buyer class, with "Seller" in the name.
        if(super.getFileName(context) == null) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            setFileName("Net Sheet - " + (isDetailed ? "Detailed" : "Quick") + " Seller " + dateFormat.format(new Date()));
        }

        return super.getFileName(context);
    }
}
