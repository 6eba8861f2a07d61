/*
 * Plays the video whose path arrives in the "filepath" extra and, when the user confirms, runs an
 * ffmpeg command that writes a reversed copy of the video and audio to a timestamped mp4 file. A
 * self-reposting runnable on the main handler keeps the seek bar and time labels in step with
 * playback, and dragging the seek bar pauses it until the drag ends. When the command finishes
 * without a failure, the input file is deleted and a dialog sends the output path either to the
 * sticker/text screen or to the share screen. Both are started with request code 123, and an OK
 * result from either closes this screen with OK. The ffmpeg binary is loaded in onCreate, and the
 * interstitial ad is loaded on each resume and shown only if it has already loaded.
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
import ffmpeg.FfmpegManager;
import ffmpeg.FfmpegLoadListener;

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

public class ReverseVideoActivity extends AppCompatActivity
{
    /**
     * Assigned once in the static block below and used as the log tag for ffmpeg callbacks.
     */
    private static final String TAG;
    private int duration;
    /**
     * Folder that holds every reversed output, built and created in onCreate.
     */
    private File outputDir;
    /**
     * Replaced on each done click, so the dialog buttons always pass the path of the latest run.
     */
    private File outputFile;
    private String outputFileName;
    private ImageView playPauseButton, cancelButton, doneButton;

    /**
     * Created in the constructor, so it posts to the thread that builds the activity, which is the
     * main thread, where views may be touched.
     */
    private final Handler handler;
    /**
     * Once posted, it reposts itself every 100 ms until it is removed when a seek drag starts or
     * when the activity is destroyed.
     */
    private Runnable progressUpdater;
    public VideoView videoView;
    private Uri videoUri;
    private String filePath, videoPath;
    private TextView currentTimeView, endTimeView;
    private SeekBar seekBar;

    /**
     * True until the first play, which then seeks to savedPosition.
     */
    private boolean firstPlay;
    private long fileSize;
    /**
     * Position in milliseconds that the first play seeks to; it starts at 0.
     */
    private int savedPosition;
    /**
     * Playback position saved by onPause and restored by onResume.
     */
    private int lastPosition;

    private MyApplication app;

    private InterstitialAd interstitialAd;

    private RelativeLayout surfaceLayout;

    FfmpegManager ffmpeg;

    /**
     * A new dialog is made for each run, and it cannot be cancelled, so the user waits until
     * onFinish dismisses it.
     */
    private ProgressDialog progressDialog;


    static
    {
        TAG = CompressVideoActivity.class.getSimpleName();
    }

    public ReverseVideoActivity()
    {
        this.duration = 0;

        this.savedPosition = 0;
        this.firstPlay = true;
        this.handler = new Handler();
        // Refreshes the seek bar and time labels every 100 ms
        this.progressUpdater = new Runnable() {
            @Override
            public void run() {
                ReverseVideoActivity.this.seekBar.setProgress(ReverseVideoActivity.this.videoView.getCurrentPosition());
                ReverseVideoActivity.this.seekBar.setMax(ReverseVideoActivity.this.videoView.getDuration());
                // The label reads the seek bar's progress back rather than the player, so it shows
                // the same millisecond value the bar holds.
                ReverseVideoActivity.this.currentTimeView.setText(TimeFormatter.formatTime("" + ReverseVideoActivity.this.seekBar.getProgress()));
                ReverseVideoActivity.this.endTimeView.setText(TimeFormatter.formatTime("" + ReverseVideoActivity.this.videoView.getDuration()));
                ReverseVideoActivity.this.handler.postDelayed(this, 100L);
            }
        };
    }

    private void initInterstitialAd(Context context)
    {
        // Only creates the ad and its listener; loading happens in loadAdIfNeeded from onResume.
        interstitialAd = new InterstitialAd(ReverseVideoActivity.this, context.getResources().getString(R.string.fb_interstitial_main));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override public void onInterstitialDisplayed(Ad ad)
            {
                Log.e("fb_Error_msg", "Display");
            }

            @Override public void onInterstitialDismissed(Ad ad)
            {
            }

            @Override public void onError(Ad ad, AdError adError) {

                Log.e("fb_Error_msg", "onError: " + adError.getErrorMessage());
            }

            @Override public void onAdLoaded(Ad ad) {

                Log.e("fb_Error_msg", "Loading: ");
            }

            @Override public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("fb_Error_msg", "Impression: ");
            }
        });
    }
    /**
     * Runs the command asynchronously through the listener below. onStart shows the dialog,
     * onProgress puts each progress message into it, onFailure sets a flag, and onFinish dismisses
     * the dialog and, unless the flag is set, moves on to the next screen.
     */
    private void executeFfmpeg(final String[] command)
    {
        progressDialog = new ProgressDialog(ReverseVideoActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Reverse Video...");

        try
        {
            ffmpeg.execute(command, new FfmpegCommandListener()
            {
                // Set by onFailure: onFinish then keeps the input and goes no further.
                private boolean failed;

                @Override
                public void onFinish()
                {

                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    progressDialog.dismiss();
                    if (failed) {
                        return;
                    }
                    // After a successful run the source video is deleted, so only the reversed
                    // copy in outputDir is kept.
                    File file=new File(filePath);
                    file.delete();
                    // Not cancellable, so the user must pick one of the two next screens.
                    final AlertDialog.Builder builder=new AlertDialog.Builder(ReverseVideoActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Add WoterMark");
                    builder.setMessage("Woul'd You Like Add WoterMark On Video?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Intent intent=new Intent(ReverseVideoActivity.this, StickerTextVideoActivity.class);
                            intent.putExtra("filepath", String.valueOf(outputFile));
                            // The request code 123 is the one onActivityResult checks for.
                            startActivityForResult(intent,123);
                            // Shows the ad over the next screen only if it finished loading;
                            // otherwise nothing is shown.
                            showInterstitialAd();
                            dialogInterface.cancel();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Intent intent=new Intent(ReverseVideoActivity.this, ShareVideoActivity.class);
                            intent.putExtra("filepath", String.valueOf(outputFile));
                            startActivityForResult(intent,123);
                            showInterstitialAd();
                            dialogInterface.cancel();

                        }
                    });
                    builder.show();
                }

                @Override
                public void onFailure(String message)
                {

                    Log.e(TAG,"onFailure: "+message);
                    failed = true;
                    Toast.makeText(ReverseVideoActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(String message)
                {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    progressDialog.setMessage("Processing\n" + message);

                }

                @Override
                public void onStart()
                {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onSuccess(String message)
                {

                    Log.e(TAG,"onSuccess: "+message);
                }
            });
        }
        catch (FfmpegCommandException e)
        {
            // If execute throws, the exception is only printed, and no dialog or navigation
            // follows.
            e.printStackTrace();
        }
    }

    private void initFfmpeg()
    {
        try
        {
            // Throws FfmpegNotSupportedException on devices it cannot serve, which the catch below
            // turns into the same dialog as a failed binary load.
            ffmpeg = FfmpegManager.getInstance(this);
            ffmpeg.loadBinary(new FfmpegLoadListener()
            {
                @Override
                public void onFailure()
                {
                    showUnsupportedDialog();

                }
            });
        }
        catch (FfmpegNotSupportedException e)
        {
            showUnsupportedDialog();
        }
    }

    private void showUnsupportedDialog()
    {
        // Not cancellable, and OK finishes the activity, so an unsupported device cannot stay on
        // this screen.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ReverseVideoActivity.this.finish();
                    }
                })
                .create()
                .show();
    }
    /**
     * Both branches behave the same way. If the video is playing, it pauses and shows the play
     * icon. Otherwise, only on the first play, it seeks to savedPosition and then starts playback
     * with the pause icon.
     */
    private void togglePlayPause() {
        if (this.videoPath != null) {
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
                this.playPauseButton.setImageResource(R.drawable.play);
                return;
            }
            if (this.firstPlay) {
                this.firstPlay = false;
                this.videoView.seekTo(this.savedPosition);
            }
        } else {
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
                this.playPauseButton.setImageResource(R.drawable.play);
                return;
            }
            if (this.firstPlay) {
                this.firstPlay = false;
                this.videoView.seekTo(this.savedPosition);
            }
        }
        this.playPauseButton.setImageResource(R.drawable.pause);
        this.startPlayback();
    }
    private void startPlayback() {
        this.videoView.start();
        this.startProgressUpdates();
        this.playPauseButton.setImageResource(R.drawable.pause);
    }

    /**
     * A single delayed post is enough, because the runnable schedules its own next run.
     */
    private void startProgressUpdates() {
        this.handler.postDelayed(this.progressUpdater, 100L);
    }


    /**
     * Skips loading when an ad is already loaded, so a ready ad is kept for showInterstitialAd.
     */
    private void loadAdIfNeeded() {
        if (this.interstitialAd != null && !this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.loadAd();
        }
    }
    public void setVideoSource(final Uri videoUri) {
        this.videoUri = videoUri;
        // Measured only while fileSize is still 0, so a later call keeps the first size. The URI's
        // path is read as a local file.
        if (this.fileSize == 0L) {
            this.fileSize = new File(this.videoUri.getPath()).length();
        }
        this.videoView.setVideoURI(this.videoUri);
        this.videoView.requestFocus();
        // Playback starts here, so a later play after a pause resumes instead of seeking.
        this.firstPlay = false;
        // Playback starts as soon as the source is set, before the user presses play.
        this.startPlayback();
    }
    public void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results from the two screens started with request 123 are handled. RESULT_OK is
        // passed back to this screen's caller and the screen closes, while any other result leaves
        // it open.
        if (requestCode == 123)
        {
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    @Override
    public void onBackPressed()
    {
        // Leaving by back or cancel always reports OK to the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse_video);

        initFfmpeg();

        this.initInterstitialAd(this);

        // TimeFormatter keeps these values in static fields, so they apply to every later
        // formatTime call until another screen changes them.
        TimeFormatter.prefix = "";
        this.surfaceLayout = this.findViewById(R.id.revrse_act_layout_surface_view);

        this.videoView = this.findViewById(R.id.revrse_act_video_loader);
        this.playPauseButton = this.findViewById(R.id.revrse_act_play_pause);
        this.cancelButton = this.findViewById(R.id.revrse_act_video_cancel);
        this.doneButton = this.findViewById(R.id.revrse_act_video_done);
        this.currentTimeView = this.findViewById(R.id.revrse_act_current_time);
        this.endTimeView = this.findViewById(R.id.revrse_act_end_time);

        // The screen depends on the caller putting the video path under "filepath". It is used for
        // playback, for the ffmpeg input and for the deletion after success.
        this.filePath = this.getIntent().getStringExtra("filepath");
        TimeFormatter.sourcePath = this.filePath;
        // Playback and the first updater post start here, before seekBar is looked up below. This
        // works because the updater first runs 100 ms later on the main thread, after onCreate has
        // returned.
        this.setVideoSource(Uri.parse(this.filePath));
        app = new MyApplication();
        this.duration = videoView.getDuration();

        this.seekBar = this.findViewById(R.id.revrse_act_preview_seekbar);

        // The output folder is external storage / app name / MyApplication.reverseFolder. It is created with
        // any missing parents before the first write.
        outputDir = new File(Environment.getExternalStorageDirectory().toString()+"/"+getResources().getString(R.string.app_name)+"/"+ MyApplication.reverseFolder+"/");
        if (!outputDir.exists())
        {
            outputDir.mkdirs();
        }

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // Stops the updater during a drag so it does not pull the thumb back to the
                // playing position.
                ReverseVideoActivity.this.handler.removeCallbacks(ReverseVideoActivity.this.progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                ReverseVideoActivity.this.handler.removeCallbacks(ReverseVideoActivity.this.progressUpdater);
                // Progress is in milliseconds, because the updater sets the bar's max to the video
                // duration, so the value can be passed straight to seekTo.
                ReverseVideoActivity.this.videoView.seekTo(ReverseVideoActivity.this.seekBar.getProgress());
                // Updates resume from the new position once the seek is issued.
                ReverseVideoActivity.this.startProgressUpdates();
            }
        });
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
            }
        });
        this.playPauseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ReverseVideoActivity.this.togglePlayPause();
            }
        });
        this.doneButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file name is the current time in milliseconds. For example, a click at
                // 1234567 ms gives 1234567.mp4 inside outputDir.
                outputFileName=System.currentTimeMillis() + ".mp4";
                outputFile=new File(outputDir,outputFileName);
                // Playback is paused so the preview stops while the command runs.
                videoView.pause();
                // The reverse and areverse filters reverse the video frames and the audio, and the
                // ultrafast preset favours encoding speed over file size.
                String[] command = new String[]{"-i", filePath, "-vf", "reverse", "-af", "areverse",
                        "-preset", "ultrafast", outputFile.getAbsolutePath()};
                executeFfmpeg(command);
            }
        });
        this.cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ReverseVideoActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saved before pausing so onResume can seek back to the same spot.
        lastPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Back from the background, the video stands where onPause left it.
        videoView.seekTo(lastPosition);

        // Every return to the foreground retries the ad load if no ad is ready yet.
        loadAdIfNeeded();
    }

    @Override
    protected void onDestroy()
    {
        // The seek bar updater reposts itself, so it stops with the screen.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }
}
