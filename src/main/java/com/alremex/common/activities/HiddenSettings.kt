package com.alremex.common.activities

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.alremex.common.R
import com.alremex.common.utils.DeviceData
import com.alremex.common.utils.Settings
import com.alremex.common.utils.logging.RemoteLogger

import java.util.Date
import java.util.logging.Level

/**
 * Developer settings, reached by tapping the logo: the test web-service address ("testWSAddr",
 * host:port; blank uses the normal service), the Parse target (release, qa, debug) and debug
 * logging (the splash screen turns it off again after an hour).
 */
class HiddenSettings : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hidden_settings)

        val settings = Settings(this)
        val address = findViewById<EditText>(R.id.test_ws_address)
        address.setText(settings.testWebService ?: "")

        val parseTarget = findViewById<RadioGroup>(R.id.parse_target)
        parseTarget.check(when (settings.parseTarget) {
            "qa" -> R.id.parse_target_qa
            "debug" -> R.id.parse_target_debug
            else -> R.id.parse_target_release
        })

        val debugLogging = findViewById<CheckBox>(R.id.debug_logging)
        debugLogging.isChecked = settings.debugLoggingDate != null

        findViewById<Button>(R.id.save_hidden_settings).setOnClickListener {
            // A blank address is removed, so the normal service address is used again.
            settings.setTestWebService(address.text.toString().trim())

            settings.setParseTarget(when (parseTarget.checkedRadioButtonId) {
                R.id.parse_target_qa -> "qa"
                R.id.parse_target_debug -> "debug"
                else -> "release"
            })

            if (debugLogging.isChecked) {
                if (settings.debugLoggingDate == null) {
                    settings.debugLoggingDate = Date()
                }
                RemoteLogger.Instance.setLogLevel(Level.FINEST, true)
            } else {
                settings.debugLoggingDate = null
                RemoteLogger.Instance.setLogLevel(Level.WARNING, true)
            }

            DeviceData.reset()
            Toast.makeText(this, R.string.hidden_settings_saved, Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
