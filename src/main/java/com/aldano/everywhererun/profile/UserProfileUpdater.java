/*
 * Sends a user profile update through the application's request manager and passes the result on
 * to optional callbacks. updateProfile hands over the profile, the session id, a versioned media
 * type, the app flavor, the client code and two private Volley listeners. Those listeners forward
 * a success code to the UpdateSuccessListener, or a VolleyError to the UpdateErrorListener, each
 * only if one is set. The most recent request is kept so that cancel can stop it.
 */
package com.aldano.everywhererun.profile;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.UserProfileItem;

public class UserProfileUpdater {
	
	private Request<?> request;
	
	public UserProfileUpdater(Context context){

	}
	
	public void updateProfile(UserProfileItem user, String sessionId) {
		
		try{
			request = MainApplication.getInstance()
			.getRequestManager()
			.updateUserProfile(user, sessionId, 
					"application/vnd.ews.v1.5+json", 
					AppFlavor.getCurrentFlavorName(), 
					BusinessUtils.getClientCode(), 
					responseListener, 
					errorResponseListener);
			

		} catch (Exception e) {
			// If building or queuing the request fails, the exception is only printed, neither
			// callback runs and request keeps its earlier value.
			e.printStackTrace();

		}
	
	}
	
	public void cancel() {
		if (request != null){
			// Volley delivers no response to the listeners of a cancelled request.
			request.cancel();
		}
	}
	
	private Response.Listener<Integer> responseListener = new Response.Listener<Integer>() {

		@Override
		public void onResponse(Integer responseCode) {
			
			if (successListener != null) {
				successListener.onUpdated(responseCode);
			}
		}
	};
	
	private Response.ErrorListener errorResponseListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (errorListener != null) {
				errorListener.onErrorResponse(error);
			}
		}
	};
	
	/**
	 * Callback when updated user profile
	 */
	public interface UpdateSuccessListener {

		public void onUpdated(int code);
	}

	/**
	 * Callback when error occurred updating profile
	 */
	public interface UpdateErrorListener {

		public void onErrorResponse(VolleyError error);
	}

	// callbacks
	private UpdateErrorListener errorListener;
	
	private UpdateSuccessListener successListener;
	
	public void setSuccessListener(UpdateSuccessListener listener) {

		this.successListener = listener;
	}

	public void setErrorListener(UpdateErrorListener listener) {

		this.errorListener = listener;
	}

}
