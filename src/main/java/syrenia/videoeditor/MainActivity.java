/*
 * Turns a tool choice into a video pick and then the trim screen. Tapping a row stores the
 * matching tool name in MyApplication.selectedTool before the system's chooser for any video
 * opens. A successful pick is turned into a file path by filePath and handed to
 * TrimmerVideoActivity as the Get_First_Video extra. The tool choice travels only through that
 * static field, not through the intent.
 */
package syrenia.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import syrenia.videoeditor.appmanager.MyApplication;

/**
 * Start screen: choosing one of the ten tools asks for a video, which then opens in the trim
 * screen; "My Creations" opens the list of what was made.
 */
public class MainActivity extends AppCompatActivity {

    private static final int PICK_VIDEO = 1;
    /**
     * TOOLS and LABELS match by index: the row showing LABELS[n] selects TOOLS[n], so both must
     * keep the same order and length.
     */
    private static final String[] TOOLS = {MyApplication.compressTool, MyApplication.watermarkTool,
            MyApplication.cutTool, MyApplication.imageTool, MyApplication.audioTool, MyApplication.fastMotionTool,
            MyApplication.slowMotionTool, MyApplication.reverseTool, MyApplication.fadeInOutTool, MyApplication.mixerTool};
    private static final String[] LABELS = {"Compress Video", "Add Watermark", "Cut Video", "Image From Video",
            "Audio From Video", "Fast Motion", "Slow Motion", "Reverse Video", "Fade In/Out", "Audio Video Mixer"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView toolList = findViewById(R.id.tool_list);
        toolList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LABELS));
        toolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the chooser opens, so a cancelled pick still leaves this tool
                // selected.
                MyApplication.selectedTool = TOOLS[position];
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_VIDEO);
            }
        });

        findViewById(R.id.my_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a Uri does nothing.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, TrimmerVideoActivity.class);
            intent.putExtra("Get_First_Video", filePath(this, data.getData()));
            startActivity(intent);
        }
    }

    /** The file behind a picked video or sound: a file Uri's path, or a content Uri looked up in MediaStore. */
    public static String filePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every other scheme is looked up by its DATA column, which holds the file path; the mixer
        // screen uses the same lookup for sound Uris.
        String[] projection = {MediaStore.Video.Media.DATA};
        // try-with-resources closes the cursor, and a null cursor is allowed because closing skips
        // a null resource.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            }
        }
        // With no row found, the Uri's own path is returned, which for a content Uri may not name
        // a file.
        return uri.getPath();
    }
}
