/*
 * A reverb popup that adds nothing to BasePopupWindow's behavior.
 */
package com.obralix.music.ui.equalizer;

import df.BasePopupWindow;

public class ReverbPopupWindow extends BasePopupWindow {
}
