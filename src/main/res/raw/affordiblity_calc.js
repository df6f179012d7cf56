/*
 * Mortgage arithmetic for the calculators, run by JavascriptBridge (Rhino). Each entry point gets
 * its arguments followed by a debug flag and returns a plain object.
 *
 *   calc(monthlyPmt, rate, term, down, annualTax, yearlyIns, debug)
 *       Affordability: the highest whole-dollar home price whose monthly principal and interest,
 *       taxes, insurance and PMI stay within monthlyPmt. rate is a yearly percent (3.75), term is
 *       in years, down, annualTax and yearlyIns are amounts.
 *
 *   calcPMI(loan, price, ltv, debug)
 *       Monthly private mortgage insurance for a loan; ltv is the loan-to-value ratio (0.9).
 */

/** Yearly PMI as a fraction of the loan, by the highest loan-to-value ratio it applies to. */
var PMI_RATES = [
    {maxLtv: 0.80, rate: 0},
    {maxLtv: 0.85, rate: 0.0032},
    {maxLtv: 0.90, rate: 0.0052},
    {maxLtv: 0.95, rate: 0.0078},
    {maxLtv: Infinity, rate: 0.0105}
];

function log(debug, message) {
    if (debug) {
        java.lang.System.out.println("affordiblity_calc: " + message);
    }
}

function num(value) {
    var n = parseFloat(value);
    return isNaN(n) ? 0 : n;
}

function cents(amount) {
    return Math.round(amount * 100) / 100;
}

/** Monthly payment per dollar borrowed, for a yearly percent rate over term years. */
function paymentFactor(ratePercent, termYears) {
    var months = termYears * 12;
    var monthlyRate = ratePercent / 100 / 12;
    if (monthlyRate === 0) {
        return 1 / months;
    }
    return monthlyRate / (1 - Math.pow(1 + monthlyRate, -months));
}

function pmiRate(ltv) {
    for (var i = 0; i < PMI_RATES.length; i++) {
        if (ltv <= PMI_RATES[i].maxLtv) {
            return PMI_RATES[i].rate;
        }
    }
    return 0;
}

function calcPMI(loan, price, ltv, debug) {
    loan = num(loan);
    var pmi = 0;
    if (loan > 0 && num(price) > 0) {
        pmi = cents(loan * pmiRate(num(ltv)) / 12);
    }
    log(debug, "PMI for loan " + loan + " at LTV " + ltv + ": " + pmi);
    return {pmi: pmi};
}

/** The monthly parts of a purchase at the given price. */
function monthlyCosts(price, down, factor, annualTax, yearlyIns) {
    var loan = Math.max(price - down, 0);
    var mortgagePayment = cents(loan * factor);
    var monthlyTaxes = cents(annualTax / 12);
    var monthlyInsurance = cents(yearlyIns / 12);
    var monthlyPMI = price > 0 ? calcPMI(loan, price, loan / price, false).pmi : 0;
    return {
        loan: loan,
        mortgagePayment: mortgagePayment,
        monthlyTaxes: monthlyTaxes,
        monthlyInsurance: monthlyInsurance,
        monthlyPMI: monthlyPMI,
        total: cents(mortgagePayment + monthlyTaxes + monthlyInsurance + monthlyPMI)
    };
}

function calc(monthlyPmt, rate, term, down, annualTax, yearlyIns, debug) {
    monthlyPmt = num(monthlyPmt);
    down = Math.max(num(down), 0);
    annualTax = num(annualTax);
    yearlyIns = num(yearlyIns);
    var factor = paymentFactor(num(rate), num(term) > 0 ? num(term) : 30);

    // What is left for principal, interest and PMI once taxes and insurance are paid.
    var budget = monthlyPmt - cents(annualTax / 12) - cents(yearlyIns / 12);

    // The costs grow with the price, so the highest affordable price lies between the down
    // payment alone (no loan) and the loan the whole budget would carry without PMI.
    var low = down;
    var high = down + Math.max(budget, 0) / factor;
    for (var i = 0; i < 100 && high - low > 0.005; i++) {
        var middle = (low + high) / 2;
        if (monthlyCosts(middle, down, factor, annualTax, yearlyIns).total <= monthlyPmt) {
            low = middle;
        } else {
            high = middle;
        }
    }
    var price = Math.floor(low);
    if (price < down) {
        price = down;
    }

    var costs = monthlyCosts(price, down, factor, annualTax, yearlyIns);
    log(debug, "Affordable price " + price + " for " + monthlyPmt + " a month");

    return {
        finalHomePrice: price,
        downPayment: down,
        percentDown: price > 0 ? down / price : 0,
        mortgageAmount: costs.loan,
        mortgagePayment: costs.mortgagePayment,
        annualTaxes: annualTax,
        monthlyTaxes: costs.monthlyTaxes,
        annualInsurance: yearlyIns,
        monthlyInsurance: costs.monthlyInsurance,
        monthlyPMI: costs.monthlyPMI,
        totalMonthlyPayment: costs.total
    };
}
