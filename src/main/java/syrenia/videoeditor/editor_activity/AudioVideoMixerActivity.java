/*
 * Adds a sound pick to the preview and ffmpeg flow it extends. The button asks for any audio, and
 * the result's file path is kept and shown on the button. Done runs ffmpeg only once a sound is
 * set. When the work ends, a dialog that back and outside taps cannot close offers the watermark
 * or share screen, and either one gets the new file's path as the filepath extra.
 */
package syrenia.videoeditor.editor_activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import syrenia.videoeditor.MainActivity;
import syrenia.videoeditor.R;
import syrenia.videoeditor.ShareVideoActivity;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;

/**
 * Previews a video and saves it with a chosen sound in place of its own into the mixer folder,
 * then offers the watermark or share screen.
 */
public class AudioVideoMixerActivity extends FfmpegPreviewActivity {

    /**
     * This screen's own request code, so onActivityResult can tell the audio pick apart from other
     * results.
     */
    private static final int PICK_AUDIO = 124;

    private Button chooseAudioButton;
    private String audioPath;
    /**
     * Set in onDone and read when the next screen opens. The name is the time in milliseconds, so
     * each run writes a new file.
     */
    private File outputFile;

    public AudioVideoMixerActivity() {
        // The result goes to <external storage>/<app_name>/<mixerFolder>/.
        super(R.layout.activity_audio_video_mixer, MyApplication.mixerFolder, "Audio video mixer...");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chooseAudioButton = findViewById(R.id.avm_act_choose_audio);
        chooseAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, PICK_AUDIO);
            }
        });
    }

    @Override
    protected void onDone() {
        // Nothing runs until a sound has been picked; pressing Done before that only shows a
        // message.
        if (audioPath == null) {
            Toast.makeText(getApplicationContext(), "Choose a sound first", Toast.LENGTH_SHORT).show();
            return;
        }
        outputFile = new File(outputDir, System.currentTimeMillis() + ".mp4");
        // The picture is copied, the chosen sound replaces the video's own, and the result
        // is as long as the shorter of the two.
        runFfmpegCommand(new String[]{"-y", "-i", inputPath, "-i", audioPath, "-map", "0:v", "-map", "1:a",
                "-c:v", "copy", "-c:a", "aac", "-shortest", outputFile.getAbsolutePath()});
    }

    @Override
    protected void onFfmpegFinished() {
        // The input is gone; only outputFile is passed on.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle("Add WoterMark");
        alert.setMessage("Woul'd You Like Add WoterMark On Video?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openNext(StickerTextVideoActivity.class);
                dialog.cancel();
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openNext(ShareVideoActivity.class);
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void openNext(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // String.valueOf gives the File's getPath() text.
        intent.putExtra("filepath", String.valueOf(outputFile));
        // This class acts only on PICK_AUDIO results, so whatever this 123 request returns is left
        // to the superclass.
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass gets every result first; this method only adds handling for the audio
        // pick.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            audioPath = MainActivity.filePath(this, data.getData());
            // The button then names the chosen file, and picking again replaces both the path and
            // the text.
            chooseAudioButton.setText(new File(audioPath).getName());
        }
    }
}
