/*
 * Shows the calculator menu, whose buttons each replace the current fragment with a new calculator
 * screen, either PITI or affordability. The activity is looked up once in onCreateView and used
 * later by the click handlers. onStart records a screen view each time the menu becomes visible.
 */
package com.alremex.common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alremex.common.R
import com.alremex.common.activities.MainActivity

class CalculatorsMenu : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, b: Bundle?): View?  {
        rootView = inflater.inflate(R.layout.calculators_menu, container, false)

        val activity = getActivity() as MainActivity?

        val pitiBtn: View? = rootView.findViewById(R.id.piti_btn)
        // A button missing from the inflated layout is skipped, so no handler is wired for it.
        if (pitiBtn != null) {
            pitiBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A fresh fragment is created on each click, so no input carries over from an
                    // earlier visit.
                    activity!!.replaceFragment(CalcPITIFragment())
                }
            })
        }

        val affordabilityBtn: View? = rootView.findViewById(R.id.affordability_btn)
        if (affordabilityBtn != null) {
            affordabilityBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity!!.replaceFragment(CalcAffordabilityFragment())
                }
            })
        }

        return rootView
    }

    override fun onStart() {

        super.onStart()

        val activity: MainActivity = getActivity() as MainActivity
        // This runs on every start, so returning to the menu counts as another screen view.
        activity.track("calculators", "screen_view")

    }

}
