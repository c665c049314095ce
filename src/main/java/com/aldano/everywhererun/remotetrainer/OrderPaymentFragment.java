/*
 * Shows an order summary for a trainer product and runs the PayPal checkout inside a WebView,
 * reporting each outcome to the host activity through PaymentCallbacks. newInstance packs the
 * order into the arguments bundle. onCreateView binds the views, then onActivityCreated reads the
 * arguments, sets a JSESSIONID cookie for the payment URL, loads it, fills in the summary and the
 * optional promotion page, and wires up the header. PaymentWebViewClient sorts every loaded or
 * navigated URL with PaymentUrlType.fromUrl: checkout pages collapse the summary, and result paths
 * trigger the success, cancel or failure callbacks. The loading indicator is toggled through the
 * shared headerAttached flag, and the analytics "already logged" flags survive recreation through
 * onSaveInstanceState.
 */
package com.aldano.everywhererun.remotetrainer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telnonor.trainerws.json.pojos.TrainerOffer;
import com.aldano.everywhererun.LocaleHelper;
import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.header.HeaderBasic;
import app.model.PayPalStatus;
import app.api.client.RequestFactory;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Precondition: the host activity must implement PaymentCallbacks, because onActivityCreated casts
 * it without a check and the cast throws ClassCastException otherwise.
 */
public class OrderPaymentFragment extends Fragment {

    private final static String LOG_TAG = OrderPaymentFragment.class.getSimpleName();
    public final static String CLASS_NAME = OrderPaymentFragment.class.getSimpleName();

    private Activity activity;
    private WebView webView;
    private WebView promotionWebView;
    private TextView titleView;
    private TextView descriptionView;
    private RelativeLayout promotionContainer;
    private RelativeLayout orderSummaryLayout;

    /**
     * The checkout URL taken from the arguments; it is the cookie target, the page reloaded by the
     * refresh button, and the URL the web view client compares against to tell the entry page from
     * later pages.
     */
    private String payPalUrl;

    private HeaderBasic header;
    private View refreshButton = null;
    private PaymentCallbacks callbacks;
    /**
     * The two event-log keys are saved-state keys; the remaining keys name the arguments that
     * newInstance writes and onActivityCreated reads back.
     */
    private final static String KEY_PURCHASE_EVENT_LOG = "KEY_PURCHASE_EVENT_LOG";
    private final static String KEY_INIT_CHECKOUT_EVENT_LOG = "KEY_INIT_CHECKOUT_EVENT_LOG";
    private final static String KEY_PAYMENT_ID = "KEY_PAYMENT_ID";
    private final static String KEY_PAYMENT_PAYPAL_URL = "KEY_PAYMENT_PAYPAL_URL";
    private final static String KEY_CHOOSEN_PRODUCT_TYPE = "KEY_CHOOSEN_PRODUCT_TYPE";
    private final static String KEY_PRODUCT_PRICE = "KEY_PRODUCT_PRICE";
    private final static String KEY_PRODUCT_CURRENCY = "KEY_PRODUCT_CURRENCY";
    private final static String KEY_PRODUCT_FULL_PRICE = "KEY_PRODUCT_FULL_PRICE";
    private final static String KEY_PRODUCT_ORDER_STATUS = "KEY_PRODUCT_ORDER_STATUS";
    private final static String KEY_PROMOTIONAL_OFFER_URL = "KEY_PROMOTIONAL_OFFER_URL";
    private final static String KEY_DURATION = "KEY_DURATION";
    private final static String KEY_SOCIAL_ITEM = "KEY_SOCIAL_ITEM";

