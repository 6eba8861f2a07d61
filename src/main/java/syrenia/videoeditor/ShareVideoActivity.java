/*
 * Plays back a finished video and offers ways to share it, with ads shown around the screen.
 * onCreate reads the path from the "filepath" extra and starts the video through setVideoUri. It
 * wires the share buttons to onClick and starts two ads: a native ad added into the ad container,
 * and an interstitial shown behind a loading dialog. A handler-driven runnable keeps the seek bar
 * and the two time labels in step with the VideoView every 100 ms; touching the seek bar stops
 * that loop, seeks, then restarts it. The done button and back both set RESULT_OK before
 * finishing, and the calling screen uses that to close itself too.
 */
package syrenia.videoeditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import java.io.File;

import utils.TimeFormatter;

public class ShareVideoActivity extends AppCompatActivity implements View.OnClickListener {
    public VideoView videoView;
    private LinearLayout adContainer;
    private NativeAd nativeAd;
    private ProgressDialog loadingDialog;
    private InterstitialAd interstitialAd;
    /**
     * Path of the video, from the "filepath" extra; onClick turns it into the shared file stream.
     */
    private String filePath;
    private int duration = 0;
    private ImageView play_pause, instagramButton, facebookButton, whatsappButton, moreButton, doneButton;
    private Uri videoUri;
    private long fileSize;
    /**
     * Target of the first seek in togglePlayback while firstLoad is still set; nothing in this
     * class changes it from 0.
     */
    private int seekPosition = 0;
    /**
     * Cleared by setVideoUri; togglePlayback seeks to seekPosition only while it is still set.
     */
    private boolean firstLoad = true;
    private SeekBar seekBar;
    private TextView currentTime, endTime;
    private final Handler progressHandler = new Handler();
    /**
     * Refreshes the seek bar and labels from the VideoView, then reposts itself 100 ms later, so
     * once posted it keeps running until its callbacks are removed. The max is set again on every
     * tick, so it follows the duration once the VideoView reports it.
     */
    private Runnable progressRunnable = new Runnable(){
        @Override
        public void run() {
            seekBar.setProgress( videoView.getCurrentPosition() );
            seekBar.setMax(videoView.getDuration());
            // Both labels pass milliseconds as decimal text to TimeFormatter.formatTime: the
            // current time from the bar's progress, the end time from the duration.
            currentTime.setText(TimeFormatter.formatTime(""+seekBar.getProgress()));
            endTime.setText(TimeFormatter.formatTime(""+videoView.getDuration()));
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Playback position saved in onPause and restored in onResume.
     */
    private int stoppedPosition;


    /*load native ad*/
    private void loadNativeAd(final Context context, final LinearLayout adContainer) {
        // Creates the native ad for the R.string.fb_native placement. Every listener callback
        // except onAdLoaded only logs. Loading asks for all media with MediaCacheFlag.ALL.
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("ok", " Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("ok", " Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                View adview = NativeAdView.render(context, nativeAd);
                // The ad height is 250 dp converted to pixels, and the +0.5 rounds to nearest. At
                // density 2.0 that is 500.5, truncated to 500 px; at 1.5 it is 375.5, giving 375.
                // The view fills the container's width.
                float density = getResources().getDisplayMetrics().density;
                int height = (int) ((250 * density) + 0.5f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                // This adContainer is the parameter, which shadows the field; onCreate passes the
                // same view.
                adContainer.addView(adview, layoutParams);
                Log.d("ok", "Native ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.e("ok", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.e("ok", "Native ad impression logged!");
            }
        });
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    private void loadInterstitialAd() {
        // The interstitial pairs with loadingDialog from onCreate. When the ad loads, the dialog
        // closes and the ad shows; on error, the dialog closes 2 seconds later. Separately,
        // onCreate's 5-second timer dismisses it as well.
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
                // Nothing is shown if the ad is gone or not ready, or if the screen is already
                // finishing, for example after done was pressed while the ad was still loading.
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

    /**
     * Switches between pause and play and keeps the play_pause icon in step: pausing shows the
     * play icon, starting shows the pause icon.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            play_pause.setImageResource(R.drawable.play);
        } else {
            if (firstLoad) {
                firstLoad = false;
                videoView.seekTo(seekPosition);
            }
            play_pause.setImageResource(R.drawable.pause);
            startPlayback();
        }
    }

    /**
     * Starts the VideoView and posts the progress runnable. It is called from setVideoUri at
     * creation and from togglePlayback, and each call posts the runnable again.
     */
    private void startPlayback() {

        videoView.start();
        scheduleProgressUpdate();
        play_pause.setImageResource(R.drawable.pause);
    }

    private void scheduleProgressUpdate() {
        progressHandler.postDelayed( progressRunnable, 100); // 100 miliseconds
    }



    /**
     * Sets the VideoView source and starts playing at once. fileSize is read from the file at
     * videoUri's path only while it is still 0, so a second call keeps the first size; a file that
     * doesn't exist gives length 0.
     */
    public void setVideoUri(Uri uri) {
        videoUri = uri;
        if (fileSize == 0){
            File newFile = new File(videoUri.getPath());
            fileSize = newFile.length();
        }
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        // Playback starts here, so a later play after a pause resumes instead of seeking.
        firstLoad = false;
        startPlayback();
    }

    /**
     * Request code 123 with RESULT_OK is passed upward as RESULT_OK and this screen closes, so the
     * close chains through every screen opened this way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Back counts as done. The RESULT_OK lets TrimmerVideoActivity, which opened this screen with
     * request code 123, finish as well.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        // One send intent serves every share button: app-name text plus the video at filePath as a
        // file Uri stream. It is built before the view id is checked.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("video/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        switch (view.getId()) {
            case R.id.video_done:
                onBackPressed();
                break;

            case R.id.ivInsta:
                // setPackage limits the intent to a single app. If that app is missing,
                // startActivity throws and the catch shows a toast instead; the next two cases
                // follow the same pattern.
                try {
                    sendIntent.setPackage("com.instagram.android");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivFacebook:
                try {
                    sendIntent.setPackage("com.facebook.katana");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivWhatsapp:
                try {
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;


            case R.id.ivMore:
                Intent shareIntent = Intent.createChooser(sendIntent, "Share Image using");
                startActivity(shareIntent);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_share);
        // The container must be found before loadNativeAd runs, because its onAdLoaded adds the
        // rendered ad into it.
        adContainer = findViewById(R.id.llAd);
        loadNativeAd(this, adContainer);

        // The dialog covers the screen while the interstitial loads, and the 5-second timer
        // dismisses it even if no ad event arrives.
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
        videoView = findViewById(R.id.video_loader);
        play_pause = findViewById(R.id.play_pause);
        doneButton = findViewById(R.id.video_done);
        doneButton.setOnClickListener(this);

        moreButton = findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);
        facebookButton = findViewById(R.id.ivFacebook);
        facebookButton.setOnClickListener(this);
        instagramButton = findViewById(R.id.ivInsta);
        instagramButton.setOnClickListener(this);
        whatsappButton = findViewById(R.id.ivWhatsapp);
        whatsappButton.setOnClickListener(this);

        currentTime = findViewById(R.id.current_time);
        endTime = findViewById(R.id.end_time);

        Intent i = getIntent();
        // filePath is parsed straight into a Uri. For a plain path with no scheme, the Uri's path
        // is the string itself, which setVideoUri reads to get the file size.
        filePath = i.getStringExtra("filepath");
        setVideoUri(Uri.parse(filePath));
        duration = videoView.getDuration();
        seekBar = findViewById(R.id.preview_seekbar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress loop while the user drags, so the runnable doesn't pull the
                // thumb back to the playing position.
                progressHandler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the video seeks to the dragged progress, which is in milliseconds
                // because the bar's max is the duration: with max 60,000 and the thumb at the
                // middle, progress 30,000 seeks to 30 s. The loop then starts again.
                progressHandler.removeCallbacks(progressRunnable);
                videoView.seekTo(ShareVideoActivity.this.seekBar.getProgress());
                scheduleProgressUpdate();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }
        });
        // play_pause has its own listener, because the switch in onClick has no case for it.
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved before pausing so that onResume can return to it.
        stoppedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the background, the video stands where onPause left it.
        videoView.seekTo(stoppedPosition);
    }

    @Override
    protected void onDestroy() {
        // The seek bar updater reposts itself, so it stops with the screen.
        progressHandler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }
}
