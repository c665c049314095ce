/*
 * Loads the stored user from the tracks database and classifies the login state from its email and
 * session id.
 */
package com.aldano.everywhererun.profile;

import android.text.TextUtils;

import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.User;

public class UserSessionHelper {
	
	public static enum LoginState {UNKNOWN,LOGGED,LOGGED_OUT};
	
	public static User loadStoredUser() {
    	//read user credentials
    	TracksDbAdapter mDbManager = new TracksDbAdapter();
    	
    	User user = null;
    	
    	try {
			// Any failure while opening or reading is printed and null is returned, which
			// resolveLoginState treats as UNKNOWN.
			mDbManager.open();
			user = mDbManager.getUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	    	
    	return user;
    }
	
	/**
	 * No user or no email gives UNKNOWN. An email with a session id gives LOGGED, and an email
	 * without one gives LOGGED_OUT, so null is never returned.
	 */
	public static LoginState resolveLoginState(User user) {
    	LoginState state = null;
    	
    	if (user == null || TextUtils.isEmpty(user.getUser_email())) {
    		state = LoginState.UNKNOWN;
    		
    	} else if (!TextUtils.isEmpty(user.getUser_email()) 
    			&& !TextUtils.isEmpty(user.getUser_sessionid())) {
    		state = LoginState.LOGGED;
    		
    	} else if (!TextUtils.isEmpty(user.getUser_email()) 
    			&& TextUtils.isEmpty(user.getUser_sessionid())) {
    		state = LoginState.LOGGED_OUT;
    	}
		
		return state;
    }
	
}
