/*
 * Connects Amazon ad requests to AdManager's flag-listener scheme. cpp_c builds one adapter, which
 * registers the app with Amazon for MAX mediation. It turns each non-empty placement into a
 * prepared request and then hands the adapter to AdManager through registerFormatListener. Later,
 * applyFlag(index) starts the matching asynchronous load. Its callback sets flags[index], attaches
 * Amazon's response or error to AdManager as a local extra parameter for that index, and then
 * calls drainFormatListeners with the outcome.
 */
package com.elrador.axmolutils;

import android.content.res.Configuration;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;

import org.axmol.lib.AxmolActivity;

/**
 * Amazon bid source for AdManager. A request exists only for indices 0 to 2 whose placement was
 * set; each one reports back through drainFormatListeners.
 */
public class APSA extends FlagHolder {

    /**
     * Each request stays null until setPlacement handles its index; applyFlag checks for null
     * before loading.
     */
    private DTBAdRequest interstitialRequest = null;
    private DTBAdRequest videoRequest = null;
    private DTBAdRequest bannerRequest = null;

    /**
     * Registration happens in the constructor, so Amazon is set up with the app key and the
     * activity context before setPlacement builds any request.
     */
    public APSA(String appKey) {
        AdRegistration.getInstance(appKey, AxmolActivity.getContext());
        // Names MAX as the mediation network that Amazon results are passed to.
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        // Allows creatives written for MRAID 1.0, 2.0 or 3.0.
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    /**
     * An empty string skips its index, so the matching request stays null and applyFlag loads
     * nothing for it. The adapter is registered even when every placement is empty.
     */
    public static void cpp_c(String key, String iP, String vP, String bP, String eP) {
        APSA a = new APSA(key);
        if(!iP.isEmpty()) a.setPlacement(0, iP);
        if(!vP.isEmpty()) a.setPlacement(1, vP);
        if(!bP.isEmpty()) a.setPlacement(2, bP);
        if(!eP.isEmpty()) a.setPlacement(3, eP);
        AdManager.getInstance().registerFormatListener(a);
    }

    // index 0: interstitial, 1: video, 2: banner; other indices are ignored
    public void setPlacement(int index, String placement) {
        switch(index) {
            case 0:
                primaryText = placement;
                interstitialRequest = new DTBAdRequest();
                interstitialRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize(placement));
                break;
            case 1:
                secondaryText = placement;
                videoRequest = new DTBAdRequest();
                // Any orientation other than portrait or undefined, such as landscape, gets a 480
                // by 320 video size, while portrait and undefined get 320 by 480. The orientation
                // is read once, when the placement is set, not at load time.
                int orientation = AppLovinSdkUtils.getOrientation(AxmolActivity.getContext());
                if(orientation != Configuration.ORIENTATION_PORTRAIT && orientation != Configuration.ORIENTATION_UNDEFINED) videoRequest.setSizes(new DTBAdSize.DTBVideo(480, 320, placement));
                else videoRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, placement));
                break;
            case 2: {
                tertiaryText = placement;
                // The Amazon banner size comes from MAX's own banner format, so both sides ask for
                // the same width and height.
                AppLovinSdkUtils.Size s = MaxAdFormat.BANNER.getSize();
                DTBAdSize dtbAdSize = new DTBAdSize(s.getWidth(), s.getHeight(), placement);
                bannerRequest = new DTBAdRequest();
                bannerRequest.setSizes(dtbAdSize);
            }
            break;
        }
    }

    @Override
    public void applyFlag(final int index) {
        // Inside the anonymous callbacks, this refers to the callback, so the adapter is captured
        // here for drainFormatListeners.
        final APSA self = this;
        // Indices other than 0 to 2 match no case, so they start no request and trigger no
        // callback.
        switch (index) {
                case 0:
                    // loadAd is asynchronous. If no placement was set, nothing is requested and
                    // drainFormatListeners never fires for this index.
                    if(interstitialRequest != null) interstitialRequest.loadAd(new DTBAdCallback() {
                                @Override
                                public void onFailure(AdError adError) {
                                    // The flag is set on failure as well as on success, so it
                                    // records that the request finished, not that it won.
                                    flags[index] = true;
                                    // The error is stored before drainFormatListeners runs, so it
                                    // is already attached for this index when AdManager is
                                    // notified; on success the response is stored under a
                                    // different key.
                                    AdManager.getInstance().setLocalExtraParameter("amazon_ad_error", adError, index);
                                    AdManager.getInstance().drainFormatListeners(self, false, index);
                                }

                                @Override
                                public void onSuccess(DTBAdResponse dtbAdResponse) {
                                    flags[index] = true;
                                    AdManager.getInstance().setLocalExtraParameter("amazon_ad_response", dtbAdResponse, index);
                                    AdManager.getInstance().drainFormatListeners(self, true, index);
                                }
                            });
                    break;
                case 1:
                    // The video request uses the same callback pattern as index 0.
                    if(videoRequest != null) videoRequest.loadAd(new DTBAdCallback() {
                                @Override
                                public void onFailure(AdError adError) {
                                    flags[index] = true;
                                    AdManager.getInstance().setLocalExtraParameter("amazon_ad_error", adError, index);
                                    AdManager.getInstance().drainFormatListeners(self, false, index);
                                }

                                @Override
                                public void onSuccess(DTBAdResponse dtbAdResponse) {
                                    flags[index] = true;
                                    AdManager.getInstance().setLocalExtraParameter("amazon_ad_response", dtbAdResponse, index);
                                    AdManager.getInstance().drainFormatListeners(self, true, index);
                                }
                            });
                    break;
            case 2:
                // The banner request does the same, in the same order: flag, then extra parameter,
                // then drain.
                if(bannerRequest != null) bannerRequest.loadAd(new DTBAdCallback() {
                        @Override
                        public void onFailure(AdError adError) {
                            flags[index] = true;
                            AdManager.getInstance().setLocalExtraParameter("amazon_ad_error", adError, index);
                            AdManager.getInstance().drainFormatListeners(self, false, index);
                        }

                        @Override
                        public void onSuccess(DTBAdResponse dtbAdResponse) {
                            flags[index] = true;
                            AdManager.getInstance().setLocalExtraParameter("amazon_ad_response", dtbAdResponse, index);
                            AdManager.getInstance().drainFormatListeners(self, true, index);
                        }
                    });
                    break;
        }
    }
}
