/*
 * Shows a web page in a JavaScript-enabled WebView, taking the address from the fragment's "url"
 * argument. Once the main activity is handed to the callback, it shows the activity's progress
 * indicator, loads the page and hides the indicator when loading finishes.
 */
package com.alremex.common.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;

public class WebViewFragment extends BaseFragment {

    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        url = getArguments().getString("url");

        final View view = inflater.inflate(R.layout.web_view, container, false);

        final WebView webview = view.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        getMainActivity(activity -> {
            activity.showProgress();
            // The client is installed before loadUrl so that onPageFinished fires for this load
            // and hides the progress shown just above.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    activity.hideProgress();
                }
            });
            webview.loadUrl(url);
        });
        return view;
    }

}
