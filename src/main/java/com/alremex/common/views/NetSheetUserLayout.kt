/*
 * Shows the agent's name, company, phone and email from a net sheet report's header. setAgent
 * stores the report and refills the fields. setUserText makes no change while no report is stored.
 */
package com.alremex.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.alremex.common.R
import com.alremex.common.models.NetSheetResponse

class NetSheetUserLayout : UserLayout {
    private var report: NetSheetResponse? = null

    /**
     * Delegates with null attributes.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setAgent(netSheetResponse: NetSheetResponse, context: Context) {
        this.report = netSheetResponse
        setUserText(context)
    }

    override fun setUserText(context: Context) {
        if (report == null) {
            return
        }

        // Each agent field is read with length, so the fields are expected to be non-null strings,
        // possibly empty.
        val agent = report!!.header.agent

        val nameView = findViewById<TextView>(R.id.name)
        // An empty value hides its view instead of showing it blank. A non-empty value sets its
        // view visible again, so a later report with a value shows it.
        if (agent.name.length > 0) {
            nameView.setText(agent.name)
            nameView.setVisibility(View.VISIBLE)
        } else {
            nameView.setVisibility(View.GONE)
        }

        val company = findViewById<TextView>(R.id.company)
        if (agent.company.length > 0) {
            company.setText(agent.company)
            company.setVisibility(View.VISIBLE)
        } else {
            company.setVisibility(View.GONE)
        }

        val phone = findViewById<TextView>(R.id.phone)
        if (agent.phone.length > 0) {
            phone.setText(agent.phone)
            phone.setVisibility(View.VISIBLE)
        } else {
            phone.setVisibility(View.GONE)
        }

        val email = findViewById<TextView>(R.id.email)
        if (agent.email.length > 0) {
            email.setText(agent.email)
            email.setVisibility(View.VISIBLE)
        } else {
            email.setVisibility(View.GONE)
        }
    }
}
