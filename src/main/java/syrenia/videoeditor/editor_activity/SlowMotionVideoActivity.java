/*
 * Previews the video named by the "filepath" extra and writes a slowed copy of it with ffmpeg. A
 * radio group picks 2x, 4x, 6x or 8x, which sets a video timestamp filter and an audio tempo
 * filter. The done button builds the ffmpeg command from those filters, and the result goes into a
 * folder under external storage. A successful run deletes the input and hands the new file to a
 * watermark screen or a share screen. The ffmpeg binary is loaded in onCreate before any command
 * can run. A Runnable reposted on the main-thread Handler every 100 ms keeps the seek bar and time
 * labels in step with the VideoView.
 */
package syrenia.videoeditor.editor_activity;

import android.annotation.SuppressLint;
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
import ffmpeg.FfmpegManager;
import ffmpeg.FfmpegLoadListener;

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

public class SlowMotionVideoActivity extends AppCompatActivity {

    public VideoView videoView;
    private static final String logTag = CompressVideoActivity.class.getSimpleName();
    /**
     * Length of the input in bytes; loadVideo measures it only while it is still 0.
     */
    private long fileSizeBytes;
    private int videoDuration = 0;
    private String sourcePath;
    private Uri videoUri;
    private ProgressDialog processingDialog;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView endTimeText;
    /**
     * Saved in onPause and sought back to in onResume.
     */
    private int pausedPosition;
    private int resumePosition = 0;
    /**
     * True until the first play press, which seeks once to resumePosition (0) before starting.
     */
    private boolean needsInitialSeek = true;
    /**
     * Built during construction on the main thread, so posted runnables run on the UI thread and
     * may touch views.
     */
    private final Handler handler = new Handler();
    private ImageView playPauseButton;
    private RelativeLayout surfaceLayout;
    private ImageView doneButton;
    private ImageView cancelButton;
    private MyApplication app;
    private String restoredPath;
    private File outputDir;
    private String outputFileName;
    private File outputFile;

    /**
     * Filter fragments spliced into the ffmpeg command; onCreate sets them to the 2x values and
     * the radio listener replaces them.
     */
    private String ptsFilter;
    private String tempoFilter;
    private RadioButton twoTimesButton;
    private RadioButton fourTimesButton;
    private RadioButton sixTimesButton;
    private RadioButton eightTimesButton;

    private ProgressDialog adProgressDialog;
    private InterstitialAd interstitialAd;
    FfmpegManager ffmpeg;
    RadioGroup speedGroup;

