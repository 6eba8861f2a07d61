/*
 * Plays the video named by the "filepath" extra and lets the user lay asset stickers, gallery
 * images and text bitmaps over it as StickerView children of one frame container, with only one of
 * them in edit mode at a time. On done, the container is drawn into a bitmap and saved as a PNG.
 * An ffmpeg overlay command then combines the input video with the image at the application's
 * sticker path into a new timestamped MP4, and the share screen opens. The ffmpeg binary is loaded
 * in onCreate before any command can run. The static totalSeconds, set by formatDuration, is the
 * denominator for the encoding percentage shown in onProgress.
 */
package syrenia.videoeditor.editor_activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import utils.TimeFormatter;

import cx.StickerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import syrenia.videoeditor.R;
import syrenia.videoeditor.ShareVideoActivity;
import syrenia.videoeditor.StickerAdapter;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Screen state is split between the preview player (videoView, seek bar, time labels) and the
 * sticker overlay (stickerContainer, stickerViews, activeSticker).
 */
public class StickerTextVideoActivity extends AppCompatActivity {

    /**
     * Holds the bitmap of the last sticker picked from the asset grid; it is reassigned on each
     * pick.
     */
    public static Bitmap stickerBitmap;
    private static final String TAG = CompressVideoActivity.class.getSimpleName();
    private String[] stickerAssets;
    private String videoPath, stickerImagePath;
    /**
     * Filled only while still zero, from the length of the file at the video URI's path.
     */
    private long fileLength;
    /**
     * Together with seekPending, makes the first start after onCreate seek to resumePosition once;
     * after that, play resumes from wherever the video paused.
     */
    private int resumePosition = 0;
    private boolean seekPending = true;
    private Uri videoUri;
    private String sourcePath, outputFileName;
    public VideoView videoView;
    /**
     * Padded length of the input in seconds, written by formatDuration and read by the ffmpeg
     * progress callback; while it is zero, no percentage is shown.
     */
    static long totalSeconds;
    private TextView currentTimeText, endTimeText;
    private File outputDir, outputFile;
    private ImageView playPauseButton, cancelButton, doneButton;
    private MyApplication application;
    private ProgressDialog progressDialog, adProgressDialog;
    private InterstitialAd interstitialAd;
    private StickerView activeSticker;
    /**
     * The Handler is created when the activity is constructed, so progressUpdater runs on the UI
     * thread and can touch views directly.
     */
    private final Handler progressHandler = new Handler();
    private SeekBar seekBar;
    FfmpegManager ffmpeg;
    LinearLayout stickerLayout, textLayout;
    private int videoDuration;
    private int savedPosition;
    FrameLayout stickerContainer;

    private RelativeLayout surfaceLayout;
    /**
     * Keeps the stickers in insertion order; onTop moves a sticker to the end, and onDeleteClick
     * removes it from this list and from the container.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();

    /**
     * Request code for the gallery image chooser started from the image button; onActivityResult
     * matches it.
     */
    public int imageRequestCode = 104;
    private LinearLayout imageLayout;

    /**
     * Refreshes the seek bar and both time labels from the player every 100 ms and posts itself
     * again, so it runs until removed by a seek-bar drag or onDestroy.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());

            // The position in milliseconds is passed to TimeFormatter as a decimal string.
            currentTimeText.setText(TimeFormatter.formatTime(seekBar.getProgress() + ""));
            endTimeText.setText(TimeFormatter.formatTime(videoView.getDuration() + ""));

            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Renders the container at its current laid-out size. Bitmap.createBitmap rejects a zero width
     * or height, so this only works once the layout has been measured, as it is by the time the
     * done button can be tapped.
     */
    private Bitmap captureLayout(FrameLayout layout) {
        Bitmap viewBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas viewCanvas = new Canvas(viewBitmap);
        layout.draw(viewCanvas);
        return viewBitmap;
    }
    /**
     * Reads the duration in milliseconds and splits it into h/m/s. For example, 125000 ms gives
     * 125 s, that is 0 h, 2 min and 5 s, so it returns "02:05" and sets totalSeconds to 5 + 120 +
     * 3 = 128. For 3725000 ms it returns "01:02:05" with totalSeconds 3727, the padding being 2 in
     * that case. On any exception it returns null and leaves totalSeconds as it was.
     */
    public static String formatDuration(File sourcePath) {
        String timeString=null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(sourcePath.getPath());
            // A file without a duration tag gives null here, and parseLong(null) throws a
            // NumberFormatException that the catch below absorbs.
            long duration = Long.parseLong(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            long seconds = (duration / 1000) % 60;
            long minutes = (duration / 1000) / 60 % 60;
            // The hour count wraps at 24, so a video of a day or more is shown with the whole days
            // dropped.
            long hours = (duration / 1000) / 60 / 60 % 24;

            if (hours == 0) {
                totalSeconds = (seconds + (minutes * 60)) +3;
                timeString = String.format("%02d:%02d", minutes, seconds);
            } else {
                totalSeconds = (seconds + (minutes * 60) + (hours * 3600)) +2;
                timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }

        } catch (Exception e) {

        }
        return timeString;
    }

