package app.viewmodel;

import android.content.Context;

import com.obralix.music.ui.main.MainBasePresenter;

/**
 * Adds nothing to MainBasePresenter; the view type is left as Object.
 */
public class MainViewModel extends MainBasePresenter<Object> {

    public MainViewModel(Context context) {
        super(context);
    }
}
