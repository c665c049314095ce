/*
 * Shows a screen that loads a workout's share data through a view model, posts a link to it with
 * the Facebook share dialog, and logs each successful post as an analytics event. onCreate sets up
 * the views, starts the data load and observes the view model's LiveData, which either publishes
 * automatically or waits for the floating button. publish checks connectivity and the link, then
 * opens a ShareDialog whose results come back through callbackManager, so onActivityResult must
 * forward to it. The progress bar and button are always switched together by two helpers that mark
 * whether an operation is running.
 */
package com.aldano.everywhererun.social.facebook.share.workoutresult

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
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
import com.facebook.share.widget.ShareDialog
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.aldano.everywhererun.LocaleHelper
import com.aldano.everywhererun.Main
import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.R
import com.aldano.everywhererun.U4fitActivity
import com.aldano.everywhererun.facebook.FacebookEventLogger
import com.aldano.everywhererun.facebook.FacebookEventLogger.EventName
import com.aldano.everywhererun.facebook.FacebookEventLogger.EventParam
import com.aldano.everywhererun.network.ConnectivityUtils
import com.aldano.everywhererun.profile.login.LoginUtils
import com.aldano.everywhererun.result.ConsumableEvent
import com.aldano.everywhererun.result.EmptyResult
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.result.Result2
import com.aldano.everywhererun.result.SuccessResult
import com.aldano.everywhererun.social.facebook.FacebookUtils
import com.aldano.everywhererun.social.facebook.share.utils.ShareLinkContentBuilder
import com.aldano.everywhererun.social.facebook.share.workoutresult.domainmodel.ShareWorkoutResultDomain
import com.aldano.everywhererun.ui.showSnackbar
import com.aldano.everywhererun.ui.showSnackbarWithAction
import app.units.UnitFormatter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

class ShareWorkoutResultActivity : U4fitActivity() {

    /**
     * Created in onCreate before any dialog is built; every ShareDialog registers against this
     * same instance.
     */
    private lateinit var callbackManager: CallbackManager

    /**
     * Every path first re-applies the locale and re-enables the button; only success logs an
     * event, and only error offers a retry.
     */
    private val callbacks = object : FacebookCallback<Sharer.Result> {
        override fun onSuccess(result: Sharer.Result) {
            resetLocale()
            setViewNoOpInProgress()
            showSnackbar(containerLayout, R.string.fb_post_ok)

            // postId may be null here; logWorkoutResultPost records it as "NOT_AVAILABLE" in that
            // case.
            logWorkoutResultPost(result.postId, shareWorkoutResultDomain, this@ShareWorkoutResultActivity)
        }

        override fun onCancel() {
            resetLocale()
            setViewNoOpInProgress()
        }

        override fun onError(error: FacebookException) {
            resetLocale()
            setViewNoOpInProgress()

            showSnackbarWithAction(containerLayout, R.string.fb_error_generic, R.string.fb_error_retry_action) {
                // Retry runs the whole publish again, including the connectivity and link checks,
                // with the same domain object.
                publish(shareWorkoutResultDomain)
            }
        }
    }

    private lateinit var containerLayout: ViewGroup

    private lateinit var progressBar: ProgressBar

    private lateinit var fab: FloatingActionButton

    /**
     * Set only by the observer when a SuccessResult arrives; the button's click handler checks
     * isInitialized before using it.
     */
    private lateinit var shareWorkoutResultDomain: ShareWorkoutResultDomain

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding the share dialog's result never reaches callbacks, so the
        // progress state would not be cleared.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.facebook_share_workout_result_activity)

        callbackManager = CallbackManager.Factory.create()

