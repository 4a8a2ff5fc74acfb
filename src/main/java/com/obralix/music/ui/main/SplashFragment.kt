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
 * Cover over the main screen while the app-open ad loads. scheduleRemoval takes it away a moment
 * later, removeNow at once; either way the screen below is told, so it goes on loading its data.
 */
class SplashFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())
    private val removeTask = Runnable { removeNow() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_splash, container, false)
        // Swallows taps so the screen below gets none while it is covered.
        view.isClickable = true
        return view
    }

    fun scheduleRemoval() {
        handler.removeCallbacks(removeTask)
        handler.postDelayed(removeTask, REMOVE_DELAY_MS)
    }

    fun removeNow() {
        handler.removeCallbacks(removeTask)
        val host = activity
        if (isAdded && !parentFragmentManager.isDestroyed) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
        (host as? AbsMainActivity)?.resetLoadState()
    }

    override fun onDestroy() {
        handler.removeCallbacks(removeTask)
        super.onDestroy()
    }

    companion object {
        private const val REMOVE_DELAY_MS = 300L

        fun newInstance(): SplashFragment = SplashFragment()
    }
}
