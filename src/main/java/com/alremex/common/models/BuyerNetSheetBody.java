/*
 * Defines the Gson payload for a buyer net sheet, with every field nested under a top-level "data"
 * object. The default constructors create a Data whose agent, address, credit, escrow services and
 * fee list are non-null and empty, so callers can fill them in directly. The full Data constructor
 * starts from those defaults and then replaces most of them with its arguments. The nested Agent,
 * Address, Credit, EscrowServices and AdditionalFee types come from NetSheetBody and are shared
 * with it.
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BuyerNetSheetBody {

        @SerializedName("data")
        @Expose
        public Data data;

        public BuyerNetSheetBody() {
            this.data = new Data();
        }

        /**
         * Wraps the given Data as is; it does not create a default when data is absent.
         */
        public BuyerNetSheetBody(Data data) {
            this.data = data;
        }

        /**
         * Data is a non-static inner class, so each instance holds a reference to an enclosing
         * BuyerNetSheetBody, and code outside needs an outer instance to create one.
         */
        public class Data {

            @SerializedName("agent")
            @Expose
            public NetSheetBody.Agent agent;
            @SerializedName("address")
            @Expose
            public NetSheetBody.Address address;
            @SerializedName("buyerNameOne")
            @Expose
            public String buyerNameOne;
            @SerializedName("buyerNameTwo")
            @Expose
            public String buyerNameTwo;
            @SerializedName("saleType")
            @Expose
            public String saleType;
            /**
             * Purchase price, loan amount, down payment and property tax are whole-number
             * Integers, while the interest rate is a Double.
             */
            @SerializedName("purchasePrice")
            @Expose
            public Integer purchasePrice;
            @SerializedName("loanAmount")
            @Expose
            public Integer loanAmount;
            @SerializedName("downPayment")
            @Expose
            public Integer downPayment;
            @SerializedName("interestRate")
            @Expose
            public Double interestRate;
            @SerializedName("creditFromSeller")
            @Expose
            public NetSheetBody.Credit creditFromSeller;
            @SerializedName("closingDate")
            @Expose
            public String closingDate;
            @SerializedName("propertyTax")
            @Expose
            public Integer propertyTax;
            @SerializedName("escrowServices")
            @Expose
            public NetSheetBody.EscrowServices escrowServices;
            @SerializedName("additionalFees")
            @Expose
            public List<NetSheetBody.AdditionalFee> additionalFees;
            /**
             * Agent, customFeeKey, customEscrowKey and pdfAssetPackage are not parameters of the
             * full constructor and must be set separately.
             */
            @SerializedName("customFeeKey")
            @Expose
            public String customFeeKey;
            @SerializedName("customEscrowKey")
            @Expose
            public String customEscrowKey;
            @SerializedName("pdfAssetPackage")
            @Expose
            public String pdfAssetPackage;

            /**
             * Package-private; nested objects start empty, and the list is a new mutable
             * ArrayList.
             */
            Data() {
                this.agent = new NetSheetBody.Agent();
                this.address = new NetSheetBody.Address();
                this.creditFromSeller = new NetSheetBody.Credit();
                this.escrowServices = new NetSheetBody.EscrowServices();
                this.additionalFees = new ArrayList<>();
            }

            public Data(String buyerNameOne, String buyerNameTwo, NetSheetBody.Address address, String saleType, Integer purchasePrice,
                        Integer loanAmount, Integer downPayment, Double interestRate, NetSheetBody.Credit creditFromSeller, String closingDate,
                        Integer propertyTax, NetSheetBody.EscrowServices escrowServices, List<NetSheetBody.AdditionalFee> additionalFees) {
                // Calling this() first gives the agent its empty default; the lines below then
                // overwrite address, credit, escrow services and fees with the arguments, so a
                // null argument replaces the default with null.
                this();

                this.buyerNameOne = buyerNameOne;
                this.buyerNameTwo = buyerNameTwo;
                this.address = address;
                this.saleType = saleType;
                this.purchasePrice = purchasePrice;
                this.loanAmount = loanAmount;
                this.downPayment = downPayment;
                this.interestRate = interestRate;
                this.creditFromSeller = creditFromSeller;
                this.closingDate = closingDate;
                this.propertyTax = propertyTax;
                this.escrowServices = escrowServices;
                this.additionalFees = additionalFees;
            }
        }
}