    /**
     * Writes the captured overlay as stickerimage.png in TimeFormatter's output directory, after
     * deleting any earlier copy, so each save starts fresh. It then prepares totalSeconds and a
     * new output file and starts encoding. The encode step is reached only if the PNG was written
     * without an exception.
     */
    private void saveStickerImage(Bitmap captured) {
        if (!TimeFormatter.outputDirectory.exists()) {
            TimeFormatter.outputDirectory.mkdirs();
        }
        String fileName = "stickerimage" + ".png";
        if (new File(TimeFormatter.outputDirectory, fileName).exists()) {
            new File(TimeFormatter.outputDirectory, fileName).delete();
        }
        File file = new File(TimeFormatter.outputDirectory, fileName);
        file.renameTo(file);

        stickerImagePath = TimeFormatter.outputDirectory.getAbsolutePath() + "/" + fileName;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            captured.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // Asks the media scanner to index the new image so that other apps and the gallery can
            // see it.
            MediaScannerConnection.scanFile(this, new String[]{
                            stickerImagePath},
                    new String[]{"image/*"}, null);
            application.registerFile(stickerImagePath);

        } catch (Exception e) {
            e.printStackTrace();
            // Without the overlay image there is nothing to burn in.
            Toast.makeText(this, "Can't save the watermark image", Toast.LENGTH_SHORT).show();
            return;
        }

        // Called for its side effect of setting totalSeconds for the progress display
        formatDuration(new File(videoPath));
        // Naming by the current time in milliseconds gives each run a different output file in
        // outputDir.
        outputFileName = System.currentTimeMillis() + ".mp4";
        outputFile = new File(outputDir, outputFileName);

