/*
 * Shows the about screen. The title is the app name plus the build number, and the header's back
 * button finishes the activity. A bundled HTML asset is loaded into a WebView with JavaScript
 * enabled, and a script then points its privacy and terms links at the URLs from
 * AppUtils.LegalDocument. The script runs once right after the load call and again in
 * onPageFinished, so the links are set after the page has loaded. Mailto links are sent to an
 * external activity, while other URLs load in the WebView. A SecretButton listener opens
 * SecretActivity when it reports an unlock.
 */
package com.aldano.everywhererun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.everywhererun.header.HeaderBasic;

public class About extends U4fitActivity {
    private static final String TAG = About.class.getSimpleName();

    private WebView webView;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        LocaleHelper.applyPreferredLocale(this.getApplication(),this);
        // The build number is wrapped in parentheses and added after the app name, so build 57
        // gives a title of "<app name> (57)".
        String buildNumber = " (" + AppUtils.getBuildNumber(getApplicationContext()) + ")";

        String title = getString(R.string.app_name);
        title += buildNumber;

        TextView mainTitle = this.findViewById(R.id.mainTitle);
        mainTitle.setText(title);


        HeaderBasic header = this.findViewById(R.id.header);
        header.setTitle(getString(R.string.about));
        header.setBackButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                About.this.finish();
            }
        });

        String filename = this.getString(R.string.about_file_name);
        webView = findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);

        Context context = MainApplication.getContext();

        // This is a javascript: URL that sets the href of the element with id 'privacy'. The URL
        // is placed inside single quotes in the script.
        String privacy = "javascript:var privacy = document.getElementById('privacy').href = '"
                + AppUtils.LegalDocument.PRIVACY.getUrl(context) + "';";
        String tos = "javascript:var tos = document.getElementById('tos').href= '"
                + AppUtils.LegalDocument.TOS.getUrl(context) + "';";

        // Both statements are joined into one javascript: URL, so a single loadUrl call runs both.
        final String script = privacy + " " + tos;

        webView.loadUrl("file:///android_asset/about/" + filename);
        // This call comes right after the asset load, so the page may not be ready yet;
        // onPageFinished runs the same script again.
        webView.loadUrl(script);

        webView.setWebViewClient(new WebViewClient() {

            // Returns true when the URL is handled here, which is only for mailto links opened
            // through ACTION_VIEW. It returns false for every other URL so the WebView loads it
            // itself.
            private boolean handleUrl(String url) {
                if (url.startsWith("mailto")) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Cannot find an Activity to handle the requested action");
                        // If no activity can take the mailto intent, a toast shows the support
                        // email string instead.
                        Toast.makeText(About.this,
                                About.this.getString(R.string.support_email),
                                Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-runs the link script after each finished page load, including pages reached
                // by navigating inside the view.
                view.loadUrl(script);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            // This overload is used from API 24 (N), which passes a WebResourceRequest; the String
            // overload above serves older devices. Both route to handleUrl.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                                                    final WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }
        });

        ((SecretButton) this.findViewById(R.id.secretButton))
                .setListener(new SecretButton.SecretListener() {

                    @Override
                    public void onSecretUnlocked() {
                        Intent intent = new Intent(About.this,
                                SecretActivity.class);
                        About.this.startActivity(intent);

                    }
                });
    }
}
