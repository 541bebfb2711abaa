/*
 * Starts AutoLockUnlockService with CUSTOM_ACTION on any broadcast it gets, without checking the
 * action, so the service is created if needed and rereads its stored monitor flag.
 */
package com.appspot.sohguanh.AutoLockUnlockAd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appspot.sohguanh.AutoLockUnlockAd.AutoLockUnlockService;

public class RebootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		System.out.println("receive BOOT_COMPLETED from Android");
		Intent i = new Intent(context, AutoLockUnlockService.class);
		i.setAction(AutoLockUnlockService.CUSTOM_ACTION);						
		context.startService(i);
	}
}
