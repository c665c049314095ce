/*
 * Lets the user share a purchased item as a Facebook link post, then logs the resulting post id as
 * an analytics event. A caller starts the activity through the companion's startActivity, passing
 * the item as a JSON string extra. onCreate parses that item and asks the injected view model for
 * post data, and the view model's live data then drives the views. A success result stores the
 * OpenGraphURLDomain, which publish turns into ShareLinkContent for a ShareDialog, either
 * automatically or from the floating button. The dialog's outcome comes back through
 * onActivityResult into callbackManager, which invokes callbacks.
 */
package com.aldano.everywhererun.social.facebook.share.purchase

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.aldano.everywhererun.LocaleHelper
import com.aldano.everywhererun.Main
import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.R
import com.aldano.everywhererun.U4fitActivity
import com.aldano.everywhererun.facebook.FacebookEventLogger
import com.aldano.everywhererun.network.ConnectivityUtils
import com.aldano.everywhererun.profile.login.LoginUtils
import com.aldano.everywhererun.result.ConsumableEvent
import com.aldano.everywhererun.result.EmptyResult
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.result.SuccessResult
import com.aldano.everywhererun.social.facebook.FacebookUtils
import com.aldano.everywhererun.social.facebook.share.domain.OpenGraphURLDomain
import com.aldano.everywhererun.social.facebook.share.purchase.utils.getSocialItemFromJSON
import com.aldano.everywhererun.social.facebook.share.utils.ShareLinkContentBuilder
import com.aldano.everywhererun.ui.common.SnackbarHelper
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

/**
 * Key under which startActivity stores the social item JSON and retrievePostData reads it back
 * from the intent.
 */
private const val SOCIAL_ITEM_BUNDLE_KEY = "com.aldano.everywhererun.social.facebook.share.purchase.SOCIAL_ITEM_BUNDLE_KEY"

/**
 * Share the purchase of an item on Facebook.
 *
 * This activity:
 * 1) takes a social item (JSON String) from intent's extras
 * 2) retrieves post data for the item
 * 3) publishes the post to Facebook (also auto-publish if
 * applicable) [if not already]
 * 4)takes the post id from result and sends it to Facebook analytics
 *
 * [SharePurchaseViewModel] ensures data retrieval survives
 * various runtime configuration changes;
 */
class SharePurchaseActivity : U4fitActivity() {

    companion object {

        @JvmStatic
        fun startActivity(ctx: Context, socialItemAsString: String) {
            // When the Facebook SDK is not supported, the activity is not launched and the caller
            // gets no feedback.
            if (!FacebookUtils.isFacebookSDKSupported()) {
                return
            }
            val intent = Intent(ctx, SharePurchaseActivity::class.java)
            intent.putExtra(SOCIAL_ITEM_BUNDLE_KEY, socialItemAsString)
            ctx.startActivity(intent)
        }
    }

    private val mainApplication: MainApplication by inject()

    /**
     * The [ShareLinkContent] to be published on Facebook is generated using this builder.
     */
    private val shareLinkContentBuilder: ShareLinkContentBuilder by inject()

    /**
     * Set only by the live-data observer on a SuccessResult; the fab checks isInitialized before
     * using it, and the retry action in onError reuses it.
     */
    private lateinit var openGraphURLDomain: OpenGraphURLDomain

    private lateinit var progressBar: ProgressBar

    private lateinit var fab: FloatingActionButton

    /**
     * Created in onCreate before any ShareDialog registers with it, and it must exist by the time
     * onActivityResult forwards a result.
     */
    private lateinit var callbackManager: CallbackManager

    private lateinit var containerLayout: ViewGroup



