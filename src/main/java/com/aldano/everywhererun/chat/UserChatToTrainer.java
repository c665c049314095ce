/*
 * Shows the trainer chat web page in a WebView and manages the cookies it needs. onCreate parses
 * the chat URL's host and scheme, configures the WebView and requests user info; on success a chat
 * cookie is built from the session id and launch extras and the chat loads. An invalid session
 * starts a login whose result, request code 100, repeats those steps. ChatWebViewClient routes
 * action, payment and mailto links to ChatUrlHandler, shows an error crouton when the main page
 * fails, and clears chat cookies when the page is blanked to about:blank.
 */
package com.aldano.everywhererun.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.SimpleUserInfo;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.LocaleHelper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.profile.login.LoginSession;
import com.aldano.everywhererun.profile.login.LoginUtils;

import app.model.ErrorCode;
import app.api.client.RequestFactory;
import app.resources.toast.Toaster;
import app.resources.toast.Toaster.ToastDuration;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UserChatToTrainer extends U4fitActivity implements LifecycleCallback {

    /**
     * Set in onStart and cleared in onStop, so any thread can read whether the chat screen is in
     * the foreground.
     */
    public static volatile boolean chatVisible = false;
    /**
     * Full chat page address; onCreate takes chatHost and chatProtocol from it, and the chat
     * cookie is set for that origin.
     */
    private static final String chatUrl = RequestFactory.SITE_URL + "/chat/comet";

    private WebView webView;
    private RelativeLayout progressContainer;
    private LinearLayout croutonLayoutContainer;
    private HeaderBasic header;
    /**
     * True while an error crouton is showing or scheduled; it keeps showLoadError from posting a
     * second one until hideLoading resets it.
     */
    private boolean loading;
    /**
     * Pending user-info request, cancelled in onDestroy so its listeners are not delivered to a
     * finished activity.
     */
    private Request requestHandle;
    private String chatHost;
    private String chatProtocol;

    /**
     * The response content is not read; a successful reply is enough to set the cookie and load
     * the chat.
     */
    private final Response.Listener<SimpleUserInfo> successListener = new Response.Listener<SimpleUserInfo>() {
        @Override
        public void onResponse(SimpleUserInfo response) {
            setChatCookies();
            webView.loadUrl(chatUrl);
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // With an invalid session and a stored login, a login starts with request code 100,
            // handled in onActivityResult; without a stored login only a toast shows and the
            // activity stays open. Any other error is presented and the activity closes.
            if (ErrorCode.fromError(error) == ErrorCode.INVALID_SESSION) {
                final LoginSession loginSession = new LoginSession(UserChatToTrainer.this);
                if (loginSession.hasStoredLogin()) {
                    LoginUtils.startLogin(UserChatToTrainer.this, 100, "ACTION_LOGIN_INVOKED_FROM_CHAT");
                } else {
                    Toast.makeText(UserChatToTrainer.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            } else {
                new ErrorPresenter(UserChatToTrainer.this).handleError(error, null);
                finish();
            }
        }
    };

    /**
     * Loading about:blank makes onPageFinished clear the chat cookies; the back key, the header
     * back button and onDestroy all call this.
     */
    private void resetWebView() {
        webView.loadUrl("about:blank");
        hideLoading();
    }

    private void setHeader() {
        header = ((HeaderBasic) findViewById(R.id.header));

        // The trainer flavour shows no title and hides the back button; other flavours get a
        // titled header whose back button blanks the page before finishing.
        if (AppFlavor.isTrainer()) {
            header.setTitle("");
            header.setBackButtonVisibility(View.INVISIBLE);
        } else {
            header.setTitle(getString(R.string.chat_with_trainer_header));
            header.setBackButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetWebView();
                    finish();
                }
            });
        }
    }

    private void setChatCookies() {
        final CookieSyncManager syncManager = CookieSyncManager.createInstance(MainApplication.getContext());
        final CookieManager cookieManager = CookieManager.getInstance();
        //true means that its allowed to save cookies and enables reading access
        cookieManager.setAcceptCookie(true);

        // senderId stays -1 unless the launch intent carries KEY_PARAM_SENDER_ID; -1 means a plain
        // chat, and any other value means a chat with that sender.
        String sessionId = MainApplication.getInstance().getSessionId();
        long senderId = -1;
        final Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null && extras.containsKey("KEY_PARAM_SENDER_ID")) {
                senderId = extras.getLong("KEY_PARAM_SENDER_ID");
            }
        }

        final String cookie = buildCookieValue(senderId, sessionId);
        // buildCookieValue returns null only when encoding the separator fails; the screen then
        // closes without setting a cookie.
        if(cookie == null) {
            Toast.makeText(UserChatToTrainer.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The cookie is set for the scheme and host parsed from chatUrl in onCreate, then written
        // to storage.
        cookieManager.setCookie(chatProtocol + "://" + chatHost,  cookie);

        flushCookies(cookieManager, syncManager);
    }

    private void configureWebView() {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(false);
        // Pages are always fetched from the network rather than from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);

        // KitKat and later render the WebView on a hardware layer, and Honeycomb up to KitKat on a
        // software layer; older versions, which lack setLayerType, are left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebViewClient(new ChatWebViewClient());
    }

    /**
     * Removes any crouton and its container and clears the loading flag, so the next failure can
     * show the error again.
     */
    private void hideLoading() {
        Crouton.clearCroutonsForActivity(this);
        croutonLayoutContainer.setVisibility(View.GONE);
        loading = false;
    }

    private void showLoadError() {
        if (!loading) {
            loading = true;
            croutonLayoutContainer.setVisibility(View.VISIBLE);

            // show the error crouton after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Crouton.clearCroutonsForActivity(UserChatToTrainer.this);
                    Crouton crouton = Toaster.makeInfoToast(
                            R.string.chat_error_loading_page,
                            R.id.croutonLayoutContainer,
                            ToastDuration.INFINITE_DURATION, UserChatToTrainer.this);
                    if (crouton != null) {
                        // Registers this activity as the toast's listener. The onDisplayed() and onRemoved()
                        // callbacks at the end of the class are empty.
                        crouton.setLifecycleCallback((LifecycleCallback) UserChatToTrainer.this);
                        crouton.show();
                    }
                }
            }, 300);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the login started by errorListener; success repeats the cookie and
        // load steps, and any other result closes the chat.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                setChatCookies();
                webView.loadUrl(chatUrl);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_to_trainer_activity);
        LocaleHelper.applyPreferredLocale(getApplication(), this);
        
        final MainApplication app = MainApplication.getInstance();
        
        try{
        	// This local URL shadows the static chatUrl string while splitting it into host and
        	// scheme, which are used later to set and clear cookies.
        	URL chatUrl = new URL(UserChatToTrainer.chatUrl);
        	chatHost = chatUrl.getHost();
        	chatProtocol = chatUrl.getProtocol();
        }catch (MalformedURLException e) {
        	e.printStackTrace();
            Toast.makeText(UserChatToTrainer.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        	finish();
		}

        String sessionId = app.getSessionId();

        progressContainer = findViewById(R.id.progressContainer);
        croutonLayoutContainer = findViewById(R.id.croutonLayoutContainer);
        webView = findViewById(R.id.webview);

        configureWebView();
        setHeader();

        try {
            // The listeners are called later on the main thread; if building the request itself
            // throws, the screen closes.
            requestHandle = app.getRequestManager().getSimpleUserInfo(sessionId, "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(),
                successListener, errorListener);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(UserChatToTrainer.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetWebView();

        if (requestHandle != null) {
            requestHandle.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first blanks the page, which clears the chat cookies in onPageFinished; the default
        // handling then closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            resetWebView();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        chatVisible = true;

        // Opening the chat dismisses all of the app's notifications, not only chat ones.
        final NotificationManager man = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
        man.cancelAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        chatVisible = false;
    }

    // empties the chat cookies for both schemes of the chat host
    private void clearChatCookies(CookieManager cookieManager, CookieSyncManager syncManager) {
        // Without a parsed host there is nothing to clear. Each of the http and https origins is
        // cleared only if it holds cookies, by overwriting chat and my_cc_data with empty values.
        if(TextUtils.isEmpty(chatHost)) {
            return;
        }

        final List<String> domains = new ArrayList<String>();
        domains.add("http://" + chatHost);
        domains.add("https://" + chatHost);

        for(String domain : domains) {
            final String cookieString = cookieManager.getCookie(domain);
            if(cookieString != null) {
                cookieManager.setCookie(domain, "chat=");
                cookieManager.setCookie(domain, "my_cc_data=");
            }
        }
        flushCookies(cookieManager, syncManager);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void flushCookies(CookieManager cookieManager, CookieSyncManager syncManager) {
        // API 21 and later write cookies with CookieManager.flush; earlier versions use the
        // CookieSyncManager passed in.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
           cookieManager.flush();
        } else{
            syncManager.sync();
        }
    }

    private String buildCookieValue(long senderId, String sessionId){
        // Example: session S with no sender gives chat=JSESSIONID=S. Sender 7 opened from a
        // notification gives chat=JSESSIONID=S%2CcloseButton=true%2CchatWith=7, since every pair
        // except the last is followed by an encoded comma.
        final boolean callingFromPush = senderId != -1;
        String cookie = null;
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("chat").append("=").append(appendCookieParam("JSESSIONID", sessionId, !callingFromPush));

            if(callingFromPush) {
                final Intent intent = getIntent();
                boolean isFromNotificationOrTrainerList = false;
                if (intent != null) {
                    final String action = intent.getAction();
                    // closeButton is true only for the notification and trainer-list launch
                    // actions; any other action, or none, gives false.
                    if(!TextUtils.isEmpty(action) && (action.equals("ACTION_CHAT_FROM_NOTIFICATION") || action.equals("ACTION_CHAT_FROM_TRAINER_LIST"))) {
                        isFromNotificationOrTrainerList = true;
                    }
                }
                final String closeBtn = String.valueOf(isFromNotificationOrTrainerList);
                sb.append(appendCookieParam("closeButton", closeBtn, false)).append(appendCookieParam("chatWith", String.valueOf(senderId), true));
            }
            cookie = sb.toString();

        } catch (UnsupportedEncodingException exc) {
            exc.printStackTrace();
        }
        return cookie;
    }

    /**
     * Returns name=value, followed by a URL-encoded comma unless last is true; the name and value
     * themselves are appended without encoding.
     */
    private String appendCookieParam(String name, String value, boolean last)  throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(name).append("=").append(value);
        if(!last) {
            sb.append(URLEncoder.encode(",","utf-8"));
        }

        return sb.toString();
    }

    private class ChatWebViewClient extends WebViewClient {
        /**
         * Hides the page and spinner before scheduling the error crouton; the refresh button makes
         * them visible again.
         */
        private void showErrorState() {
            webView.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            showLoadError();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressContainer.setVisibility(View.GONE);
            // Any real page replaces the header buttons with one refresh button; removing them
            // first keeps repeated page loads from stacking buttons.
            if(url.equals("about:blank")) {
                // the chat was left: clear its cookies
                final CookieManager cookieManager = CookieManager.getInstance();
                final CookieSyncManager syncManager = CookieSyncManager.createInstance(MainApplication.getContext());

                clearChatCookies(cookieManager, syncManager);
            } else {
                header.removeAllButtons();
                final View button = header.addImageButton(UserChatToTrainer.this, R.drawable.header_refresh, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refresh hides the error, shows the spinner and the page that
                        // showErrorState hid, and reloads the chat without rebuilding the cookie.
                        if(!TextUtils.isEmpty(chatUrl)) {
                            hideLoading();
                            progressContainer.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl(chatUrl);
                        }
                    }
                });
                if(AppFlavor.isTrainer()) {
                    // long click shows the app version and build time
                    button.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ToastHelper.showToast(getApplicationContext(), "myapp v" +
                                    AppUtils.getVersionName(UserChatToTrainer.this.getApplicationContext()) + " at " +
                                    AppUtils.getBuildTimestamp(UserChatToTrainer.this.getApplicationContext()));
                            return true;
                        }
                    });
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            final CookieSyncManager syncManager = CookieSyncManager.createInstance(getApplicationContext());
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Every page load sets a platform cookie for the URL being started and writes it out
            // at once.
            cookieManager.setCookie(url, "cc_platform_cod=android;");

            flushCookies(cookieManager, syncManager);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of subresources such as images are ignored; only a failing main page shows
            // the error state.
            if (request.isForMainFrame()) {
                showErrorState();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            final WebResourceResponse response;
            // WebView calls this off the main thread, so the reload is posted with runOnUiThread.
            // After the link is handled, the chat cookie is rebuilt and the chat page reloaded;
            // returning null lets the WebView load the request itself.
            if(ChatUrlHandler.isActionUrl(url) || ChatUrlHandler.isExternalPayment(url)) {
                ChatUrlHandler.handleUrl(UserChatToTrainer.this, url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setChatCookies();
                        view.loadUrl(chatUrl);
                    }
                });
                response = null;
            } else {
                response = super.shouldInterceptRequest(view, url);
            }
            return response;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Own-domain mailto links are consumed here and never loaded in the WebView; other
            // URLs get the default behaviour.
            if(ChatUrlHandler.isOwnDomainMailTo(url)) {
                ChatUrlHandler.handleUrl(UserChatToTrainer.this, url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrorState();
        }
    }

    @Override
    public void onDisplayed() {
    }

    @Override
    public void onRemoved() {
    }
}
