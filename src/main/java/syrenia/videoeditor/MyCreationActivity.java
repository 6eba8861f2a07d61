/*
 * Lists the ten kinds of result and hands the chosen kind to Creation_Fragmnet through the static
 * fragmentName field, then opens that screen. The intent carries nothing, so the field must be set
 * before startActivity, as the click handler does.
 */
package syrenia.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import syrenia.videoeditor.editor_activity.Creation_Fragmnet;

/**
 * "My Creations": lists the ten kinds of result; choosing one opens Creation_Fragmnet with the
 * list of that kind.
 */
public class MyCreationActivity extends AppCompatActivity {

    /** The kind Creation_Fragmnet shows, one of the names it matches. */
    public static String fragmentName;

    /**
     * FRAGMENTS and LABELS match by index: the row showing LABELS[n] selects FRAGMENTS[n]. Their
     * order differs from the tool order on the start screen, so positions from the two lists must
     * not be mixed.
     */
    private static final String[] FRAGMENTS = {"CutVideoFragment", "FastMotionVideoFragment", "SlowMotionVideoFragment",
            "ReverseVideoFragment", "FadeInOutVideoFragment", "AudioVideoMixerFragment", "CompressVideoFragment",
            "ExtractAudioFromVideoFragment", "ExtractImageFromVideoFragment", "WatermarkFragment"};
    private static final String[] LABELS = {"Cut Video", "Fast Motion", "Slow Motion", "Reverse Video", "Fade In/Out",
            "Audio Video Mixer", "Compress Video", "Audio From Video", "Image From Video", "Watermark"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        ListView kindList = findViewById(R.id.creation_list);
        kindList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LABELS));
        kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays set after the screen opens, until the next tap replaces it.
                fragmentName = FRAGMENTS[position];
                startActivity(new Intent(MyCreationActivity.this, Creation_Fragmnet.class));
            }
        });
    }
}
