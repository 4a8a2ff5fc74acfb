package com.obralix.music.ui.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.toh.mp3.music.player.R

/**
 * Full-screen splash put over the main screen while the app-open ad loads; removed at once or
 * after a short fade-out delay once the ad flow completes.
 */
class SplashFragment : Fragment() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_splash, container, false)

    /** Removes the splash on the next main-loop turn, after the screen behind has drawn. */
    fun scheduleRemoval() {
        handler.postDelayed({ removeNow() }, REMOVAL_DELAY_MS)
    }

    fun removeNow() {
        handler.removeCallbacksAndMessages(null)
        if (isAdded && !parentFragmentManager.isStateSaved) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val REMOVAL_DELAY_MS = 300L

        fun newInstance(): SplashFragment = SplashFragment()
    }
}
