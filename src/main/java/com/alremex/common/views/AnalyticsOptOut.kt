/*
 * Shows a switch that reflects whether analytics tracking is allowed, and saves the user's choice
 * when the done button is clicked. The switch and the stored flag are opposites: checked means not
 * opted out. The fragment registers itself as a click listener with the main activity in onStart
 * and unregisters in onStop, so onClick runs only between those two calls.
 */
package com.alremex.common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import com.alremex.common.R
import com.alremex.common.utils.Analytics
import com.alremex.common.utils.Settings

class AnalyticsOptOut : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.analytics, container, false)

        val s = rootView.findViewById(R.id.ga_switch) as Switch
        val context = activity!!
        var settings = Settings(context)
        // The stored value is an opt-out flag, so it is negated: opted out leaves the switch
        // unchecked.
        s.setChecked(!settings.isGaOptOut())
        return rootView
    }

    override fun onStart() {
        getMainActivity {
            it.registerClickListener(this)
            Analytics.track("analytics_opt_out", "screen_view", it)
        }
        super.onStart()
    }

    override fun onStop() {
        getMainActivity {
            it.unregisterClickListener(this)
        }
        super.onStop()
    }


    /**
     * Only the done button acts; clicks with any other id are ignored.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.doneButton) {
            val s = rootView.findViewById(R.id.ga_switch) as Switch
            val checked = s.isChecked()


            val context = activity!!
            var settings = Settings(context)
            // Same inversion when saving: an unchecked switch stores opt-out as true.
            settings.setGaOptOut(!checked)
            Analytics.track("analytics_opt_out", "button_press", "opt-out-change", null, context)

            // After saving, the screen closes through the activity's back handling.
            this.getMainActivity {
                it.onBackPressed()
            }
        }
    }
}
