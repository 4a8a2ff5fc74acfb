/*
 * Base frame layout for views that follow their host activity's lifecycle. It keeps the activity
 * when the context is a BaseActivity and joins the activity's listener list while attached to a
 * window. On destroy it clears the activity's message dialog and loading progress.
 */
package app.ui.lifecycle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obralix.music.ui.base.BaseActivity;

public abstract class BaseLifeCycleView extends FrameLayout implements LifeCycleCallbacks {

    private BaseActivity activity;

    public BaseLifeCycleView(Context context) {
        super(context);
        bindActivity(context);
    }

    public BaseLifeCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        // Any other context, such as a wrapper, leaves activity null, and the view never
        // registers.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        // Runs from the constructor, so subclass overrides execute before subclass field
        // initializers and constructor bodies.
        onCreate();
    }

    protected void onViewReady() {
        //nothing
    }

    public void onDestroy() {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissMessageDialog();
            getBaseActivity().hideLoadingProgress();
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public void onPause() {
        //nothing
    }

    public void onResume() {
        //nothing
    }

    public void onStart() {
        //nothing
    }

    public void onStop() {
        //nothing
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (activity != null) {
            activity.addLifeCycleListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (activity != null) {
            activity.removeLifeCycleListener(this);
        }
    }
}
