package syrenia.videoeditor.editor_activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import syrenia.videoeditor.ShareVideoActivity;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;

/**
 * Previews a video and saves it with a chosen sound in place of its own into the mixer folder,
 * then offers the watermark or share screen.
 */
public class AudioVideoMixerActivity extends AppCompatActivity {

    private static final String TAG = "AudioVideoMixerActivity";
    private static final int PICK_AUDIO = 124;

    FfmpegManager ffmpeg;
    public VideoView videoView;
    private ImageView playPauseButton, doneButton, cancelButton;
    private Button chooseAudioButton;
    private SeekBar seekBar;
    private TextView currentTimeView, endTimeView;
    private ProgressDialog progressDialog;
    private String inputPath;
    private String audioPath;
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
        setContentView(R.layout.activity_audio_video_mixer);
        initFfmpeg();
        TimeFormatter.prefix = "";

        videoView = findViewById(R.id.avm_act_video_loader);
        playPauseButton = findViewById(R.id.avm_act_play_pause);
        cancelButton = findViewById(R.id.avm_act_video_cancel);
        doneButton = findViewById(R.id.avm_act_video_done);
        currentTimeView = findViewById(R.id.avm_act_current_time);
        endTimeView = findViewById(R.id.avm_act_end_time);
        seekBar = findViewById(R.id.avm_act_preview_seekbar);
        chooseAudioButton = findViewById(R.id.avm_act_choose_audio);

        inputPath = getIntent().getStringExtra("filepath");
        TimeFormatter.sourcePath = inputPath;
        videoView.setVideoURI(Uri.parse(inputPath));
        videoView.requestFocus();
        startPlayback();

        // The result goes to <external storage>/<app_name>/<mixerFolder>/.
        outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + MyApplication.mixerFolder + "/");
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

        chooseAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, PICK_AUDIO);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (audioPath == null) {
                    Toast.makeText(getApplicationContext(), "Choose a sound first", Toast.LENGTH_SHORT).show();
                    return;
                }
                outputFile = new File(outputDir, System.currentTimeMillis() + ".mp4");
                videoView.pause();
                // The picture is copied, the chosen sound replaces the video's own, and the result
                // is as long as the shorter of the two.
                runFfmpegCommand(new String[]{"-y", "-i", inputPath, "-i", audioPath, "-map", "0:v", "-map", "1:a",
                        "-c:v", "copy", "-c:a", "aac", "-shortest", outputFile.getAbsolutePath()});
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
        progressDialog.setTitle("Audio video mixer...");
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
                    // As in the other tools, the input goes once ffmpeg is done; only outputFile is passed on.
                    new File(inputPath).delete();
                    AlertDialog.Builder alert = new AlertDialog.Builder(AudioVideoMixerActivity.this);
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
            });
        } catch (FfmpegCommandException e) {
            e.printStackTrace();
        }
    }

    private void openNext(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("filepath", String.valueOf(outputFile));
        startActivityForResult(intent, 123);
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
        } else if (requestCode == PICK_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            audioPath = filePath(data.getData());
            chooseAudioButton.setText(new File(audioPath).getName());
        }
    }

    /** The file behind a picked sound: a file Uri's path, or a content Uri looked up in MediaStore. */
    private String filePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return uri.getPath();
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
}
