/*
 * Shows a workout that was left unfinished, blocks normal exit and guides the user until they
 * leave through a bottom sheet. onCreate checks the launch intent, finds the views and asks the
 * view model to check the workout whose id the injected detector holds. Two LiveData streams,
 * checkResults and finalizeResults, drive one of three view states: loading, card content or
 * error. Most outcomes end by showing GuideBottomSheet, whose buttons clear the detector and
 * finish the Activity. The delete menu item opens a confirmation dialog whose first button asks
 * the view model to finalize the same workout id.
 */
package com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.aldano.everywhererun.AppUtils
import com.aldano.everywhererun.R
import com.aldano.everywhererun.U4fitActivity
import com.aldano.everywhererun.UnitFormatter
import com.aldano.everywhererun.dialog.ButtonType
import com.aldano.everywhererun.dialog.ComplexAlertDialogFragment
import com.aldano.everywhererun.logging.CrashReporter
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.domain.WorkoutItemNotFinalizedDomain
import com.aldano.everywhererun.result.ConsumableEvent
import com.aldano.everywhererun.result.DomainModel
import com.aldano.everywhererun.result.EmptyResult
import com.aldano.everywhererun.result.SuccessResult
import com.aldano.everywhererun.ui.createSnackbar
import com.aldano.everywhererun.ui.formatTimestamp
import com.aldano.everywhererun.ui.formatUtcTimestamp
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The two listener interfaces receive the button clicks of the ComplexAlertDialogFragment opened
 * by showDeleteConfirmation.
 */
