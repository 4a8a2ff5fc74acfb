/*
 * Lets a fragment return an empty full-size frame from onCreateView at once while the layout named
 * by layoutResId is inflated in the background by AsyncLayoutInflater. onCreate must run first,
 * because it builds the inflater that onCreateView uses. When inflation finishes,
 * onInflateFinished adds the result to the frame and sets viewAttached.
 */
package app.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obralix.music.ui.base.BaseFragment
import androidx.asynclayoutinflater.view.AsyncLayoutInflater

abstract class AsyncInflateFragment : BaseFragment(), AsyncLayoutInflater.OnInflateFinishedListener {
    protected var viewAttached = false
        private set

    lateinit var asyncLayoutInflater: AsyncLayoutInflater

    protected var hostContext: Context? = null
        private set

    protected abstract val layoutResId: Int

    override fun onInflateFinished(
        inflatedView: View,
        resId: Int,
        parent: ViewGroup?
    ) {
        // The inflated view is dropped, and viewAttached stays false, if the fragment's view is
        // gone or the fragment is being removed, is detached or has no context.
        if (parent == null || view == null || isRemoving || isDetached || context == null)
            return
        viewAttached = true
        parent.addView(inflatedView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        asyncLayoutInflater = AsyncLayoutInflater(requireContext())
        hostContext        = requireContext()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        val root = ctx.createFullSizeLayout()
        // Returns the empty frame at once; onInflateFinished adds the layout only if its checks pass.
        asyncLayoutInflater.inflate(layoutResId, root, this)
        return root
    }
}
