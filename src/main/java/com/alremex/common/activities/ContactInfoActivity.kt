package com.alremex.common.activities

import android.os.Bundle
import android.widget.Button

import androidx.fragment.app.FragmentActivity

import com.andreabaccega.widget.FormEditText
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.Settings
import com.alremex.common.utils.logging.RemoteLogger

/**
 * The contact-info start-up step: the agent completes and confirms first and last name, phone,
 * email and company.
 * The values are saved to the settings and the Parse user, then AppUtils.getContactInfoNextStep
 * picks the next screen.
 */
class ContactInfoActivity : FragmentActivity() {

    private lateinit var fields: List<FormEditText>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contact_info)

        val settings = Settings(this)
        fields = listOf(R.id.firstName, R.id.lastName, R.id.agentNumTxt, R.id.agentEmailTxt, R.id.agentCompanyTxt)
            .map { findViewById<FormEditText>(it) }
        val values = listOf(settings.agentFirstName, settings.agentLastName, settings.agentPhone,
            settings.agentEmail, settings.agentCompany)
        fields.zip(values).forEach { (field, value) -> field.setText(value ?: "") }

        findViewById<Button>(R.id.saveSettingsBtn).setOnClickListener { confirm() }

        Resource.setBranding(findViewById(R.id.TopLayout), this)
    }

    private fun confirm() {
        // Every field is tested so that each one in error shows its message.
        val valid = fields.map { it.testValidity() }.all { it }
        if (!valid) {
            return
        }
        val text = fields.map { it.text.toString().trim() }
        val settings = Settings(this)
        settings.setAgentFirstName(text[0])
        settings.setAgentLastName(text[1])
        settings.setAgentPhone(text[2])
        settings.setAgentEmail(text[3])
        settings.setAgentCompanyName(text[4])
        settings.setInfoConfirmed(true)
        RemoteLogger.Instance.getLogger(this).info("Contact information confirmed")
        settings.saveAgentSettingsRemotely(this)

        startActivity(AppUtils.getInstance(this).getContactInfoNextStep(this))
        finish()
    }
}
