/*
 * Checks that a terms-acceptance broadcast reaches only the WebServiceResultHandler that showed
 * the terms, and reaches it only once. Two handlers share one activity: the first handles a plain
 * success, and the second handles a TERMS error with agreement text and version "3". The
 * acceptance is then broadcast twice, and the expected record is the earlier success plus a single
 * termsAccepted("3") from the asking handler.
 */
package com.alremex.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alremex.common.models.Authentication;
import com.alremex.common.utils.services.PropertyInfoService;
import com.alremex.common.utils.services.WebServiceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The answer to a terms dialog goes to the handler that showed it, once, and to no other. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceResultHandlerTest {

    @Test
    public void termsAnswerReachesOnlyTheHandlerThatAsked() {
        // setupActivity takes the activity through create, start and resume, so the handlers can
        // attach their dialogs and receivers to it.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        List<String> heard = new ArrayList<>();

        // A result with no error set is handled as a success.
        WebServiceResult<Authentication> ok = new WebServiceResult<>();
        new WebServiceResultHandler(activity, callback("earlier", heard)).handleResult(ok, activity);

        WebServiceResult<Authentication> terms = new WebServiceResult<>();
        terms.setError(PropertyInfoService.ErrorCode.TERMS);
        terms.setAgreementHtml("<p>Terms</p>");
        terms.setAgreementVersion("3");
        new WebServiceResultHandler(activity, callback("asking", heard)).handleResult(terms, activity);

        accept(activity);
        // The second broadcast must be ignored, because any extra callback would append to heard
        // and break the list comparison.
        accept(activity);
        assertEquals(List.of("earlier success", "asking terms 3"), heard);
    }

    private static void accept(FragmentActivity activity) {
        Intent answer = new Intent("com.alremex.bkfs-terms-complete");
        answer.putExtra("accepted", true);
        answer.putExtra("version", "3");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(answer);
        // LocalBroadcastManager.sendBroadcast delivers on the main looper, so idling the looper
        // runs the receivers before the next step.
        ShadowLooper.idleMainLooper();
    }

    private static WebServiceResultHandler.Callback callback(String name, List<String> heard) {
        // Each callback appends its name and the event, so heard records the order and the source
        // of every call.
        return new WebServiceResultHandler.Callback() {
            @Override
            public void success() {
                heard.add(name + " success");
            }

            @Override
            public void error() {
                heard.add(name + " error");
            }

            @Override
            public void termsAccepted(String version) {
                heard.add(name + " terms " + version);
            }

            @Override
            public void termsRejected() {
                heard.add(name + " rejected");
            }
        };
    }
}
