/*
 * Tests the share screen on a one-second test video. The done button and the back key must each
 * set RESULT_OK and finish the screen. A share icon whose app can't be resolved must show a toast.
 * The "more" icon must start a system chooser that wraps an ACTION_SEND for the file. Every test
 * builds its own activity through open(), which passes the path in the "filepath" extra.
 */
package syrenia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {

    /**
     * The initializer runs once per test instance, so ffmpeg writes made.mp4 afresh into
     * Robolectric's external storage before each test.
     */
    private final File video = TestMedia.video(Environment.getExternalStorageDirectory(), "made.mp4", 1);

    private ShareVideoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class)
                .putExtra("filepath", video.getPath());
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        return Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
    }

    @Test
    public void doneAndBackReturnOk() {
        ShareVideoActivity done = open();
        done.findViewById(R.id.video_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertTrue(done.isFinishing());

        // A second, separate activity is needed because the first is already finishing, so back is
        // checked on a fresh screen.
        ShareVideoActivity back = open();
        back.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }

    @Test
    public void aShareTargetThatIsNotInstalledGetsItsToast() {
        ShareVideoActivity activity = open();
        // With activity checking on, a started intent that no installed activity resolves fails as
        // it would on a device without that app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ivWhatsapp).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreStartsAChooserCarryingTheFile() {
        ShareVideoActivity activity = open();
        activity.findViewById(R.id.ivMore).performClick();
        // getNextStartedActivity removes the intent it returns, so it can be read only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
