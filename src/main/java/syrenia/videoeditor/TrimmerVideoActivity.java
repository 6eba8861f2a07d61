/*
 * Lets the user pick a section of a video and hands the result to the next step. onCreate reads
 * the path and measures the video's length with a short-lived MediaPlayer. It then configures the
 * K4LVideoTrimmer timeline with this activity as both of its listeners, while an interstitial
 * loads behind a dialog. The trimmer's callbacks drive progressDialog: onTrimStarted shows it, and
 * onVideoTrimmed, onTrimError and onTrimCancelled close it. Every next screen is opened with
 * request code 123, and a RESULT_OK reply closes this screen too, so done on the share screen also
 * closes the trimmer.
 */
package syrenia.videoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import listeners.K4LVideoListener;
import listeners.TrimVideoListener;

import syrenia.videoeditor.appmanager.MyApplication;
import syrenia.videoeditor.editor_activity.AudioFromVideoActivity;
import syrenia.videoeditor.editor_activity.AudioVideoMixerActivity;
import syrenia.videoeditor.editor_activity.CompressVideoActivity;
import syrenia.videoeditor.editor_activity.FadeInOutVideoActivity;
import syrenia.videoeditor.editor_activity.FastMotionVideoActivity;
import syrenia.videoeditor.editor_activity.ImageFromVideoActivity;
import syrenia.videoeditor.editor_activity.ReverseVideoActivity;
import syrenia.videoeditor.editor_activity.SlowMotionVideoActivity;
import syrenia.videoeditor.editor_activity.StickerTextVideoActivity;
import syrenia.videoeditor.knowledge4.video_trimmer.knowledge4.videotrimmer.K4LVideoTrimmer;

import java.io.File;

import utils.TimeFormatter;

/**
 * Trim screen for the video in the "Get_First_Video" extra. When trimming finishes, the result
 * goes to the next screen chosen by MyApplication.selectedTool.
 */
public class TrimmerVideoActivity extends AppCompatActivity implements TrimVideoListener, K4LVideoListener {
    /**
     * Dialog shown while the ad loads, separate from progressDialog, which covers the trimming
     * itself.
     */
    private ProgressDialog loadingDialog;
    private InterstitialAd interstitialAd;
    private K4LVideoTrimmer mVideoTrimmer;
    private ProgressDialog progressDialog;
    /**
     * Both are set only in the cut branch of onVideoTrimmed.
     */
    private File outputDirectory, outputFile;

