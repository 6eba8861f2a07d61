package syrenia.videoeditor.editor_activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import ffmpeg.FfmpegCommandListener;
import ffmpeg.FfmpegLoadListener;
import ffmpeg.FfmpegManager;

import ffmpegexceptions.FfmpegCommandException;
import ffmpegexceptions.FfmpegNotSupportedException;

import utils.TimeFormatter;

import syrenia.videoeditor.MyCreationActivity;
import syrenia.videoeditor.R;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;

/**
 * Previews a video and saves its sound as an MP3 into the audio folder, then opens
 * MyCreationActivity.
 */
public class AudioFromVideoActivity extends AppCompatActivity {

    private static final String TAG = "AudioFromVideoActivity";

    FfmpegManager ffmpeg;
    public VideoView videoView;
    private ImageView playPauseButton, doneButton, cancelButton;
    private SeekBar seekBar;
    private TextView currentTimeView, endTimeView;
    private ProgressDialog progressDialog;
    private String inputPath;
    private File outputDir;
    private File outputFile;

    private final Handler handler = new Handler();

    /** Reposts itself every 100 ms; max is refreshed because the duration is known only once prepared. */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            currentTimeView.setText(TimeFormatter.formatTime(seekBar.getProgress() + ""));
            endTimeView.setText(TimeFormatter.formatTime(videoView.getDuration() + ""));
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_from_video);
        initFfmpeg();
        TimeFormatter.prefix = "";

        videoView = findViewById(R.id.afv_act_video_loader);
        playPauseButton = findViewById(R.id.afv_act_play_pause);
        cancelButton = findViewById(R.id.afv_act_video_cancel);
        doneButton = findViewById(R.id.afv_act_video_done);
        currentTimeView = findViewById(R.id.afv_act_current_time);
        endTimeView = findViewById(R.id.afv_act_end_time);
        seekBar = findViewById(R.id.afv_act_preview_seekbar);

        inputPath = getIntent().getStringExtra("filepath");
        TimeFormatter.sourcePath = inputPath;
        videoView.setVideoURI(Uri.parse(inputPath));
        videoView.requestFocus();
        startPlayback();

        // The sound goes to <external storage>/<app_name>/<audioFolder>/.
        outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + MyApplication.audioFolder + "/");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
                videoView.seekTo(seekBar.getProgress());
                handler.postDelayed(progressUpdater, 100);
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.play);
                } else {
                    startPlayback();
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                outputFile = new File(outputDir, System.currentTimeMillis() + ".mp3");
                videoView.pause();
                // -vn drops the picture; the .mp3 name makes ffmpeg encode the sound as MP3.
                runFfmpegCommand(new String[]{"-y", "-i", inputPath, "-vn", outputFile.getAbsolutePath()});
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void startPlayback() {
        videoView.start();
        handler.postDelayed(progressUpdater, 100);
        playPauseButton.setImageResource(R.drawable.pause);
    }

    private void runFfmpegCommand(final String[] command) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Audio from video...");
        try {
            ffmpeg.execute(command, new FfmpegCommandListener() {
                @Override
                public void onSuccess(String message) {
                    Log.e(TAG, "onSuccess: " + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.e(TAG, "onFailure: " + message);
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onProgress(String s) {
                    progressDialog.setMessage("Processing\n" + s);
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                    // As in ImageFromVideoActivity: the source goes, and the creations screen opens.
                    new File(inputPath).delete();
                    startActivityForResult(new Intent(AudioFromVideoActivity.this, MyCreationActivity.class), 123);
                }
            });
        } catch (FfmpegCommandException e) {
            e.printStackTrace();
        }
    }

    private void initFfmpeg() {
        try {
            ffmpeg = FfmpegManager.getInstance(this);
            ffmpeg.loadBinary(new FfmpegLoadListener() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FfmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // As in ImageFromVideoActivity, leaving without processing discards the input.
        new File(inputPath).delete();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
