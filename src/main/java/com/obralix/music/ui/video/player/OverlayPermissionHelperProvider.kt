/*
 * Supplies the shared OverlayPermissionHelper instance as a no-argument function.
 */
package com.obralix.music.ui.video.player

import overlay.OverlayPermissionHelper

internal object OverlayPermissionHelperProvider : () -> OverlayPermissionHelper {
    override fun invoke(): OverlayPermissionHelper = OverlayPermissionHelper.getInstance()
}
