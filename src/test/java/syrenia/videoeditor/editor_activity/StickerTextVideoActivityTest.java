/*
 * Drives the sticker-and-text editing screen under Robolectric only through clicks and touch
 * events on its views, on a path whose duration is faked through the media metadata shadow. One
 * test drags a sticker, adds text through the text editing screen and its result, presses done,
 * and samples the first frame of the export with ffmpeg. The other checks that touching a
 * sticker's corner removes it.
 */
package syrenia.videoeditor.editor_activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import syrenia.videoeditor.R;
import syrenia.videoeditor.TestMedia;
import syrenia.videoeditor.appmanager.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class StickerTextVideoActivityTest {

    private final File dir = Environment.getExternalStorageDirectory();

    private StickerTextVideoActivity start(String path) {
        // Registers a 1000 ms duration for this exact path string, so the activity reads a length
        // even when no file exists there, as in the delete test.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return Robolectric.buildActivity(StickerTextVideoActivity.class,
                new Intent().putExtra("filepath", path)).setup().get();
    }

    /** Picks the first sticker in the picker; it lands in the middle of the sticker area. */
    private FrameLayout pickSticker(StickerTextVideoActivity activity) {
        activity.findViewById(R.id.ll_sticker).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.s_grid)).performItemClick(null, 0, 0);
        // Runs the posted main-looper work so the picked sticker is laid out in sticker_view
        // before the caller reads its size or children.
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.sticker_view);
    }

    private static void touch(FrameLayout view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The first frame's colour at x, y (the test videos are 320 wide). */
    private static int pixel(File video, int x, int y) throws IOException {
        File raw = new File(video.getParent(), video.getName() + ".rgb");
        TestMedia.run(Arrays.asList("ffmpeg", "-y", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath()));
        byte[] rgb = Files.readAllBytes(raw.toPath());
        // rgb24 stores three bytes per pixel row by row, so for x = 10, y = 2 the red byte sits at
        // 3 * (2 * 320 + 10) = 1950.
        int i = 3 * (y * 320 + x);
        return Color.rgb(rgb[i] & 255, rgb[i + 1] & 255, rgb[i + 2] & 255);
    }

    private static int distance(int a, int b) {
        // Sums the absolute per-channel differences, so the result runs from 0 for equal colours
        // to 765 for black against white.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doneBurnsStickerAndTextIntoVideoAndOpensShare() throws IOException {
        File input = TestMedia.video(dir, "in.mp4", 1);
        StickerTextVideoActivity activity = start(input.getPath());
        FrameLayout stickers = pickSticker(activity);
        // Drag the sticker from the middle 100 px left and 60 px up.
        int x = stickers.getWidth() / 2, y = stickers.getHeight() / 2;
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_MOVE, x - 100, y - 60);
        touch(stickers, MotionEvent.ACTION_UP, x - 100, y - 60);
        x -= 100;
        y -= 60;
        int before = pixel(input, x, y);

        activity.findViewById(R.id.ll_text).performClick();
        Intent textIntent = shadowOf(activity).getNextStartedActivity();
        TextEditingActivity text = Robolectric.buildActivity(TextEditingActivity.class, textIntent).setup().get();
        ((EditText) text.findViewById(R.id.edittext)).setText("Hi");
        text.findViewById(R.id.btn_share).performClick();
        // Hands the pending text request a RESULT_OK with no data; the text item then joins the
        // sticker as a second child.
        shadowOf(activity).receiveResult(textIntent, Activity.RESULT_OK, null);
        assertEquals(2, stickers.getChildCount());

        activity.findViewById(R.id.afv_act_video_done).performClick();
        // The export runs off the test thread, so the looper is idled until the activity has
        // started its next screen, whose intent carries the output path.
        TestMedia.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        File output = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("filepath"));
        assertEquals(new File(dir, "VideoEditor/" + MyApplication.watermarkFolder), output.getParentFile());
        assertFalse(input.exists());
        // 32, 32 is the centre of the 64 px sticker, the spot that was dragged over x, y.
        int sticker = StickerTextVideoActivity.stickerBitmap.getPixel(32, 32);
        int after = pixel(output, x, y);
        assertTrue("sticker burned in: " + Integer.toHexString(after), distance(after, sticker) < 60);
        // The unedited frame must differ clearly from the sticker colour there, so the match above
        // cannot come from the video itself.
        assertTrue(distance(before, sticker) > 150);
    }

    @Test
    public void deleteCornerRemovesSticker() {
        StickerTextVideoActivity activity = start(new File(dir, "none.mp4").getPath());
        FrameLayout stickers = pickSticker(activity);
        assertEquals(1, stickers.getChildCount());
        // The delete corner sits on the top-left corner of the 64 px sticker.
        touch(stickers, MotionEvent.ACTION_DOWN, stickers.getWidth() / 2 - 32, stickers.getHeight() / 2 - 32);
        // A single touch down on the corner removes the sticker, with no move or up event needed.
        assertEquals(0, stickers.getChildCount());
    }
}
