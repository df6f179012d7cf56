/*
 * Sends a buyer or seller net sheet to the web service and returns the reply asynchronously.
 * getNetSheet picks the endpoint by the sheet's class and builds the matching body. Both bodies
 * share the agent (from Settings), address, escrow, fee and property tax helpers. Money goes up as
 * whole dollars through amount(), and rates as percents through percent(). The Retrofit call is
 * enqueued, and its outcome goes to respond or straight to failure, so callers get exactly one of
 * callback or failure per call.
 */
package com.alremex.common.utils

import android.content.Context
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.WebServiceException
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.AbstractNetsheetsBuyer
import com.alremex.common.models.AbstractNetsheetsSeller
import com.alremex.common.models.BuyerNetSheetBody
import com.alremex.common.models.CalculatorField
import com.alremex.common.models.NetSheetBody
import com.alremex.common.models.NetSheetResponse
import com.alremex.common.models.Netsheet
import com.alremex.common.models.NetsheetsBuyer
import com.alremex.common.models.NetsheetsSeller
import com.alremex.common.models.SellerNetSheetBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Has the web service work out a buyer or seller net sheet (BuyerNetSheet / SellerNetSheet): the
 * sheet's inputs go up as a Buyer/SellerNetSheetBody and the report comes back as a
 * NetSheetResponse. An error reply's body is {code, message} ([ErrorResponse]).
 */
abstract class AbstractNetSheetService(private val context: Context) {

    /**
     * The Retrofit service is built once, when the instance is made, from the address Settings
     * gives at that moment. A later change of address needs a new instance.
     */
    private val service: NetSheetApi = RetrofitHelper
            .getRetrofit(Settings(context).getWebServiceAddress(context), context)
            .create(NetSheetApi::class.java)

    /**
     * The paths are relative to the base address given to RetrofitHelper. Both endpoints take a
     * JSON body and return a NetSheetResponse.
     */
    private interface NetSheetApi {
        @POST("BuyerNetSheet")
        fun buyerNetSheet(@Body body: BuyerNetSheetBody): Call<NetSheetResponse>

        @POST("SellerNetSheet")
        fun sellerNetSheet(@Body body: SellerNetSheetBody): Call<NetSheetResponse>
    }

    class ErrorResponse {
        var code: String? = null
        var message: String? = null
    }

    /**
     * The buyer and seller bodies are built on the calling thread before enqueue. A sheet that is
     * neither kind throws before any request is made.
     */
    fun getNetSheet(activity: MainActivity, netsheet: Netsheet, callback: GenericCallback<NetSheetResponse>,
                    failure: GenericCallback<Throwable>) {
        val call = when (netsheet) {
            is AbstractNetsheetsBuyer -> service.buyerNetSheet(buyerBody(activity, netsheet))
            is AbstractNetsheetsSeller -> service.sellerNetSheet(sellerBody(activity, netsheet))
            else -> throw IllegalArgumentException("Not a buyer or seller net sheet: " + netsheet.type)
        }
        call.enqueue(object : Callback<NetSheetResponse> {
            override fun onResponse(call: Call<NetSheetResponse>, response: Response<NetSheetResponse>) {
                respond(response, callback, failure)
            }

            // Network and conversion errors go to failure as they are, without being wrapped.
            override fun onFailure(call: Call<NetSheetResponse>, t: Throwable) {
                failure.done(t)
            }
        })
    }

    /**
     * Hands the report to callback; an error reply goes to failure as a WebServiceException whose
     * errorMessage is the reply's body.
     */
    open fun respond(response: Response<NetSheetResponse>, callback: GenericCallback<NetSheetResponse>,
                     failure: GenericCallback<Throwable>) {
        val body = response.body()
        // Success needs both a 2xx status and a non-null body. A 2xx reply with an empty body goes
        // to failure as a WebServiceException.
        if (response.isSuccessful && body != null) {
            callback.done(body)
        } else {
            try {
                // When there is no error body, the HTTP status message is used instead. Reading
                // the error body can throw, and that exception is then passed to failure in its
                // place.
                failure.done(WebServiceException(response.code(), response.errorBody()?.string() ?: response.message()))
            } catch (e: Exception) {
                failure.done(e)
            }
        }
    }

    private fun buyerBody(context: Context, netsheet: AbstractNetsheetsBuyer): BuyerNetSheetBody {
        val body = BuyerNetSheetBody()
        val data = body.data
        fillAgent(data.agent)
        data.address = address(netsheet)
        data.buyerNameOne = netsheet.nameOne.value
        data.buyerNameTwo = netsheet.nameTwo.value
        data.saleType = netsheet.saleType.value
        data.purchasePrice = amount(netsheet.purchasePrice)
        data.downPayment = amount(netsheet.downPayment)
        // The loan is price minus down payment, rounded after subtracting. For example, 250000.40
        // minus 50000.20 gives 200000.20, which rounds to 200000.
        data.loanAmount = amount(netsheet.purchasePrice.getNumericValue().subtract(netsheet.downPayment.getNumericValue()))
        data.interestRate = percent(netsheet.interestRate)
        // Only a NetsheetsBuyer carries a seller credit. Any other buyer sheet leaves
        // creditFromSeller unset.
        if (netsheet is NetsheetsBuyer) {
            data.creditFromSeller = NetSheetBody.Credit(amount(netsheet.creditFromSellerAmount),
                    netsheet.creditFromSellerDescription.value)
        }
        data.closingDate = netsheet.closingDate.value
        // The property tax field is turned into currency against the purchase price, then rounded
        // to whole dollars.
        data.propertyTax = amount(netsheet.propertyTax.getCurrencyValue(netsheet.purchasePrice.getNumericValue()))
        data.escrowServices = escrowServices(netsheet)
        data.additionalFees = additionalFees(netsheet)
        // The PDF asset package name comes from the client_name string resource.
        data.pdfAssetPackage = Resource.getString(context, R.string.client_name)
        return body
    }

