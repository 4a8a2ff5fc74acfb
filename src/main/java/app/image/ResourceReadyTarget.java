package app.image;

import target.SizeReadyTarget;

import transition.ResourceTransition;

/**
 * Target that tracks the resource ready state
 *
 * @param <Z> The type of resource
 */
public class ResourceReadyTarget<Z> extends SizeReadyTarget<Z> {
    /**
     * Set when a resource arrives and never cleared by this class.
     */
    private boolean resourceReady = false;

    public ResourceReadyTarget(int width, int height) {
        super(width, height);
    }

    @Override
    public void onResourceReady(Z resource, ResourceTransition<? super Z> transition) {
        // Only the flag is recorded; the resource and transition are not kept.
        this.resourceReady = true;
    }

    public boolean isResourceReady() {
        return resourceReady;
    }

    public ResourceReadyTarget() {
    }
}
