// Stand-in for com.yalantis.ucrop.model.Theme (the maker's fork of uCrop, which themes its crop
// screen with the app's gradient; the fork is not served on Maven Central): the gradient handed to
// the crop screen as the "com.yalantis.ucrop.UcropTheme" extra.
package com.yalantis.ucrop.model;

import java.io.Serializable;

public class Theme implements Serializable {
    public String name;
    public int startColor;
    public int endColor;
    public int angle;
    public boolean isGradientOld;

    public Theme(String name, int startColor, int endColor, int angle) {
        this.name = name;
        this.startColor = startColor;
        this.endColor = endColor;
        this.angle = angle;
    }
}
