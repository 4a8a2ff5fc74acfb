/*
 * Holds the row of home-screen shortcut buttons. Each click is forwarded to the
 * FragmentStateListener given through setListener and is then logged as a Firebase click event
 * with its own AudioHomeEv constant.
 */
package com.obralix.music.ui.home.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.toh.mp3.music.player.R;
import com.obralix.music.firebase.events.screen_event.audio.AudioHomeEv;

import analytics.FirebaseEvents;

import homesection.FragmentStateListener;

public class ViewHolderButtons extends RecyclerView.ViewHolder {

    /**
     * Stays null until setListener is called; clicks before that are still logged but trigger no
     * action.
     */
    private FragmentStateListener listener;

    public ViewHolderButtons(View view) {
        super(view);
        // Binding attaches the click handlers; without it none of the annotated methods would be
        // called.
        ButterKnife.bind(this, view);
    }

    public void setListener(FragmentStateListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.bt_continue_play)
    void onButtonContinuePlayClicked() {
        if (listener != null) {
            // The analytics event below is logged whether or not a listener is set.
            listener.onContinuePlayClicked();
        }
        FirebaseEvents.logClickEvent(AudioHomeEv.MAIN_HOME_CONTINUE_PLAY);
    }

    @OnClick(R.id.bt_shuffle_all)
    void onButtonShuffleAllClicked() {
        if (listener != null) {
            listener.onShuffleAllClicked();
        }
        FirebaseEvents.logClickEvent(AudioHomeEv.MAIN_HOME_SHUFFLE);
    }

    @OnClick(R.id.bt_scan_music)
    void onButtonScanMusicClicked() {
        if (listener != null) {
            listener.onScanMusicClicked();
        }
        FirebaseEvents.logClickEvent(AudioHomeEv.MAIN_HOME_SCAN);
    }

    @OnClick(R.id.bt_utilities)
    void onButtonUtilitiesClicked() {
        if (listener != null) {
            listener.onUtilitiesClicked();
        }
        FirebaseEvents.logClickEvent(AudioHomeEv.MAIN_HOME_UTILITIES);
    }
}
