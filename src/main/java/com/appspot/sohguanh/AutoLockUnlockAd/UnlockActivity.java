package com.appspot.sohguanh.AutoLockUnlockAd;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

// Second unlock method: shows over the lock screen, dismisses the keyguard and finishes.
public class UnlockActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Finishes at once; the window flags set above are all this activity exists for.
		finish();
	}
}
