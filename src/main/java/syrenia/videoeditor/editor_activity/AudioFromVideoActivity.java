package syrenia.videoeditor.editor_activity;

import android.content.Intent;

import syrenia.videoeditor.MyCreationActivity;
import syrenia.videoeditor.R;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;

/**
 * Previews a video and saves its sound as an MP3 into the audio folder, then opens
 * MyCreationActivity.
 */
public class AudioFromVideoActivity extends FfmpegPreviewActivity {

    public AudioFromVideoActivity() {
        // The sound goes to <external storage>/<app_name>/<audioFolder>/.
        super(R.layout.activity_audio_from_video, MyApplication.audioFolder, "Audio from video...");
    }

    @Override
    protected void onDone() {
        File outputFile = new File(outputDir, System.currentTimeMillis() + ".mp3");
        // -vn drops the picture; the .mp3 name makes ffmpeg encode the sound as MP3.
        runFfmpegCommand(new String[]{"-y", "-i", inputPath, "-vn", outputFile.getAbsolutePath()});
    }

    @Override
    protected void onFfmpegFinished() {
        // As in ImageFromVideoActivity: the source is gone, and the creations screen opens.
        startActivityForResult(new Intent(this, MyCreationActivity.class), 123);
    }

    @Override
    public void onBackPressed() {
        // As in ImageFromVideoActivity, leaving without processing discards the input.
        new File(inputPath).delete();
        super.onBackPressed();
    }
}
