/*
 * Walks the home screen's flow. Tapping tool row 7 selects the reverse tool and opens a chooser
 * over a video GET_CONTENT pick, and the picked file's path then reaches TrimmerVideoActivity. The
 * My Creations button opens MyCreationActivity.
 */
package syrenia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import syrenia.videoeditor.appmanager.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aChosenToolAndAPickedVideoOpenTheTrimScreen() {
        // selectedTool is static, so it's cleared first to make the assertion prove that the click
        // set it.
        MyApplication.selectedTool = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tools = activity.findViewById(R.id.tool_list);
        shadowOf(tools).performItemClick(7);
        assertEquals(MyApplication.reverseTool, MyApplication.selectedTool);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real pick intent in EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        File video = new File(Environment.getExternalStorageDirectory(), "picked.mp4");
        // Returning a file: URI as the chooser's result acts as the user's pick, and the trim
        // screen receives the plain path, not the URI text, under "Get_First_Video".
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimmerVideoActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(video.getPath(), trim.getStringExtra("Get_First_Video"));

        activity.findViewById(R.id.my_creations).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
