/*
 * Previews a video passed in the "filepath" extra and extracts still frames from it with ffmpeg,
 * one every N seconds where N is typed by the user, into the app's image folder. onCreate wires
 * the views and starts playback. The done button checks N against the video length, builds the
 * command and hands it to runFfmpegCommand. After a successful run the source file is deleted and
 * MyCreationActivity is opened with request code 123, whose OK result closes this screen too. Back
 * and cancel delete the source file before finishing with RESULT_OK; a Handler loop refreshes the
 * seek bar and time labels every 100 ms.
 */
package syrenia.videoeditor.editor_activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import ffmpeg.FfmpegCommandListener;
import ffmpeg.FfmpegLoadListener;
import ffmpeg.FfmpegManager;

import ffmpegexceptions.FfmpegCommandException;
import ffmpegexceptions.FfmpegNotSupportedException;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import utils.TimeFormatter;

import syrenia.videoeditor.MyCreationActivity;
import syrenia.videoeditor.R;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;

public class ImageFromVideoActivity extends AppCompatActivity {

    private static final String logTag = CompressVideoActivity.class.getSimpleName();

    public VideoView videoView;
    FfmpegManager ffmpeg;

    private ImageView playPauseButton;
    private RelativeLayout surfaceLayout;
    private Uri videoUri;

    /**
     * Playback position in milliseconds, kept across onPause and onResume.
     */
    private int pausedPosition;
    private EditText secondsInput;

    private long fileSize;
    private int videoDuration = 0;

    private SeekBar progressBar;
    private TextView currentTimeText, endTimeText;
    private ImageView doneButton, cancelButton;
    /**
     * Millisecond offset that togglePlayback seeks to once while needsSeek is true; setVideoUri
     * clears needsSeek during onCreate.
     */
    private int seekPosition = 0;
    private boolean needsSeek = true;
    private ProgressDialog progressDialog;

    /**
     * Bound to the main thread's looper at construction, so the updater may change views.
     */
    private final Handler progressHandler = new Handler();

    private String inputPath;
    private String outputFileName;
    private File outputFile;
    private File outputDir;
    private InterstitialAd interstitialAd;

