/*
 * Callback that receives the audio type chosen in the filter popup.
 */
package playlist;

import com.obralix.music.ui.playlist.addsong.popup.ChooseAudioType;

public interface AudioTypeListener {
    void onAudioTypeChanged(ChooseAudioType selectedType);
}
