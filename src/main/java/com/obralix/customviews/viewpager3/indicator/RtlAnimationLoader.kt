/*
 * Works like LtrAnimationLoader as a () -> Animation factory, but each invoke loads a new
 * Animation from a different fixed resource.
 */
package com.obralix.customviews.viewpager3.indicator

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.res.ResourceIds

internal class RtlAnimationLoader(private val context: Context) : () -> Animation {
    override fun invoke(): Animation =
        AnimationUtils.loadAnimation(context, ResourceIds.RESOURCE_ID_SECOND)
}