    /**
     * We pass a [FacebookCallback<Sharer.Result>] to input ShareDialog.
     */
    private val callbacks: FacebookCallback<Sharer.Result> = object : FacebookCallback<Sharer.Result> {

        // result.postId may be null; logPurchaseToFacebookAnalytics substitutes a placeholder in
        // that case.
        override fun onSuccess(result: Sharer.Result) {
            val msg = "onSuccess: ${result.postId}"

            // Each of the three outcomes re-applies the preferred locale and re-enables the fab,
            // undoing the in-progress state that publish set.
            resetLocale()
            setViewNoOpInProgress()
            SnackbarHelper.showSnackbar(this@SharePurchaseActivity,
                    containerLayout,
                    R.string.fb_post_ok,
                    duration = Snackbar.LENGTH_LONG)

            logPurchaseToFacebookAnalytics(result.postId, this@SharePurchaseActivity)
        }

        override fun onCancel() {
            resetLocale()
            setViewNoOpInProgress()
        }

        // The retry action calls publish again with the same stored openGraphURLDomain, so the
        // connectivity check and canShow run afresh.
        override fun onError(error: FacebookException) {
            val msg = "onError: ${error.message}"
            Log.e(SharePurchaseActivity::class.java.simpleName, msg)

            resetLocale()
            setViewNoOpInProgress()
            SnackbarHelper.showSnackbarWithAction(this@SharePurchaseActivity,
                    containerLayout,
                    R.string.fb_error_generic,
                    R.string.fb_error_retry_action,
                    action = {
                        publish(openGraphURLDomain)
                    })
        }
    }

    /**
     * Logs to FB analytics the postId resulted from the post publishing
     *
     * Note: the function MUST be called when context is still active (i.e. activity must be still
     * up and running)
     */
    private fun logPurchaseToFacebookAnalytics(fbPostId: String?, ctx: Context) {
        // Each missing value (post id, mail hash, Facebook profile id) falls back to the same
        // "NOT_AVAILABLE" string, so every parameter in the bundle is present.
        val fbPostIdValue = fbPostId ?: "NOT_AVAILABLE"

        try {
            val user = mainApplication.currentUser
            // When sha1Hex returns null, the placeholder is used instead of a hash.
            val userMailSHA1 = LoginUtils.sha1Hex(user?.user_email) ?: "NOT_AVAILABLE"

            val userProfile = Profile.getCurrentProfile()
            val userFBId = userProfile?.id ?: "NOT_AVAILABLE"

            // Parameter keys are the enum constants' names.
            val parameters = Bundle()
            parameters.putString(FacebookEventLogger.EventParam.EVENT_PARAM_FBPOSTID.name, fbPostIdValue)
            parameters.putString(FacebookEventLogger.EventParam.EVENT_PARAM_FBUSERID.name, userFBId)
            parameters.putString(FacebookEventLogger.EventParam.EVENT_PARAM_INTERNAL_USER_MAILHASH.name, userMailSHA1)

            /*
             * We should pass the context of 'this' activity although notice it does not follow
             * accuracy rules as we are coming from a callback. In fact the context in Callback
             * maybe not belonging to the logging action. Anyway we can ignore this since we get the context
             * passed by the caller.
             */
            FacebookEventLogger.logEventWithParams(FacebookEventLogger.EventName.EV_PURCH_FBPOST_DONE,
                    parameters,
                    ctx)

        } catch (e: Exception) {
            // Any failure while reading the user or logging is printed and swallowed, so it does
            // not disturb the share flow that already succeeded.
            e.printStackTrace()
        }
    }

    /**
     * Reached from the toolbar navigation icon, the hardware back key and the unrecoverable-error
     * Snackbar action; each of these launches Main.
     */
    private fun onBack() {
        Main.launchMain(this@SharePurchaseActivity)
    }

    /**
     * Setup the ShareDialog and display it; ActivityCallbacks is managed by main [callbackManager].
     */
    private fun publish(openGraphURLDomain: OpenGraphURLDomain) {

        // Without a connection only a Snackbar is shown and the views are left untouched, so the
        // fab stays usable for another try.
        if (!ConnectivityUtils.isNetworkConnected(this@SharePurchaseActivity)) {
            SnackbarHelper.showSnackbar(this@SharePurchaseActivity,
                    containerLayout,
                    R.string.no_connection_error)
            return
        }

        // The fab is disabled while the dialog is in flight, and the callbacks re-enable it.
        setViewsOpInProgress()

        val shareLinkContent = shareLinkContentBuilder.build(openGraphURLDomain)
        val shareDialog = ShareDialog(this@SharePurchaseActivity)
        // A new dialog is created and registered on every publish call; its result reaches
        // callbacks only through callbackManager in onActivityResult.
        shareDialog.registerCallback(callbackManager, callbacks)
        if (shareDialog.canShow(shareLinkContent)) {
            shareDialog.show(shareLinkContent)
        } else {
            SnackbarHelper.showSnackbar(this@SharePurchaseActivity,
                    containerLayout,
                    R.string.fb_error_cannot_proceed)
        }
    }

