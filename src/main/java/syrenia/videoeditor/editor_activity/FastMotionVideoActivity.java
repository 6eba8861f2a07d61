/*
 * Previews a video passed in the "filepath" extra and re-encodes it at 2x, 4x, 6x or 8x speed with
 * ffmpeg, writing an MP4 into the fast-motion folder. onCreate wires the views, starts playback
 * and sets a default 2x filter pair, which the radio group replaces whenever the choice changes.
 * The done button builds an ffmpeg command from that pair and hands it to runFfmpegCommand. On
 * success the source file is deleted and a dialog sends the output path on to
 * StickerTextVideoActivity or ShareVideoActivity, both started with request code 123 so that an OK
 * result from them closes this screen as well. A Handler loop refreshes the seek bar and time
 * labels every 100 ms while the screen lives.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import syrenia.videoeditor.R;
import syrenia.videoeditor.ShareVideoActivity;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;

public class FastMotionVideoActivity extends AppCompatActivity
{
    private static final String logTag = CompressVideoActivity.class.getSimpleName();

    public VideoView videoView;
    FfmpegManager ffmpeg;

    private ImageView playPauseButton;
    private RelativeLayout surfaceLayout;
    private Uri videoUri;

    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume.
     */
    private int pausedPosition;

    private String sourcePath;
    private long fileSize;

    private SeekBar progressBar;
    private TextView currentTimeText, endTimeText;

    /**
     * seekPosition is the millisecond offset togglePlayback seeks to once while needsSeek is true;
     * setVideoUri clears needsSeek during onCreate, before any tap can reach togglePlayback.
     */
    private int seekPosition = 0;
    private int videoDuration = 0;
    private boolean needsSeek = true;
    private ProgressDialog progressDialog;

    /**
     * Created while the activity is constructed on the main thread, so progressUpdater runs on the
     * UI thread and may touch views.
     */
    private final Handler progressHandler = new Handler();

    private String inputPath;
    private String outputFileName;
    private File outputFile;
    private File outputDir;
    RadioGroup radioGroup;
    private MyApplication app;
    private RadioButton twoTimesButton,fourTimesButton,sixTimesButton,eightTimesButton;
    /**
     * Filter fragments spliced into the ffmpeg filter graph when done is pressed; videoFilter
     * lacks the trailing *PTS, which the command string appends.
     */
    private String audioFilter, videoFilter;
    private ImageView doneButton, cancelButton;
    private InterstitialAd interstitialAd;
    /**
     * Builds the interstitial for the placement id in R.string.fb_interstitial_main and attaches a
     * listener that only logs. No request is made here; loadAdIfNeeded makes it from onResume.
     */
    private void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(FastMotionVideoActivity.this, context.getResources().getString(R.string.fb_interstitial_main));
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

        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fast_motion);
        initFfmpeg();
        loadInterstitialAd(this);
        // TimeFormatter holds static fields shared across screens. This screen clears the prefix
        // and sets sourcePath to its own input.
        TimeFormatter.prefix = "";

        surfaceLayout = findViewById(R.id.fst_mo_act_layout_surface_view);
        videoView = findViewById(R.id.fst_mo_act_video_loader);
        playPauseButton = findViewById(R.id.fst_mo_act_play_pause);
        cancelButton = findViewById(R.id.fst_mo_act_video_cancel);
        doneButton = findViewById(R.id.fst_mo_act_video_done);
        currentTimeText = findViewById(R.id.fst_mo_act_current_time);
        endTimeText = findViewById(R.id.fst_mo_act_end_time);
        radioGroup = findViewById(R.id.first_button_layout);
        // Nothing is checked at start, so the 2x filters set below stay in force until the user
        // picks a button.
        radioGroup.clearCheck();
        inputPath = getIntent().getStringExtra("filepath");
        TimeFormatter.sourcePath = inputPath;

        // setVideoUri starts playback and schedules progressUpdater, which uses progressBar; this
        // works because the first update runs 100 ms later on this same thread, after onCreate has
        // assigned progressBar below.
        setVideoUri(Uri.parse(inputPath));
        app = new MyApplication();
        videoDuration = videoView.getDuration();
        progressBar = findViewById(R.id.fst_mo_act_preview_seekbar);

        // Default speed is 2x: setpts=0.50*PTS halves every frame timestamp and atempo=2.0 doubles
        // the audio tempo.
        videoFilter = "setpts=0.50";
        audioFilter = "atempo=2.0";
        twoTimesButton = findViewById(R.id.two_mul);
        fourTimesButton = findViewById(R.id.four_mul);
        sixTimesButton = findViewById(R.id.six_mul);
        eightTimesButton = findViewById(R.id.eight_mul);

        // Each choice pairs a timestamp factor of 1/N with atempo stages whose product is N, so
        // the audio stays in step with the video: for 6x, 2.0 × 2.0 × 1.5 = 6, and setpts=1/6*PTS
        // turns a 60 s clip into 10 s. An id outside the four leaves the previous pair unchanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId == R.id.two_mul) {

                videoFilter = "setpts=0.5";
                audioFilter = "atempo=2.0";

            } else if (checkedId == R.id.four_mul) {

                videoFilter = "setpts=0.25";
                audioFilter = "atempo=2.0,atempo=2.0";

            } else if (checkedId == R.id.six_mul) {

                videoFilter = "setpts=1/6";
                audioFilter = "atempo=2.0,atempo=2.0,atempo=1.5";

            } else if (checkedId == R.id.eight_mul) {

                videoFilter = "setpts=0.125";
                audioFilter = "atempo=2.0,atempo=2.0,atempo=2.0";

            }

        });

        // Output goes to <external storage>/<app_name>/<fastMotionFolder>/. The directory is created
        // up front so ffmpeg can write into it.
        outputDir = new File(Environment.getExternalStorageDirectory().toString()
                + "/" + getResources().getString(R.string.app_name) + "/" + MyApplication.fastMotionFolder + "/");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        // Seek bar progress and max are in milliseconds, because progressUpdater feeds them from
        // the VideoView's position and duration.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Stops the updater so it does not move the thumb while the user is dragging it.
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
            }

            // Seeks to the dragged position in ms, then restarts the 100 ms refresh loop.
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

                // Naming by the millisecond clock gives each press its own output file in
                // outputDir.
                outputFileName = System.currentTimeMillis() + ".mp4";
                outputFile = new File(outputDir, outputFileName);

                // Pauses the preview so it does not keep running under the progress dialog.
                videoView.pause();
                // setpts speeds up the video stream, the chained atempo filters speed up the audio stream
                String[] command =
                        {
                                "-y",
                                "-i",
                                inputPath,
                                "-filter_complex",
                                "[0:v]" + videoFilter + "*PTS[v];[0:a]" + audioFilter + "[a]",
                                "-map", "[v]",
                                "-map", "[a]",
                                "-b:v", "2097k",
                                "-r", "60",
                                "-vcodec", "mpeg4",
                                outputFile.getAbsolutePath()

                        };


                // For 2x the graph reads [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]; both outputs
                // are mapped, so the input must carry an audio stream. -y overwrites any existing
                // file, and the video is encoded as mpeg4 at 2097k and 60 fps.
                runFfmpegCommand(command);
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs the command through FfmpegManager, whose listener drives a non-cancelable progress
     * dialog from onStart to onFinish. If execute throws FfmpegCommandException, only the stack
     * trace is printed and no dialog appears.
     */
    private void runFfmpegCommand(final String[] command) {
        progressDialog = new ProgressDialog(FastMotionVideoActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Fast Motion...");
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
                    Toast.makeText(FastMotionVideoActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onProgress(String message) {
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    // message is the latest ffmpeg output line, shown beneath the title.
                    progressDialog.setMessage("Processing\n" + message);
                }

                @Override
                public void onFinish() {
                    Log.d(logTag, "Finished command : ffmpeg " + command);
                    // Dismissed before the failure check, so the dialog closes on either outcome.
                    progressDialog.dismiss();
                    if (failed) {
                        return;
                    }
                    // Deletes the source video at inputPath as soon as the command succeeds,
                    // before the user chooses the next step.
                    new File(inputPath).delete();

                    // Non-cancelable, so the user must pick a button. Both buttons pass the output
                    // path in the "filepath" extra with request code 123, then show the
                    // interstitial if one has loaded.
                    AlertDialog.Builder alertdialog = new AlertDialog.Builder(FastMotionVideoActivity.this);
                    alertdialog.setCancelable(false);
                    alertdialog.setTitle("Add WoterMark");
                    alertdialog.setMessage("Woul'd You Like Add WoterMark On Video?");
                    alertdialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(FastMotionVideoActivity.this, StickerTextVideoActivity.class);
                            intent.putExtra("filepath", String.valueOf(outputFile));
                            startActivityForResult(intent, 123);
                            showAd();


                            dialog.cancel();

                        }
                    });
                    alertdialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(FastMotionVideoActivity.this, ShareVideoActivity.class);
                            intent.putExtra("filepath", String.valueOf(outputFile));
                            startActivityForResult(intent, 123);
                            showAd();

                            dialog.cancel();

                        }
                    });
                    alertdialog.show();
                }
            });
        } catch (FfmpegCommandException e) {
            e.printStackTrace();
        }
    }


    /**
     * Gets the shared FfmpegManager and loads its binary; either a load-failure callback or
     * FfmpegNotSupportedException leads to a dialog whose OK closes the screen.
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
     * Pauses and shows the play icon when the video is playing; otherwise performs the pending
     * seek if needsSeek is set, shows the pause icon and starts playback through startPlayback.
     */
    private void togglePlayback() {
        if (sourcePath != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);

                return;
            }
            if (needsSeek) {
                needsSeek = false;
                videoView.seekTo(seekPosition);
            }

        } else {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);
                return;
            }
            if (needsSeek) {
                needsSeek = false;
                videoView.seekTo(seekPosition);
            }
        }

        playPauseButton.setImageResource(R.drawable.pause);
        startPlayback();
    }

    /**
     * Starts the VideoView and posts the first progressUpdater run 100 ms later.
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
     * Reposts itself every 100 ms until removed. Max is set on every pass, so it picks up the real
     * duration once the player is prepared; formatTime receives milliseconds as a string.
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
     * Requests a new interstitial only when none is loaded, so an ad already waiting for showAd is
     * kept.
     */
    private void loadAdIfNeeded() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * fileSize is in bytes and is read only while the field is still 0.
     * VideoView holds the start until the player is prepared, so the preview begins playing on its
     * own.
     */
    public void setVideoUri(Uri data) {
        videoUri = data;

        if (fileSize == 0) {
            // For a plain path, the parsed Uri's getPath returns that path; a missing file gives
            // length 0, so the size is read again on a later call.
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
        // Position in ms, read before pausing.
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
     * Shows the interstitial only once it has loaded; otherwise does nothing.
     */
    public void showAd() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }

    }
}
