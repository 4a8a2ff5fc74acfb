package app.image;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * Target that tracks the resource ready state
 *
 * @param <Z> The type of resource
 */
public class ResourceReadyTarget<Z> extends SimpleTarget<Z> {
    /**
     * Set when a resource arrives and never cleared by this class.
     */
    private boolean resourceReady = false;

    public ResourceReadyTarget(int width, int height) {
        super(width, height);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> transition) {
        // Only the flag is recorded; the resource and transition are not kept.
        this.resourceReady = true;
    }

    public boolean isResourceReady() {
        return resourceReady;
    }

    public ResourceReadyTarget() {
    }
}
