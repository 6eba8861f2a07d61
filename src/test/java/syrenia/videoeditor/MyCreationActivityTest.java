/*
 * Drives the My Creations screens under Robolectric. Choosing a kind sets
 * MyCreationActivity.fragmentName and opens Creation_Fragmnet, whose list reads that kind's folder
 * under <external storage>/<app_name>/. The tests cover the empty view, which files a list shows
 * and in what order, zoom, share and delete on an image row, each kind's share MIME type, and that
 * recreation keeps a single list. Files go straight into the folders through write, or through
 * image for real pictures, and rows are read back with names and find.
 */
package syrenia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.creations.ImageFragment;
import syrenia.videoeditor.appmanager.MyApplication;
import syrenia.videoeditor.editor_activity.Creation_Fragmnet;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    /** Each kind's name, the folder of its tool and the file type it lists. */
    private static final String[][] KINDS = {
            {"CutVideoFragment", MyApplication.cutFolder, ".mp4"},
            {"FastMotionVideoFragment", MyApplication.fastMotionFolder, ".mp4"},
            {"SlowMotionVideoFragment", MyApplication.slowMotionFolder, ".mp4"},
            {"ReverseVideoFragment", MyApplication.reverseFolder, ".mp4"},
            {"FadeInOutVideoFragment", MyApplication.fadeInOutFolder, ".mp4"},
            {"AudioVideoMixerFragment", MyApplication.mixerFolder, ".mp4"},
            {"CompressVideoFragment", MyApplication.compressFolder, ".mp4"},
            {"ExtractAudioFromVideoFragment", MyApplication.audioFolder, ".mp3"},
            {"ExtractImageFromVideoFragment", MyApplication.imageFolder, ".jpg"},
            {"WatermarkFragment", MyApplication.watermarkFolder, ".mp4"}};

    @Test
    public void choosingAKindOpensItsList() {
        // fragmentName is static, so it's cleared first to prove the click sets it.
        MyCreationActivity.fragmentName = null;
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ListView kinds = activity.findViewById(R.id.creation_list);
        // Row 8 is the ninth kind, matching KINDS' ExtractImageFromVideoFragment entry.
        assertEquals("Image From Video", kinds.getAdapter().getItem(8));
        shadowOf(kinds).performItemClick(8);
        assertEquals("ExtractImageFromVideoFragment", MyCreationActivity.fragmentName);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Creation_Fragmnet.class.getName(), next.getComponent().getClassName());
        // Building the list screen from the started intent checks that this kind puts an
        // ImageFragment in fragment_container.
        Creation_Fragmnet list = Robolectric.buildActivity(Creation_Fragmnet.class, next).setup().get();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ImageFragment);
    }

    @Test
    public void eachKindListsOnlyItsOwnToolsFilesNewestNameFirst() throws IOException {
        // With no files yet, each kind shows its TextView and hides the RecyclerView; find takes
        // the first TextView in depth-first order.
        for (String[] kind : KINDS) {
            View page = open(kind[0]).findViewById(R.id.fragment_container);
            assertEquals(kind[0], View.VISIBLE, find(page, TextView.class).getVisibility());
            assertEquals(kind[0], View.GONE, find(page, RecyclerView.class).getVisibility());
        }
        for (String[] kind : KINDS) {
            File dir = folder(kind[1]);
            // Per folder, _a at 1025 bytes and _b at 2000 should be listed. tiny at exactly 1024
            // bytes and the .txt file should not, so the size cut lies between 1024 and 1025 and
            // other extensions are skipped.
            write(new File(dir, kind[1] + "_a" + kind[2]), 1025);
            write(new File(dir, kind[1] + "_b" + kind[2]), 2000);
            write(new File(dir, "tiny" + kind[2]), 1024);
            write(new File(dir, kind[1] + "_c.txt"), 2000);
        }
        for (String[] kind : KINDS) {
            View page = open(kind[0]).findViewById(R.id.fragment_container);
            assertEquals(kind[0], View.GONE, find(page, TextView.class).getVisibility());
            // _b, which was written after _a and also sorts later by name, must come first.
            assertEquals(Arrays.asList(kind[1] + "_b" + kind[2], kind[1] + "_a" + kind[2]),
                    names(find(page, RecyclerView.class)));
        }
    }

    @Test
    public void anImageZoomsSharesAndIsDeletedAfterConfirmation() {
        File dir = folder(MyApplication.imageFolder);
        // Two real PNG frames of different sizes let the zoom check tell which file was opened.
        File first = image(dir, "frame1.png", "160x120");
        File second = image(dir, "frame2.png", "320x240");
        Creation_Fragmnet activity = open("ExtractImageFromVideoFragment");
        RecyclerView list = find(activity.findViewById(R.id.fragment_container), RecyclerView.class);
        assertEquals(Arrays.asList("frame2.png", "frame1.png"), names(list));

        // Row 0 is frame2, so the zoom dialog's bitmap must be 320 pixels wide.
        list.getChildAt(0).findViewById(R.id.creation_thumbnail).performClick();
        ImageView zoom = ShadowDialog.getLatestDialog().findViewById(R.id.iv_creationzoom);
        Bitmap shown = ((BitmapDrawable) zoom.getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());

        // Sharing row 1 must send frame1's file: URI inside the chooser.
        list.getChildAt(1).findViewById(R.id.creation_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks first: the file survives until the dialog's positive button, and idling the
        // main looper lets the removal and the list refresh run.
        list.getChildAt(0).findViewById(R.id.creation_delete).performClick();
        assertTrue(second.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.exists());
        assertEquals(Arrays.asList("frame1.png"), names(list));
    }

    @Test
    public void eachKindSharesItsFileAsWhatItIs() throws IOException {
        for (String[] kind : KINDS) {
            // 2000 bytes keeps each file above the size cut, so it gets a row.
            write(new File(folder(kind[1]), "one" + kind[2]), 2000);
            Creation_Fragmnet activity = open(kind[0]);
            RecyclerView list = find(activity.findViewById(R.id.fragment_container), RecyclerView.class);
            list.getChildAt(0).findViewById(R.id.creation_share).performClick();
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            String type = kind[2].equals(".mp4") ? "video/*" : kind[2].equals(".mp3") ? "audio/*" : "image/*";
            assertEquals(kind[0], type, send.getType());
        }
    }

    @Test
    public void aRecreatedListHoldsOneListAndOneBackStackEntry() {
        // The kind is set directly, and after recreation the screen must hold one list fragment
        // and one back-stack entry rather than a second of each.
        MyCreationActivity.fragmentName = "CutVideoFragment";
        ActivityController<Creation_Fragmnet> controller = Robolectric.buildActivity(Creation_Fragmnet.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        assertEquals(1, fragments.getFragments().size());
        assertEquals(1, fragments.getBackStackEntryCount());
    }

    private static Creation_Fragmnet open(String kind) {
        // The screen reads the static fragmentName when it's built, so that is set first; idling
        // then runs any work posted to the main looper before rows are read.
        MyCreationActivity.fragmentName = kind;
        Creation_Fragmnet activity = Robolectric.buildActivity(Creation_Fragmnet.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static File folder(String name) {
        // Same layout as the app's output folders: <external storage>/<app_name>/<name>.
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + name);
    }

    private static void write(File file, int bytes) throws IOException {
        // The content is zero bytes throughout; only the length matters, for the list's size cut.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }

    private static File image(File dir, String name, String size) {
        dir.mkdirs();
        File file = new File(dir, name);
        // Renders one frame of lavfi's testsrc pattern at the given size, such as "320x240", with
        // the ffmpeg command line through TestMedia.run.
        TestMedia.run(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + size,
                "-frames:v", "1", file.getPath()));
        return file;
    }

    /** The file names the list's rows show, top to bottom. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the attached row views in child order, taken here as their top-to-bottom order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.creation_name)).getText().toString());
        }
        return names;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: a matching view returns itself, otherwise the first match among its
        // descendants in child order, or null when none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
