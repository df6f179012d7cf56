package com.alremex.common.activities

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.logging.RemoteLogger

import java.io.File

/**
 * Shows the licence agreement: the container's EULA file ("agreement_file") when one is given,
 * otherwise the app's own. Accept answers LICENCE_OK and decline LICENCE_CANCEL, both with the
 * "repData" the screen was started with. With "buttons" false (viewed from the settings) it only
 * shows the text.
 */
open class LicenceAgreement : FragmentActivity() {

    protected var logger: RemoteLogger? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.Instance.getLogger(this)

        setContentView(R.layout.licence_agreement)

        findViewById<TextView>(R.id.agreement_text).text = Html.fromHtml(readAgreement())

        val showButtons = intent.getBooleanExtra("buttons", true)
        val acceptButton = findViewById<Button>(R.id.accept_button)
        val declineButton = findViewById<Button>(R.id.decline_button)
        if (showButtons) {
            acceptButton.setOnClickListener { accept() }
            declineButton.setOnClickListener { decline() }
        } else {
            findViewById<View>(R.id.agreement_buttons).visibility = View.GONE
        }

        Resource.setBranding(findViewById(R.id.TopLayout), this)
    }

    private fun readAgreement(): String {
        val path = intent.getStringExtra("agreement_file")
        if (path != null) {
            try {
                return File(path).readText()
            } catch (e: Exception) {
                logger!!.severe("Error reading agreement file $path", e)
            }
        }
        return resources.openRawResource(R.raw.eula).bufferedReader().use { it.readText() }
    }

    protected fun finishWith(resultCode: Int) {
        val data = Intent()
        data.putExtra("repData", intent.getSerializableExtra("repData"))
        setResult(resultCode, data)
        finish()
    }

    private fun accept() {
        logger!!.info("Licence agreement accepted")
        AppUtils.getInstance(this).hasDeclined = false
        finishWith(LICENCE_OK)
    }

    protected fun decline() {
        logger!!.info("Licence agreement declined")
        AppUtils.getInstance(this).hasDeclined = true
        finishWith(LICENCE_CANCEL)
    }

    override fun onBackPressed() {
        // Leaving an agreement that asks for an answer is a decline; one only shown is just closed.
        if (intent.getBooleanExtra("buttons", true)) {
            decline()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val LICENCE_OK = 0x1010
        const val LICENCE_CANCEL = 0x1011
    }
}