    /**
     * Read from MainApplication in onActivityCreated and sent as the JSESSIONID cookie on every
     * load of payPalUrl.
     */
    private String sessionId;
    private int paymentId;
    private String promotionOfferUrl;
    /**
     * Both flags only go from false to true when their event is logged, and they are restored from
     * saved state so a recreated fragment does not log the same event again.
     */
    private boolean purchaseLogged;
    private boolean checkoutLogged;
    /**
     * Set by showPaymentCompleted on the first checkout-page resource, so later resources of that
     * page do not rerun the checkout steps in onLoadResource.
     */
    private boolean paymentCompleted = false;
    /**
     * True while the header's loading indicator covers the web view; showHeader and hideHeader act
     * only when the flag disagrees with them, so repeated calls do nothing.
     */
    private boolean headerAttached;
    /**
     * Set when the success URL is handled; it keeps the old-SDK path in onPageFinished from
     * handling success a second time.
     */
    private boolean paypalPaid = false;

    /**
     * Every value goes into the arguments bundle so it survives recreation. productType and
     * orderStatus must be constant names of TrainerOffer.ProductType and PayPalStatus, because
     * onActivityCreated parses them with valueOf.
     */
    public static OrderPaymentFragment newInstance(int paymentId,
                                                   String payPalUrl,
                                                   String productType,
                                                   double price,
                                                   String currencyCode,
                                                   int duration,
                                                   double fullPrice,
                                                   String orderStatus,
                                                   String promotionOfferUrl,
                                                   String socialItem) {
        OrderPaymentFragment f = new OrderPaymentFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PAYMENT_ID, paymentId);
        args.putString(KEY_PAYMENT_PAYPAL_URL, payPalUrl);
        args.putString(KEY_CHOOSEN_PRODUCT_TYPE, productType);
        args.putDouble(KEY_PRODUCT_PRICE, price);
        args.putString(KEY_PRODUCT_CURRENCY, currencyCode);
        args.putInt(KEY_DURATION, duration);
        args.putDouble(KEY_PRODUCT_FULL_PRICE, fullPrice);
        args.putString(KEY_PRODUCT_ORDER_STATUS, orderStatus);
        args.putString(KEY_PROMOTIONAL_OFFER_URL, promotionOfferUrl);
        args.putString(KEY_SOCIAL_ITEM, socialItem);
        f.setArguments(args);
        return f;
    }

    /**
     * Called at the end of onActivityCreated. The back button only forwards to the callbacks,
     * while the refresh button restarts the payment page.
     */
    private void setHeader() {
        header.setTitle(getString(R.string.rt_order_summary));
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onHeaderBackPressed();
                }
            }
        });

        // Because the created button is kept in refreshButton, a second call does not add another
        // refresh button to the header.
        if (refreshButton == null) {
            refreshButton = header.addImageButton(activity, R.drawable.header_refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks != null) {
                        callbacks.onPaymentRetried(paymentId);
                    }
                    // Retry order matters: show the indicator, reset the cookies to the current
                    // session, and only then reload, so the new request carries the fresh
                    // JSESSIONID.
                    hideHeader();
                    setPayPalCookies();
                    webView.loadUrl(payPalUrl);
                }
            });
        }
    }

    /**
     * Runs after onCreateView, so the view fields used below are already bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // Callbacks are the host activity itself; every callback call in this class goes through
        // this reference.
        callbacks = (PaymentCallbacks) activity;

        Bundle arguments = getArguments();
        // Without arguments there is no order to show, so the user gets an error toast, this
        // activity closes and the main screen is launched instead.
        if (arguments == null) {
            Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
            activity.finish();
            Main.launchMain(activity);
            return;
        }

        paymentId = arguments.getInt(KEY_PAYMENT_ID);
        payPalUrl = arguments.getString(KEY_PAYMENT_PAYPAL_URL);
        sessionId = MainApplication.getInstance().getSessionId();
        // With an empty or null URL nothing is loaded and the web view keeps the visibility set by
        // the layout.
        if (!TextUtils.isEmpty(payPalUrl)) {
            webView.setVisibility(View.VISIBLE);
            setPayPalCookies();
            webView.loadUrl(payPalUrl);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PaymentWebViewClient());

        int duration = arguments.getInt(KEY_DURATION);
        double fullPrice = arguments.getDouble(KEY_PRODUCT_FULL_PRICE);
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the argument is missing.
        PayPalStatus orderStatus = PayPalStatus.valueOf(arguments.getString(KEY_PRODUCT_ORDER_STATUS));
        promotionOfferUrl = arguments.getString(KEY_PROMOTIONAL_OFFER_URL);

        TrainerOffer.ProductType productType = TrainerOffer.ProductType.valueOf(arguments.getString(KEY_CHOOSEN_PRODUCT_TYPE));
        String productCurrency = arguments.getString(KEY_PRODUCT_CURRENCY);
        double productPrice = arguments.getDouble(KEY_PRODUCT_PRICE);

        updateSummary(productType, orderStatus, productCurrency, duration, fullPrice, productPrice);
        // The promotion panel is shown and loaded only for a non-null, non-empty promotion URL.
        if ((promotionOfferUrl != null) && (promotionOfferUrl.length() > 0)) {
            promotionWebView.setWebViewClient(new PromotionWebViewClient(promotionOfferUrl));
            promotionContainer.setVisibility(View.VISIBLE);
            loadPromotionOffer();
        }

        // The add-to-cart event is logged only on first creation. On recreation the logged flags
        // are restored instead, so the checkout and purchase events are not sent twice.
        if (savedInstanceState == null) {
            Bundle fbEventParameters = new Bundle();
            fbEventParameters.putString("fb_content_type", productType.getProductType());
            // Currency.getInstance throws IllegalArgumentException when the stored code is not a
            // valid ISO 4217 currency code.
            fbEventParameters.putString("fb_currency", Currency.getInstance(productCurrency).toString());
            FacebookEventLogger.logValueEvent("fb_mobile_add_to_cart", java.math.BigDecimal.valueOf(productPrice), fbEventParameters, activity);
        }
        else {
            checkoutLogged = savedInstanceState.getBoolean(KEY_INIT_CHECKOUT_EVENT_LOG);
            purchaseLogged = savedInstanceState.getBoolean(KEY_PURCHASE_EVENT_LOG);
        }

        setHeader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.rt_order_payment, container, false);

        LocaleHelper.applyPreferredLocale(MainApplication.getInstance(), getActivity());

        webView = rootView.findViewById(R.id.webview);
        titleView = rootView.findViewById(R.id.tvOrderTitle);
        descriptionView = rootView.findViewById(R.id.tvOrderDescription);
        promotionContainer = rootView.findViewById(R.id.promotionOfferContainer);
        promotionWebView = rootView.findViewById(R.id.wvPromotionOffer);
        orderSummaryLayout = rootView.findViewById(R.id.orderSummaryLayout);
        header = rootView.findViewById(R.id.header);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_PURCHASE_EVENT_LOG, purchaseLogged);
        outState.putBoolean(KEY_INIT_CHECKOUT_EVENT_LOG, checkoutLogged);
    }

    private void loadPromotionOffer() {
        Log.i(LOG_TAG, "promotion url = " + promotionOfferUrl);
        // Append system time millis to prevent caching
        String promotionUrl = promotionOfferUrl + "?" + System.currentTimeMillis();
        promotionWebView.loadUrl(promotionUrl);
    }

    /**
     * Used only for the promotion web view; when a load fails it replaces the page with the error
     * description rendered as HTML and logs the failing URL.
     */
    private class PromotionWebViewClient extends WebViewClient {

        public PromotionWebViewClient(String promotionOfferUrl) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.e(LOG_TAG, "errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
            view.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        }
    }

    /**
     * Watches the payment web view and turns URLs into checkout, success, cancel and failure
     * events; URLs that fromUrl does not recognise are ignored in every override.
     */
    private class PaymentWebViewClient extends WebViewClient {

        /**
         * Called for every resource the page loads, not only for top-level pages, which is why the
         * checkout steps below are guarded by paymentCompleted and checkoutLogged.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            if (callbacks == null) {
                return;
            }

            PaymentUrlType urlType = PaymentUrlType.fromUrl(url);
            if (urlType == null) {
                return;
            }

            // The entry URL itself only shows the loading indicator; the checkout steps start at
            // PayPal's cgi-bin page.
            if (url.equalsIgnoreCase(payPalUrl)) {
                Log.i(LOG_TAG, "onLoadResource, loading paypal url");
                hideHeader();
            }
            else {
                if (isPaymentPageRequest(urlType)) {
                    // The first checkout-page resource makes the web view fill the screen, tells
                    // the host that checkout started, and logs the initiated-checkout event; later
                    // resources skip all of this.
                    if (!paymentCompleted) {
                        hideHeader();
                        callbacks.onCheckoutStarted(paymentId);
                        showPaymentCompleted();

                        // track initiated checkout event
                        Bundle args = getArguments();
                        if ((args != null) && !checkoutLogged) {
                            Bundle fbEventParameters = new Bundle();
                            fbEventParameters.putString("fb_content_type", args.getString(KEY_CHOOSEN_PRODUCT_TYPE));
                            fbEventParameters.putString("fb_currency", Currency.getInstance(args.getString(KEY_PRODUCT_CURRENCY)).toString());
                            FacebookEventLogger.logValueEvent("fb_mobile_initiated_checkout", BigDecimal.valueOf(args.getDouble(KEY_PRODUCT_PRICE)), fbEventParameters, getActivity());
                            // This branch runs only while checkoutLogged is false, so the toggle
                            // always sets it to true.
                            checkoutLogged = !checkoutLogged;
                        }
                    }
                }
            }
        }

        /**
         * This overload handles navigations on API levels below N. Both overloads return false, so
         * the WebView still loads every URL itself; they only inspect it and report the outcome.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(LOG_TAG, "shouldOverrideUrlLoading, url = " + url);

            if (callbacks == null) {
                return false;
            }

            handlePaymentUrl(url);

            return false;
        }

        /**
         * Used from API level N onward; it takes the URL string from the request and follows the
         * same path as the older overload.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.i(LOG_TAG, "shouldOverrideUrlLoading, url = " + url);

            if (callbacks == null) {
                return false;
            }

            handlePaymentUrl(url);

            return false;
        }

        /**
         * True only for the live or sandbox PayPal cgi-bin checkout page.
         */
        private boolean isPaymentPageRequest(PaymentUrlType urlType) {
            return (urlType != null)
                    && ((urlType == PaymentUrlType.PAYPAL_PAYMENT_PAGE_REQUEST_CGI) || (urlType == PaymentUrlType.PAYPAL_PAYMENT_PAGE_REQUEST_TEST_SANDBOX_CGI));
        }

        /**
         * Ends the loading indicator when a PayPal page or the entry URL finishes loading. Other
         * recognised URLs fall through to the per-type handling in the switch.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.i(LOG_TAG, "onPageFinished, url =" + url);
            PaymentUrlType urlType = PaymentUrlType.fromUrl(url);
            if (urlType == null) {
                return;
            }

            // Any finished URL containing "paypal", the entry URL, or a checkout page ends the
            // loading indicator here.
            if (isPaymentPageRequest(urlType) || url.equalsIgnoreCase(payPalUrl) || url.contains("paypal")) {
                showHeader();
            }
            else {
                switch (urlType) {
                    case PAYPAL_PAYED_URL:
                        // On API level HONEYCOMB and below, a finished success page is routed
                        // through shouldOverrideUrlLoading unless success was already handled,
                        // which sets paypalPaid.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB && !paypalPaid) {
                            shouldOverrideUrlLoading(view, url);
                        }
                        break;
                    case PAYMENT_FORBIDDEN:
                        showHeader();
                        break;
                    case PAYMENT_DUPLICATE_ORDER:
                        showHeader();
                        break;
                    case PAYMENT_REQUEST_NOT_FOUND:
                        showHeader();
                        break;
                    case PAYMENT_ORDER_NOT_FOUND:
                        showHeader();
                        break;
                }
            }
        }

        /**
         * Network errors blank the payment page, remove the loading indicator and report the error
         * code, failing URL and description to the host.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.i(LOG_TAG, "onNetworkReceivedError, errorCode = " + errorCode + ", failingUrl = " + failingUrl + ", description = " + description);

            clearPaymentPage();
            showHeader();
            if (callbacks != null) {
                callbacks.onPaymentLoadError(paymentId, errorCode, failingUrl, description);
            }
        }

        /**
         * Maps result URLs to callbacks. Success marks the order paid, reports it, logs the
         * purchase once and leaves the page in place. Cancel, failed, not-found and forbidden
         * results report and then blank the page. Other types such as WS_URL, checkout pages and
         * about:blank do nothing. Callers check that callbacks is non-null before calling.
         */
        private void handlePaymentUrl(String url) {
            PaymentUrlType urlType = PaymentUrlType.fromUrl(url);
            if (urlType == null) {
                return;
            }

            switch (urlType) {
                case PAYPAL_PAYED_URL:
                    Log.i(LOG_TAG, "PAYPAL_PAYED_URL");
                    paypalPaid = true;
                    callbacks.onPaymentSucceeded(paymentId, null);
                    logPurchaseEvent(getArguments());
                    break;

                case PAYPAL_PAYED_CANCEL:
                    Log.i(LOG_TAG, "PAYPAL_PAYED_CANCEL");
                    callbacks.onPaymentCancelled(paymentId, null);
                    clearPaymentPage();
                    break;

                case PAYPAL_PAYED_FAILED:
                    Log.i(LOG_TAG, "PAYPAL_PAYED_FAILED");
                    callbacks.onPaymentFailed(paymentId, null);
                    clearPaymentPage();
                    break;

                case PAYMENT_REQUEST_NOT_FOUND:
                    Log.i(LOG_TAG, "PAYMENT_REQUEST_NOT_FOUND");
                    callbacks.onPaymentFailed(paymentId, null);
                    clearPaymentPage();
                    break;

                case PAYMENT_ORDER_NOT_FOUND:
                    Log.i(LOG_TAG, "PAYMENT_ORDER_NOT_FOUND");
                    callbacks.onPaymentFailed(paymentId, null);
                    clearPaymentPage();
                    break;

                // A duplicate order is reported as a success, but unlike PAYPAL_PAYED_URL it logs
                // no purchase event, does not set paypalPaid, and blanks the page.
                case PAYMENT_DUPLICATE_ORDER:
                    Log.i(LOG_TAG, "PAYMENT_DUPLICATE_ORDER");
                    callbacks.onPaymentSucceeded(paymentId, null);
                    clearPaymentPage();
                    break;

                case PAYMENT_FORBIDDEN:
                    Log.i(LOG_TAG, "PAYMENT_FORBIDDEN");
                    callbacks.onPaymentFailed(paymentId, null);
                    clearPaymentPage();
                    break;
            }
        }
    }

    /**
     * Builds a single cookie string; for example, session id "abc" gives "JSESSIONID=abc;". A null
     * session id is appended as the text "null".
     */
    private static String buildSessionCookie(String sessionId) {
        StringBuilder builder = new StringBuilder();
        builder.append("JSESSIONID");
        builder.append("=");
        builder.append(sessionId);
        builder.append(";");
        return builder.toString();
    }

    /**
     * Must run before each load of payPalUrl. It enables cookies, clears the PayPal login_email
     * cookie, then sets the session cookie on the payment URL.
     */
    private void setPayPalCookies() {
        CookieSyncManager syncManager = CookieSyncManager.createInstance(MainApplication.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        clearPayPalCookies(cookieManager, syncManager);
        cookieManager.setCookie(payPalUrl, buildSessionCookie(sessionId));
    }

    /**
     * Loads null HTML data in place of the current page; it is called after cancel and failure
     * results and after network errors.
     */
    private void clearPaymentPage() {
        webView.loadDataWithBaseURL(null, null, "text/html", "UTF-8", null);
    }

    /**
     * Implemented by the host activity. Every call from this class passes null for message, and
     * they all come from WebView client callbacks or header clicks.
     */
    public interface PaymentCallbacks {

        void onHeaderBackPressed();

        void onPaymentRetried(int paymentId);

        void onPaymentSucceeded(int paymentId, String message);

        void onPaymentCancelled(int paymentId, String message);

        void onPaymentFailed(int paymentId, String message);

        void onCheckoutStarted(int paymentId);

        void onPaymentLoadError(int paymentId, int errorCode, String failingUrl, String description);
    }

    /**
     * Removes the loading indicator from layoutRoot around the web view, but only while
     * headerAttached is true, and then clears the flag.
     */
    private void showHeader() {
        if (headerAttached) {
            header.hideLoadingIndicator(activity, (ViewGroup) activity.findViewById(R.id.layoutRoot), R.id.webview);
            headerAttached = !headerAttached;
        }
    }

    /**
     * Adds the loading indicator only when it is not already attached, so repeated calls during
     * one load add it once.
     */
    private void hideHeader() {
        if (!headerAttached) {
            header.showLoadingIndicator(activity, (ViewGroup) activity.findViewById(R.id.layoutRoot), R.id.webview);
            headerAttached = !headerAttached;
        }
    }

    /**
     * Switches to the checkout layout: the web view fills its parent, the title changes to
     * purchase, and the summary and promotion panels are removed from the layout.
     */
    private void showPaymentCompleted() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        header.setTitle(getString(R.string.rt_purchase));
        paymentCompleted = true;

        orderSummaryLayout.setVisibility(View.GONE);
        promotionContainer.setVisibility(View.GONE);
    }

    private void clearPayPalCookies(CookieManager cookieManager, CookieSyncManager syncManager) {

        String domain = "paypal.com";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            domain = ".paypal.com";
        }

        List<String> urls = new ArrayList<String>();
        urls.add("http://" + domain);
        urls.add("https://" + domain);

        for (String url : urls) {
            String value = cookieManager.getCookie(url);
            if (value != null) {
                cookieManager.setCookie(url, "login_email=");
            }
        }

        syncManager.sync();
    }

    /**
     * Each constant holds a substring to look for in a URL. WS_URL and PAYPAL_SIMPLE_TAG hold null
     * and are returned only by the fallback rules in fromUrl.
     */
    public enum PaymentUrlType {
        PAYPAL_PAYED_URL("/paypal/button/success"),
        PAYPAL_PAYED_FAILED("/paypal/button/failed"),
        PAYPAL_PAYED_CANCEL("/paypal/button/cancel"),
        PAYMENT_DUPLICATE_ORDER("/paypal/button/duplicate-order"),
        PAYMENT_ORDER_NOT_FOUND("/button/order-not-found"),
        PAYMENT_REQUEST_NOT_FOUND("/button/user-request-not-found"),
        PAYMENT_FORBIDDEN("/button/forbidden"),
        PAYPAL_PAYMENT_PAGE_REQUEST_TEST_SANDBOX_CGI("https://www.sandbox.paypal.com/cgi-bin/webscr"),
        PAYPAL_PAYMENT_PAGE_REQUEST_CGI("https://www.paypal.com/cgi-bin/webscr"),
        WS_URL(null),
        ABOUT_BLANK_PAGE("about:blank"),
        PAYPAL_SIMPLE_TAG(null)
        ;

        private final String url;

        PaymentUrlType(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public static PaymentUrlType fromUrl(String url) {

            for (PaymentUrlType type : values()) {
                if (type.getUrl() == null) {
                    // only for url matches
                    continue;
                }
                if (url.contains(type.getUrl())) {
                    return type;
                }
            }

            URL urlObj = null;
            try {
                urlObj = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (urlObj == null) {
                return null;
            }

            String hostNameFromUrl = urlObj.getHost();
            // the host of the trainer web service
            if (RequestFactory.BASE_URL.contains(hostNameFromUrl)) {
                return WS_URL;
            }

            // Last resort: any other parseable URL mentioning "paypal" is tagged generically, and
            // everything else returns null so callers ignore it.
            if (url.contains("paypal")) {
                return PAYPAL_SIMPLE_TAG;
            }

            return null;
        }
    }

    /**
     * Sends the purchase event with price, currency, product type and a UTC timestamp at most once
     * per fragment state; null arguments skip logging.
     */
    private void logPurchaseEvent(Bundle args) {
        if ((args != null) && !purchaseLogged) {
            Bundle params = new Bundle();
            params.putString("fb_content_type", args.getString(KEY_CHOOSEN_PRODUCT_TYPE));
            params.putString(FacebookEventLogger.EventParam.EVENT_PARAM_EVENT_DATE_TIME_UTC.name(), FacebookEventLogger.currentTimestamp());
            FacebookEventLogger.logPurchase(BigDecimal.valueOf(args.getDouble(KEY_PRODUCT_PRICE)), Currency.getInstance(args.getString(KEY_PRODUCT_CURRENCY)), params, getActivity());
            purchaseLogged = !purchaseLogged;
        }
    }

    /**
     * Uses the device's default locale for symbol placement and separators, with the currency
     * taken from the code; for example, 9.99 with "EUR" in a US locale gives "€9.99". An invalid
     * code throws IllegalArgumentException.
     */
    private static String formatPrice(double price, String currencyCode) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setCurrency(Currency.getInstance(currencyCode));
        return formatter.format(price);
    }

    /**
     * A trial order gets a trial title and promotional description. Standard and sale orders keep
     * the standard title and describe the price together with a status word. For any status other
     * than NEW or RENEWAL, statusStr stays null and String.format prints it as "null".
     */
    private void updateSummary(TrainerOffer.ProductType productType, PayPalStatus orderStatus, String currencyString, int duration, double fullPrice, double price) {
        String title = getString(R.string.rt_order_standard_title);

        if (productType == TrainerOffer.ProductType.TRIAL) {
            // The plural form of "weeks" is chosen by duration, so a duration of 1 and a duration
            // of 2 can pick different forms.
            final String weeksPluralLabel = getResources().getQuantityString(R.plurals.weeks, duration);
            title = String.format(getString(R.string.rt_order_trial_title), duration, weeksPluralLabel);
            String orderDescription = String.format(getString(R.string.rt_order_two_weeks_promotional_message_price), formatPrice(price, currencyString),
                    String.valueOf(duration), getResources().getQuantityString(R.plurals.weeks, duration));
            descriptionView.setText(orderDescription);
        }
        else {
            String priceStr = formatPrice(price, currencyString);
            String fullPriceStr = formatPrice(fullPrice, currencyString);
            String orderDescription;
            String statusStr = null;
            switch (orderStatus) {
                case NEW:
                    statusStr = getString(R.string.rt_purchase_simple);
                    break;
                case RENEWAL:
                    statusStr = getString(R.string.rt_renewal_simple);
                    break;
            }

            switch (productType) {
                case STANDARD:
                    orderDescription = String.format(getString(R.string.rt_order_summary_standard_order_description), priceStr, statusStr,
                            duration, getResources().getQuantityString(R.plurals.weeks, duration));
                    descriptionView.setText(orderDescription);
                    break;
                case SALE:
                    orderDescription = String.format(getString(R.string.rt_order_summary_sale_order_description), fullPriceStr, priceStr, statusStr,
                            duration, getResources().getQuantityString(R.plurals.weeks, duration));
                    descriptionView.setText(orderDescription, TextView.BufferType.SPANNABLE);
                    // The strike-through runs from character 9 for the length of the formatted
                    // full price; for example, "$19.99" (6 characters) covers characters 9 to 15.
                    // The sale format string must place the full price at that offset.
                    int strikeThroughEnd = 9 + fullPriceStr.length();
                    // The cast works because the text was set with BufferType.SPANNABLE just
                    // above.
                    Spannable spannable = (Spannable)descriptionView.getText();
                    spannable.setSpan(new StrikethroughSpan(), 9, strikeThroughEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
        }

        // The title is set last because only the trial branch replaces the standard title chosen
        // at the top.
        titleView.setText(title);
    }
}
