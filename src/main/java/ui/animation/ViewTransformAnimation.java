/*
 * Emulates view alpha, rotation, scale and translation on old API levels by attaching a
 * zero-length fillAfter Animation to the view and applying the stored values as its
 * Transformation. getOrCreate keeps one instance per view in a weak map and replaces it when the
 * view's current animation is a different one. Each geometric setter captures the old on-screen
 * bounds, stores the new value, then invalidates the union of old and new bounds on the parent, so
 * both the vacated and the newly covered areas redraw. The view is held weakly, and methods that
 * need it return early or return 0 once it is gone.
 */
package ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Recreates the same basic API from Honeycomb on pre-Honeycomb devices by
 * running a basic no op fillAfter animation and applying the transformations
 * ourselves.
 */
public final class ViewTransformAnimation extends Animation {

	/**
	 * Build.VERSION.SDK is the API level as a string, so this is true below API 11.
	 */
	public static final boolean LEGACY_API = Integer.valueOf(Build.VERSION.SDK) < 11;
	/**
	 * Weak keys let a view be collected even while this map still holds it.
	 */
	private static final WeakHashMap<View, ViewTransformAnimation> animationsByView = new WeakHashMap<View, ViewTransformAnimation>();
	private final Camera camera = new Camera();
	private final WeakReference<View> viewRef;
	private float alpha = 1.0f;
	private float rotationZ, rotationX, rotationY;
	private float scaleX = 1.0f, scaleY = 1.0f;
	private float translationX, translationY;
	private boolean hasPivot;
	private float pivotX, pivotY;

	private ViewTransformAnimation(View view) {
		// Zero duration with fillAfter makes the animation end at once and keep its final
		// transformation, which applyTransformation builds from the current fields.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		this.viewRef = new WeakReference<View>(view);
	}

