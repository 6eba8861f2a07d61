/*
 * Opens each of nine ffmpeg screens in turn and expects each to show an alert titled "Device not
 * supported". Clicking that alert's positive button must finish the screen. The screens get a
 * video path whose file is never made.
 */
package syrenia.videoeditor.editor_activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Runs with a PATH that holds no ffmpeg program (the pom's no-ffmpeg execution). */
@RunWith(RobolectricTestRunner.class)
public class DeviceNotSupportedTest {

    @Test
    public void everyFfmpegScreenSaysTheDeviceIsNotSupportedAndOkClosesIt() {
        Class<?>[] screens = {CompressVideoActivity.class, FastMotionVideoActivity.class, SlowMotionVideoActivity.class,
                ReverseVideoActivity.class, FadeInOutVideoActivity.class, ImageFromVideoActivity.class,
                AudioFromVideoActivity.class, AudioVideoMixerActivity.class, StickerTextVideoActivity.class};
        // Nothing is written at this path; the screens must report the problem before they need
        // the video.
        String video = new File(Environment.getExternalStorageDirectory(), "in.mp4").getPath();
        for (Class<?> screen : screens) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("filepath", video);
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            AlertDialog notSupported = null;
            // All shown dialogs are searched, not only the latest, since the alert need not be the
            // last dialog shown.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && "Device not supported".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                    notSupported = (AlertDialog) dialog;
                }
            }
            // The screen's simple name is the failure message, so a failing screen is named.
            assertNotNull(screen.getSimpleName(), notSupported);
            notSupported.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs any work the click posted before finishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            // Clearing the shown dialogs keeps this screen's alert from being found for the next
            // screen.
            ShadowDialog.reset();
        }
    }
}
