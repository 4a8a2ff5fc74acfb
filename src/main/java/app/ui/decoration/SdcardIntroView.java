/*
 * Self-contained overlay that walks the user through three intro pages. It hosts a ViewPager fed
 * by IntroPagerAdapter through the activity's fragment manager, and shows Next on pages 0 and 1
 * and Done on page 2. Done resets the pager, launches the system folder picker with request code
 * 1006 and notifies the listener. The context must be an AppCompatActivity, because it is cast
 * both when the pager is set up and when the picker is launched.
 */
package app.ui.decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.toh.mp3.music.player.R;
import analytics.FirebaseEvents;
import com.obralix.music.firebase.events.screen_event.audio.SdcardIntroEv;
import com.obralix.music.ui.custom.CirclePageIndicator;

public class SdcardIntroView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private View nextButton;
    private View doneButton;
    private View rootView;
    private IntroductionListener listener;
    private IntroPagerAdapter pagerAdapter;

    public SdcardIntroView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        // Inflated without a parent, so the layout root's own layout params are dropped; addView
        // then gives it FrameLayout's default match-parent size.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_introduction_sdcard, null);
        addView(rootView);
        bindViews();

        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Makes the whole overlay clickable, so taps on its background are consumed here instead
        // of reaching views behind it; those clicks match no case in onClick.
        setOnClickListener(this);
    }

    private void bindViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_introduction);
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator_intro);
        nextButton = rootView.findViewById(R.id.btn_next_intro);
        doneButton = rootView.findViewById(R.id.btn_done_intro);

        // The pager starts on page 0, so only Next is shown at first.
        doneButton.setVisibility(GONE);
        nextButton.setVisibility(VISIBLE);

        setupPager();
    }

    private void setupPager() {
        // Throws ClassCastException if the view was created with a context that is not an
        // AppCompatActivity.
        pagerAdapter = new IntroPagerAdapter(((AppCompatActivity) context).getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                doneButton.setVisibility(GONE);
                nextButton.setVisibility(GONE);

                // Page 2 is the last of the three pages, so it shows only Done; every other page
                // shows only Next.
                if (position == 2) {
                    doneButton.setVisibility(VISIBLE);
                } else {
                    nextButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setIntroductionListener(IntroductionListener listener) {
        this.listener = listener;
    }

    private void showNextPage() {
        // Keeps Next from moving past the last page.
        if (viewPager.getCurrentItem() < 2) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_intro:
                showNextPage();
                FirebaseEvents.logClickEvent(SdcardIntroEv.NEXT);
                break;

            case R.id.btn_done_intro:
                // Returns to the first page before launching, so the intro restarts if it is shown
                // again.
                viewPager.setCurrentItem(0);
                try {
                    // The picker's result goes to the hosting activity under request code 1006,
                    // and the listener is notified as soon as the picker is launched, not when the
                    // result arrives.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    ((Activity) context).startActivityForResult(intent, 1006);
                    if (listener != null) listener.onIntroDone();

                    // Runs only if starting the picker did not throw, as does the OK event.
                    viewPager.setAdapter(null);
                    FirebaseEvents.logClickEvent(SdcardIntroEv.OK);
                } catch (Exception e) {
                    Log.e("SdcardIntroView", "Could not open the folder picker", e);
                }
                break;
        }
    }

    /**
     * Callback for when the user taps Done and the picker has been launched.
     */
    public interface IntroductionListener {
        void onIntroDone();
    }
}