	private void applyViewMatrix(Matrix matrix, View v) {
		final float width = v.getWidth();
		final float height = v.getHeight();
		// Without an explicit pivot the centre is used; a 200 x 100 view pivots at (100, 50).
		final float pivotX = hasPivot ? this.pivotX : width / 2f;
		final float pivotY = hasPivot ? this.pivotY : height / 2f;
		final float rotationX = this.rotationX;
		final float rotationY = this.rotationY;
		final float rotationZ = this.rotationZ;
		if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rotationX);
			camera.rotateY(rotationY);
			camera.rotateZ(-rotationZ);
			camera.getMatrix(matrix);
			camera.restore();
			// The camera rotation acts about the origin, so the matrix is moved to the pivot first
			// and moved back afterwards.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}
		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		if (scaleX != 1.0f || scaleY != 1.0f) {
			matrix.postScale(scaleX, scaleY);
			final float scaledWidth = width * scaleX;
			final float scaledHeight = height * scaleY;
			// Scaling about the origin is corrected by the pivot's share of the growth: a view 200
			// wide scaled by 1.5 with pivot x 100 shifts by -100 / 200 * 100 = -50.
			matrix.postTranslate(-pivotX / width * (scaledWidth - width), -pivotY / height * (scaledHeight - height));
		}
		// Translation comes last, so it is neither scaled nor rotated.
		matrix.postTranslate(translationX, translationY);
	}

	public static ViewTransformAnimation getOrCreate(View view) {
		ViewTransformAnimation animation = animationsByView.get(view);
		// A new instance is needed when none exists or when another animation replaced it on the
		// view, because only the attached animation is applied.
		if (animation == null || animation != view.getAnimation()) {
			animation = new ViewTransformAnimation(view);
			animationsByView.put(view, animation);
		}
		return animation;
	}

	private final RectF dirtyBounds = new RectF();
	private final RectF invalidateBounds = new RectF();
	private final Matrix transformMatrix = new Matrix();

	/**
	 * Maps the untransformed view rectangle through the current transform into parent coordinates;
	 * the swaps below keep left <= right and top <= bottom.
	 */
	private void computeBounds(RectF bounds, View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());
		final Matrix transformMatrix = this.transformMatrix;
		transformMatrix.reset();
		applyViewMatrix(transformMatrix, view);
		transformMatrix.mapRect(bounds);
		bounds.offset(view.getLeft(), view.getTop());
		if (bounds.right < bounds.left) {
			final float swap = bounds.right;
			bounds.right = bounds.left;
			bounds.left = swap;
		}
		if (bounds.bottom < bounds.top) {
			final float swap = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = swap;
		}
	}

	private void invalidateParent() {
		final View view = viewRef.get();
		if (view == null)
			return;
		final View parent = (View) view.getParent();
		if (parent == null)
			return;
		final RectF invalidateBounds = this.invalidateBounds;
		computeBounds(invalidateBounds, view);
		invalidateBounds.union(dirtyBounds);
		// Floor and ceil widen the float rectangle so the whole covered area in pixels is redrawn.
		parent.invalidate((int) Math.floor(invalidateBounds.left), (int) Math.floor(invalidateBounds.top),
				(int) Math.ceil(invalidateBounds.right), (int) Math.ceil(invalidateBounds.bottom));
	}

	private void updateBounds() {
		final View view = viewRef.get();
		if (view == null)
			return;
		// Captures the bounds under the current values; each setter calls this before changing a
		// field so the area the view leaves is also invalidated.
		computeBounds(dirtyBounds, view);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final View view = viewRef.get();
		if (view == null)
			return;

		// Alpha and matrix are read on every frame, so a setter only has to invalidate.
		t.setAlpha(alpha);
		applyViewMatrix(t.getMatrix(), view);
	}

	public float getAlpha() {
		return alpha;
	}

	public float getRotationZ() {
		return rotationZ;
	}

	public float getRotationX() {
		return rotationX;
	}

	public float getRotationY() {
		return rotationY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getTranslationX() {
		return translationX;
	}

	public float getTranslationY() {
		return translationY;
	}

	public float getX() {
		final View view = viewRef.get();
		if (view == null)
			return 0;
		// Absolute position is layout left plus translation; setX inverts this.
		return view.getLeft() + translationX;
	}

	public float getY() {
		final View view = viewRef.get();
		if (view == null)
			return 0;
		return view.getTop() + translationY;
	}

	public void setAlpha(float alpha) {
		// Alpha leaves the bounds unchanged, so invalidating the view itself is enough.
		if (this.alpha == alpha)
			return;
		this.alpha = alpha;
		final View v = viewRef.get();
		if (v != null)
			v.invalidate();
	}

	public void setRotationZ(float rotationAngleDegreesZ) {
		if (this.rotationZ == rotationAngleDegreesZ)
			return;
		// Order matters: bounds are captured before the field changes and the parent is
		// invalidated after it, covering both the old and the new area.
		updateBounds();
		this.rotationZ = rotationAngleDegreesZ;
		invalidateParent();
	}

	public void setRotationX(float rotationAngleDegreesX) {
		if (this.rotationX == rotationAngleDegreesX)
			return;
		updateBounds();
		this.rotationX = rotationAngleDegreesX;
		invalidateParent();
	}

	public void setRotationY(float rotationAngleDegreesY) {
		if (this.rotationY == rotationAngleDegreesY)
			return;
		updateBounds();
		this.rotationY = rotationAngleDegreesY;
		invalidateParent();
	}

	public void setScaleX(float scaleX) {
		if (this.scaleX == scaleX)
			return;
		updateBounds();
		this.scaleX = scaleX;
		invalidateParent();
	}

	public void setScaleY(float scaleY) {
		if (this.scaleY == scaleY)
			return;
		updateBounds();
		this.scaleY = scaleY;
		invalidateParent();
	}

	public void setTranslationX(float translationX) {
		if (this.translationX == translationX)
			return;
		updateBounds();
		this.translationX = translationX;
		invalidateParent();
	}

	public void setTranslationY(float translationY) {
		if (this.translationY == translationY)
			return;
		updateBounds();
		this.translationY = translationY;
		invalidateParent();
	}

	public void setX(float x) {
		final View view = viewRef.get();
		if (view == null)
			return;
		// With left 40, setX(100) stores a translation of 60.
		setTranslationX(x - view.getLeft());
	}

	public void setY(float y) {
		final View view = viewRef.get();
		if (view == null)
			return;
		setTranslationY(y - view.getTop());
	}
}
