package com.alremex.common.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.fragment.app.FragmentActivity

import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.utils.logging.RemoteLogger

/**
 * Shown at start-up once the licence agreement has been declined: the app can't be used, and the
 * only way on is out (LICENCE_CANCEL, with the "repData" it was given, if any).
 */
class DeclinedLicenceAgreement : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RemoteLogger.Instance.getLogger(this).info("Licence agreement was declined, app blocked")

        setContentView(R.layout.declined_licence_agreement)
        findViewById<Button>(R.id.exit_button).setOnClickListener { leave() }

        Resource.setBranding(findViewById(R.id.TopLayout), this)
    }

    private fun leave() {
        val data = Intent()
        data.putExtra("repData", intent.getSerializableExtra("repData"))
        setResult(LicenceAgreement.LICENCE_CANCEL, data)
        finish()
    }

    override fun onBackPressed() {
        leave()
    }
}
