/*
 * Handles the result of a CoreFact account call and offers a yes/no dialog that opens either the
 * login or the account-creation dialog fragment. The result handler is a Parceler class so it can
 * travel inside a bundle; an unlinked account sends the activity to a web view on the returned SSO
 * URL, and any other status shows a completion toast.
 */
package com.alremex.common.utils

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast

import com.alremex.common.GenericCallback
import com.alremex.common.activities.MainActivity
import com.alremex.common.utils.services.CoreFact
import com.alremex.common.views.CoreFactCreateAccountDialog
import com.alremex.common.views.CoreFactLoginDialog
import com.alremex.common.views.WebViewFragment

import org.parceler.Parcel
import org.parceler.Transient

class CoreFactUserManager {

    @Parcel
    class CoreFactLoginCallback : GenericCallback<CoreFact.CoreFactUserResponse>  {

        @Transient
        private lateinit var activity: MainActivity

        /**
         * No-argument constructor for Parceler to use when unparceling.
         */
        constructor()

        constructor(fragmentActivity: MainActivity) {
            activity = fragmentActivity
        }

        override fun done(response: CoreFact.CoreFactUserResponse) {

            if (response.getAccountStatus() == "UNLINKED_ACCOUNT") {
                val fragment = WebViewFragment()

                val args = Bundle()
                // The web view fragment reads its address from the "url" argument.
                args.putString("url", response.ssoUrl)

                activity.replaceFragment(fragment, args)
            } else {
                Toast.makeText(activity, "Account setup complete", Toast.LENGTH_SHORT).show()
            }

        }
    }

    //dialog
    fun logIn(activity: MainActivity) {
        // Yes links the existing account; no creates one.
        DialogUtils.getInstance(activity).showDialog(
            activity,
            AlertDialog.Builder(activity)
                .setMessage("Do you have a CoreFact account?")
                .setPositiveButton(
                    android.R.string.yes,
                    DialogUtils.getListener { _, _ -> DialogUtils.getInstance(activity).showDialogFragment(CoreFactLoginDialog(), "corefact_login", activity) }
                )
                .setNegativeButton(
                    android.R.string.no,
                    DialogUtils.getListener { _, _ -> DialogUtils.getInstance(activity).showDialogFragment(CoreFactCreateAccountDialog(), "corefact_create_account", activity) }
                )
        )
    }
}
