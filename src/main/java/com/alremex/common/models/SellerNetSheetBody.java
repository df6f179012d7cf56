/*
 * Gson request body for a seller net sheet, with every value nested under a top-level "data"
 * object. Data reuses NetSheetBody's agent, address, credit, escrow and fee types and adds two
 * seller-side mortgage payoff types of the same shape. Nested objects default to empty instances,
 * so Gson writes empty objects for them rather than leaving them out, unless a constructor
 * argument replaces them with null. Data and the payoff types are inner classes, so code outside
 * this class creates them through an enclosing instance, as in body.new Data(...).
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SellerNetSheetBody {

    @Expose
    @SerializedName("data")
    public Data data;

    /**
     * The no-argument form starts with an empty Data whose nested objects are already created.
     */
    public SellerNetSheetBody() {
        data = new Data();
    }

    public SellerNetSheetBody(Data data) {
        this.data = data;
    }

    /**
     * Only fields marked with Expose are meant for an Expose-aware Gson; every field here carries
     * it.
     */
    public class Data {
        @Expose
        @SerializedName("agent")
        public NetSheetBody.Agent agent = new NetSheetBody.Agent();

        @Expose
        @SerializedName("address")
        public NetSheetBody.Address address = new NetSheetBody.Address();

        @Expose
        @SerializedName("creditToBuyer")
        public NetSheetBody.Credit creditToBuyer = new NetSheetBody.Credit();

        @Expose
        @SerializedName("pdfAssetPackage")
        public String pdfAssetPackage;

        @Expose
        @SerializedName("customEscrowKey")
        public String customEscrowKey;

        @Expose
        @SerializedName("customFeeKey")
        public String customFeeKey;

        @Expose
        @SerializedName("sellerNameOne")
        public String sellerNameOne;

        @Expose
        @SerializedName("sellerNameTwo")
        public String sellerNameTwo;

        @Expose
        @SerializedName("saleType")
        public String saleType;

        /**
         * Whole-number amount; any fraction must be dropped before it is set here.
         */
        @Expose
        @SerializedName("sellingPrice")
        public Integer sellingPrice;

        @Expose
        @SerializedName("closingDate")
        public String closingDate;

        @Expose
        @SerializedName("realEstateCommission")
        public Float realEstateCommission;

        @Expose
        @SerializedName("firstMortgagePayoff")
        public FirstMortgagePayoff firstMortgagePayoff = new FirstMortgagePayoff();

        @Expose
        @SerializedName("secondMortgagePayoff")
        public SecondMortgagePayoff secondMortgagePayoff = new SecondMortgagePayoff();

        /**
         * Declared as Number, but the Data constructor only accepts an Integer for it.
         */
        @Expose
        @SerializedName("propertyTax")
        public Number propertyTax;

        @Expose
        @SerializedName("escrowServices")
        public NetSheetBody.EscrowServices escrowServices = new NetSheetBody.EscrowServices();

        @Expose
        @SerializedName("additionalFees")
        public List<NetSheetBody.AdditionalFee> additionalFees = new ArrayList<>();

        /**
         * Package-private; the no-argument SellerNetSheetBody constructor uses it to start with
         * all nested defaults.
         */
        Data() {
        }

        /**
         * Assigns every field except agent, pdfAssetPackage, customEscrowKey and customFeeKey.
         * Agent keeps its empty default, and the three strings stay null and are left out of the
         * JSON. Passing null for a nested argument replaces its default, so that key is omitted.
         */
        public Data(String sellerNameOne, String sellerNameTwo, NetSheetBody.Address address, String saleType, Integer sellingPrice, NetSheetBody.Credit creditToBuyer, String closingDate, Float realEstateCommission, FirstMortgagePayoff firstMortgagePayoff, SecondMortgagePayoff secondMortgagePayoff, Integer propertyTax, NetSheetBody.EscrowServices escrowServices, List<NetSheetBody.AdditionalFee> additionalFees) {
            this.sellerNameOne = sellerNameOne;
            this.sellerNameTwo = sellerNameTwo;
            this.address = address;
            this.saleType = saleType;
            this.sellingPrice = sellingPrice;
            this.creditToBuyer = creditToBuyer;
            this.closingDate = closingDate;
            this.realEstateCommission = realEstateCommission;
            this.firstMortgagePayoff = firstMortgagePayoff;
            this.secondMortgagePayoff = secondMortgagePayoff;
            this.propertyTax = propertyTax;
            this.escrowServices = escrowServices;
            this.additionalFees = additionalFees;
        }
    }

    /**
     * Fields are package-private and set only by the constructor, so code outside this package
     * fills them through the two-argument form.
     */
    public class FirstMortgagePayoff {
        @Expose
        @SerializedName("amount")
        Integer amount;

        @Expose
        @SerializedName("interestRate")
        Double interestRate;

        FirstMortgagePayoff() {

        }

        public FirstMortgagePayoff(Integer amount, Double interestRate) {
            this.amount = amount;
            this.interestRate = interestRate;
        }
    }

    /**
     * Same shape as FirstMortgagePayoff, serialized under the secondMortgagePayoff key.
     */
    public class SecondMortgagePayoff {
        @Expose
        @SerializedName("amount")
        Integer amount;

        @Expose
        @SerializedName("interestRate")
        Double interestRate;

        SecondMortgagePayoff() {

        }

        /**
         * Either argument may be null, which Gson then leaves out of the payoff object.
         */
        public SecondMortgagePayoff(Integer amount, Double interestRate) {
            this.amount = amount;
            this.interestRate = interestRate;
        }
    }
}