    /**
     * Each tick sets the seek bar maximum to the duration, so progress is in milliseconds and can
     * be passed straight to seekTo. It reposts itself, so once started it runs until a seek drag
     * or onDestroy removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            currentTimeText.setText(TimeFormatter.formatTime("" + seekBar.getProgress()));
            endTimeText.setText(TimeFormatter.formatTime("" + videoView.getDuration()));
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Runs one ffmpeg command behind a dialog that cannot be cancelled; the listener shows that
     * dialog in onStart, rewrites its message in onProgress and closes it in onFinish.
     */
    private void executeFfmpeg(final String[] command){
        processingDialog = new ProgressDialog(this);
        processingDialog.setCancelable(false);
        processingDialog.setTitle("Slowmotion Video...");
        try {
            // ffmpeg here is the manager that loadFfmpeg obtained in onCreate.
            ffmpeg.execute(command, new FfmpegCommandListener() {
                // Set by onFailure: onFinish then keeps the input and goes no further.
                private boolean failed;

                @Override
                public void onSuccess(String message) {
                    Log.e(logTag,"onSuccess: "+message);
                }

                @Override
                public void onFinish() {
                    Log.d(logTag, "Finished command : ffmpeg "+command);
                    // The input at sourcePath is deleted once the command succeeds. After that,
                    // the video exists only at outputFile, so this screen cannot encode it a
                    // second time.
                    processingDialog.dismiss();
                    if (failed) {
                        return;
                    }
                    File file = new File(sourcePath);
                    file.delete();

                    // YES opens the sticker and text screen and NO opens the share screen; both
                    // pass the output path and request code 123, which onActivityResult waits for.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SlowMotionVideoActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Add WoterMark");
                    builder.setMessage("Woul'd You Like Add WoterMark On Video?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(SlowMotionVideoActivity.this, StickerTextVideoActivity.class);
                            intent.putExtra("filepath",String.valueOf(outputFile));
                            startActivityForResult(intent,123);
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(SlowMotionVideoActivity.this, ShareVideoActivity.class);
                            intent.putExtra("filepath",String.valueOf(outputFile));
                            startActivityForResult(intent,123);
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                @Override
                public void onProgress(String message) {
                    Log.d(logTag, "Started command : ffmpeg "+command);
                    // Shows ffmpeg's latest progress line under the word "Processing".
                    processingDialog.setMessage("Processing\n" + message);
                }
                @Override
                public void onStart() {
                    Log.d(logTag, "Started command : ffmpeg "+command);
                    processingDialog.setMessage("Processing...");
                    processingDialog.show();
                }
                @Override
                public void onFailure(String message) {
                    Log.e(logTag,"onFailure: "+message);
                    failed = true;
                    // Nothing else tells the user about the failure, because onFinish returns
                    // early once failed is set.
                    Toast.makeText(SlowMotionVideoActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FfmpegCommandException e) {
            e.printStackTrace();
        }
    }
    /**
     * Two paths lead to the same dialog: getInstance throwing because the device is unsupported,
     * and a load failure reported to the listener.
     */
    private void loadFfmpeg(){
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

    /**
     * The dialog cannot be cancelled, so pressing OK and closing the screen is the only way out.
     */
    private void showUnsupportedDialog(){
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

    /**
     * If the video is playing, it pauses and the button shows the play icon. Otherwise, on the
     * first press only, it seeks to resumePosition and then starts playback. Both branches of the
     * restoredPath check behave the same way.
     */
    private void togglePlayPause() {
        if (restoredPath != null) {

            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);
                return;
            }

            if (needsInitialSeek) {
                needsInitialSeek = false;
                videoView.seekTo(resumePosition);
            }

        } else {

            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);
                return;
            }

            if (needsInitialSeek) {
                needsInitialSeek = false;
                videoView.seekTo(resumePosition);
            }

        }

        playPauseButton.setImageResource(R.drawable.pause);
        startPlayback();
    }

    /**
     * Starts playback and queues another progress tick 100 ms later.
     */
    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdates();
        playPauseButton.setImageResource(R.drawable.pause);
    }

    private void scheduleProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }


    /**
     * Loads a full-screen ad in the background. An error closes the loading dialog after 2 s. A
     * load that is ready closes the dialog and shows the ad. The 5 s timer from onCreate covers
     * the remaining cases.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this, getString(R.string.splashfbint));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
            }

            public void onError(Ad ad, AdError error) {
                Log.i("ok", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        SlowMotionVideoActivity.this.adProgressDialog.dismiss();
                    }
                }, 2000);
            }

            public void onAdLoaded(Ad ad) {
                if (SlowMotionVideoActivity.this.interstitialAd != null) {
                    // onAdLoaded can arrive before the ad reports itself as loaded. In that case
                    // the dialog is left for the 5 s timeout to dismiss. A closing screen shows none.
                    if (!SlowMotionVideoActivity.this.interstitialAd.isAdLoaded() || isFinishing()) {
                        return;
                    }
                    SlowMotionVideoActivity.this.adProgressDialog.dismiss();
                    SlowMotionVideoActivity.this.interstitialAd.show();
                }
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        this.interstitialAd.loadAd();
    }


    /**
     * The size is read from the Uri's path, so the Uri must wrap a plain file path. Playback is
     * requested right away, and the VideoView begins once the media is prepared.
     */
    public void loadVideo(Uri resourceUri) {

        videoUri = resourceUri;
        if (fileSizeBytes == 0) {
            fileSizeBytes = new File(videoUri.getPath()).length();
        }
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        startPlayback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 123 is used by both follow-up screens, so a successful result from either one
        // closes this screen too.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back always reports RESULT_OK, whether or not a video was processed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slow);
        loadFfmpeg();
        // The loading dialog closes after 5 s even if the ad never calls back.
        this.adProgressDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        this.adProgressDialog.setMessage("Loading Ads..");
        this.adProgressDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SlowMotionVideoActivity.this.adProgressDialog.dismiss();
            }
        }, 5000);
        loadInterstitialAd();
        // TimeFormatter keeps static state, so the prefix and source path set here apply to every
        // later formatTime call.
        TimeFormatter.prefix = "";

