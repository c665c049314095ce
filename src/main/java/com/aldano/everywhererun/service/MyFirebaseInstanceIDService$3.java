package com.aldano.everywhererun.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MyFirebaseInstanceIDService$3
  implements Response.ErrorListener
{
  final MyFirebaseInstanceIDService service;

  MyFirebaseInstanceIDService$3(MyFirebaseInstanceIDService service)
  {
    this.service = service;
  }

  /**
   * A failed registration leaves the registered flag false as set before the request.
   */
  @Override
  public void onErrorResponse(VolleyError error)
  {
    // nothing to do
  }
}
