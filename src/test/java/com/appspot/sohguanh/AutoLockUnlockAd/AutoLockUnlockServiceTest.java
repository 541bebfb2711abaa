/*
 * Robolectric tests for the lock and unlock service. Each test writes the monitor and
 * unlock_method preferences, creates the service, turns real screen broadcasts into the start
 * intents the service's receiver records, and delivers those intents to onStartCommand by hand. A
 * shadow keyguard lock tracks which lock objects currently disable the keyguard, so the keyguard
 * counts as enabled only while none of them do. Results the service produces later are awaited by
 * polling with short sleeps. Boot handling and UnlockActivity's window flags are checked as well.
 */
package com.appspot.sohguanh.AutoLockUnlockAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AutoLockUnlockServiceTest.ShadowOwnKeyguardLock.class)
public class AutoLockUnlockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // As on a device, only the lock that disabled the keyguard can enable it again.
    @Implements(KeyguardManager.KeyguardLock.class)
    public static class ShadowOwnKeyguardLock extends ShadowKeyguardManager.ShadowKeyguardLock {
        /**
         * The set is static and shared by every shadow instance, so it outlives a single test;
         * monitor() clears it before each service is built.
         */
        static final Set<Object> disabling = ConcurrentHashMap.newKeySet();

        @Implementation
        protected void disableKeyguard() { disabling.add(this); }

        @Implementation
        protected void reenableKeyguard() { disabling.remove(this); }

        /**
         * The keyguard counts as enabled only when no lock holds it disabled, so a fresh lock made
         * by keyguardEnabled() sees the state left by the service's own lock.
         */
        @Override
        public boolean isEnabled() { return disabling.isEmpty(); }
    }

    /**
     * The preferences are committed synchronously before create(), so they are in place when the
     * service is created. In these tests monitor 0 means not monitoring, and unlock_method 2 hands
     * unlocking to UnlockActivity.
     */
    private ServiceController<AutoLockUnlockService> monitor(int monitor, int method) {
        ShadowOwnKeyguardLock.disabling.clear();
        app.getSharedPreferences(AutoLockUnlockService.TAG, 0).edit()
                .putInt("monitor", monitor).putInt("unlock_method", method).commit();
        return Robolectric.buildService(AutoLockUnlockService.class).create();
    }

    // The screen event as the system broadcasts it, and the start that the service's receiver makes of it.
    private Intent screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to registered receivers. The receiver's
        // start request is only recorded, so this returns it, or null when no receiver answered.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private boolean keyguardEnabled() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Any new lock can report the global state, because isEnabled reads the shared set.
        return shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
    }

    private void awaitKeyguard(boolean enabled) throws InterruptedException {
        // Polls up to 100 times at 20 ms each, about two seconds, before the final assertion.
        for (int i = 0; i < 100 && keyguardEnabled() != enabled; i++) Thread.sleep(20);
        assertEquals(enabled, keyguardEnabled());
    }

    @Test
    public void screenOnUnlocksAndScreenOffLocksAgain() throws Exception {
        ServiceController<AutoLockUnlockService> service = monitor(1, 1);
        Intent on = screen(Intent.ACTION_SCREEN_ON);
        assertEquals(AutoLockUnlockService.SCREEN_ON_ACTION, on.getAction());
        // Recorded starts do not run the service, so each intent is delivered by hand with a
        // rising start id.
        service.withIntent(on).startCommand(0, 1);
        awaitKeyguard(false);
        Intent off = screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(AutoLockUnlockService.SCREEN_OFF_ACTION, off.getAction());
        service.withIntent(off).startCommand(0, 2);
        awaitKeyguard(true);
        service.destroy();
        // After destroy the receiver is gone, so a screen-on broadcast starts nothing.
        assertNull(screen(Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void secondMethodStartsUnlockActivity() throws Exception {
        ServiceController<AutoLockUnlockService> service = monitor(1, 2);
        service.withIntent(screen(Intent.ACTION_SCREEN_ON)).startCommand(0, 1);
        Intent started = null;
        // The activity start may come later, so the started-activity queue is polled the same way
        // the keyguard is.
        for (int i = 0; i < 100 && (started = shadowOf(app).getNextStartedActivity()) == null; i++) Thread.sleep(20);
        assertEquals(UnlockActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With the second method the service leaves the keyguard enabled and lets UnlockActivity
        // dismiss it.
        assertTrue(keyguardEnabled());
    }

    @Test
    public void notMonitoringDoesNothingUntilCustomActionRereadsThePref() throws Exception {
        ServiceController<AutoLockUnlockService> service = monitor(0, 1);
        Intent on = screen(Intent.ACTION_SCREEN_ON);
        service.withIntent(on).startCommand(0, 1);
        // There is no change to poll for here, so a fixed wait gives the service time to act; the
        // keyguard must stay enabled while monitor is 0.
        Thread.sleep(200);
        assertTrue(keyguardEnabled());
        app.getSharedPreferences(AutoLockUnlockService.TAG, 0).edit().putInt("monitor", 1).commit();
        // Changing the preference alone does not take effect; CUSTOM_ACTION makes the service read
        // it again before the next screen-on.
        service.withIntent(new Intent(AutoLockUnlockService.CUSTOM_ACTION)).startCommand(0, 2);
        service.withIntent(on).startCommand(0, 3);
        awaitKeyguard(false);
    }

    @Test
    public void bootStartsTheServiceWithCustomAction() {
        // Boot completion goes through the same helper, and the receiver answers it by starting
        // the service with CUSTOM_ACTION.
        Intent started = screen(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(AutoLockUnlockService.CUSTOM_ACTION, started.getAction());
        assertEquals(AutoLockUnlockService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unlockActivityShowsOverTheLockScreenAndFinishes() {
        Intent intent = new Intent(app, UnlockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(UnlockActivity.class, intent).create().get();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        // UnlockActivity sets both flags and then finishes within onCreate.
        assertTrue(activity.isFinishing());
    }
}
