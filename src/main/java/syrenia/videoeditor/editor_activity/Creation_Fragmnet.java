/*
 * Hosts one creation-list fragment chosen by the static name MyCreationActivity.fragmentName and
 * surrounds it with ads. onCreate shows a loading dialog, requests an interstitial ad that is
 * shown as soon as it loads, and requests a native ad that is rendered into the llAd layout. It
 * then maps the name to a fragment class and adds that fragment to fragment_container on the back
 * stack, unless the name is unknown or the activity is being recreated from saved state.
 */
package syrenia.videoeditor.editor_activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import app.creations.AudioFragment;
import app.creations.CompressFragment;
import app.creations.CompressFragment2;
import app.creations.CutFragment;
import app.creations.FastMotionFragment;
import app.creations.ImageFragment;
import app.creations.ReverseFragment;
import app.creations.ReverseVideoFragment;
import app.creations.SlowMotionFragment;
import app.creations.SlowMotionFragment2;

import syrenia.videoeditor.MyCreationActivity;
import syrenia.videoeditor.R;

public class Creation_Fragmnet extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private ProgressDialog adDialog;
    private NativeAd nativeAd;

    /**
     * The listener keeps context and mlayout; a view is added to mlayout only in onAdLoaded, so
     * after an error the layout keeps its current content.
     */
    private void loadNativeAd(final Context context, final LinearLayout mlayout) {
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
                // Native ad is loaded and ready to be displayed


                // Render Native Ad
                View adView = NativeAdView.render(context, nativeAd);
                // Converts 250 dp to pixels, rounding by adding 0.5 before the int cast: density
                // 2.0 gives 500 and density 1.5 gives 375.
                final float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (250 * scale + 0.5f);
                mlayout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixels));
                // Add the Ad view into the ad container.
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

        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Requests an interstitial ad; on an error the loading dialog is closed two seconds later,
     * otherwise it is closed when the ad shows.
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

                // Shows only while the activity is not finishing, and closes the loading dialog
                // first so it does not stay above the ad.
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

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack first when it has entries, but finish then runs
        // anyway, so a single back press always leaves this screen.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation__fragmnet);

        // The dialog closes at the first of three events: the interstitial loading, two seconds
        // after its error, or the five-second timer below.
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
        loadNativeAd(this, findViewById(R.id.llAd));

        // Names are compared without regard to case; an unknown name returns before any fragment
        // is added, so the screen shows only the ads.
        Fragment fragment = null;
        if (MyCreationActivity.fragmentName.equalsIgnoreCase("CutVideoFragment")) {
            fragment = new CutFragment();
        } else if (MyCreationActivity.fragmentName.equalsIgnoreCase("FastMotionVideoFragment")) {
            fragment = new FastMotionFragment();
        } else if (MyCreationActivity.fragmentName.equalsIgnoreCase("SlowMotionVideoFragment")) {
            fragment = new SlowMotionFragment2();
        } else if (MyCreationActivity.fragmentName.equalsIgnoreCase("ReverseVideoFragment")) {
            fragment = new ReverseVideoFragment();
        } else if (MyCreationActivity.fragmentName.equalsIgnoreCase("FadeInOutVideoFragment")) {
            fragment = new ReverseFragment();
        } else if (MyCreationActivity.fragmentName.equalsIgnoreCase("AudioVideoMixerFragment")) {
            fragment = new SlowMotionFragment();
        } else if (MyCreationActivity.fragmentName.equalsIgnoreCase("CompressVideoFragment")) {
            fragment = new CompressFragment();
        } else if (MyCreationActivity.fragmentName.equalsIgnoreCase("ExtractAudioFromVideoFragment")) {
            fragment = new AudioFragment();
        } else if (MyCreationActivity.fragmentName.equalsIgnoreCase("ExtractImageFromVideoFragment")) {
            fragment = new ImageFragment();
        } else if (MyCreationActivity.fragmentName.equalsIgnoreCase("WatermarkFragment")) {
            fragment = new CompressFragment2();
        } else {
            return;
        }

        // A recreated activity gets its fragment and back stack back from the saved state.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        // The fragment goes on the back stack, yet onBackPressed finishes the activity right after
        // the pop, so it never stands alone without its fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