    private void loadInterstitialAd() {
        // When the interstitial loads, it replaces loadingDialog on screen. On error, the dialog
        // closes 2 seconds later, and onCreate's 5-second timer closes it in any case.
        interstitialAd = new InterstitialAd(this, getString(R.string.splashfbint));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, final AdError adError) {
                Log.i("ok", "onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        },
                        2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Skips showing if the ad is gone or not ready, or if the screen is finishing, for
                // instance after a cancelled trim.
                if (interstitialAd == null || !interstitialAd.isAdLoaded() || isFinishing()) {
                    return;
                }

                // Show the ad

                loadingDialog.dismiss();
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


    @Override
    public void onVideoTrimmed(Uri uri) {
        Log.e("tk", "----------" + uri);
        progressDialog.cancel();
        Intent intent = null;
        // The target folder is external storage / app_name / MyApplication.cutFolder. Only the second
        // branch uses it.
        outputDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + MyApplication.cutFolder + "/");
        if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.compressTool)) {
            intent = new Intent(TrimmerVideoActivity.this, CompressVideoActivity.class);
        } else if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.cutTool)) {
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();// The directory is now created.
            }
            final String filePath = uri.getPath();
            // The name is what follows the last slash: for a path ending in "/clips/out.mp4" it is
            // "out.mp4".
            String orgFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            String f_filepath = Environment.getExternalStorageDirectory() + "/";

            // The copy source is the external storage folder, where the trimmer writes, plus that
            // name.
            TimeFormatter.copyFile(f_filepath, orgFileName, String.valueOf(outputDirectory));

            // The share screen gets the path of the copy, not the trimmer's output.
            outputFile = new File(outputDirectory, orgFileName);
            intent = new Intent(TrimmerVideoActivity.this, ShareVideoActivity.class);
            intent.putExtra("filepath", String.valueOf(outputFile));
            startActivityForResult(intent, 123);
            // Returning here skips the shared putExtra below, which would overwrite "filepath"
            // with the path of the uncopied file.
            return;

        } else if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.imageTool)) {
            intent = new Intent(TrimmerVideoActivity.this, ImageFromVideoActivity.class);
        } else if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.audioTool)) {
            intent = new Intent(TrimmerVideoActivity.this, AudioFromVideoActivity.class);
        } else if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.fastMotionTool)) {
            intent = new Intent(TrimmerVideoActivity.this, FastMotionVideoActivity.class);
        } else if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.slowMotionTool)) {
            intent = new Intent(TrimmerVideoActivity.this, SlowMotionVideoActivity.class);
        } else if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.reverseTool)) {
            intent = new Intent(TrimmerVideoActivity.this, ReverseVideoActivity.class);
        } else if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.fadeInOutTool)) {
            intent = new Intent(TrimmerVideoActivity.this, FadeInOutVideoActivity.class);
        } else if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.mixerTool)) {
            intent = new Intent(TrimmerVideoActivity.this, AudioVideoMixerActivity.class);
        } else if (MyApplication.selectedTool.equalsIgnoreCase(MyApplication.watermarkTool)) {
            intent = new Intent(this, StickerTextVideoActivity.class);
        } else {
            return;
        }
        // Every other tool receives the trimmed file's own path under "filepath".
        intent.putExtra("filepath", uri.getPath());
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from any screen launched here closes this one as well and passes RESULT_OK
        // on.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTrimError(final String message) {
        progressDialog.cancel();
        // The toast goes through runOnUiThread, so it works from whichever thread reports the
        // error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrimmerVideoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTrimStarted() {
        // Shown while the trimmer works; the user can't dismiss it because it is not cancelable.
        progressDialog.show();
    }

    @Override
    public void onTrimCancelled() {
        // Tears down the trimmer view and leaves with no result set, so the caller sees a cancel.
        progressDialog.cancel();
        mVideoTrimmer.destroy();
        finish();
    }

    @Override
    public void onTrimFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_trimmer);
        Intent extraIntent = getIntent();
        loadingDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        loadingDialog.setMessage("Loading Ads..");
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 5000);
        loadInterstitialAd();

        // path stays empty if the intent lacks Get_First_Video. The same path feeds both the
        // MediaPlayer check and the trimmer.
        String path = "";
        if (extraIntent != null && extraIntent.hasExtra("Get_First_Video"))
            path = extraIntent.getStringExtra("Get_First_Video");
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(path));
        // create gives null for a video that the player can't open: there is nothing to trim.
        if (mediaPlayer == null) {
            loadingDialog.dismiss();
            Toast.makeText(this, "This video can't be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {

            }
        });
        // The duration is in milliseconds; the division by 1000 below truncates, so 95,400 ms
        // becomes 95 s.
        int mFinalTime = mediaPlayer.getDuration();
        // getting duration in seconds
        int secondDuration = (mFinalTime / 1000);
        // The player was only needed for the duration.
        mediaPlayer.release();

        // Built before the trimmer is wired, because onTrimStarted and the other callbacks use it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.trimming_progress));

        mVideoTrimmer = findViewById(R.id.timeLine);
        // Configured only if the layout provides the timeline view. The listeners are set before
        // setVideoURI.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
            // The maximum trim length is the whole video length in seconds, as computed above.
            mVideoTrimmer.setMaxDuration(secondDuration);
        }
    }
}