    private fun sellerBody(context: Context, netsheet: AbstractNetsheetsSeller): SellerNetSheetBody {
        val body = SellerNetSheetBody()
        val data = body.data
        fillAgent(data.agent)
        data.address = address(netsheet)
        data.sellerNameOne = netsheet.nameOne.value
        data.sellerNameTwo = netsheet.nameTwo.value
        data.saleType = netsheet.saleType.value
        data.sellingPrice = amount(netsheet.purchasePrice)
        if (netsheet is NetsheetsSeller) {
            data.creditToBuyer = NetSheetBody.Credit(amount(netsheet.creditToBuyerAmount),
                    netsheet.creditToBuyerDescription.value)
        }
        data.closingDate = netsheet.closingDate.value
        // The commission is sent as the field's number, with no movePointRight. Its stored value
        // is already the percent, unlike the rate fields that go through percent().
        data.realEstateCommission = netsheet.brokerCommission.getNumericValue().toFloat()
        // The payoff types are inner classes, so they are built on this body instance. Each pairs
        // a whole-dollar amount with a percent rate, for example 0.045 becoming 4.5.
        data.firstMortgagePayoff = body.FirstMortgagePayoff(amount(netsheet.firstMortgagePayoff),
                percent(netsheet.firstMortgageInterestRate))
        data.secondMortgagePayoff = body.SecondMortgagePayoff(amount(netsheet.secondMortgagePayoff),
                percent(netsheet.secondMortgageInterestRate))
        data.propertyTax = amount(netsheet.propertyTax.getCurrencyValue(netsheet.purchasePrice.getNumericValue()))
        data.escrowServices = escrowServices(netsheet)
        data.additionalFees = additionalFees(netsheet)
        data.pdfAssetPackage = Resource.getString(context, R.string.client_name)
        return body
    }

    /**
     * The field's numeric value rounded half up to whole dollars. For example, 199999.50 gives
     * 200000 and 199999.49 gives 199999.
     */
    private fun amount(field: CalculatorField): Int = amount(field.getNumericValue())

    /** Whole dollars, as the service takes them, rounded to the nearest. */
    private fun amount(value: BigDecimal): Int = value.setScale(0, RoundingMode.HALF_UP).toInt()

    /** A rate field (kept as a fraction) as the percent the service takes, like the commission: 6.5. */
    private fun percent(field: CalculatorField): Double = field.getNumericValue().movePointRight(2).toDouble()

    private fun fillAgent(agent: NetSheetBody.Agent) {
        // Settings is read on each call, so the agent details are the ones current when the body
        // is built.
        val settings = Settings(context)
        agent.name = settings.agentName
        agent.company = settings.agentCompany
        agent.phone = settings.agentPhone
        agent.email = settings.agentEmail
    }

    private fun address(netsheet: Netsheet): NetSheetBody.Address {
        // With no state or county chosen, the state name, abbreviation and county go up as null.
        return NetSheetBody.Address(netsheet.addressLineOne.value, netsheet.addressLineTwo.value, netsheet.city.value,
                netsheet.state?.name, netsheet.state?.abbreviation, netsheet.zip.value, netsheet.county?.name)
    }

    /**
     * The title company's own escrow unless "Other" was chosen; the office is the escrow city and
     * county in the sheet's state.
     */
    private fun escrowServices(netsheet: Netsheet): NetSheetBody.EscrowServices {
        val state = netsheet.state
        // With a state, the Location is built from it; without one it starts empty. City and
        // county are set afterwards either way.
        val location = if (state == null) NetSheetBody.Location() else NetSheetBody.Location(state)
        location.city = netsheet.escrowCity.value
        location.county = netsheet.escrowCounty?.name
        val services = NetSheetBody.EscrowServices(
                NetSheetBody.Other(netsheet.escrowCompany.value, amount(netsheet.escrowCost)), location)
        // Any escrow company value other than exactly "Other", including null, counts as the title
        // company's own escrow.
        services.isOldRepublic = netsheet.escrowCompany.value != OTHER_ESCROW
        return services
    }

    private fun additionalFees(netsheet: Netsheet): MutableList<NetSheetBody.AdditionalFee> {
        val fees = ArrayList<NetSheetBody.AdditionalFee>()
        // A null expense list gives an empty fee list. An expense with a null value is sent with a
        // null amount, and any other value is rounded to whole dollars.
        netsheet.additionalExpenses?.forEach {
            fees.add(NetSheetBody.AdditionalFee(it.label, it.value?.let { value -> amount(value) }))
        }
        return fees
    }

    companion object {
        /**
         * This must equal, character for character, the escrow company value stored when "Other"
         * is picked.
         */
        private const val OTHER_ESCROW = "Other"
    }
}