        surfaceLayout = findViewById(R.id.slow_act_layout_surface_view);
        videoView = findViewById(R.id.slow_act_video_loader);
        playPauseButton = findViewById(R.id.slow_act_play_pause);
        cancelButton = findViewById(R.id.slow_act_video_cancel);
        doneButton = findViewById(R.id.slow_act_video_done);
        currentTimeText = findViewById(R.id.slow_act_current_time);
        endTimeText = findViewById(R.id.slow_act_end_time);

        // The same string serves as the playback Uri, the ffmpeg input and the file deleted after
        // success.
        sourcePath = getIntent().getStringExtra("filepath");
        TimeFormatter.sourcePath = sourcePath;
        loadVideo(Uri.parse(sourcePath));

        app = new MyApplication();
        videoDuration = videoView.getDuration();
        seekBar = findViewById(R.id.slow_act_preview_seekbar);

        twoTimesButton = findViewById(R.id.slow_two_mul);
        fourTimesButton = findViewById(R.id.slow_four_mul);
        sixTimesButton = findViewById(R.id.slow_six_mul);
        eightTimesButton = findViewById(R.id.slow_eight_mul);
        // clearCheck leaves no button selected, so these 2x values stay in effect until the user
        // picks a speed.
        ptsFilter = "setpts=2.0";
        tempoFilter = "atempo=0.5";

        speedGroup = findViewById(R.id.first_button_layout);
        speedGroup.clearCheck();
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SuppressLint("ResourceType")
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // setpts=N multiplies each frame timestamp by N, so the video plays N times
                // slower; for 2x, atempo=0.5 halves the audio speed to match.
                if(checkedId==R.id.slow_two_mul){
                    ptsFilter = "setpts=2.0";
                    tempoFilter = "atempo=0.5";

                } else if(checkedId==R.id.slow_four_mul){
                    ptsFilter = "setpts=4.0";
                    // The audio speed is the product of the chained factors: 0.5 × 0.5 = 0.25,
                    // which matches setpts=4.0.
                    tempoFilter = "atempo=0.5,atempo=0.5";

                } else if(checkedId==R.id.slow_six_mul){
                    ptsFilter = "setpts=6.0";
                    // 0.5 × 0.5 × 0.6667 ≈ 0.1667, about 1/6, which matches setpts=6.0.
                    tempoFilter = "atempo=0.5,atempo=0.5,atempo=0.6667";

                } else if(checkedId==R.id.slow_eight_mul){
                    ptsFilter = "setpts=8.0";
                    // 0.5 × 0.5 × 0.5 = 0.125, which matches setpts=8.0.
                    tempoFilter = "atempo=0.5,atempo=0.5,atempo=0.5";
                }
            }
        });

        //Create the output directory
        outputDir = new File(Environment.getExternalStorageDirectory().toString()+"/"+getResources().getString(R.string.app_name)+"/"+MyApplication.slowMotionFolder+"/");
        // mkdirs also creates the app-name parent folder when it is missing.
        if(!outputDir.exists()){
            outputDir.mkdirs();
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticks while the user drags, so they cannot move the thumb back to the
                // playing position.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The callback is removed before rescheduling, so this drag leaves a single
                // pending tick.
                handler.removeCallbacks(progressUpdater);
                // Progress is in milliseconds because each tick sets the maximum to the video
                // duration.
                videoView.seekTo(seekBar.getProgress());
                scheduleProgressUpdates();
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
            public void onClick(View view) {

                // A millisecond timestamp gives each press a new file name, so earlier outputs are
                // kept.
                outputFileName = System.currentTimeMillis()+".mp4";
                outputFile = new File(outputDir,outputFileName);

                // The preview is paused so it does not keep playing under the processing dialog.
                videoView.pause();

                // With the 2x defaults the graph reads
                // "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]". The two -map options select the
                // filtered streams, -y overwrites an existing output, and the video is encoded as
                // mpeg4 at 2097 kbit/s and 60 fps.
                final String[] command = new String[]{"-y", "-i", sourcePath, "-filter_complex", "[0:v]" + ptsFilter + "*PTS[v];[0:a]" + tempoFilter + "[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputFile.getAbsolutePath()};
                executeFfmpeg(command);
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
        // Read before pausing, so onResume can seek back to this exact spot.
        pausedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the background, the video stands where onPause left it.
        videoView.seekTo(pausedPosition);
    }

    @Override
    protected void onDestroy() {
        // The seek bar updater reposts itself, so it stops with the screen.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }
}