    private fun resetLocale() {
        LocaleHelper.applyPreferredLocale(mainApplication, this@SharePurchaseActivity)
    }

    /**
     * If the JSON cannot be turned into an item there is nothing to share, so an indefinite
     * Snackbar offers only the way back to Main. Otherwise the view model starts loading and its
     * live data reports the outcome.
     */
    private fun retrievePostData(viewModel: SharePurchaseViewModel<Payload>) {
        val socialItemJSON = intent.getStringExtra(SOCIAL_ITEM_BUNDLE_KEY)
        val socialItem = getSocialItemFromJSON(socialItemJSON)
        if (socialItem != null) {
            viewModel.retrievePostData(socialItem)
        } else {
            SnackbarHelper.showSnackbarWithAction(this,
                    containerLayout,
                    R.string.fb_error_cannot_proceed,
                    R.string.fb_error_unrecoverable_action,
                    duration = Snackbar.LENGTH_INDEFINITE,
                    action = {
                        onBack()
                    })
        }

    }

    private fun setViewsOpInProgress() {
        progressBar.visibility = View.VISIBLE
        fab.isEnabled = false
    }

    private fun setViewNoOpInProgress() {
        progressBar.visibility = View.GONE
        fab.isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This forwarding routes the ShareDialog result to callbacks; without it, none of
        // onSuccess, onCancel or onError would run.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.facebook_share_purchase_activity)

        callbackManager = CallbackManager.Factory.create()

        containerLayout = findViewById(R.id.main_content)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.back)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBack() }
        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        collapsingToolbarLayout.title = resources.getString(R.string.facebook)

        progressBar = findViewById(R.id.progressBar)
        progressBar.indeterminateDrawable = ResourcesCompat.getDrawable(resources,
                R.drawable.progress_bar_custom_orange,
                null)

        // The preference store is looked up by a qualifier name, and the view model is obtained
        // through Koin's viewModel delegate so it outlives configuration changes.
        val sharedPrefs: SharedPreferences by inject(named("SHARED_PREF_AUTO_SHARE_DEPENDENCY_NAME"))
        val viewModel: SharePurchaseViewModel<Payload> by viewModel()

        val liveData = viewModel.outputLiveData
        // Post data is requested on a fresh start, or after recreation when the live data still
        // holds no value; after a rotation with a held value, the observer simply receives that
        // value again.
        if (savedInstanceState == null || liveData.value == null) {
            retrievePostData(viewModel)
        }

        // Local flag shared by the fab listener and the observer: a tap before any post data
        // exists starts a retrieval and marks that the next success should publish.
        var publishRequested = false

        fab = findViewById(R.id.fab)
        fab.setOnClickListener {
            if (!this::openGraphURLDomain.isInitialized) {
                retrievePostData(viewModel)
                publishRequested = true
            } else {
                publish(openGraphURLDomain)
            }
        }

        liveData.observe(this, Observer {

            if (it is SuccessResult<*>) {
                // A SuccessResult from this view model is expected to carry an OpenGraphURLDomain
                // payload.
                openGraphURLDomain = it.payload as OpenGraphURLDomain
                setViewNoOpInProgress()
                // The auto-share preference defaults to true when unset. On a fresh start
                // (savedInstanceState null), a successful load therefore publishes at once. After
                // a rotation, the replayed success only restores the views.
                if ((publishRequested || sharedPrefs.getBoolean("auto_share_purchase_key", true))
                        && savedInstanceState == null) {
                    // Publish if a publish has been explicitly requested by the user or, auto = true
                    // and not coming from config changes
                    publish(openGraphURLDomain)
                }
            } else if (it is EmptyResult) {
                // EmptyResult is treated as loading, so the progress bar shows and the fab is
                // disabled.
                setViewsOpInProgress()
            } else if (it is ConsumableEvent<*>) {
                // The error Snackbar appears and the fab is re-enabled only when consume returns a
                // non-null value.
                val errorEvent = it.consume()
                if (errorEvent != null) {
                    setViewNoOpInProgress()
                    SnackbarHelper.showSnackbar(this@SharePurchaseActivity,
                            containerLayout,
                            R.string.fb_error_cannot_proceed)
                }
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key launches Main, and the event is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
        }
        return super.onKeyDown(keyCode, event)
    }
}
