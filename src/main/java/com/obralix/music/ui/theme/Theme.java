/*
 * Holds a named background theme with two colors and an angle; equals and hashCode use only the
 * name, so two themes with the same name but different colors are equal. loadBackground paints a
 * view: equal colors make startColor act as a background resource id, and different colors produce
 * a gradient from MusicUtils. The angle is not read here.
 */
package com.obralix.music.ui.theme;

import android.view.View;

import com.obralix.music.utils.MusicUtils;

import java.io.Serializable;

public class Theme implements Serializable, ThemeItem {
    public String name;
    public int startColor;
    public int endColor;
    public int angle;

    public Theme(String name, int startColor, int endColor, int angle) {
        this.name = name;
        this.startColor = startColor;
        this.endColor = endColor;
        this.angle = angle;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Theme && name.equals(((Theme) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public void loadBackground(View view) {
        if (view == null)
            return;

        if (this.startColor == this.endColor) {
            view.setBackgroundResource(this.startColor);
        } else {
            view.setBackground(MusicUtils.createGradientBackground(view.getContext(), this.startColor, this.endColor));
        }
    }
}
