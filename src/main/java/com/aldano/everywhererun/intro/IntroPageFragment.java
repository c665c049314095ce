/*
 * Shows one introduction page in a WebView. onCreateView loads a waiting message, then
 * onActivityCreated replaces it with a bundled HTML asset chosen by the page index that
 * newInstance stored in the fragment arguments. Load errors are logged, and their description is
 * shown in the same WebView.
 */
package com.aldano.everywhererun.intro;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.aldano.everywhererun.LocaleHelper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;

public class IntroPageFragment extends Fragment {

    private static final String TAG = IntroPageFragment.class.getSimpleName();

    private class IntroWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "onReceivedError, errorCode = " + errorCode + ", desc = " + description + ", failingUrl = " + failingUrl);
            webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        }
    }

    private WebView webView;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // A fragment built without newInstance lacks this key and fails here with a
        // RuntimeException.
        if(args.containsKey("KEY_PAGE_INDEX")) {
            int pageIndex = args.getInt("KEY_PAGE_INDEX");
            webView.setWebViewClient(new IntroWebViewClient());
            StringBuilder sb = new StringBuilder();
            sb.append("file:///android_asset/intro/");
            sb.append(getString(R.string.intro_page_name));
            sb.append(pageIndex);
            sb.append(".html");
            Log.i(TAG, "build url = " + sb.toString());
            // The current time in milliseconds is appended as a query string, so each load uses a
            // distinct URL.
            webView.loadUrl(sb.toString() + "?" + System.currentTimeMillis());
        } else {
            throw new RuntimeException("Fragment must contain a \"KEY_PAGE_INDEX\" argument!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.intro_app_fragment, container, false);

        LocaleHelper.applyPreferredLocale(MainApplication.getInstance(), getActivity());
        webView = v.findViewById(R.id.webview);
        // A placeholder message fills the WebView until onActivityCreated starts loading the real
        // page.
        webView.loadDataWithBaseURL(null, getString(R.string.rt_commercial_offer_webview_download_wait_msg), "text/html", "UTF-8", null);
        return v;
    }

    /**
     * Instantiate a new instance of this fragment.
     *
     * @param pageNumber the page index in the Viewpager.
     * @return A new instance of fragment IntroPageFragment.
     */
    public static IntroPageFragment newInstance(int pageNumber) {
        IntroPageFragment f = new IntroPageFragment();
        Bundle args = new Bundle();

        args.putInt("KEY_PAGE_INDEX", pageNumber);
        f.setArguments(args);
        return f;
    }

}