class WorkoutNotFinalizedAdvisorActivity : U4fitActivity(),
        ComplexAlertDialogFragment.OnFirstButtonListener,
        ComplexAlertDialogFragment.OnSecondButtonListener {

    /**
     * Supplies workoutItemId and isFinalized, which are read when the check is requested and when
     * the dialog's first button is pressed.
     */
    private val notFinalizedDetector: WorkoutNotFinalizedDetector by inject()

    /**
     * Obtained through Koin's viewModel delegate, so it outlives configuration changes and its
     * checkResults can still hold a value when onCreate runs again.
     */
    private val viewModel: WorkoutNotFinalizedViewModel<DomainModel> by viewModel()

    /**
     * These four views are assigned in onCreate before any observer is registered, so the observer
     * callbacks can use them.
     */
    private lateinit var containerViewGroup: ViewGroup
    private lateinit var cardContentContainer: View
    private lateinit var progressBar: ProgressBar
    private lateinit var errorViewGroup: View

    companion object {

        /**
         * Fragment tags used to look up an already shown sheet or dialog, so that repeated taps or
         * recreation do not stack duplicates.
         */
        private const val TAG_GUIDE_BOTTOM_SHEET_DIALOG =
                "com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedAdvisorActivity.TAG_GUIDE_BOTTOM_SHEET_DIALOG"
        private const val TAG_CONFIRM_WORKOUT_DELETION_DIALOG =
                "com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedAdvisorActivity.TAG_CONFIRM_WORKOUT_DELETION_DIALOG"

        /**
         * Do not instantiate this class directly: the Activity only accepts intents created here.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, WorkoutNotFinalizedAdvisorActivity::class.java)
            // The action is set to the class's simple name, and onCreate rejects any intent whose
            // action differs.
            intent.action = WorkoutNotFinalizedAdvisorActivity::class.java.simpleName
            return intent
        }

        fun start(context: Context) {
            context.startActivity(createIntent(context))
            // Each launch through start is recorded with CrashReporter.logError, with null as the
            // second argument.
            CrashReporter.logError("WorkoutNotFinalizedAdvisorActivity started", null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs right after super.onCreate. An intent not built by createIntent, for example one
        // with a null action, throws IllegalArgumentException and the Activity never shows.
        if (intent.action != WorkoutNotFinalizedAdvisorActivity::class.java.simpleName)
            throw IllegalArgumentException("Activity intent must be created by using the provided methods!!")

        setContentView(R.layout.workout_not_finalized_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        containerViewGroup = findViewById(R.id.main_content)

        cardContentContainer = findViewById(R.id.llCardContent)
        progressBar = findViewById(R.id.progressBar)
        progressBar.indeterminateDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.progress_bar_custom_orange, null)
        errorViewGroup = findViewById(R.id.viewGroupError)

        viewModel.checkResults.apply {
            // Do not start the checking process if the Activity is recreated
            // Orientation change
            if (savedInstanceState == null || this.value == null) requestFinalize(viewModel)

            // The observer is bound to this Activity's lifecycle. After recreation, LiveData hands
            // over the last value again, so the screen is rebuilt without a new request.
            this.observe(this@WorkoutNotFinalizedAdvisorActivity, Observer { result ->
                when (result) {
                    is SuccessResult<*> -> {
                        // The cast requires the success payload to be a
                        // WorkoutItemNotFinalizedDomain. Any other type throws ClassCastException.
                        bindWorkout(result.payload as WorkoutItemNotFinalizedDomain)
                        showContent()
                    }

                    is EmptyResult -> setViewsOpInProgress()

                    is ConsumableEvent<*> -> {
                        // On failure the guide sheet still opens. With the back key disabled, its
                        // buttons are the way out of the screen.
                        showError()
                        showGuideSheet()
                    }
                }
            })
        }

        // A successful finalization opens the guide sheet rather than the workout card. A failure
        // shows the error view and the sheet.
        viewModel.finalizeResults.observe(this@WorkoutNotFinalizedAdvisorActivity, Observer { result ->
            when (result) {
                is SuccessResult<*> -> showGuideSheet()

                is EmptyResult -> setViewsOpInProgress()

                is ConsumableEvent<*> -> {
                    showError()
                    showGuideSheet()
                }
            }
        })

        // Keep the workout: show the instructions again
        findViewById<View>(R.id.btnKeepWorkout).setOnClickListener { showGuideSheet() }
    }

    private fun bindWorkout(item: WorkoutItemNotFinalizedDomain) {
        findViewById<TextView>(R.id.tvWorkoutName).text = item.name
        findViewById<TextView>(R.id.tvWorkoutDate).text = formatTimestamp(
            item.creationDateTime.time
        )
        findViewById<TextView>(R.id.tvDistanceHeader).text = UnitFormatter.getDistanceUnit(this@WorkoutNotFinalizedAdvisorActivity)
        findViewById<TextView>(R.id.tvDistanceValue).text = UnitFormatter.formatDistance(item.distanceAsMeters, this@WorkoutNotFinalizedAdvisorActivity)
        // Seconds become milliseconds through a Long product. For example, 3725 s becomes
        // 3,725,000 ms.
        findViewById<TextView>(R.id.tvTimeValue).text = formatUtcTimestamp(
            item.durationAsSeconds * 1000L
        )
        findViewById<TextView>(R.id.tvSpeedHeader).text = UnitFormatter.getPaceOrSpeedPattern(this@WorkoutNotFinalizedAdvisorActivity)
        // Average speed in km/h is formatted with the "0.00" pattern and null as the third
        // argument. The header above it comes from getPaceOrSpeedPattern.
        findViewById<TextView>(R.id.tvSpeedValue).text = UnitFormatter.formatPace(item.avgSpeedAsKmH, "0.00", null, this@WorkoutNotFinalizedAdvisorActivity)
        findViewById<TextView>(R.id.tvCaloriesValue).text = item.calories.toString()

        // Heart-rate stats are hidden for every workout bound here.
        findViewById<View>(R.id.layoutHeartRateStats).visibility = View.GONE
    }

    private fun setViewsOpInProgress() {
        progressBar.visibility = View.VISIBLE
        // While loading, the card is INVISIBLE rather than GONE, so it keeps its space in the
        // layout. The error state removes it with GONE.
        cardContentContainer.visibility = View.INVISIBLE
        errorViewGroup.visibility = View.GONE
    }

    private fun showError() {
        progressBar.visibility = View.GONE
        cardContentContainer.visibility = View.GONE
        errorViewGroup.visibility = View.VISIBLE
    }

    private fun showContent() {
        progressBar.visibility = View.GONE
        cardContentContainer.visibility = View.VISIBLE
        errorViewGroup.visibility = View.GONE
    }

    private fun showGuideSheet() {
        // Shows the sheet only if no fragment with this tag is attached. This covers repeated
        // "keep" clicks and several results arriving in turn.
        if (supportFragmentManager.findFragmentByTag(TAG_GUIDE_BOTTOM_SHEET_DIALOG) == null)
            GuideBottomSheet()
                    .show(supportFragmentManager, TAG_GUIDE_BOTTOM_SHEET_DIALOG)
    }

    private fun showDeleteConfirmation() {
        supportFragmentManager.apply {
            // Only one confirmation dialog at a time
            if (this.findFragmentByTag(TAG_CONFIRM_WORKOUT_DELETION_DIALOG) != null) return

            val dialogTitle = getString(R.string.delete_workout_question)
            val dialogMsg = getString(R.string.delete_workout_explanation)
            // The dialog reports clicks back to this Activity through onFirstButtonClicked and
            // onSecondButtonClicked.
            ComplexAlertDialogFragment.newInstance(
                dialogTitle,
                dialogMsg,
                819,
                null,
                ButtonType.TWO_BUTTONS,
                false
            ).show(
                this,
                TAG_CONFIRM_WORKOUT_DELETION_DIALOG
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.workout_not_finalized_advisor_activity, menu)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and a snackbar explains why. The only exits are the guide
        // sheet's buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            createSnackbar(
                containerViewGroup,
                R.string.workout_not_finalized_back_button_disabled
            )
            return true // Back button disabled
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete_workout_not_finalized -> {
                showDeleteConfirmation()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun requestFinalize(model: WorkoutNotFinalizedViewModel<DomainModel>) {
        // Precondition: the detector must report an unfinalized workout. Otherwise onCreate fails
        // with IllegalStateException before any observer is set.
        if (notFinalizedDetector.isFinalized()) throw IllegalStateException("Nothing to do. The workoutItem with is already finalized")
        model.checkWorkoutItem(notFinalizedDetector.workoutItemId)
    }

    /**
     * A nested class, not inner, with a no-argument constructor, so the fragment manager can
     * recreate it on its own.
     */
    class GuideBottomSheet : BottomSheetDialogFragment() {

        /**
         * Despite its name, this is the detector. Its clear() runs before the Activity finishes.
         */
        private val sheetViewModel: WorkoutNotFinalizedDetector by inject()

        @SuppressLint("RestrictedApi")
        override fun setupDialog(dialog: Dialog, style: Int) {
            super.setupDialog(dialog, style)

            // A no-op callback registered on the behavior; it reacts to no state or slide change.
            val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {}

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            }

            val contentView = View.inflate(context, R.layout.workout_not_finalized_detector_bottom_sheet, null)
            dialog.setContentView(contentView)
            // The inflated view's parent is the sheet frame inside a CoordinatorLayout. The casts
            // fail if the dialog layout differs.
            val layoutParams = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
            val behavior = layoutParams.behavior
            if (behavior is BottomSheetBehavior<*>) {
                // A non-hideable sheet cannot be swiped away. Together with setCancelable(false),
                // touching outside it or pressing back leaves it open.
                behavior.isHideable = false
                behavior.addBottomSheetCallback(sheetCallback)
            }

            setCancelable(false)

            val tvAppGuide: TextView = contentView.findViewById(R.id.tvAppGuide)
            tvAppGuide.text = AppUtils.fromHtml(getString(R.string.workout_not_finalized_bottom_sheet_app_guide_msg))
            tvAppGuide.setOnClickListener {
                val tvAppGuideContext = tvAppGuide.context
                if (tvAppGuideContext != null) {
                    try {
                        // Opens the guide link from resources with ACTION_VIEW. If no app can
                        // handle it, a short error toast is shown instead.
                        tvAppGuideContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.workout_not_finalized_guide))))
                    } catch (ex: ActivityNotFoundException) {
                        Toast.makeText(tvAppGuideContext, R.string.error, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            val fabContactUs: View = contentView.findViewById(R.id.fabContactUs)
            fabContactUs.setOnClickListener {
                // context is null once the fragment is detached, and then the click does nothing.
                context?.apply {
                    try {
                        AppUtils.sendEmail(this@GuideBottomSheet.getString(R.string.support_email),
                            this@GuideBottomSheet.getString(R.string.workout_not_finalized_email_subject), null, this)
                    } catch (ex: ActivityNotFoundException) {
                        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            val btnGotIt: View = contentView.findViewById(R.id.btnGotIt)
            btnGotIt.setOnClickListener {
                // Both "got it" and close clear the detector first, then finish the host Activity
                // if it is still attached.
                sheetViewModel.clear()
                activity?.finish()
            }

            val ivClose = contentView.findViewById<View>(R.id.ivClose)
            ivClose.setOnClickListener {
                sheetViewModel.clear()
                activity?.finish()
            }
        }
    }

    /**
     * buttonId and payload are ignored. The outcome arrives through finalizeResults, which the
     * observer in onCreate handles.
     */
    override fun onFirstButtonClicked(buttonId: Int, payload: Bundle?) =
        viewModel.finalizeWorkoutItem(notFinalizedDetector.workoutItemId)

    /**
     * The second button triggers no action in this Activity.
     */
    override fun onSecondButtonClicked(buttonId: Int, payload: Bundle?) {}
}
