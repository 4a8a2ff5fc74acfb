/*
 * Builds the view for one equalizer band and keeps its level text, centre-frequency text and seek
 * bar in step. The constructor inflates the band layout and finds its three child views.
 * bindSeekBar gives the seek bar its range and listener. setLevel writes the level text and
 * animates the bar to the same value. setFrequency formats the band's frequency for display.
 */
package com.obralix.music.ui.equalizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.toh.mp3.music.player.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EqualizerBandHolder {
    private View rootView;
    private TextView levelText;
    private TextView frequencyText;
    private EqualizerSeekBar seekBar;
    private short bandIndex;

    public EqualizerBandHolder(Context ctx, int position){
        bandIndex = (short)position;
        // The parent is null, so the layout's root layout params are not applied until the caller
        // adds getRootView() to a parent.
        rootView = LayoutInflater.from(ctx).inflate( R.layout.view_equalizer_band , null);
        levelText = rootView.findViewById(R.id.tv_cur_band_level);
        frequencyText = rootView.findViewById(R.id.tv_center_frequency);
        seekBar = rootView.findViewById(R.id.eq_seekbar);
    }

    public short getBandIndex() {
        return bandIndex;
    }

    public View getRootView(){
        return rootView;
    }

    public void bindSeekBar(short[] levelRange, EqualizerSeekBar.OnSeekBarChangeListener seekBarChangeListener){
        // levelRange[0] is used as the minimum and levelRange[1] as the maximum, so an array
        // shorter than two throws ArrayIndexOutOfBoundsException.
        seekBar.setRange(levelRange[0],levelRange[1]);
        seekBar.setEqualizerSeekBarListener(seekBarChangeListener);
    }

    public void setLevel(short level){
        setLevelText(level);
        seekBar.setProgressAnimated(level, true);
    }

    // frequency is given in milliHertz
    public void setFrequency(int frequency){
        // Integer division drops sub-hertz parts: 60000 gives 60 and shows "60Hz", while 3600000
        // gives 3600 and goes on to show "3.6kHz".
        int frequencyInHz = frequency/1000;
        if (frequencyInHz < 1000) {
            frequencyText.setText(frequencyInHz + "Hz");
            return;
        }

        // US symbols keep '.' as the separator on any device locale, and "#.#" drops a zero
        // decimal, so 1000 Hz shows "1kHz".
        DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        frequencyText.setText(format.format(frequencyInHz / 1000.0F) + "kHz");
    }

    public void setLevelText(short level){
        DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        // The level is divided by 100 and shown with at most one decimal, so -1500 shows "-15" and
        // 350 shows "3.5".
        levelText.setText(format.format((float)level/100));
    }
}
