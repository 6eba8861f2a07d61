/*
 * Previews one local video, named by the "filepath" extra, and re-encodes it at one of four small
 * frame sizes through FfmpegManager. onCreate loads the ffmpeg binary, requests an interstitial ad
 * behind a loading dialog, wires the preview controls and creates the output folder. The done
 * button builds an argument array from inputPath, the chosen resolution and a new timestamped
 * outputFile, then hands it to runCommand. When the command ends without onFailure, the input is
 * deleted and a dialog sends outputFile either to StickerTextVideoActivity or to
 * ShareVideoActivity, both under request code 123; an OK result from either closes this screen
 * with OK too. One shared Handler drives the seek bar refresh.
 */
package syrenia.videoeditor.editor_activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class CompressVideoActivity extends AppCompatActivity {

    private static final String TAG = "CompressVideoActivity";
    /**
     * Assigned in loadFfmpeg during onCreate; runCommand uses it for every encode.
     */
    FfmpegManager ffmpeg;
    private InterstitialAd interstitialAd;
    private RadioButton defaultRatioButton, secondRatioButton, thirdRatioButton, fourthRatioButton;
    private ProgressDialog compressDialog;
    private File outputDir;
    private File outputFile;
    private String outputFileName;
    /**
     * Frame size for ffmpeg's -s option, written as WIDTHxHEIGHT; it is set to "128x96" in
     * onCreate and afterwards changes only through the radio group listener.
     */
    private String resolution;
    private TextView currentTimeView, endTimeView;
    private String inputPath;
    private ProgressDialog adDialog;
    /**
     * Byte length of the input, read by loadVideo only while still 0; File.length gives 0 for an
     * empty or missing file, so such a file is measured again on the next loadVideo.
     */
    private long fileSize;
    private SeekBar previewSeekBar;
    private ImageView playPauseButton, cancelButton, doneButton;
    RadioGroup resolutionGroup;
    private MyApplication application;
    /**
     * Reads position and duration from the video view in milliseconds and reposts itself 100 ms
     * later, so once posted it keeps running until removed from handler, which the seek bar drag
     * and onDestroy do.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            previewSeekBar.setProgress(videoView.getCurrentPosition());
            previewSeekBar.setMax(videoView.getDuration());
            // TimeFormatter.formatTime takes the millisecond count as a string.
            currentTimeView.setText(TimeFormatter.formatTime(previewSeekBar.getProgress() + ""));
            endTimeView.setText(TimeFormatter.formatTime(videoView.getDuration() + ""));

            handler.postDelayed(this, 100);
        }
    };
    private RelativeLayout surfaceLayout;
    /**
     * Playback position in ms, captured in onPause and sought back to in onResume.
     */
    private int savedPosition;
    private final Handler handler = new Handler();

    /**
     * While true, the next play from togglePlayPause first seeks to startPosition; loadVideo sets
     * it to false.
     */
    private boolean firstPlay = true;
    private Uri videoUri;
    private int duration = 0;
    /**
     * Nothing in this class changes it from 0, so a first-play seek goes to the start of the
     * video.
     */
    private int startPosition = 0;

    public VideoView videoView;

    /**
     * Runs the argument array through ffmpeg with callbacks: onStart shows compressDialog,
     * onProgress rewrites its message and onFinish dismisses it before choosing the next screen.
     * If execute throws FfmpegCommandException, the exception is only printed.
     */
    private void runCommand(final String[] command) {
        compressDialog = new ProgressDialog(this);
        compressDialog.setCancelable(false);
        compressDialog.setTitle("Compress Video...");

        try {
            ffmpeg.execute(command, new FfmpegCommandListener() {
                // Set by onFailure: onFinish then keeps the input and goes no further.
                private boolean failed;

                @Override
                public void onSuccess(String output) {
                    Log.e(TAG, "onSuccess: " + output);

                }

                @Override
                public void onFailure(String output) {
                    Log.e(TAG, "onFailure: " + output);
                    failed = true;
                    Toast.makeText(CompressVideoActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(String message) {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    // Each progress line from ffmpeg replaces the message text under the
                    // "Processing" heading.
                    compressDialog.setMessage("Processing\n" + message);
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    compressDialog.setMessage("Processing...");
                    compressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);

                    // Deletes the source file at inputPath once the command succeeds. From here on
                    // only outputFile is passed on.
                    compressDialog.dismiss();
                    if (failed) {
                        return;
                    }
                    new File(inputPath).delete();

                    // Not cancelable, so the user must pick one of the two next screens; both get
                    // outputFile's path as "filepath" and request code 123, which onActivityResult
                    // watches for.
                    AlertDialog.Builder alert = new AlertDialog.Builder(CompressVideoActivity.this);
                    alert.setCancelable(false);
                    alert.setTitle("Add WoterMark");
                    alert.setMessage("Woul'd You Like Add WoterMark On Video?");
                    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(CompressVideoActivity.this, StickerTextVideoActivity.class);
                            // File.toString returns the path the file was built from, here
                            // outputDir plus the timestamp name.
                            intent.putExtra("filepath", String.valueOf(outputFile));
                            startActivityForResult(intent, 123);
                            dialogInterface.cancel();
                        }
                    });

                    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            Intent intent = new Intent(CompressVideoActivity.this, ShareVideoActivity.class);
                            intent.putExtra("filepath", String.valueOf(outputFile));
                            startActivityForResult(intent, 123);
                            dialogInterface.cancel();
                        }
                    });
                    alert.show();

                }
            });
        } catch (FfmpegCommandException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an interstitial ad and shows it as soon as it loads, provided the activity is not
     * finishing; on an error the loading dialog is closed two seconds later instead.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this, getString(R.string.splashfbint));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.i("ok", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adDialog.dismiss();
                    }
                }, 2000);

            }

            @Override
            public void onAdLoaded(Ad ad) {

                if (interstitialAd != null && !isFinishing()) {
                    if (interstitialAd.isAdLoaded()) {
                        adDialog.dismiss();
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();

    }


    /**
     * Both an unsupported-device exception and a failed binary load end in showUnsupportedDialog,
     * whose only button finishes the activity.
     */
    private void loadFfmpeg() {

        try {
            ffmpeg = FfmpegManager.getInstance(this);
            ffmpeg.loadBinary(new FfmpegLoadListener() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FfmpegNotSupportedException ex) {
            showUnsupportedDialog();
        }
    }


    private void showUnsupportedDialog() {
        new AlertDialog.Builder(CompressVideoActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Pauses when playing, otherwise resumes through play; because loadVideo has already cleared
     * firstPlay, a video loaded there is not sought back to startPosition on the next press.
     */
    private void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playPauseButton.setImageResource(R.drawable.play);
        } else {
            if (firstPlay) {
                firstPlay = false;
                videoView.seekTo(startPosition);
            }
            playPauseButton.setImageResource(R.drawable.pause);
            play();

        }
    }

    /**
     * Play the current video in the video view.
     */
    private void play() {

        videoView.start();
        startProgressUpdates();
        playPauseButton.setImageResource(R.drawable.pause);
    }

    /**
     * Start the progress updates to handle seeking the seek bar.
     */
    private void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }


    /**
     * The Uri path is read as a local file only to measure its size; the video view itself gets
     * the Uri. For a plain path such as /sdcard/a.mp4, Uri.parse gives that same path back from
     * getPath.
     */
    public void loadVideo(Uri uri) {

        videoUri = uri;

        if (fileSize == 0) {

            File inputFile = new File(videoUri.getPath());
            fileSize = inputFile.length();

        }

        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        // Playback starts here, so a later play after a pause resumes instead of seeking.
        firstPlay = false;
        play();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 123 with OK is handled; coming back from the next screen any other way leaves
        // this screen open.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports OK to the caller, and so does cancelButton, which calls this method.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_video);
        loadFfmpeg();

        // prefix and sourcePath are static fields of TimeFormatter, so the values set here stay in
        // place for any other code that uses it.
        TimeFormatter.prefix = "";

        // Used when no button is checked, since clearCheck below leaves the group empty at start.
        resolution = "128x96";

        // The dialog closes at the first of three events: the ad loading, two seconds after an ad
        // error, or the five-second timer below; later dismiss calls find it already closed.
        adDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        adDialog.setMessage("Loading Ads..");
        adDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adDialog.dismiss();
            }
        }, 5000);

        loadInterstitialAd();

        surfaceLayout = findViewById(R.id.com_act_layout_surface_view);
        videoView = findViewById(R.id.com_act_video_loader);
        playPauseButton = findViewById(R.id.com_act_play_pause);
        cancelButton = findViewById(R.id.com_act_video_cancel);
        doneButton = findViewById(R.id.com_act_video_done);

        currentTimeView = findViewById(R.id.com_act_current_time);
        endTimeView = findViewById(R.id.com_act_end_time);

        inputPath = getIntent().getStringExtra("filepath");
        TimeFormatter.sourcePath = inputPath;

        // play posts the seek bar updater with a 100 ms delay; it runs on the main thread only
        // after onCreate returns, by which time previewSeekBar and the time views are assigned.
        loadVideo(Uri.parse(inputPath));

        application = new MyApplication();

        duration = videoView.getDuration();
        previewSeekBar = findViewById(R.id.com_act_preview_seekbar);

        defaultRatioButton = findViewById(R.id.default_ration);
        secondRatioButton = findViewById(R.id.second_ration);
        thirdRatioButton = findViewById(R.id.third_ration);
        fourthRatioButton = findViewById(R.id.fourth_ration);

        resolutionGroup = findViewById(R.id.first_button_layout);
        resolutionGroup.clearCheck();
        resolutionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each button sets a fixed size: default 128x96, second 160x120, third 256x144,
                // fourth 320x180. Any other id leaves the previous value.
                if (i == R.id.default_ration) {
                    resolution = "128x96";
                } else if (i == R.id.second_ration) {
                    resolution = "160x120";
                } else if (i == R.id.third_ration) {
                    resolution = "256x144";
                } else if (i == R.id.fourth_ration) {
                    resolution = "320x180";
                }

            }
        });

        // Output goes to <external storage>/<app name>/<MyApplication.compressFolder>/. The result
        // of mkdirs is not checked.
        outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name)+ "/" + MyApplication.compressFolder + "/");
        if (!outputDir.exists()) {

            outputDir.mkdirs();
        }

        previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the refresh while the thumb is dragged, so the updater does not pull it
                // back to the playing position.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The seek bar's max is the duration in ms, so its progress is a position the
                // video view can seek to directly; the refresh then restarts.
                handler.removeCallbacks(progressUpdater);
                videoView.seekTo(previewSeekBar.getProgress());
                startProgressUpdates();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Named by the current epoch milliseconds, so each press writes a new file instead
                // of reusing the last one.
                outputFileName = System.currentTimeMillis() + ".mp4";
                outputFile = new File(outputDir, outputFileName);

                videoView.pause();

                // -y overwrites an existing output, -s scales to the chosen size, -r sets 25
                // frames per second, the video is MPEG-4 at 150 kbit/s, and the audio is 48000
                // bit/s, two channels at 22050 Hz.
                String[] command = {"-y", "-i", inputPath, "-s", resolution, "-r", "25", "-vcodec", "mpeg4", "-b:v", "150k", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputFile.getAbsolutePath()};

                runCommand(command);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        savedPosition = videoView.getCurrentPosition();

        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the background, the video stands where onPause left it.
        videoView.seekTo(savedPosition);
    }

    @Override
    protected void onDestroy() {
        // The seek bar updater reposts itself, so it stops with the screen.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }
}