    /**
     * Builds the interstitial for the placement id in R.string.fb_interstitial_main with a
     * listener that only logs; loading is left to loadAdIfNeeded in onResume.
     */
    private void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(ImageFromVideoActivity.this, context.getResources().getString(R.string.fb_interstitial_main));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("fb_Error_msg", "Display");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("fb_Error_msg", "onError: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("fb_Error_msg", "Loading: ");

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("fb_Error_msg", "Impression: ");

            }
        });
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

        new File(inputPath).delete();
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_from_video);
        initFfmpeg();
        // TimeFormatter keeps static state shared across screens; this screen clears the prefix
        // and points sourcePath at its own input.
        TimeFormatter.prefix = "";
        loadInterstitialAd(this);
        surfaceLayout = findViewById(R.id.ifv_act_layout_surface_view);
        videoView = findViewById(R.id.ifv_act_video_loader);
        playPauseButton = findViewById(R.id.ifv_act_play_pause);
        cancelButton = findViewById(R.id.ifv_act_video_cancel);
        doneButton = findViewById(R.id.ifv_act_video_done);
        currentTimeText = findViewById(R.id.ifv_act_current_time);
        endTimeText = findViewById(R.id.ifv_act_end_time);
        secondsInput = findViewById(R.id.enter_sec);
        progressBar = findViewById(R.id.ifv_act_preview_seekbar);
        inputPath = getIntent().getStringExtra("filepath");
        TimeFormatter.sourcePath = inputPath;

        // Starts playback and queues the first progress update 100 ms later; progressBar is
        // already assigned above, which the updater needs.
        setVideoUri(Uri.parse(inputPath));
        videoDuration = videoView.getDuration();

        // Frames go to <external storage>/<app_name>/<imageFolder>/. The directory is
        // created if missing.
        outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + MyApplication.imageFolder + "/");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        // Progress and max are milliseconds, fed by progressUpdater from the VideoView.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Halts the refresh loop so it does not fight the user's drag.
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
            }

            // Seeks to the released position in ms and restarts the loop.
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
                videoView.seekTo(progressBar.getProgress());
                scheduleProgressUpdate();
            }
        });


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {

            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlayback();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // %03d makes ffmpeg number each extracted frame
                outputFileName = System.currentTimeMillis() + "%03d.jpg";

                // outputFile is a pattern rather than one file: with millisecond stamp S, ffmpeg
                // writes S001.jpg, S002.jpg and so on into outputDir.
                outputFile = new File(outputDir, outputFileName);

                int interval;
                try {
                    // Empty text, non-digits or a value outside int range all throw here and are
                    // rejected with the toast.
                    interval = Integer.parseInt(secondsInput.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Enter proper screenshort time", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Whole seconds, truncated: 95400 ms gives 95. Before the player is prepared,
                // getDuration() is -1, which makes videoSeconds 0 and causes every entry to be
                // rejected.
                int videoSeconds = videoView.getDuration() / 1000;
                videoView.pause();

                // interval must be positive and no longer than the video. -r 1/interval keeps one
                // frame every interval seconds from 0 to videoSeconds: 5 and 60 give about 12
                // images. -an drops the audio because only frames are kept.
                if (interval > 0 && videoSeconds >= interval) {

                    String[] command =
                            {
                                    "-y",
                                    "-i",
                                    inputPath,
                                    "-strict",
                                    "experimental",
                                    "-an",
                                    "-r",
                                    "1/" + interval,
                                    "-ss",
                                    "0",
                                    "-t",
                                    "" + videoSeconds,
                                    outputFile.getAbsolutePath()
                            };
                    // Example: interval 10 on a 95400 ms video gives -r 1/10 and -t 95, about 9 to
                    // 10 images.
                    runFfmpegCommand(command);

                } else {

                    Toast.makeText(getApplicationContext(), "Enter proper screenshort time", Toast.LENGTH_SHORT).show();

                }

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs the command through FfmpegManager with a non-cancelable progress dialog shown in
     * onStart and closed in onFinish. A FfmpegCommandException from execute only prints its stack
     * trace, leaving the screen as it was.
     */
    private void runFfmpegCommand(final String[] command) {
        progressDialog = new ProgressDialog(ImageFromVideoActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Image from video...");
        try {
            ffmpeg.execute(command, new FfmpegCommandListener() {
                // Set by onFailure: onFinish then keeps the input and goes no further.
                private boolean failed;

                @Override
                public void onSuccess(String message) {
                    Log.e(logTag, "onSuccess: " + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.e(logTag, "onFailure: " + message);
                    failed = true;
                    Toast.makeText(ImageFromVideoActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    progressDialog.setMessage("Video Processing started : ");
                    progressDialog.show();
                }

                @Override
                public void onProgress(String message) {
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    // message is ffmpeg's latest output line.
                    progressDialog.setMessage("Processing\n" + message);
                }

                @Override
                public void onFinish() {
                    Log.d(logTag, "Finished command : ffmpeg " + command);
                    // Closed before the failure check so it goes away on either outcome.
                    progressDialog.dismiss();
                    if (failed) {
                        return;
                    }

                    // Deletes the source as soon as the command succeeds. The creations screen is
                    // opened without any file path.
                    new File(inputPath).delete();

                    // Request code 123 lets onActivityResult finish this screen when the creations
                    // screen returns OK; the interstitial is shown only if already loaded.
                    Intent from_video = new Intent(ImageFromVideoActivity.this, MyCreationActivity.class);
                    startActivityForResult(from_video, 123);
                    showAd();

                }
            });
        } catch (FfmpegCommandException e) {
            e.printStackTrace();
        }
    }


    /**
     * Gets the shared FfmpegManager and loads its binary; a load failure or
     * FfmpegNotSupportedException shows a dialog whose OK finishes the screen.
     */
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


    /**
     * Pauses and shows the play icon when playing; otherwise does the pending seek once, if set,
     * and resumes through startPlayback.
     */
    private void togglePlayback() {

        if (videoView.isPlaying()) {
            videoView.pause();
            playPauseButton.setImageResource(R.drawable.play);
            return;
        }
        if(needsSeek) {
            needsSeek = false;
            videoView.seekTo(seekPosition);
        }

        playPauseButton.setImageResource(R.drawable.pause);
        startPlayback();
    }

    /**
     * Starts the VideoView and queues the first refresh 100 ms later.
     */
    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
        playPauseButton.setImageResource(R.drawable.pause);
    }

    private void scheduleProgressUpdate() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Reposts itself every 100 ms until onDestroy removes it; max is reset each pass so the real
     * duration is picked up once the player is prepared.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            progressBar.setProgress(videoView.getCurrentPosition());
            progressBar.setMax(videoView.getDuration());
            currentTimeText.setText(TimeFormatter.formatTime("" + progressBar.getProgress()));
            endTimeText.setText(TimeFormatter.formatTime("" + videoView.getDuration()));
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Requests an interstitial only when none is loaded, so an ad waiting for showAd is kept.
     */
    private void loadAdIfNeeded() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    public void setVideoUri(Uri data) {
        videoUri = data;

        // Size in bytes, read only while still 0; a missing file reads as 0, so it would be read
        // again on the next call.
        if (fileSize == 0) {
            fileSize = new File(videoUri.getPath()).length();
        }

        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        // Playback starts here, so a later play after a pause resumes instead of seeking.
        needsSeek = false;

        startPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Position in ms, taken before pausing so onResume can seek back to it.
        pausedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the background, the video stands where onPause left it.
        videoView.seekTo(pausedPosition);
        loadAdIfNeeded();

    }

    @Override
    protected void onDestroy() {
        // The seek bar updater reposts itself, so it stops with the screen.
        progressHandler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    /**
     * Shows the interstitial only when loaded; otherwise nothing happens.
     */
    public void showAd() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }

    }
}
