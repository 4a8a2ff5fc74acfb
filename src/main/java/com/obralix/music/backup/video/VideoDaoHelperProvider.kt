/*
 * Supplies the video database helper by asking AppModule's singleton for videoDb on every invoke,
 * so callers get whatever instance it currently holds.
 */
package com.obralix.music.backup.video

import app.di.AppModule
import com.obralix.music.data.local.videos.databse.VideoDaoHelper

object VideoDaoHelperProvider:Function0<VideoDaoHelper>{
    override fun invoke(): VideoDaoHelper {
        return AppModule.getInstance().videoDb
    }

}
