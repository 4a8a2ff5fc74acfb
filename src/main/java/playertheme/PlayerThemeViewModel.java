package playertheme;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;

/**
 * The theme picked on the player theme screen, shared by the screen and its preview pages.
 */
public class PlayerThemeViewModel extends ViewModel {
    public final MutableLiveData<PlayerTheme> themeLiveData = new MutableLiveData<>();
    /**
     * Set when the theme is changed by code rather than a tap, so the tap is not logged.
     */
    public boolean suppressClickEvent;

    public void setTheme(PlayerTheme theme) {
        themeLiveData.setValue(theme);
    }

    public void saveTheme(Context context, PlayerTheme theme) {
        PreferenceHelper.setPlayerTheme(context, theme);
    }
}