        // The preview is paused so that it does not keep playing behind the progress dialog while
        // encoding runs.
        videoView.pause();
        // "-y" lets ffmpeg overwrite the output without asking. overlay=0:0 draws the second input
        // with its top-left corner on the first input's top-left corner in every frame, and the
        // container is chosen from the ".mp4" extension.
        String[] command = {"-y", "-i", videoPath, "-i", application.getStickerPath(),"-filter_complex", "overlay=0:0", outputFile.getAbsolutePath()};
        runFfmpegCommand(command);
    }

    /**
     * Keeps the rule that at most one sticker is in edit mode: the previous one is switched off
     * before the new one is switched on.
     */
    private void setActiveSticker(StickerView stickerView) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = stickerView;
        activeSticker.setInEdit(true);
    }

    /**
     * Builds a non-cancelable dialog for this run and starts the command asynchronously. The
     * dialog is shown in onStart and dismissed in onFinish. If execute throws
     * FfmpegCommandException, the trace is only printed and no dialog appears.
     */
    private void runFfmpegCommand(final String[] command) {
        progressDialog = new ProgressDialog(StickerTextVideoActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Wotermark...");

        try {
            ffmpeg.execute(command, new FfmpegCommandListener() {
                // Set by onFailure: onFinish then keeps the input and goes no further.
                private boolean failed;

                @Override
                public void onFinish() {

                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    progressDialog.dismiss();
                    if (failed) {
                        return;
                    }
                    File file = new File(videoPath);
                    // The input video at videoPath is deleted once encoding succeeds, before the
                    // share screen opens. Request code 123 is handled in onActivityResult.
                    file.delete();
                    Intent intent = new Intent(StickerTextVideoActivity.this, ShareVideoActivity.class);
                    intent.putExtra("filepath", String.valueOf(outputFile));
                    startActivityForResult(intent, 123);

                }

                @Override
                public void onFailure(String message) {
                    Log.e(TAG, "onFailure: " + message);
                    failed = true;
                    Toast.makeText(StickerTextVideoActivity.this, "Video processing failed", Toast.LENGTH_SHORT).show();
                }


                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onProgress(String message) {
                  Log.d(TAG, "Started command : ffmpeg " + command);
                    Scanner sc = new Scanner(message);
                    // The lookbehind takes the run of digits, colons and dots that follows "time="
                    // in an ffmpeg status line. A horizon of 0 searches the whole message.
                    String time = sc.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                    if (time != null) {
                        String[] progress = time.split(":");
                        if (totalSeconds==0){
                        }else {
                            // For "time=00:01:04.00" the parts are 00, 01 and 04.00, giving 0*3600
                            // + 1*60 + 4.00 = 64 s. Against a totalSeconds of 128 that is 50 %.
                            // Because of the padding added in formatDuration, a 125 s video
                            // finishes at about 97 % rather than 100 %.
                            float percentage = (Integer.parseInt(progress[0]) * 3600 + Integer.parseInt(progress[1]) * 60 + Float.parseFloat(progress[2])) / totalSeconds * 100;
                            progressDialog.setMessage("Please Wait " + String.valueOf((int) percentage)+" %");
                        }
                    }

                }

                @Override
                public void onSuccess(String message) {
                    Log.e(TAG, "onSuccess: " + message);
                }
            });
        } catch (FfmpegCommandException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the bitmap in a new StickerView, wires its delete, edit and bring-to-top callbacks,
     * then adds it to the container and the list and makes it the active sticker.
     */
    private void addStickerView(Bitmap imageBitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(imageBitmap);

        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDeleteClick() {
                StickerTextVideoActivity.this.stickerViews.remove(stickerView);
                StickerTextVideoActivity.this.stickerContainer.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView view) {
                // Moves edit mode from the current sticker to the one the user touched.
                StickerTextVideoActivity.this.activeSticker.setInEdit(false);
                StickerTextVideoActivity.this.activeSticker = view;
                StickerTextVideoActivity.this.activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of the list unless it is already last. For [A, B,
                // C], onTop(A) finds index 0, removes A and appends it, giving [B, C, A].
                int currentIndex = StickerTextVideoActivity.this.stickerViews.indexOf(stickerView);
                if (currentIndex != StickerTextVideoActivity.this.stickerViews.size() - 1) {
                    StickerTextVideoActivity.this.stickerViews.add(StickerTextVideoActivity.this.stickerViews.size(), StickerTextVideoActivity.this.stickerViews.remove(currentIndex));
                }
            }
        });
        // Every sticker view spans the whole container.
        stickerContainer.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        stickerViews.add(stickerView);
        setActiveSticker(stickerView);

    }

    /**
     * Loads an interstitial with the unit id from R.string.splashfbint. On a load error, the
     * loading dialog is closed two seconds later. On success it is closed at once and the ad is
     * shown.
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
                    public void run() {
                        adProgressDialog.dismiss();
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown only while the activity is still running and the ad reports
                // itself loaded.
                if (interstitialAd == null || !interstitialAd.isAdLoaded() || isFinishing()) {
                    return;
                }
                adProgressDialog.dismiss();
                interstitialAd.show();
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
     * The done button calls this before capturing, so the active sticker is drawn with inEdit set
     * to false.
     */
    private void deselectSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Gets the shared FfmpegManager and loads its binary. Both a thrown
     * FfmpegNotSupportedException and a load failure reported through the callback lead to the
     * same blocking dialog.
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

    /**
     * The dialog cannot be dismissed by back or an outside touch. Its only button finishes the
     * activity.
     */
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
                })
                .create()
                .show();
    }


    /**
     * If the video is playing, it pauses and shows the play icon; otherwise it starts playback,
     * seeking first to resumePosition the first time only. The same steps run whether or not
     * sourcePath is set.
     */
    private void togglePlayback() {
        if (sourcePath != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);
                return;
            }
            if (seekPending) {
                seekPending = false;
                videoView.seekTo(resumePosition);
            }
        } else {
            if (videoView.isPlaying()) {
                videoView.pause();

                playPauseButton.setImageResource(R.drawable.play);
                return;
            }
            if (seekPending) {
                seekPending = false;
                videoView.seekTo(resumePosition);
            }
        }
        playPauseButton.setImageResource(R.drawable.pause);
        startPlayback();
    }

    /**
     * Each call also schedules progressUpdater, which then keeps reposting itself.
     */
    private void startPlayback() {
        videoView.start();
        startProgressUpdates();
        playPauseButton.setImageResource(R.drawable.pause);
    }

    private void startProgressUpdates() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Called from onCreate with Uri.parse of the raw path, so getPath yields that same path for
     * sizing the file. Playback starts immediately after the URI is set.
     */
    public void setVideoUri(Uri contentUri) {
        videoUri = contentUri;
        if (fileLength == 0) {
            fileLength = new File(videoUri.getPath()).length();
        }
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        startPlayback();
    }

    /**
     * Request codes: imageRequestCode (104) decodes the chosen gallery image at full size into a
     * new sticker. 124 adds the bitmap TextEditingActivity left in its static resultBitmap. 111 is
     * only logged. 123, the share screen, returns RESULT_OK to this activity's caller and closes
     * it. Only RESULT_OK results are acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==RESULT_OK && requestCode==imageRequestCode)
        {
            Uri selectedImageUri = data.getData();
            Bitmap imageBitmap = null;
            try {
                // If the image cannot be read, the IOException is printed and no sticker is added.
                imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                addStickerView(imageBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (resultCode==RESULT_OK&&requestCode==124){
           addStickerView(TextEditingActivity.resultBitmap);
        }
        if (resultCode==RESULT_OK&&requestCode==111){
            Log.i("dsd", "onActivityResult: ");
        }
        if (requestCode==123&&resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Leaving by back, or by the cancel button that routes here, still reports RESULT_OK to the
     * caller.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();

    }

    /**
     * ffmpeg loading starts first so the binary can be ready before done is tapped. The ad-loading
     * dialog is force-closed after five seconds whatever the ad does. Views are then bound, the
     * video is loaded and started, and the sticker, image, text, seek, play, done and cancel
     * controls are wired up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_text_video);
        initFfmpeg();
        TimeFormatter.prefix = "";
        getIntent().getExtras();
        adProgressDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        adProgressDialog.setMessage("Loading Ads..");
        adProgressDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                adProgressDialog.dismiss();
            }
        }, 5000);
        loadInterstitialAd();
        surfaceLayout = findViewById(R.id.afv_act_layout_surface_view);
        surfaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectSticker();
            }
        });
        videoView = findViewById(R.id.afv_act_video_loader);
        stickerContainer = findViewById(R.id.sticker_view);
        playPauseButton = findViewById(R.id.afv_act_play_pause);
        cancelButton = findViewById(R.id.afv_act_video_cancel);
        doneButton = findViewById(R.id.afv_act_video_done);
        currentTimeText = findViewById(R.id.afv_act_current_time);
        endTimeText = findViewById(R.id.afv_act_end_time);
        stickerLayout = findViewById(R.id.ll_sticker);
        textLayout = findViewById(R.id.ll_text);


        videoPath = getIntent().getStringExtra("filepath");
        // The input path is also published to TimeFormatter.sourcePath for other code that reads
        // it there.
        TimeFormatter.sourcePath = videoPath;
        setVideoUri(Uri.parse(videoPath));
        application = new MyApplication();
        // Read right after setVideoURI, before the player has reported that it is prepared.
        videoDuration = videoView.getDuration();
        seekBar = findViewById(R.id.afv_act_preview_seekbar);
        imageLayout=findViewById(R.id.ll_image);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), imageRequestCode);
            }
        });

        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(StickerTextVideoActivity.this, TextEditingActivity.class), 124);
            }
        });
        AssetManager am = getAssets();
        try {
            // Lists the file names under the "sticker" asset folder for the picker grid. If
            // listing throws, stickerAssets stays null.
            stickerAssets = am.list("sticker");
        } catch (Exception e) {

        }
        // Output goes under external storage, in the app-name folder and then
        // MyApplication.watermarkFolder. It is created if it does not exist.
        outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + MyApplication.watermarkFolder + "/");

        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            // The updater is stopped while dragging so it does not move the thumb back under the
            // user's finger.
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
                // The seek bar's max is the duration in milliseconds, so its progress can be
                // passed directly to seekTo.
                videoView.seekTo(StickerTextVideoActivity.this.seekBar.getProgress());
                startProgressUpdates();
            }
        });

        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                togglePlayback();
            }
        });
        // Deselects first so the capture shows every sticker out of edit mode, then saves the
        // overlay and starts encoding.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                deselectSticker();
                saveStickerImage(captureLayout(stickerContainer));
            }
        });

        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback pauses while the full-screen translucent sticker picker is open.
                videoView.pause();
                final Dialog dialog = new Dialog(StickerTextVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.custom_dailog);
                GridView sticker_grid = dialog.findViewById(R.id.s_grid);
                ImageView sticker_back = dialog.findViewById(R.id.btn_back);
                sticker_grid.setAdapter(new StickerAdapter(StickerTextVideoActivity.this, stickerAssets));
                dialog.show();

                sticker_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AssetManager am = getAssets();
                        InputStream is = null;
                        try {
                            is = am.open("sticker/" + stickerAssets[position]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Drawable d = Drawable.createFromStream(is, null);
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The decoded asset is expected to be a BitmapDrawable. Its bitmap becomes
                        // a new sticker, and the picker closes.
                        stickerBitmap = ((BitmapDrawable) d).getBitmap();
                        addStickerView(stickerBitmap);
                        dialog.dismiss();
                    }
                });
                sticker_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      finish();
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    /**
     * The current position is saved before pausing so onResume can return to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Only the position is restored here. Playback stays paused until the play button is tapped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Back from the background, the video stands where onPause left it.
        videoView.seekTo(savedPosition);
    }

    @Override
    protected void onDestroy() {
        // The seek bar updater reposts itself, so it stops with the screen.
        progressHandler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }
}
