/*
 * Tests the two audio screens: one saves a video's sound as MP3, the other replaces a video's
 * sound with a picked track. Each test makes its input with ffmpeg in external storage and opens
 * the screen with the path in the "filepath" extra. It then clicks done or cancel and waits with
 * TestMedia.idleUntil while the work runs off the main thread. Finally it probes the single file
 * written under VideoEditor/<folder>, checks what happened to the input, and for the mixer follows
 * the watermark prompt to the share screen.
 */
package syrenia.videoeditor.editor_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import syrenia.videoeditor.MyCreationActivity;
import syrenia.videoeditor.R;
import syrenia.videoeditor.ShareVideoActivity;
import syrenia.videoeditor.TestMedia;
import syrenia.videoeditor.appmanager.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {

    /**
     * Robolectric's external storage; inputs are made and outputs looked for under it.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    private <T extends Activity> T open(Class<T> screen, File video) {
        // The intent has no component; buildActivity fills it in for the given class.
        Intent intent = new Intent().putExtra("filepath", video.getPath());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private File only(String folder) {
        // Output folders sit under "VideoEditor/" in storage.
        File[] files = new File(storage, "VideoEditor/" + folder).listFiles();
        // Exactly one file must be written; any leftover or missing output fails here.
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void doneSavesTheSoundAsMp3AndOpensTheCreations() {
        File video = TestMedia.video(storage, "in.mp4", 2);
        AudioFromVideoActivity activity = open(AudioFromVideoActivity.class, video);

        activity.findViewById(R.id.afv_act_video_done).performClick();
        // The extraction runs off the main thread, so the looper is run until the creations screen
        // is started.
        TestMedia.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File mp3 = only(MyApplication.audioFolder);
        // The file name must be digits followed by ".mp3".
        assertTrue(mp3.getName().matches("\\d+\\.mp3"));
        assertEquals("mp3", TestMedia.probe(mp3, "stream=codec_name", "-select_streams", "a:0"));
        assertEquals(2.0, TestMedia.duration(mp3), 0.1);
        // After a successful run the screen has deleted its input video.
        assertFalse(video.exists());
    }

    @Test
    public void doneReplacesTheSoundWithTheChosenOneThenAsksForAWatermark() {
        File video = TestMedia.video(storage, "in.mp4", 2);
        File sound = TestMedia.audio(storage, "tone.wav", 880, 1);
        AudioVideoMixerActivity activity = open(AudioVideoMixerActivity.class, video);

        activity.findViewById(R.id.avm_act_choose_audio).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sound)));

        activity.findViewById(R.id.afv_act_video_done).performClick();
        // ProgressDialog extends AlertDialog, so the latest alert dialog is the progress one while
        // ffmpeg runs. The wait ends only when another dialog, the prompt, is the latest.
        TestMedia.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        File mixed = only(MyApplication.mixerFolder);
        // The video stream is expected as mpeg4 and the audio stream as aac.
        assertEquals("mpeg4", TestMedia.probe(mixed, "stream=codec_name", "-select_streams", "v:0"));
        assertEquals("aac", TestMedia.probe(mixed, "stream=codec_name", "-select_streams", "a:0"));
        // The video's own sound lasts 2 s; the chosen one 1 s.
        assertEquals(1.0, Double.parseDouble(TestMedia.probe(mixed, "stream=duration", "-select_streams", "a:0")), 0.1);

        // The prompt is the dialog waited for above.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add WoterMark", shadowOf(prompt).getTitle().toString());
        // The negative answer leads to the share screen, carrying the mixed file's path.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(mixed.getPath(), share.getStringExtra("filepath"));
        // A RESULT_OK coming back from the share screen makes the mixer finish with RESULT_OK too.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelDiscardsTheInputAndReturnsOk() {
        File video = TestMedia.video(storage, "in.mp4", 1);
        AudioFromVideoActivity activity = open(AudioFromVideoActivity.class, video);

        // Cancel needs no background work, so the checks run right after the click.
        activity.findViewById(R.id.afv_act_video_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(video.exists());
    }

    @Test
    public void doneBeforeASoundIsChosenOnlyToasts() {
        // No sound is picked before done here.
        AudioVideoMixerActivity activity = open(AudioVideoMixerActivity.class, TestMedia.video(storage, "in.mp4", 1));

        activity.findViewById(R.id.afv_act_video_done).performClick();
        // Idling lets any work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Choose a sound first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The mixer folder must exist yet hold no file, so nothing was written.
        assertEquals(0, new File(storage, "VideoEditor/" + MyApplication.mixerFolder).list().length);
    }
}