        containerLayout = findViewById(R.id.main_content)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.back)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBack()
        }

        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        collapsingToolbarLayout.title = resources.getString(R.string.facebook)

        progressBar = findViewById(R.id.progressBar)
        progressBar.indeterminateDrawable = ResourcesCompat.getDrawable(resources, R.drawable.progress_bar_custom_orange, null)

        // Injected lazily by qualifier and read only when a success result arrives.
        val prefs by inject<SharedPreferences>(named("SHARED_PREF_AUTO_SHARE_DEPENDENCY_NAME"))

        val shareWorkoutResultViewModel: ShareWorkoutResultViewModel<Payload> by viewModel()
        val outputLiveData = shareWorkoutResultViewModel.getOutputLiveData()

        // If this activity is recreated after rotation, then we don't
        // want to recreate data if shareWorkoutResultDomain was already
        // retrieved.
        if (savedInstanceState == null || outputLiveData.value == null) {
            // A fresh start always loads; a recreated activity loads only when the view model
            // holds no value yet.
            retrievePostData(shareWorkoutResultViewModel)
        }

        // Local flag captured by both lambdas: a tap before the data exists requests a load and
        // sets it, so the observer publishes once the data arrives.
        var doStartPublish = false
        fab = findViewById(R.id.fab)
        fab.setOnClickListener {
            if (!::shareWorkoutResultDomain.isInitialized) {
                retrievePostData(shareWorkoutResultViewModel)
                doStartPublish = true
            } else {
                publish(shareWorkoutResultDomain)
            }
        }

        outputLiveData.observe(this, Observer<Result2> {
            when (it) {
                is SuccessResult<*> -> {
                    // The payload is cast directly to the domain type, and this assignment is what
                    // lets later button taps publish at once.
                    shareWorkoutResultDomain = it.payload as ShareWorkoutResultDomain

                    setViewNoOpInProgress()

                    // Publishing needs either the tap flag or the auto-share preference, which
                    // defaults to true when unset, and only when savedInstanceState is null. On a
                    // recreated activity neither starts publishing from here, so a redelivered
                    // result does not reopen the dialog.
                    if ((doStartPublish || prefs.getBoolean("auto_share_key", true)) && savedInstanceState == null) {
                        publish(shareWorkoutResultDomain)
                    }
                }

                is EmptyResult -> setViewsOpInProgress()

                is ConsumableEvent<*> -> {
                    // Only a non-null value from consume() resets the views and shows the error
                    // snackbar.
                    val event = it.consume()
                    if (event != null) {
                        setViewNoOpInProgress()
                        showSnackbar(containerLayout, R.string.fb_error_cannot_proceed)
                    }
                }
            }
        })
    }

    private fun retrievePostData(shareWorkoutResultViewModel: ShareWorkoutResultViewModel<Payload>) {

        // The key must match the one startActivity writes; the -1 default stands for a missing
        // extra, which throws from onCreate or from the click handler.
        val workoutItemId = intent.getLongExtra("com.aldano.everywhererun.social.facebook.sharing.workoutresult.WORKOUT_ITEM_ID_TO_SHARE", -1)
        if (workoutItemId == -1L) {
            throw IllegalArgumentException("Cannot retrieve a workoutItemId! Something went wrong while retrieving intent's extras.")
        }
        shareWorkoutResultViewModel.retrievePostData(workoutItemId)
    }

    private fun onBack() {
        val actionIntent = intent
        // A null intent or any other action just finishes this screen; only the return-to-main
        // action launches Main instead.
        if (actionIntent == null || actionIntent.action != "com.aldano.everywhererun.social.facebook.sharing.workoutresult.ACTION_RETURN_TO_MAIN_ACTIVITY") {
            finish()
        } else {
            Main.launchMain(this@ShareWorkoutResultActivity)
        }
    }

    private fun publish(shareWorkoutResultDomain: ShareWorkoutResultDomain) {
        // Checked before the progress state is set, so with no network the button stays enabled
        // and nothing else changes.
        if (!ConnectivityUtils.isNetworkConnected(this)) {
            showSnackbar(containerLayout, R.string.no_connection_error)
            return
        }

        setViewsOpInProgress()

        val ogUrl = shareWorkoutResultDomain.ogUrl
        // Without a link there is nothing to share, so the views are reset and an error is shown.
        if (ogUrl == null) {
            setViewNoOpInProgress()
            showSnackbar(containerLayout, R.string.fb_error_cannot_proceed)
            return
        }
        val shareLinkContent = shareLinkContentBuilder.build(ogUrl)

        // A new dialog is built on each publish and registered with the shared callbackManager so
        // its result reaches callbacks.
        val shareDialog =  ShareDialog(this).apply {
            registerCallback(callbackManager, callbacks)
        }

        // When the dialog cannot show this content, no callback will follow, so the views are
        // reset here.
        if (shareDialog.canShow(shareLinkContent)) {
            shareDialog.show(shareLinkContent)
        } else {
            setViewNoOpInProgress()
            showSnackbar(containerLayout, R.string.fb_error_cannot_proceed)
        }

    }

    private fun resetLocale() {
        // Re-applies the app's preferred locale after returning from the Facebook UI.
        LocaleHelper.applyPreferredLocale(mainApplication, this@ShareWorkoutResultActivity)
    }

    /**
     * Disables the button while a load or share runs so a second publish cannot start on top of
     * it.
     */
    private fun setViewsOpInProgress() {
        progressBar.visibility = View.VISIBLE
        fab.isEnabled = false
    }

    private fun setViewNoOpInProgress() {
        progressBar.visibility = View.GONE
        fab.isEnabled = true
    }

    /**
     * Builds the event Bundle and sends it; each missing value becomes "NOT_AVAILABLE", and any
     * exception is caught and printed so logging cannot disturb the success path.
     */
    private fun logWorkoutResultPost(postId: String?, shareWRDomain: ShareWorkoutResultDomain, context: Context) {
        try {
            // The current user's e-mail is sent only as its sha1Hex hash.
            val shaHex = mainApplication.currentUser?.let { LoginUtils.sha1Hex(it.user_email) } ?: "NOT_AVAILABLE"
            val userId = Profile.getCurrentProfile()?.id ?: "NOT_AVAILABLE"
            val normalizedPostId = postId ?: "NOT_AVAILABLE"

            val eventData = Bundle().apply {
                putString(EventParam.EVENT_PARAM_FBPOSTID.name, normalizedPostId)
                putString(EventParam.EVENT_PARAM_FBUSERID.name, userId)
                putString(EventParam.EVENT_PARAM_INTERNAL_USER_MAILHASH.name, shaHex)
                putDouble(EventParam.EVENT_PARAM_FBPOST_DISTANCE.name, shareWRDomain.distanceAsMeters)
                putLong  (EventParam.EVENT_PARAM_FBPOST_DURATION.name, shareWRDomain.durationAsSeconds)
                val avgSpeedAsKmH = shareWRDomain.avgSpeedAsKmH
                putDouble(EventParam.EVENT_PARAM_FBPOST_SPEED.name, avgSpeedAsKmH)
                // Pace is derived from the same average speed through UnitFormatter.paceFromSpeed
                // rather than stored in the domain.
                putDouble(EventParam.EVENT_PARAM_FBPOST_PACE.name, UnitFormatter.paceFromSpeed(avgSpeedAsKmH))
                putInt   (EventParam.EVENT_PARAM_FBPOST_CALORIES.name, shareWRDomain.calories)
                putString(EventParam.EVENT_PARAM_EVENT_DATE_TIME_UTC.name, FacebookEventLogger.currentTimestamp())

                val startCoordinate = shareWRDomain.startCoordinate
                // Coordinates are added only when a start point exists, with the pair's first
                // value as latitude and second as longitude.
                if (startCoordinate != null) {
                    putDouble(EventParam.EVENT_PARAM_FBPOST_FIRST_POINT_LAT.name , startCoordinate.first )
                    putDouble(EventParam.EVENT_PARAM_FBPOST_FIRST_POINT_LONG.name, startCoordinate.second)
                }
            }

            FacebookEventLogger.logEventWithParams(EventName.EVENT_NAME_FACEBOOK_POST, eventData, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        /**
         * Returns without starting anything when the Facebook SDK is unsupported; the action is
         * set as given, even null, and onBack later reads it.
         */
        @JvmStatic
        fun startActivity(ctx: Context, action: String?, workoutItemId: Long) {
            if (!FacebookUtils.isFacebookSDKSupported()) {
                // Sharing through Facebook is not supported here.
                return
            }
            Intent(ctx, ShareWorkoutResultActivity::class.java).apply {
                this.action = action
                putExtra("com.aldano.everywhererun.social.facebook.sharing.workoutresult.WORKOUT_ITEM_ID_TO_SHARE", workoutItemId)
                ctx.startActivity(this)
            }
        }

    }

    /**
     * Lazily injected; used by resetLocale and for the current user in logWorkoutResultPost.
     */
    private val mainApplication by inject<MainApplication>()
    private val shareLinkContentBuilder by inject<ShareLinkContentBuilder>()

}
