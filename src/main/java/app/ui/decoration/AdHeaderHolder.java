/*
 * View holder for a list header row that holds a native ad. On each bind it skips all work while
 * the owning fragment is not visible to the user. Otherwise it clears the ad container if ads are
 * not allowed, or fills it through AdsModule if they are allowed and the main activity is not
 * showing a detail or top-base fragment.
 */
package app.ui.decoration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.ads.models.NativeAdType;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.utils.AdsUtils;

public class AdHeaderHolder extends BaseViewHolder {
    FrameLayout adContainer;
    AsyncFragment visibilityCallback;

    public AdHeaderHolder(View itemView) {
        super(itemView);

        adContainer = itemView.findViewById(R.id.container_ad);
    }

    public static AdHeaderHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_header_ads, parent, false);
        return new AdHeaderHolder(itemView);
    }

    @Override
    public void setBoundPosition(int position) {
        super.setBoundPosition(position);
        // When a callback is set and its fragment is hidden, the bind stops here and the container
        // keeps whatever it showed before; with no callback set, the bind always continues.
        if (visibilityCallback != null && !visibilityCallback.isUserVisible()) {
            return;
        }

        Context context = itemView.getContext();
        boolean hasDetailFragment = false;
        // Any other kind of context leaves hasDetailFragment false, so ads may still be shown.
        if (context instanceof AbsMainActivity) {
            AbsMainActivity mainActivity = (AbsMainActivity) context;
            hasDetailFragment = mainActivity.hasDetailFragment() || mainActivity.isTopFragmentBase();
        }

        // Three outcomes: ads not allowed clears the container; ads allowed with no detail
        // fragment requests a LIST_AUDIO ad; ads allowed while a detail fragment is showing leaves
        // the container unchanged.
        if (!AdsUtils.shouldShowAds(context))
            adContainer.removeAllViews();
        else if (AdsUtils.shouldShowAds(context) && !hasDetailFragment) {
            AdsModule.getInstance().showNativeAd(adContainer, NativeAdType.LIST_AUDIO);
        }
    }

    /**
     * Passing null turns off the visibility check for later binds.
     */
    public void setVisibilityCallback(AsyncFragment fragment) {
        visibilityCallback = fragment;
    }
}
