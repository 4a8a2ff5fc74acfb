package app.viewmodel;

import android.content.Context;

import com.obralix.music.ui.main.MainBasePresenter;
import com.obralix.music.ui.main.MainView;

/**
 * Adds nothing to MainBasePresenter; the view is the main screen.
 */
public class MainViewModel extends MainBasePresenter<MainView> {

    public MainViewModel(Context context) {
        super(context);
    }
}
