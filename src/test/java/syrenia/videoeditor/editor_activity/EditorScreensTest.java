/*
 * Runs the ffmpeg editing screens on fresh test videos and checks both the file each writes and
 * the step that follows. The helpers are used in one order. input() makes a clip and open() starts
 * a screen with its "filepath" extra. done() clicks the done button, waits for the watermark
 * prompt and returns the one output file. answer() clicks a prompt button and checks the activity
 * started for a result. Other tests read frames back through ffmpeg filters, feed every screen an
 * unreadable file, check that periodic seek bar updates stop after destroy, and check the image
 * screen's seconds field.
 */
package syrenia.videoeditor.editor_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import syrenia.videoeditor.MyCreationActivity;
import syrenia.videoeditor.R;
import syrenia.videoeditor.ShareVideoActivity;
import syrenia.videoeditor.TestMedia;
import syrenia.videoeditor.appmanager.MyApplication;

/** The six ffmpeg screens, each run on a fresh video: the file it writes, then its next step. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreensTest {

    /**
     * Inputs go in a separate "in" folder, apart from the output folders that are listed later.
     */
    private static File input(double seconds) {
        return TestMedia.video(new File(Environment.getExternalStorageDirectory(), "in"), "in.mp4", seconds);
    }

    private static <T extends Activity> T open(Class<T> screen, File video) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("filepath", video.getPath())).setup().get();
    }

    private static File folder(Activity screen, String name) {
        // Outputs live at <app name>/<name> under external storage.
        return new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name) + "/" + name);
    }

    /**
     * ProgressDialog extends AlertDialog, so while processing runs the latest alert dialog is the
     * progress one. prompt() returns null then, meaning "no prompt yet".
     */
    private static AlertDialog prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    /** Clicks done, waits for the "Add WoterMark" prompt, and returns the one video written into the folder. */
    private static File done(Activity screen, int doneId, String folderName, File input) {
        screen.findViewById(doneId).performClick();
        // The prompt appears only once the background ffmpeg run has ended, so the looper is run
        // until it does.
        TestMedia.idleUntil(() -> prompt() != null);
        assertEquals("Add WoterMark", shadowOf(prompt()).getTitle().toString());
        assertFalse("the screen deletes its input", input.exists());
        File[] made = folder(screen, folderName).listFiles();
        // The listing is the failure message, so a wrong count shows which files are there.
        assertEquals(Arrays.toString(made), 1, made.length);
        return made[0];
    }

    /** Answers the prompt and checks that the next screen gets the new file. */
    private static void answer(Activity screen, int button, Class<?> next, File made) {
        prompt().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both next screens are started for a result, with request code 123 asserted below.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(next.getName(), started.intent.getComponent().getClassName());
        assertEquals(made, new File(started.intent.getStringExtra("filepath")));
        assertEquals(123, started.requestCode);
    }

    @Test
    public void compressWritesTheChosenSizeAndYesOpensTheWatermarkScreen() {
        File in = input(1);
        CompressVideoActivity screen = open(CompressVideoActivity.class, in);
        // The checks below expect 160x120, half of the 320x240 input.
        screen.findViewById(R.id.second_ration).performClick();

        File made = done(screen, R.id.com_act_video_done, MyApplication.compressFolder, in);
        assertEquals("160", TestMedia.probe(made, "stream=width", "-select_streams", "v:0"));
        assertEquals("120", TestMedia.probe(made, "stream=height", "-select_streams", "v:0"));
        answer(screen, AlertDialog.BUTTON_POSITIVE, StickerTextVideoActivity.class, made);
    }

    @Test
    public void fastMotionShortensByTheChosenFactorAndNoOpensTheShareScreen() {
        File in = input(2);
        double length = TestMedia.duration(in);
        FastMotionVideoActivity screen = open(FastMotionVideoActivity.class, in);
        // With the factor of four, the 2 s input must come out at about 0.5 s, within 0.1 s.
        screen.findViewById(R.id.four_mul).performClick();

        File made = done(screen, R.id.fst_mo_act_video_done, MyApplication.fastMotionFolder, in);
        assertEquals(length / 4, TestMedia.duration(made), 0.1);
        answer(screen, AlertDialog.BUTTON_NEGATIVE, ShareVideoActivity.class, made);
    }

    @Test
    public void slowMotionLengthensByTheChosenFactor() {
        File in = input(1);
        double length = TestMedia.duration(in);
        SlowMotionVideoActivity screen = open(SlowMotionVideoActivity.class, in);
        // With the factor of four, the 1 s input must come out at about 4 s, within 0.2 s.
        screen.findViewById(R.id.slow_four_mul).performClick();

        File made = done(screen, R.id.slow_act_video_done, MyApplication.slowMotionFolder, in);
        assertEquals(length * 4, TestMedia.duration(made), 0.2);
    }

    @Test
    public void reverseStartsWithTheLastFrameAndKeepsTheSound() {
        File in = input(2);
        File last = new File(in.getParentFile(), "last.png");
        // ffmpeg's reverse filter puts the last frame first, so last.png is the input's final
        // frame.
        TestMedia.run(Arrays.asList("ffmpeg", "-v", "error", "-i", in.getPath(), "-vf", "reverse", "-frames:v", "1", last.getPath()));
        ReverseVideoActivity screen = open(ReverseVideoActivity.class, in);

        File made = done(screen, R.id.revrse_act_video_done, MyApplication.reverseFolder, in);
        // The psnr filter compares the output's first frame with last.png. TestMedia.run merges
        // stderr into the output it returns, which is where the "average:" figure is printed.
        String psnr = TestMedia.run(Arrays.asList("ffmpeg", "-i", made.getPath(), "-i", last.getPath(),
                "-filter_complex", "[0:v][1:v]psnr", "-frames:v", "1", "-f", "null", "-"));
        Matcher average = Pattern.compile("average:([0-9.]+)").matcher(psnr);
        assertTrue(psnr, average.find());
        // An average above 30 dB means the two frames are nearly the same picture.
        assertTrue("first frame is the input's last: " + average.group(1), Double.parseDouble(average.group(1)) > 30);
        // A first audio stream must exist and be of type audio.
        assertEquals("audio", TestMedia.probe(made, "stream=codec_type", "-select_streams", "a:0"));
    }

    @Test
    public void fadeDarkensTheStartAndTheEnd() {
        // The screen fades in over the first 5 s and out over the last 5 s, so it needs 5 s at least.
        File in = input(5);
        FadeInOutVideoActivity screen = open(FadeInOutVideoActivity.class, in);
        // The shadow VideoView is given the clip's 5000 ms length by hand.
        shadowOf(screen.videoView).setDuration(5000);
        // The input's first frame must be bright (above 100), so a dark output start can only come
        // from the fade.
        double inFirst = luma(in)[0];

        File made = done(screen, R.id.fad_in_out_act_video_done, MyApplication.fadeInOutFolder, in);
        double[] luma = luma(made);
        assertTrue(inFirst > 100);
        // Both ends must be under 20 while the middle stays above 30.
        assertTrue(luma[0] + " at the start", luma[0] < 20);
        assertTrue(luma[luma.length / 2] + " midway", luma[luma.length / 2] > 30);
        assertTrue(luma[luma.length - 1] + " at the end", luma[luma.length - 1] < 20);
    }

    @Test
    public void aClipShorterThanTheFadesIsStillFaded() {
        // A 2 s clip is shorter than either 5 s fade.
        File in = input(2);
        FadeInOutVideoActivity screen = open(FadeInOutVideoActivity.class, in);
        shadowOf(screen.videoView).setDuration(2000);

        File made = done(screen, R.id.fad_in_out_act_video_done, MyApplication.fadeInOutFolder, in);
        assertTrue(luma(made)[0] < 20);
    }

    /** The mean brightness of each frame. */
    private static double[] luma(File video) {
        // signalstats measures each frame's mean luma (YAVG). metadata=print logs it, -an skips
        // audio, and the null muxer writes nothing.
        String log = TestMedia.run(Arrays.asList("ffmpeg", "-i", video.getPath(), "-an", "-vf",
                "signalstats,metadata=print:key=lavfi.signalstats.YAVG", "-f", "null", "-"));
        // The regex collects one value per frame in frame order.
        return Pattern.compile("YAVG=([0-9.]+)").matcher(log).results().mapToDouble(m -> Double.parseDouble(m.group(1))).toArray();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aVideoFfmpegCantReadIsKeptAndReportedOnEveryScreen() throws IOException {
        // Each row pairs a screen with its done button id. StickerTextVideoActivity uses the
        // afv_act_video_done id.
        Object[][] screens = {{CompressVideoActivity.class, R.id.com_act_video_done},
                {FastMotionVideoActivity.class, R.id.fst_mo_act_video_done}, {SlowMotionVideoActivity.class, R.id.slow_act_video_done},
                {ReverseVideoActivity.class, R.id.revrse_act_video_done}, {FadeInOutVideoActivity.class, R.id.fad_in_out_act_video_done},
                {ImageFromVideoActivity.class, R.id.ifv_act_video_done}, {AudioFromVideoActivity.class, R.id.afv_act_video_done},
                {StickerTextVideoActivity.class, R.id.afv_act_video_done}};
        File in = new File(Environment.getExternalStorageDirectory(), "in/broken.mp4");
        in.getParentFile().mkdirs();
        // Plain text bytes that ffmpeg can't decode as video.
        Files.write(in.toPath(), "not a video".getBytes());
        for (Object[] screen : screens) {
            Activity activity = open((Class<Activity>) screen[0], in);
            // This screen needs a video length and a valid seconds value before done reaches
            // ffmpeg.
            if (activity instanceof ImageFromVideoActivity) {
                shadowOf(((ImageFromVideoActivity) activity).videoView).setDuration(3000);
                ((EditText) activity.findViewById(R.id.enter_sec)).setText("1");
            }
            // The count taken before the click lets the wait notice a new toast. A latest toast
            // left over from the previous screen can't satisfy it.
            int toasts = ShadowToast.shownToastCount();
            activity.findViewById((Integer) screen[1]).performClick();
            TestMedia.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Video processing failed", ShadowToast.getTextOfLatestToast());
            // On failure the input stays, no prompt is shown and no screen is started.
            assertTrue(in.exists());
            assertNull(prompt());
            assertNull(shadowOf(activity).peekNextStartedActivity());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aClosedScreenStopsUpdatingItsSeekBar() {
        Class<?>[] screens = {CompressVideoActivity.class, FastMotionVideoActivity.class, SlowMotionVideoActivity.class,
                ReverseVideoActivity.class, FadeInOutVideoActivity.class, ImageFromVideoActivity.class,
                AudioFromVideoActivity.class, StickerTextVideoActivity.class, ShareVideoActivity.class};
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (Class<?> screen : screens) {
            // The path points at a video that is never made.
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) screen,
                    new Intent().putExtra("filepath", new File(Environment.getExternalStorageDirectory(), "in.mp4").getPath())).setup();
            // After 10 s of simulated time a task must still be queued, which shows the periodic
            // updates run.
            looper.idleFor(Duration.ofSeconds(10));
            assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
            controller.pause().stop().destroy();
            looper.idleFor(Duration.ofSeconds(1));
            // Once the screen is destroyed and 1 s more has passed, ZERO means no task is left on
            // the main looper.
            assertEquals(screen.getSimpleName(), Duration.ZERO, looper.getNextScheduledTaskTime());
        }
    }

    @Test
    public void imageFromVideoRefusesABadNThenWritesAJpegEveryNSeconds() {
        File in = input(3);
        ImageFromVideoActivity screen = open(ImageFromVideoActivity.class, in);
        // The screen gets a 3000 ms length, so 4 s is more than the clip holds.
        shadowOf(screen.videoView).setDuration(3000);
        EditText seconds = screen.findViewById(R.id.enter_sec);

        // An empty field and "4" are each refused with a toast, two in all, and no screen is
        // started.
        seconds.setText("");
        screen.findViewById(R.id.ifv_act_video_done).performClick();
        seconds.setText("4");
        screen.findViewById(R.id.ifv_act_video_done).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Enter proper screenshort time", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // Two seconds on the 3 s clip must give exactly two images, each probed as mjpeg.
        seconds.setText("2");
        screen.findViewById(R.id.ifv_act_video_done).performClick();
        TestMedia.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MyCreationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After the images are written the input video is deleted.
        assertFalse(in.exists());
        File[] images = folder(screen, MyApplication.imageFolder).listFiles();
        assertEquals(Arrays.toString(images), 2, images.length);
        for (File image : images) {
            assertEquals("mjpeg", TestMedia.probe(image, "stream=codec_name"));
        }
    }
}
