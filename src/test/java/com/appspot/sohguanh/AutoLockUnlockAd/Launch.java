/*
 * A single run that renders the main activity with native graphics and keeps the picture as a PNG
 * under target, then prints the header text to standard output. It asserts nothing, so it fails
 * only if launching, drawing or writing the file throws.
 */
package com.appspot.sohguanh.AutoLockUnlockAd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The start: launches the app as the launcher does, lets the banners swap once, saves the screen.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AutoLockUnlock activity = Robolectric.buildActivity(AutoLockUnlock.class, intent).setup().get();
        // 15 seconds is one banner swap period, as in AutoLockUnlockTest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        View decor = activity.getWindow().getDecorView();
        // The decor view already has its laid-out size from setup(), so the bitmap matches the
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(((TextView) activity.findViewById(R.id.txtHeader)).getText());
    }
}
