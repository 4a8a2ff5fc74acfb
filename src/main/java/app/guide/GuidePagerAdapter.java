/*
 * Serves four fixed guide images to a ViewPager: instantiateItem builds a new RelativeLayout
 * holding an image view, starts a Glide load of the drawable for that position, adds the layout to
 * the container and returns the layout itself as the page key, and destroyItem removes that same
 * object. The page count comes from the resource id list, while getImageCount reports the size of
 * the separate imageViews list.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.toh.mp3.music.player.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
    Context context;
    List<AppCompatImageView> imageViews = new ArrayList<>(4);
    List<Integer> imageResIds = new ArrayList<>(4);

    public GuidePagerAdapter(Context context) {
        this.context = context;
        // The same image view object is added four times, so imageViews has four entries that are
        // all one instance.
        AppCompatImageView view = new AppCompatImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageViews.add(view);
        imageViews.add(view);
        imageViews.add(view);
        imageViews.add(view);

        imageResIds.add(R.drawable.guide_add_widget_step_1);
        imageResIds.add(R.drawable.guide_add_widget_step_2);
        imageResIds.add(R.drawable.guide_add_widget_step_3);
        imageResIds.add(R.drawable.guide_add_widget_step_4);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageResIds.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Matches by identity and returns the index; -2 is PagerAdapter.POSITION_NONE, which makes
        // ViewPager treat the page as removed on notifyDataSetChanged.
        for (int i = 0; i < getCount(); i++) {
            if ((View) object == imageViews.get(i)) {
                return i;
            }
        }
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "View " + (position + 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);

        AppCompatImageView imageView = new AppCompatImageView(context);
        ViewGroup.MarginLayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so these 8 px side margins do not scale with screen density.
        imageParams.setMargins(8, 0, 8, 0);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        relativeLayout.addView(imageView);

        // DiskCacheStrategy.NONE keeps Glide from writing these images to its disk cache.
        Glide.with(context).load(imageResIds.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);

        container.addView(relativeLayout);
        return relativeLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    public int getImageCount() {
        return imageViews.size();
    }
}
