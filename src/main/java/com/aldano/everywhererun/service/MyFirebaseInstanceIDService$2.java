package com.aldano.everywhererun.service;

import com.android.volley.Response;
import com.aldano.everywhererun.prefs.push.PushTokenPrefs;

class MyFirebaseInstanceIDService$2
  implements Response.Listener<String>
{
  final MyFirebaseInstanceIDService service;

  MyFirebaseInstanceIDService$2(MyFirebaseInstanceIDService service)
  {
    this.service = service;
  }

  @Override
  public void onResponse(String response)
  {
    onRegistrationDone(response);
  }

  /**
   * The server's response body is not used; success only marks the stored token as registered.
   */
  public void onRegistrationDone(String newRegistrationId)
  {
    PushTokenPrefs.setRegistered(this.service, true);
  }
}
