/*
 * Robolectric tests for the main screen. Each test seeds the service's preferences or the system
 * screen_off_timeout, launches the activity through the package's launch intent, and then checks
 * the views, the stored preferences, the setting written back, and the service starts and stops.
 * Time-driven behaviour is driven by advancing the main looper's clock: banners swapping every 15
 * seconds, and interstitials spaced 15 minutes apart through a private timestamp that is rewound
 * by reflection.
 */
package com.appspot.sohguanh.AutoLockUnlockAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.appbrain.AppBrainBanner;
import com.belvovik.mobileads.BelvovikBannerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AutoLockUnlockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the service uses, named by its TAG, so values written here
     * are the ones the activity reads at launch.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(AutoLockUnlockService.TAG, 0);

    private ActivityController<AutoLockUnlock> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the lifecycle up to a visible, resumed activity.
        return Robolectric.buildActivity(AutoLockUnlock.class, intent).setup();
    }

    private static String text(AutoLockUnlock activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first direct child of the group that is an instance of type, and fails with the
     * type's name if there is none.
     */
    private static View child(AutoLockUnlock activity, int id, Class<?> type) {
        ViewGroup group = activity.findViewById(id);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return group.getChildAt(i);
        }
        throw new AssertionError(type.getName());
    }

    private static void touch(View view) {
        // Start and stop are driven by a single touch-down at (1, 1), not by performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static void idle(long seconds) {
        // Advances the main looper's clock and runs every task scheduled within that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void launchShowsStoredStateAndSwapsBannerPairs() {
        prefs.edit().putInt("monitor", 1).putInt("unlock_method", 2).commit();
        // screen_off_timeout is stored in milliseconds and shown in seconds: 15000 becomes "15 s"
        // and selects the spinner item "15".
        Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 15000);
        ActivityController<AutoLockUnlock> controller = launch();
        AutoLockUnlock activity = controller.get();
        assertEquals("Monitoring started", text(activity, R.id.txtHeader));
        assertEquals("Current screen timeout: 15 s", text(activity, R.id.txtCurrTimeInSecs));
        assertEquals("15", ((Spinner) activity.findViewById(R.id.spinnerSet)).getSelectedItem());
        assertFalse(((RadioButton) activity.findViewById(R.id.rdoOption1)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.rdoOption2)).isChecked());
        View adMob = activity.findViewById(R.id.adView), smaato = activity.findViewById(R.id.adView2);
        View belvovik = child(activity, R.id.rlTop, BelvovikBannerView.class);
        View appBrain = child(activity, R.id.rlBottom, AppBrainBanner.class);
        assertEquals("AdMob", ((TextView) adMob).getText());
        assertEquals("Smaato", ((TextView) smaato).getText());
        // The views are checked in pairs, AdMob with Belvovik and Smaato with AppBrain. Each 15
        // second step flips every pair, so steps 0 and 2 show the text views and step 1 shows the
        // banners.
        View[] pairs = {adMob, belvovik, smaato, appBrain};
        int[][] expected = {{View.VISIBLE, View.GONE, View.VISIBLE, View.GONE},
                {View.GONE, View.VISIBLE, View.GONE, View.VISIBLE},
                {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE}};
        for (int step = 0; step < 3; step++) {
            for (int i = 0; i < 4; i++) assertEquals("step " + step + " view " + i, expected[step][i], pairs[i].getVisibility());
            idle(15);
        }
        // The loop's last idle already flipped AdMob to GONE. If the swap timer survived destroy,
        // another 15 seconds would show it again.
        controller.pause().stop().destroy();
        idle(15);
        assertEquals(View.GONE, adMob.getVisibility());
    }

    @Test
    public void launchWithTimeoutPastTheListPreselectsItsLastItem() {
        // 60 s is not one of the spinner's items, so "30" is selected while the label still shows
        // the real 60 s.
        Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 60000);
        AutoLockUnlock activity = launch().get();
        assertEquals("Current screen timeout: 60 s", text(activity, R.id.txtCurrTimeInSecs));
        assertEquals("30", ((Spinner) activity.findViewById(R.id.spinnerSet)).getSelectedItem());
    }

    @Test
    public void startTouchStartsMonitoring() {
        AutoLockUnlock activity = launch().get();
        // The first child of the second row is the start control, and the second child, used
        // below, is stop.
        touch(((ViewGroup) activity.findViewById(R.id.ll2ndRow)).getChildAt(0));
        assertEquals(1, prefs.getInt("monitor", -1));
        // Starting uses CUSTOM_ACTION, the same action that makes a running service read its
        // preferences again.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoLockUnlockService.CUSTOM_ACTION, started.getAction());
        assertEquals(AutoLockUnlockService.class.getName(), started.getComponent().getClassName());
        assertEquals("Monitoring started", text(activity, R.id.txtHeader));
    }

    @Test
    public void stopTouchStopsMonitoring() {
        prefs.edit().putInt("monitor", 1).commit();
        AutoLockUnlock activity = launch().get();
        touch(((ViewGroup) activity.findViewById(R.id.ll2ndRow)).getChildAt(1));
        assertEquals(0, prefs.getInt("monitor", -1));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(AutoLockUnlockService.CUSTOM_ACTION, stopped.getAction());
        assertEquals(AutoLockUnlockService.class.getName(), stopped.getComponent().getClassName());
        assertEquals("Monitoring stopped", text(activity, R.id.txtHeader));
    }

    @Test
    public void setWritesTheChosenTimeout() throws Exception {
        AutoLockUnlock activity = launch().get();
        // With no seeded value, the setting reads 30 s in this environment.
        assertEquals("Current screen timeout: 30 s", text(activity, R.id.txtCurrTimeInSecs));
        ((Spinner) activity.findViewById(R.id.spinnerSet)).setSelection(4);
        // Idling lets the spinner's posted selection callback run before Set is clicked. Index 4
        // holds "5", which is written as 5 × 1000 = 5000 ms.
        idle(1);
        activity.findViewById(R.id.btnSet).performClick();
        assertEquals(5000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
        assertEquals("Current screen timeout: 5 s", text(activity, R.id.txtCurrTimeInSecs));
    }

    @Test
    public void radiosStoreTheUnlockMethodAndClearEachOther() {
        AutoLockUnlock activity = launch().get();
        RadioButton one = activity.findViewById(R.id.rdoOption1), two = activity.findViewById(R.id.rdoOption2);
        // Clicking a radio stores its number as unlock_method and clears the other radio.
        two.performClick();
        assertEquals(2, prefs.getInt("unlock_method", -1));
        assertFalse(one.isChecked());
        one.performClick();
        assertEquals(1, prefs.getInt("unlock_method", -1));
        assertFalse(two.isChecked());
    }

    @Test
    public void infoAndHelpPanelsOpenOneAtATime() {
        AutoLockUnlock activity = launch().get();
        View main = activity.findViewById(R.id.llMain), info = activity.findViewById(R.id.llInfo),
                help = activity.findViewById(R.id.llHelp);
        // Opening info hides main, opening help closes info, and help's own close button brings
        // main back.
        activity.findViewById(R.id.imgInfo).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, main.getVisibility());
        activity.findViewById(R.id.imgHelp).performClick();
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, main.getVisibility());
        help.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void menuShowsAboutAndExits() {
        AutoLockUnlock activity = launch().get();
        // Menu item ids 0 and 1 are About and exit. Dismissing About must leave the activity
        // running.
        shadowOf(activity).clickMenuItem(0);
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(shadowOf(about).getMessage().toString().startsWith("Unlocks the screen"));
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's dismissal completes only after the looper runs, so it is idled before the
        // check.
        idle(1);
        assertFalse(about.isShowing());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsSpinnerChoiceAndRadios() {
        ActivityController<AutoLockUnlock> controller = launch();
        AutoLockUnlock activity = controller.get();
        ((Spinner) activity.findViewById(R.id.spinnerSet)).setSelection(7);
        // The spinner is set to index 7, which holds "8", and the radios are flipped without
        // clicks; recreate() must bring all of these back in the new activity.
        idle(1);
        ((RadioButton) activity.findViewById(R.id.rdoOption1)).setChecked(false);
        ((RadioButton) activity.findViewById(R.id.rdoOption2)).setChecked(true);
        activity = controller.recreate().get();
        assertEquals("8", ((Spinner) activity.findViewById(R.id.spinnerSet)).getSelectedItem());
        assertFalse(((RadioButton) activity.findViewById(R.id.rdoOption1)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.rdoOption2)).isChecked());
    }

    @Test
    public void interstitialsAlternateAtMostFiveFifteenMinutesApart() throws Exception {
        ActivityController<AutoLockUnlock> controller = launch();
        // loadAdTime is private, so it is rewound by reflection to 15 minutes ago; that makes the
        // next resume eligible for an interstitial without waiting.
        Field loadAdTime = AutoLockUnlock.class.getDeclaredField("loadAdTime");
        loadAdTime.setAccessible(true);
        idle(1);
        List<String> shown = new ArrayList<>();
        // Launching already shows one interstitial. lastShown reads the tag of the newest
        // "interstitial shown" message in the log, which keeps every entry for the whole test.
        shown.add(lastShown());
        controller.pause().resume();
        idle(1);
        // A resume right after launch shows nothing new, so AdMob still has its single log.
        assertEquals(1, ShadowLog.getLogsForTag("AdMob").size());
        for (int i = 0; i < 5; i++) {
            loadAdTime.setLong(controller.get(), System.currentTimeMillis() - 15 * 60000);
            controller.pause().resume();
            idle(1);
            shown.add(lastShown());
        }
        // The networks alternate until five interstitials have been shown. The sixth resume shows
        // none, so the last entry repeats AdMob and the counts stay at 3 for AdMob and 2 for
        // Smaato.
        assertEquals(List.of("AdMob", "Smaato", "AdMob", "Smaato", "AdMob", "AdMob"), shown);
        assertEquals(3, ShadowLog.getLogsForTag("AdMob").size());
        assertEquals(2, ShadowLog.getLogsForTag("Smaato").size());
    }

    private static String lastShown() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Scans from the newest log entry backward, and returns null if nothing has been shown.
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith("interstitial shown")) return logs.get(i).tag;
        }
        return null;
    }
}
