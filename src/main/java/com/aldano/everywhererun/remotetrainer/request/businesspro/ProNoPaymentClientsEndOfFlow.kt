/*
 * Fragment that closes a remote trainer request flow, showing the trainer and two buttons
 * forwarded to the host activity. The Factory.create method puts the trainer flag and image URL
 * into the arguments Bundle. onCreateView inflates the layout, wires the buttons and caches the
 * views. onActivityCreated then takes the activity as listener and fills in the content, loading
 * the trainer image through Volley.
 */
package com.aldano.everywhererun.remotetrainer.request.businesspro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.R
import com.aldano.everywhererun.header.HeaderBasic
import com.aldano.everywhererun.remotetrainer.widgets.RemoteTrainerFrame

class ProNoPaymentClientsEndOfFlow : Fragment() {

    interface ProNoPaymentClientsListener {
        fun onChatClicked()
        fun onBackToMainClicked()
    }

    private lateinit var remoteTrainerFrame: RemoteTrainerFrame
    private lateinit var headerBasic: HeaderBasic
    private lateinit var contentLayout : View
    private lateinit var listener: ProNoPaymentClientsListener

    companion object Factory {
        @JvmField
        val TAG = ProNoPaymentClientsEndOfFlow::class.java.simpleName
        /**
         * Keys are prefixed with the class name so they cannot clash with other argument keys.
         */
        private val isFidalTrainerKey =
            ProNoPaymentClientsEndOfFlow::class.java.name + ".BUNDLE_KEY_IS_FIDAL_TRAINER"
        private val trainerImageUrlKey =
            ProNoPaymentClientsEndOfFlow::class.java.name + ".BUNDLE_KEY_TRAINER_IMAGE_URL"

        /**
         * Build the fragment through this method, because showContent reads arguments with !! and
         * throws if no Bundle was set.
         */
        @JvmStatic
        fun create(isFidal: Boolean, trainerImageUrl: String): ProNoPaymentClientsEndOfFlow {
            val fragment = ProNoPaymentClientsEndOfFlow()

            val arguments = Bundle()
            arguments.putBoolean(
                isFidalTrainerKey,
                isFidal
            )
            arguments.putString(
                trainerImageUrlKey,
                trainerImageUrl
            )
            fragment.arguments = arguments
            return fragment
        }
    }

    private fun showContent() {
        headerBasic.setBackButtonVisibility(View.INVISIBLE)
        // getBoolean returns false when the key is absent, so the personal trainer branch is the
        // default.
        val isFidalTrainer = arguments!!.getBoolean(isFidalTrainerKey)
        val trainerImageUrl = arguments!!.getString(trainerImageUrlKey)
        contentLayout.visibility = View.VISIBLE
        remoteTrainerFrame.setTrainerMessage(getString(R.string.rt_i_known_all))
        remoteTrainerFrame.visibility = View.VISIBLE
        if (isFidalTrainer) {
            remoteTrainerFrame.showFidalTrainer()
        } else {
            remoteTrainerFrame.showPersonalTrainer()
        }
        headerBasic.removeAllButtons()
        // A null or blank URL skips the image request.
        if (trainerImageUrl.isNullOrBlank().not()) {
            val imageLoader: ImageLoader = MainApplication.getInstance().imageLoader
            // Volley can call onResponse first with isImmediate true and a null bitmap when the
            // image is not cached, then again once it loads. So the frame can receive null before
            // the real bitmap.
            imageLoader.get(trainerImageUrl, object : ImageLoader.ImageListener {
                override fun onResponse(response: ImageLoader.ImageContainer, b: Boolean) {
                    remoteTrainerFrame.setPersonalTrainerVisible(true)
                    remoteTrainerFrame.setPersonalTrainerImage(response.bitmap)
                }

                // Load errors are ignored.
                override fun onErrorResponse(volleyError: VolleyError) {}
            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        // The host activity must implement ProNoPaymentClientsListener, or this cast throws
        // ClassCastException.
        listener = activity as ProNoPaymentClientsListener
        showContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rt_remote_request_ui_fragment_business_pro_flavor, container, false)
        // The lambdas read listener when clicked, so assigning it later in onActivityCreated is
        // enough.
        view.findViewById<View>(R.id.btnBackToMain).setOnClickListener { listener.onBackToMainClicked() }
        view.findViewById<View>(R.id.btnChatWithMe).setOnClickListener { listener.onChatClicked() }
        // These fields must be set here, because showContent, run from onActivityCreated, uses
        // them.
        remoteTrainerFrame = view.findViewById(R.id.remoteTrainerFrame)
        headerBasic = view.findViewById(R.id.header)
        contentLayout = view.findViewById(R.id.contentLayout)
        return view
    }
}
