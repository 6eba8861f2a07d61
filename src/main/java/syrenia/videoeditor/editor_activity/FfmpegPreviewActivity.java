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
import android.widget.Toast;
import android.widget.VideoView;

import ffmpeg.FfmpegCommandListener;
import ffmpeg.FfmpegLoadListener;
import ffmpeg.FfmpegManager;

import ffmpegexceptions.FfmpegCommandException;
import ffmpegexceptions.FfmpegNotSupportedException;

import utils.TimeFormatter;

import syrenia.videoeditor.R;

import java.io.File;

/**
 * What AudioFromVideoActivity and AudioVideoMixerActivity share: the preview of the "filepath" video
 * (play/pause, seek bar, time labels), ffmpeg's loading with its "device not supported" dialog, the
 * progress dialog around one command, and the result of request 123. The screen's layout uses the
 * afv_act_* ids for these views; Done calls {@link #onDone()}, and {@link #onFfmpegFinished()} follows
 * the command.
 */
public abstract class FfmpegPreviewActivity extends AppCompatActivity {

    private final String tag = getClass().getSimpleName();
    private final int layout;
    private final String folder;
    private final String progressTitle;

    FfmpegManager ffmpeg;
    public VideoView videoView;
    private ImageView playPauseButton, doneButton, cancelButton;
    private SeekBar seekBar;
    private TextView currentTimeView, endTimeView;
    private ProgressDialog progressDialog;
    protected String inputPath;
    protected File outputDir;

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

    /** The result goes to <external storage>/<app_name>/<folder>/; progressTitle heads the progress dialog. */
    protected FfmpegPreviewActivity(int layout, String folder, String progressTitle) {
        this.layout = layout;
        this.folder = folder;
        this.progressTitle = progressTitle;
    }

    /** Done was clicked: make the command and pass it to {@link #runFfmpegCommand}. */
    protected abstract void onDone();

    /** The command has succeeded (the progress dialog is gone and the input deleted). */
    protected abstract void onFfmpegFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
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

        outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + folder + "/");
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
                onDone();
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

    /** Pauses the preview and runs the command behind a progress dialog. */
    protected void runFfmpegCommand(final String[] command) {
        videoView.pause();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(progressTitle);
        try {
            ffmpeg.execute(command, new FfmpegCommandListener() {
                // Set by onFailure: onFinish then keeps the input and goes no further.
                private boolean failed;

                @Override
                public void onSuccess(String message) {
                    Log.e(tag, "onSuccess: " + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.e(tag, "onFailure: " + message);
                    failed = true;
                    Toast.makeText(FfmpegPreviewActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onProgress(String message) {
                    progressDialog.setMessage("Processing\n" + message);
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                    if (failed) {
                        return;
                    }
                    // As in ImageFromVideoActivity and the other tools, the input goes once ffmpeg has succeeded.
                    new File(inputPath).delete();
                    onFfmpegFinished();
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

    /** Request 123 is the next screen; its OK closes this one with OK too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // The seek bar updater reposts itself, so it stops with the screen.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }
}
