package com.appspot.sohguanh.AutoLockUnlockAd;

public final class BuildConfig 
{
  public final static boolean DEBUG = false;
}
