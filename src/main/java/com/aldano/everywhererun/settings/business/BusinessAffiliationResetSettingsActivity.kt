/*
 * Lets a BUSINESS_PRO user reset their business affiliation. The screen shows the current client
 * name, and its button sends the client code, flavor name and session id to ResetViewModel. The
 * view model's LiveData then drives the UI: EmptyResult shows the header's loading indicator, and
 * a SuccessResult holding a true BooleanFlag clears the stored business client. A ConsumableEvent
 * carries an ErrorCode. INVALID_SESSION starts login with request code 100, and a successful login
 * result re-sends the reset. The screen must be launched through start, because it sets the intent
 * action that verifyLaunchState requires.
 */
package com.aldano.everywhererun.settings.business

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.model.ErrorCode
import com.aldano.everywhererun.AppFlavor
import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.R
import com.aldano.everywhererun.U4fitActivity
import com.aldano.everywhererun.business.BusinessUtils
import com.aldano.everywhererun.header.HeaderBasic
import com.aldano.everywhererun.profile.login.LoginSession
import com.aldano.everywhererun.profile.login.LoginUtils
import com.aldano.everywhererun.result.ConsumableEvent
import com.aldano.everywhererun.result.EmptyResult
import com.aldano.everywhererun.result.Result2
import com.aldano.everywhererun.result.SuccessResult
import com.aldano.everywhererun.settings.business.flag.BooleanFlag
import com.aldano.everywhererun.ui.common.SnackbarHelper
import org.koin.androidx.viewmodel.ext.android.getViewModel

class BusinessAffiliationResetSettingsActivity : U4fitActivity() {

    // Resolved lazily from the dependency injection container.
    private val viewModel: ResetViewModel<*> by lazy {
        // The cast uses a star projection because this screen only calls submitReset and reads
        // outputLiveData, and neither depends on the payload type D.
        getViewModel(clazz = ResetViewModel::class) as ResetViewModel<*>
    }
    /**
     * This scroll view is the container passed both to the header's loading indicator calls and to
     * the error snackbar.
     */
    private lateinit var containerViewGroup: ScrollView

    // This is necessary to manipulate the progressbar.
    private lateinit var headerBasic: HeaderBasic

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Verify the state of the launch data.
        verifyLaunchState()

        // The layout is inflated only after verifyLaunchState passes, so an invalid launch throws
        // before any view exists.
        setContentView(R.layout.settings_business_affiliation_reset)
        containerViewGroup = findViewById(R.id.scrollView)
        headerBasic = findViewById(R.id.header)
        headerBasic.setTitle(getString(R.string.business_affiliation_activity_title))
        headerBasic.setBackButtonListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.tvCurrentAffiliationValue).text = BusinessUtils.getClientName()
        findViewById<Button>(R.id.btnResetAffiliation).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                requestReset()
            }
        })
        // LiveData hands its latest stored value to a new observer, so a recreated activity
        // immediately renders the last reset result again.
        observeOutput(viewModel.outputLiveData)
    }

    private fun verifyLaunchState() {
        // The action must equal this class's simple name, which start sets. Any other intent
        // throws IllegalArgumentException from onCreate.
        if( !BusinessAffiliationResetSettingsActivity::class.java.simpleName.equals(intent.action) ) {
            throw IllegalArgumentException("Not using the provided start method.")
        }
        // A correct launch is still rejected unless the current flavor is BUSINESS_PRO.
        if( !AppFlavor.isBusinessPro()){
            throw IllegalArgumentException("This activity can be used only by ${AppFlavor.Flavor.BUSINESS_PRO.name} clients.")
        }
    }

    private fun observeOutput(data: LiveData<Result2>) {
        data.observe(this, object: Observer<Result2>{
            override fun onChanged(result: Result2?) {
                // A null value or any other Result2 type matches no branch and is ignored.
                when(result){
                    is SuccessResult<*> -> {
                        hideLoadingIndicator()
                        // The payload is cast to BooleanFlag. A false flag only hides the
                        // indicator and leaves the stored affiliation in place.
                        val flag = result.payload as BooleanFlag
                        if( flag.value ){
                            BusinessUtils.clearBusinessClient(this@BusinessAffiliationResetSettingsActivity)
                        }
                    }
                    is EmptyResult -> {
                        showLoadingIndicator()
                    }
                    is ConsumableEvent<*> -> {
                        // The error payload is nullable, and a null just hides the indicator
                        // without a message.
                        val errorCode = result.payload as ErrorCode?
                        hideLoadingIndicator()
                        if (errorCode != null) {
                            showError(errorCode)
                        }
                    }
                }
            }
        })
    }

    private fun showLoadingIndicator() {
        headerBasic.showLoadingIndicator(this, containerViewGroup, R.id.btnResetAffiliation)
    }

    private fun hideLoadingIndicator() {
        headerBasic.hideLoadingIndicator(
            this,
            containerViewGroup,
            R.id.btnResetAffiliation
        )
    }

    private fun requestReset(){
        // Code, flavor name and session id are read fresh on each call, so a retry after login
        // sends the session id stored at that moment.
        val code = BusinessUtils.getClientCode()
        val name = AppFlavor.getCurrentFlavorName()
        val sessionId: String? = MainApplication.getInstance().sessionId
        viewModel.submitReset(Triple(code,name,sessionId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code used when starting the login flow.
        if( 100 == requestCode && RESULT_OK == resultCode){
            // For example, an INVALID_SESSION error opens login with code 100, and a RESULT_OK
            // return resubmits the same reset.
            requestReset()
        }
    }

    private fun showError(errorCode: ErrorCode) {
        // Check for invalid session initially
        if (ErrorCode.INVALID_SESSION == errorCode) {
            // The stored login session is cleared before the login flow opens. The early return
            // keeps this code from also showing a snackbar.
            LoginSession(this).clear()
            LoginUtils.startLogin(this, 100, null)
            return
        }
        // Every other error code shows a snackbar with that code's message resource.
        SnackbarHelper.createSnackbar(this, containerViewGroup, errorCode.messageResId)
    }

    companion object {

        @JvmStatic
        fun start(context: Context ){
            val intent = Intent(context, BusinessAffiliationResetSettingsActivity::class.java)
            // This action is the marker that verifyLaunchState checks, so launching with a plain
            // intent fails.
            intent.action = BusinessAffiliationResetSettingsActivity::class.java.simpleName
            context.startActivity(intent)
        }
    }
}
