/*
 * Shows one numbered page of a remote advertising sequence in a WebView and switches to an error
 * panel when loading fails. onCreateView inflates the layout, shows a waiting message and wires
 * the refresh tap. onActivityCreated then reads the base URL and page index that newInstance
 * stored as arguments and starts the first load. loadPage and the refresh listener both read
 * pageUrl and pageIndex, which are only set in onActivityCreated, so a refresh relies on that step
 * having run.
 */
package com.aldano.everywhererun.advertising;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldano.everywhererun.LocaleHelper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;

public class AdvertisingFragment extends Fragment {

    private static final String LOG_TAG = AdvertisingFragment.class.getSimpleName();

    private static final String KEY_PAGE_INDEX = "KEY_PAGE_INDEX";

    /**
     * This runs after onCreateView, so webView is already assigned here. The error client is
     * installed before the first loadPage so that a failure of that first load also reaches
     * ErrorWebViewClient.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        // A missing argument fails fast with a RuntimeException. Fragments built through
        // newInstance always carry both keys.
        if (!args.containsKey(AdvertisingMainActivity.EXTRA_KEY_REMOTE_PAGE_BASE_URL)) {
            throw new RuntimeException("Fragment must contain a \"" + AdvertisingMainActivity.EXTRA_KEY_REMOTE_PAGE_BASE_URL + "\" argument!");
        }

        if (!args.containsKey(KEY_PAGE_INDEX)) {
            throw new RuntimeException("Fragment must contain a \"" + KEY_PAGE_INDEX + "\" argument!");
        }

        pageUrl = args.getString(AdvertisingMainActivity.EXTRA_KEY_REMOTE_PAGE_BASE_URL);
        pageIndex = args.getInt(KEY_PAGE_INDEX);

        webView.setWebViewClient(new ErrorWebViewClient());
        loadPage(pageUrl, pageIndex);
    }

    /**
     * Whenever the WebView reports a load error, this hides the page and reveals the error panel.
     * The refresh listener reverses both visibility changes.
     */
    private class ErrorWebViewClient extends WebViewClient {


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.e(LOG_TAG, "onReceivedError, errorCode = " + errorCode + ", desc = " + description + ", failingUrl = " + failingUrl);
            webView.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        }
    }

    private WebView webView;
    private RelativeLayout errorContainer;
    private TextView refreshView;

    private String pageUrl;
    private int pageIndex;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.advertising_fragment, container, false);

        LocaleHelper.applyPreferredLocale(MainApplication.getInstance(), getActivity());

        webView = view.findViewById(R.id.webview);
        // This placeholder HTML stays visible until the first remote page replaces it.
        webView.loadDataWithBaseURL(null, getString(R.string.rt_commercial_offer_webview_download_wait_msg), "text/html", "UTF-8", null);

        errorContainer = view.findViewById(R.id.relLayoutErrorContainer);
        refreshView = view.findViewById(R.id.tvRefreshPage);
        refreshView.setOnClickListener(refreshClickListener);

        return view;
    }

    /**
     * Stores the base URL under the activity's extra key and the index under KEY_PAGE_INDEX, which
     * are the two keys onActivityCreated requires.
     */
    public static AdvertisingFragment newInstance(String baseUrl, int pageIndex) {

        AdvertisingFragment result = new AdvertisingFragment();

        Bundle bundle = new Bundle();
        bundle.putString(AdvertisingMainActivity.EXTRA_KEY_REMOTE_PAGE_BASE_URL, baseUrl);
        bundle.putInt(KEY_PAGE_INDEX, pageIndex);

        result.setArguments(bundle);
        return result;
    }

    /**
     * Restores the WebView and hides the error panel before reloading the same page with the
     * values saved in onActivityCreated.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            webView.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
            loadPage(pageUrl, pageIndex);
        }
    };

    /**
     * The URL is plain concatenation with no separator, so the base must already end in a path
     * separator or a name prefix. For example, base "…/ad_" with index 2 gives "…/ad_2.html".
     */
    private void loadPage(String baseUrl, int pageIndex) {

        StringBuilder sb = new StringBuilder();

        sb.append(baseUrl);
        sb.append(pageIndex);
        sb.append(".html");

        Log.i(LOG_TAG, "build url = " + sb.toString());

        // The current millisecond count is appended as a query string, so each load, refreshes
        // included, requests a different URL and no copy cached under an earlier URL is reused.
        webView.loadUrl(sb.toString() + "?" + System.currentTimeMillis());
    }
}
