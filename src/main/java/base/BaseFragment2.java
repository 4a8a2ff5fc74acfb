package base;

import com.obralix.music.ui.base.BaseFragment;

/**
 * Base of the fragments that name their screen through getScreenName; that name is also the
 * name their screen time is tracked under.
 */
public abstract class BaseFragment2 extends BaseFragment {

    protected String getScreenName() {
        return null;
    }

    @Override
    protected String getTrackingName() {
        return getScreenName();
    }
}
