/*
 * Keeps a keyguard lock in step with screen events. onCreate registers a receiver for screen on,
 * screen off and camera button broadcasts, and that receiver restarts this same service with one
 * of its own action strings. onStartCommand acts only while the stored monitor flag in
 * m_needToMonitor equals 1. It hands the work to a new thread that disables the keyguard,
 * re-enables it, or opens UnlockActivity, chosen by the stored unlock method. The flag is read in
 * onCreate and again only on CUSTOM_ACTION, and onDestroy writes it back to 0.
 */
package com.appspot.sohguanh.AutoLockUnlockAd;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

public class AutoLockUnlockService extends Service 
{
	public static String TAG = "AutoLockUnlockService";
	public static String PREF_TAG = "monitor";
	
	public static String SCREEN_ON_ACTION = "com.appspot.sohguanh.AutoLockUnlockAd.SCREEN_ON_ACTION";
	public static String SCREEN_OFF_ACTION = "com.appspot.sohguanh.AutoLockUnlockAd.SCREEN_OFF_ACTION";
	public static String CUSTOM_ACTION = "com.appspot.sohguanh.AutoLockUnlockAd.CUSTOM_ACTION";
	public static String UNLOCK_METHOD_TAG = "unlock_method";
	
	private static int NOTFN_SCREEN_ON = 0; 
	private static int NOTFN_SCREEN_OFF = 1;
	
	private SharedPreferences m_prefs;
	private KeyguardManager m_keyguardMgr;
	private KeyguardManager.KeyguardLock m_keyguardLock;
	
	/**
	 * Cached copy of the "monitor" preference; 1 enables handling of screen events, and any other
	 * value makes them be ignored.
	 */
	private int m_needToMonitor;
	private BroadcastReceiver m_broadcastReceiver;
		
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		// get all services needed
		m_keyguardMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);	
		// One lock object is kept for the service's whole life, so the reenable call on screen off
		// acts on the same lock that the screen-on path disabled.
		m_keyguardLock = m_keyguardMgr.newKeyguardLock(TAG);
		m_prefs =  getSharedPreferences(TAG, MODE_PRIVATE);
		m_needToMonitor = m_prefs.getInt(PREF_TAG, 0);	
		
		// register broadcast action to monitor
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);		
		intentFilter.addAction(Intent.ACTION_CAMERA_BUTTON);
		
		// The receiver does no work itself; it forwards each event as a start request so every
		// decision is made in onStartCommand, and a camera button press is handled exactly like
		// screen on.
		m_broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{	
				String action = null;
				if (intent != null)
					action = intent.getAction();
				if (action != null)
				{
					if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)||
							action.equalsIgnoreCase(Intent.ACTION_CAMERA_BUTTON))
					{
						Intent i = new Intent(context, AutoLockUnlockService.class);
						i.setAction(SCREEN_ON_ACTION);						
						context.startService(i);						
					}
					else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
					{
						Intent i = new Intent(context, AutoLockUnlockService.class);
						i.setAction(SCREEN_OFF_ACTION);						
						context.startService(i);
					}
				}				
			}
		};		
		registerReceiver(m_broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() 
	{
		// commit writes synchronously, so a later onCreate reads 0 and stays idle unless the value
		// is written again.
		m_prefs.edit().putInt(PREF_TAG, 0).commit();
		
		unregisterReceiver(m_broadcastReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
       //	handle intent only if it is not null
		String action = null;
		int method = -1;
		if (intent != null)
			action = intent.getAction();
		
        if (action != null)
        {       	
        	if (action.equalsIgnoreCase(SCREEN_ON_ACTION))
        	{
	        	if (m_needToMonitor==1)
	        	{					
					// The unlock method defaults to 1 when unset: 1 disables the keyguard
					// directly, 2 opens UnlockActivity, and any other value does nothing.
					method = m_prefs.getInt(UNLOCK_METHOD_TAG, 1);
					if (method == 1)
						new Thread(new MyRunnable(AutoLockUnlockService.this, NOTFN_SCREEN_ON, intent)).start();
					else
						if (method == 2)
							new Thread(new MyRunnable2(AutoLockUnlockService.this, NOTFN_SCREEN_ON, intent)).start();
	        	}
        	}
        	else if (action.equalsIgnoreCase(SCREEN_OFF_ACTION))
        	{
	        	// Screen off always uses MyRunnable whatever the unlock method, so the keyguard is
	        	// re-enabled under either method.
	        	if (m_needToMonitor==1)             
	        		new Thread(new MyRunnable(AutoLockUnlockService.this, NOTFN_SCREEN_OFF, intent)).start();
        	}
        	else if (action.equalsIgnoreCase(CUSTOM_ACTION))
        	{
        		// Rereads the stored flag so a changed preference takes effect without recreating
        		// the service.
        		m_needToMonitor = m_prefs.getInt(PREF_TAG, 0);
        	}
        }
        
		// START_STICKY asks the system to recreate the service after it is killed; such a restart
		// may pass a null intent, which the null checks above turn into no action.
		return START_STICKY;
	}

	/**
	 * Runs the keyguard call off the main thread; the mode selects disable for NOTFN_SCREEN_ON and
	 * reenable for NOTFN_SCREEN_OFF, and the stored intent is never read.
	 */
	class MyRunnable implements Runnable 
	{
		private AutoLockUnlockService m_context;
		private Intent m_intent;
		private int m_mode;
		
	    public MyRunnable(Context context, int mode, Intent intent) 
	    {
			m_context = (AutoLockUnlockService) context;
			m_intent = intent;
			m_mode = mode;
		}
	    
	    @Override
		public void run() 
	    {	
	    	if (m_mode == NOTFN_SCREEN_ON)
	    	{
				m_context.m_keyguardLock.disableKeyguard();
	    	}
	    	else if (m_mode == NOTFN_SCREEN_OFF)
	    	{
				m_context.m_keyguardLock.reenableKeyguard();
	    	}
			
		}	    
	}
	
	class MyRunnable2 implements Runnable 
	{
		private AutoLockUnlockService m_context;
		private Intent m_intent;
		private int m_mode;
		
	    public MyRunnable2(Context context, int mode, Intent intent) 
	    {
			m_context = (AutoLockUnlockService) context;
			m_intent = intent;
			m_mode = mode;
		}
	    
	    @Override
		public void run() 
	    {	
	    	if (m_mode == NOTFN_SCREEN_ON)
	    	{
				Intent intent = new Intent(m_context, UnlockActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
				// context rather than from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				m_context.startActivity(intent);
	    	}
		}
	}
}
