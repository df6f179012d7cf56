/*
 * Gson-mapped web-service body with a rep's profile, office details, user details and feature
 * flags, typed as "RepData" for AbstractWebServiceBody. isSuccessful, getStatus and getStatusCode
 * adapt these fields to the base contract. getNextStartupStep combines the flags with stored
 * Settings and EULA state to choose the next startup screen. Flags are Boolean wrappers, so a key
 * missing from the response leaves null, which the startup logic treats as false.
 */
package com.alremex.common.models;

import android.content.Context;

import androidx.annotation.IntDef;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.AbstractWebServiceBody;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RepData extends AbstractWebServiceBody implements Serializable {

    /**
     * Like every flag here, null means the server omitted the key.
     */
    @Expose
    @SerializedName("CalculatorsEnabled")
    public Boolean calculatorsEnabled;

    @Expose
    @SerializedName("Company")
    public String company;

    @Expose
    @SerializedName("CustServNum")
    public String custServNum;

    @Expose
    @SerializedName("Email")
    public String email;

    @Expose
    @SerializedName("Error")
    public String error;

    @Expose
    @SerializedName("FarmEnabled")
    public Boolean farmEnabled;

    @Expose
    @SerializedName("Key")
    public String key;

    @Expose
    @SerializedName("LeadEmail")
    public String leadEmail;

    @Expose
    @SerializedName("NameFirst")
    public String nameFirst;

    @Expose
    @SerializedName("NameLast")
    public String nameLast;

    @Expose
    @SerializedName("Office")
    public String office;

    /**
     * Boolean form of the office-disabled state; OfficeDisabledStr below carries the same key
     * family as text.
     */
    @Expose
    @SerializedName("OfficeDisabled")
    public Boolean officeDisabled;

    @Expose
    @SerializedName("OfficeDisabledStr")
    public String officeDisabledStr;

    @Expose
    @SerializedName("OfficePhone")
    public String officePhone;

    @Expose
    @SerializedName("OfficeState")
    public String officeState;

    @Expose
    @SerializedName("OrderTitleEmail")
    public String orderTitleEmail;

    @Expose
    @SerializedName("OrderTitleEnabled")
    public Boolean orderTitleEnabled;

    @Expose
    @SerializedName("PaidBasicReport")
    public Boolean paidBasicReport;

    @Expose
    @SerializedName("Phone")
    public String phone;

    @Expose
    @SerializedName("PrimaryPhoneType")
    public String primaryPhoneType;

    @Expose
    @SerializedName("ProviderAddress")
    public String providerAddress;

    @Expose
    @SerializedName("ProviderId")
    public String providerId;

    @Expose
    @SerializedName("SiteID")
    public String siteID;

    @Expose
    @SerializedName("SuppressTurnoverRate")
    public Boolean suppressTurnoverRate;

    @Expose
    @SerializedName("TermsAcceptanceRequired")
    public Boolean termsAcceptanceRequired;

    @Expose
    @SerializedName("TitleRepLabel")
    public String titleRepLabel;

    /**
     * The Java name differs from the JSON key "Type" so it does not clash with the base class's
     * getType used by getStatusCode.
     */
    @Expose
    @SerializedName("Type")
    public String repType; // used in 'isSuccessful()'

    @Expose
    @SerializedName("UpdateInterval")
    public String updateInterval;

    @Expose
    @SerializedName("WalkingFarmEnabled")
    public Boolean walkingFarmEnabled;

    /**
     * Serialized under "CopyRepOnOrderTitle" although the field name is ccOnOrderTitle.
     */
    @Expose
    @SerializedName("CopyRepOnOrderTitle")
    public Boolean ccOnOrderTitle;

    @Expose
    @SerializedName("AgentPhotoUrl")
    public String photoUrl;

    @Expose
    @SerializedName("ContainerUrl")
    public String containerUrl;

    @Expose
    @SerializedName("DataPortalName")
    public String dataPortalName;

    @Expose
    @SerializedName("DataPortalUrl")
    public String dataPortalUrl;

    @Expose
    @SerializedName("DataPortalLogoUrl")
    public String dataPortalLogoUrl;

    @Expose
    @SerializedName("AgencyModel")
    public Boolean agencyModel;

    @Expose
    @SerializedName("FarmSubscription")
    public Boolean farmSubscription;

    @Expose
    @SerializedName("CreateExternalAccount")
    public Boolean createExternalAccount;

    @Expose
    @SerializedName("SignInToExternalAccount")
    public Boolean signInToExternalAccount;

    @Expose
    @SerializedName("ExternalUserId")
    public String externalUserId;

    @Expose
    @SerializedName("ExternalValidation")
    public Boolean externalValidation;

    @Expose
    @SerializedName("UserCompany")
    public String userCompany;

    @Expose
    @SerializedName("UserEmail")
    public String userEmail;

    @Expose
    @SerializedName("UserFirst")
    public String userFirst;

    @Expose
    @SerializedName("UserLast")
    public String userLast;

    @Expose
    @SerializedName("UserPhone")
    public String userPhone;

    /**
     * The "RepData" label is handed to the base class constructor.
     */
    public RepData() {
        super("RepData");
    }

    /**
     * Any repType other than the exact string "INVALID", including null when the key is missing,
     * counts as success.
     */
    @Override
    public boolean isSuccessful() {
        return (!"INVALID".equals(repType));
    }

    /**
     * The server's Error text serves as the status message, and it is null when absent.
     */
    @Override
    public String getStatus() {
        return error;
    }

    /**
     * Returns the base class's getType() value, not repType.
     */
    @Override
    public String getStatusCode() {
        return getType();
    }

    /**
     * Source-only int constants, so the values are plain ints at runtime; IntDef lets lint check
     * that callers use only these five.
     */
    @IntDef(value = {StartupStep.INTERNAL_LOGIN, StartupStep.EXTERNAL_LOGIN, StartupStep.EULA, StartupStep.CONTACT_INFO, StartupStep.MAIN_ACTIVITY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StartupStep {
        int INTERNAL_LOGIN = 0;
        int EXTERNAL_LOGIN = 1;
        int EULA = 2;
        int CONTACT_INFO = 3;
        int MAIN_ACTIVITY = 4;
    }

    /**
     * Checks run in a fixed order, and the first match wins. EULA comes first, then create
     * external account, then sign in to external account, then contact info. The credential check
     * comes last. If credentials are missing, that branch only logs and falls through to
     * INTERNAL_LOGIN. Example: EULA accepted, both external flags null, contact info complete and
     * confirmed, one of the two modes on and the password blank, gives INTERNAL_LOGIN.
     */
    @StartupStep
    public int getNextStartupStep(Context context) {
        RemoteLogger logger = RemoteLogger.Instance.getLogger(context);
        Settings settings = new Settings(context);

        if(!AppUtils.Companion.getInstance(context).eulaAccepted(context)) {
            logger.info("EULA not accepted yet");
            return StartupStep.EULA;
        }

        // The null checks prevent a NullPointerException when unboxing a missing flag. If both
        // external flags are true, EXTERNAL_LOGIN wins.
        if (createExternalAccount != null && createExternalAccount) {
            return StartupStep.EXTERNAL_LOGIN;
        } else if (signInToExternalAccount != null && signInToExternalAccount) {
            // An external sign-in goes straight to the main screen and skips the contact-info and
            // credential checks.
            return StartupStep.MAIN_ACTIVITY;
        } else if(!agentInfoComplete(settings) || !settings.infoConfirmed()) {
            logger.debug("Contact information not complete");
            return StartupStep.CONTACT_INFO;
        }
        else if((settings.isBlackKnight(context) || settings.isGPS(context))
                && StringUtilities.isAnyBlank(settings.getUsername(), settings.getPassword())) {
            logger.debug("BKFS login information not complete");
        }
        else {
            logger.info("Startup complete, forwarding to main activity");
            return StartupStep.MAIN_ACTIVITY;
        }

        return StartupStep.INTERNAL_LOGIN;
    }

    /**
     * Complete only when none of the five stored agent fields is blank; email and company are
     * checked as well as name and phone.
     */
    private boolean agentInfoComplete(Settings settings) {
        if(StringUtilities.isAnyBlank(settings.getAgentFirstName(),
                settings.getAgentLastName(),
                settings.getAgentPhone(),
                settings.getAgentEmail(),
                settings.getAgentCompany())) {
            return false;
        }

        return true;
    }

    /**
     * Prints every mapped field, key and email included, in an order that differs from the
     * declaration order.
     */
    @Override
    public String toString() {
        return "RepData(agencyModel=" + this.agencyModel + ", calculatorsEnabled=" + this.calculatorsEnabled + ", company=" + this.company + ", custServNum=" + this.custServNum + ", email=" + this.email + ", error=" + this.error + ", externalUserId=" + this.externalUserId + ", externalValidation=" + this.externalValidation + ", farmEnabled=" + this.farmEnabled + ", key=" + this.key + ", leadEmail=" + this.leadEmail + ", nameFirst=" + this.nameFirst + ", nameLast=" + this.nameLast + ", office=" + this.office + ", officeDisabled=" + this.officeDisabled + ", officeDisabledStr=" + this.officeDisabledStr + ", officePhone=" + this.officePhone + ", officeState=" + this.officeState + ", orderTitleEmail=" + this.orderTitleEmail + ", orderTitleEnabled=" + this.orderTitleEnabled + ", paidBasicReport=" + this.paidBasicReport + ", phone=" + this.phone + ", primaryPhoneType=" + this.primaryPhoneType + ", providerAddress=" + this.providerAddress + ", providerId=" + this.providerId + ", siteID=" + this.siteID + ", suppressTurnoverRate=" + this.suppressTurnoverRate + ", termsAcceptanceRequired=" + this.termsAcceptanceRequired + ", titleRepLabel=" + this.titleRepLabel + ", repType=" + this.repType + ", updateInterval=" + this.updateInterval + ", walkingFarmEnabled=" + this.walkingFarmEnabled + ", ccOnOrderTitle=" + this.ccOnOrderTitle + ", photoUrl=" + this.photoUrl + ", containerUrl=" + this.containerUrl + ", dataPortalName=" + this.dataPortalName + ", dataPortalUrl=" + this.dataPortalUrl + ", dataPortalLogoUrl=" + this.dataPortalLogoUrl + ", farmSubscription=" + this.farmSubscription + ", createExternalAccount=" + this.createExternalAccount + ", signInToExternalAccount=" + this.signInToExternalAccount + ", userFirst=" + this.userFirst + ", userLast=" + this.userLast + ", userEmail=" + this.userEmail + ", userCompany=" + this.userCompany + ", userPhone=" + this.userPhone + ")";
    }
}
