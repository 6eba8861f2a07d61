/*
 * Previews the video named by the "filepath" intent extra and, on done, has ffmpeg write a copy
 * with a five-second fade in at the start and a five-second fade out at the end into a timestamped
 * mp4 under an app folder on external storage. onCreate loads the ffmpeg binary and the
 * interstitial ad, starts playback through setVideoUri and wires the buttons and seek bar. The
 * done button builds the ffmpeg arguments and hands them to runFfmpegCommand. When ffmpeg
 * succeeds, the input file is deleted and the user picks between the sticker screen and the share
 * screen. A RESULT_OK from either screen closes this one too. A handler-posted runnable repaints
 * the seek bar and time labels every 100 ms until the screen is destroyed.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import ffmpeg.FfmpegCommandListener;
import ffmpeg.FfmpegLoadListener;
import ffmpeg.FfmpegManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import ffmpegexceptions.FfmpegCommandException;
import ffmpegexceptions.FfmpegNotSupportedException;

import utils.TimeFormatter;

import syrenia.videoeditor.R;
import syrenia.videoeditor.ShareVideoActivity;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;

public class FadeInOutVideoActivity extends AppCompatActivity {


    private static final String LOG_TAG = "FadeInOutVideoActivity";
    private RelativeLayout surfaceLayout;
    public VideoView videoView;
    private ImageView playPauseButton, cancelButton, doneButton;
    private TextView currentTimeView, endTimeView;
    private SeekBar seekBar;
    private Uri videoUri;
    private int videoDuration = 0;
    private int seekPosition = 0;
    /**
     * While true, the next togglePlayback seeks to seekPosition before starting; setVideoUri
     * clears it.
     */
    private boolean firstPlay = true;
    private MyApplication myApplication;

    /**
     * Created in onCreate if absent; each done click makes a new outputFile inside it.
     */
    private File outputDirectory;
    private File outputFile;
    private String outputFileName;
    private String filePath;
    private ProgressDialog progressDialog;

    /**
     * Filled once from the file behind videoUri, and only while it is still 0.
     */
    private long fileSize;
    /**
     * Request code for both the sticker and share screens, so onActivityResult treats a result
     * from either the same way.
     */
    private final int VIDEO_CUT = 123;
    private InterstitialAd interstitialAd;

    /**
     * Playback position in ms, saved by onPause and restored by onResume.
     */
    private int lastPosition;

    /**
     * Builds the ad and its listener but does not fetch it; onResume fetches through loadAd, and
     * showAd shows it only once it is loaded.
     */
    private void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_interstitial_main));

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("fb_Error_msg", "Display");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("fb_Error_msg", "onError: " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e("fb_Error_msg", "Loading: ");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("fb_Error_msg", "Impression: ");
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
    }


    /**
     * Runs the given ffmpeg arguments behind a progress dialog. When they succeed, it asks whether
     * to add a watermark, then opens either the sticker screen or the share screen with
     * outputFile.
     */
    private void runFfmpegCommand(final String[] commands) {
        // A new dialog for each run; onStart shows it and onFinish dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Compress Video...");
        try {
            // If execute throws, the exception is only printed, so no dialog appears and the
            // screen stays as it was.
            ffmpeg.execute(commands, new FfmpegCommandListener() {
                // Set by onFailure: onFinish then keeps the input and goes no further.
                private boolean failed;

                @Override
                public void onSuccess(String message) {

                    Log.e(LOG_TAG, "onSuccess: " + message);
                }

                @Override
                public void onProgress(String message) {
                    Log.d(LOG_TAG, "Started command : ffmpeg " + commands);
                    // Each progress line replaces the previous message, so the dialog shows only
                    // ffmpeg's latest output.
                    progressDialog.setMessage("Processing\n" + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.e(LOG_TAG, "onFailure: " + message);
                    failed = true;
                    Toast.makeText(FadeInOutVideoActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    Log.d(LOG_TAG, "Started command : ffmpeg " + commands);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d(LOG_TAG, "Finished command : ffmpeg " + commands);
                    progressDialog.dismiss();
                    if (failed) {
                        return;
                    }
                    // The input at filePath is removed once ffmpeg succeeds, so from here on only
                    // outputFile holds the video.
                    new File(filePath).delete();
                    // Not cancelable, so the user must answer YES or NO to leave the dialog.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FadeInOutVideoActivity.this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle("Add WoterMark");
                    alertDialogBuilder.setMessage("Woul'd You Like Add WoterMark On Video?");
                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // Both buttons pass the output path under the same "filepath" key that
                            // this screen reads in onCreate.
                            Intent intent = new Intent(FadeInOutVideoActivity.this, StickerTextVideoActivity.class);
                            intent.putExtra("filepath", String.valueOf(outputFile));
                            startActivityForResult(intent, VIDEO_CUT);
                            // Called after the next screen starts; it does nothing if the ad has
                            // not finished loading.
                            showAd();
                            dialog.cancel();
                        }
                    });

                    alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(FadeInOutVideoActivity.this, ShareVideoActivity.class);
                            intent.putExtra("filepath", String.valueOf(outputFile));
                            startActivityForResult(intent, VIDEO_CUT);
                            showAd();
                            dialog.cancel();
                        }
                    });


                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            });
        } catch (FfmpegCommandException e) {
            e.printStackTrace();
        }
    }

    FfmpegManager ffmpeg;


    /**
     * Both failure paths, a thrown FfmpegNotSupportedException and a failed binary load, end in
     * the same dialog, and its OK closes the screen.
     */
    private void initFFmpeg() {
        try {
            ffmpeg = FfmpegManager.getInstance(this);
            ffmpeg.loadBinary(new FfmpegLoadListener() {
                @Override
                public void onFailure() {

                    showDeviceNotSupported();
                }
            });
        } catch (FfmpegNotSupportedException e) {
            showDeviceNotSupported();
        }
    }


    /**
     * Not cancelable, so only the OK button dismisses it, and that button finishes the activity.
     */
    private void showDeviceNotSupported() {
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
                })
                .create()
                .show();
    }

    private final Handler handler = new Handler();

    /**
     * Reads the position and duration on every tick and sets the max each time, so the bar follows
     * the duration as the player reports it; it then reposts itself 100 ms later, which keeps it
     * running until the callbacks are removed.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            currentTimeView.setText(TimeFormatter.formatTime(seekBar.getProgress() + ""));
            endTimeView.setText(TimeFormatter.formatTime(videoView.getDuration() + ""));
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Pauses if playing; otherwise starts playback, seeking first only while firstPlay is still
     * set.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playPauseButton.setImageResource(R.drawable.play);
        } else {
            if (firstPlay) {
                firstPlay = false;
                videoView.seekTo(seekPosition);
            }

            playPauseButton.setImageResource(R.drawable.pause);
            startPlayback();
        }
    }

    /**
     * Each start also queues a progress update, so the bar moves again after a pause.
     */
    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
        playPauseButton.setImageResource(R.drawable.pause);
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressRunnable, 100);
    }

    private void loadAd() {
        // Fetches only an ad that is not already loaded, so resuming again does not replace a
        // ready one.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Sets the source and starts playing at once.
     */
    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
        if (fileSize == 0) {
            // For a plain file path given to Uri.parse, getPath returns that same path, so this is
            // the input file's size in bytes.
            fileSize = new File(videoUri.getPath()).length();
        }
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        // Playback starts here, so a later play after a pause resumes instead of seeking.
        firstPlay = false;
        startPlayback();
    }

    public void showAd() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK from the next screen closes this one and passes RESULT_OK upward; any other
        // result leaves the user here.
        if (requestCode == VIDEO_CUT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Deletes the input file and reports RESULT_OK without calling super; the cancel button
        // also comes through here.
        new File(filePath).delete();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fade_in_out_video);

        initFFmpeg();
        loadInterstitialAd(this);

        // TimeFormatter is configured through static fields, so these values are shared with any
        // other screen that sets them.
        TimeFormatter.prefix = "";

        surfaceLayout = findViewById(R.id.fad_in_out_act_layout_surface_view);
        videoView = findViewById(R.id.fad_in_out_act_video_loader);
        playPauseButton = findViewById(R.id.fad_in_out_act_play_pause);
        cancelButton = findViewById(R.id.fad_in_out_act_video_cancel);
        doneButton = findViewById(R.id.fad_in_out_act_video_done);
        currentTimeView = findViewById(R.id.fad_in_out_act_current_time);
        endTimeView = findViewById(R.id.fad_in_out_act_end_time);

        Intent intent = getIntent();
        filePath = intent.getStringExtra("filepath");
        TimeFormatter.sourcePath = filePath;
        // Runs before seekBar is found, which works because the first progress update is posted
        // 100 ms later, after onCreate has finished on the main thread.
        this.setVideoUri(Uri.parse(filePath));

        myApplication = new MyApplication();
        videoDuration = videoView.getDuration();
        seekBar = findViewById(R.id.fad_in_out_act_preview_seekbar);
        // create directory for save result
        outputDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + MyApplication.fadeInOutFolder + "/");
        if (!outputDirectory.exists()) {
            outputDirectory.mkdirs();
        }


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the updater while the thumb is dragged, so it does not pull the thumb back
                // to the playing position.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressRunnable);
                // The bar's max is the duration in ms, so its progress is a position the player
                // can seek to directly.
                videoView.seekTo(seekBar.getProgress());
                scheduleProgressUpdate();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A millisecond timestamp name, so each done click writes a new file instead of
                // replacing the last one.
                outputFileName = System.currentTimeMillis() + ".mp4";
                outputFile = new File(outputDirectory, outputFileName);
                // Stops the preview before the ffmpeg work starts.
                videoView.pause();
                // Fade in over seconds 0–5 and fade out over the last 5 seconds, with audio copied
                // unchanged. getDuration() is in ms and integer division drops the remainder: 32
                // 700 ms gives 32, so the fade out starts at 27 and ends at 32. A clip shorter than
                // 5 s fades out from its start, as ffmpeg takes no negative start.
                String commands[] = new String[]{"-y", "-i", filePath, "-acodec", "copy", "-vf", "fade=t=in:st=" + 0 + ":d=5,fade=t=out:st=" + String.valueOf(Math.max(0, videoView.getDuration() / 1000 - 5)) + ":d=5", outputFile.getAbsolutePath()};
                // The fade-out start uses the duration the player reports at the moment of the
                // click.
                runFfmpegCommand(commands);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position first, because onResume seeks back to it.
        lastPosition = videoView.getCurrentPosition();
        videoView.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the background, the video stands where onPause left it.
        videoView.seekTo(lastPosition);
        // Each return to the screen asks for an ad, so one is usually ready by the time showAd
        // runs.
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // The seek bar updater reposts itself, so it stops with the screen.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }
}
