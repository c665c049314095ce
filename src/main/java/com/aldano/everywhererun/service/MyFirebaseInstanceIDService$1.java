package com.aldano.everywhererun.service;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

final class MyFirebaseInstanceIDService$1 extends Thread
{
  @Override
  public void run()
  {
    try
    {
      FirebaseInstanceId.getInstance().deleteInstanceId();
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
