/*
 * Drives the trim screen on a three-second test clip and checks where each save leads. trim() sets
 * the globally selected tool and gives Robolectric's media player shadow a 3000 ms length for the
 * clip. It then opens the screen, sets the start and end seek bars and presses save. Trimming
 * finishes in the background, so nextScreen() runs the main looper through TestMedia.idleUntil
 * until an activity is started. The tests then check the target screen, the output folder and the
 * ffprobe length, plus the toasts for an empty range, an unplayable clip and a file ffmpeg can't
 * read.
 */
package syrenia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import syrenia.videoeditor.appmanager.MyApplication;
import syrenia.videoeditor.editor_activity.CompressVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class TrimmerVideoActivityTest {

    /**
     * Each test gets a fresh 3 s clip in Robolectric's external storage root, which is also where
     * the trimmed files are expected.
     */
    private final File video = TestMedia.video(Environment.getExternalStorageDirectory(), "clip.mp4", 3);

    /** The trim screen on the 3 s clip, the given tool chosen, start..end chosen and Save pressed. */
    private TrimmerVideoActivity trim(String tool, int start, int end) {
        // The screen reads this static, so it must be set before the activity is built.
        MyApplication.selectedTool = tool;
        // Without this MediaInfo the shadow player can't prepare the clip; the unplayable-clip
        // test leaves it out to get that failure. The arguments are a 3000 ms length and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerVideoActivity.class)
                .putExtra("Get_First_Video", video.getPath());
        TrimmerVideoActivity activity = Robolectric.buildActivity(TrimmerVideoActivity.class, intent).setup().get();
        ((SeekBar) activity.findViewById(R.id.start_seek)).setProgress(start);
        ((SeekBar) activity.findViewById(R.id.end_seek)).setProgress(end);
        // Seek bar progress counts seconds here: 1..2 must give a file of about 1.0 s.
        activity.findViewById(R.id.btn_save).performClick();
        return activity;
    }

    private static Intent nextScreen(TrimmerVideoActivity activity) {
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        TestMedia.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theChosenRangeGoesToTheChosenToolsScreen() {
        TrimmerVideoActivity activity = trim(MyApplication.compressTool, 1, 2);
        Intent next = nextScreen(activity);
        assertEquals(CompressVideoActivity.class.getName(), next.getComponent().getClassName());
        File trimmed = new File(next.getStringExtra("filepath"));
        // The compress route leaves the trimmed file directly in the storage root.
        assertEquals(Environment.getExternalStorageDirectory(), trimmed.getParentFile());
        assertEquals(1.0, TestMedia.duration(trimmed), 0.1);
    }

    @Test
    public void theCutRouteCopiesIntoTheCutFolderAndShares() {
        // 0..2 must give about 2.0 s.
        TrimmerVideoActivity activity = trim(MyApplication.cutTool, 0, 2);
        Intent next = nextScreen(activity);
        assertEquals(ShareVideoActivity.class.getName(), next.getComponent().getClassName());
        File copy = new File(next.getStringExtra("filepath"));
        // The cut folder is <app name>/<cutFolder> under external storage.
        File cutFolder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/" + MyApplication.cutFolder);
        assertEquals(cutFolder, copy.getParentFile());
        // The copy keeps the trimmed file's name, so its source in the root must have the same
        // byte length.
        File trimmed = new File(Environment.getExternalStorageDirectory(), copy.getName());
        assertEquals(trimmed.length(), copy.length());
        assertEquals(2.0, TestMedia.duration(copy), 0.1);
    }

    @Test
    public void anEmptyRangeIsReported() {
        // Start equal to end is an empty range; it is refused with a toast and no screen is
        // started.
        TrimmerVideoActivity activity = trim(MyApplication.compressTool, 2, 2);
        assertEquals("Choose an end after the start", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVideoThePlayerCantOpenClosesTheScreenWithAToast() {
        // No MediaInfo is registered here, so the player shadow can't open the clip and the screen
        // closes itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerVideoActivity.class)
                .putExtra("Get_First_Video", video.getPath());
        TrimmerVideoActivity activity = Robolectric.buildActivity(TrimmerVideoActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("This video can't be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileFfmpegCantReadIsReported() throws IOException {
        // The file is overwritten after the field made it. trim() still registers it with the
        // player shadow, so only ffmpeg fails.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("not a video".getBytes());
        }
        TrimmerVideoActivity activity = trim(MyApplication.compressTool, 0, 2);
        // The failure toast comes from the background run, so the looper is run until it appears.
        TestMedia.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Trim failed: "));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
