package com.selbetor.doctorvip.easemob.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, and lets the user zoom it: pinch to zoom
 * (1x to 3x), double tap to switch between 1x and 2x, drag to move a zoomed image. A single tap
 * is a click, so setOnClickListener works as on any view.
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final int ZOOM_DURATION = 200;

	/** Fits the drawable into the view. **/
	private Matrix baseMatrix;
	/** The user's zoom and move on top of baseMatrix. **/
	private Matrix suppMatrix;
	private Matrix drawMatrix;
	private RectF displayRect;
	private float[] matrixValues;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseMatrix = new Matrix();
		suppMatrix = new Matrix();
		drawMatrix = new Matrix();
		displayRect = new RectF();
		matrixValues = new float[9];
		super.setScaleType(ScaleType.MATRIX);
		setClickable(true);

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						float scale = getScale();
						// 限制在最小和最大倍数之间
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
						factor = target / scale;
						suppMatrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						applyMatrix();
						return true;
					}
				});

		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return performClick();
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
						zoomTo(target, e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						if (scaleDetector.isInProgress()) {
							return false;
						}
						suppMatrix.postTranslate(-distanceX, -distanceY);
						applyMatrix();
						return true;
					}
				});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Zooming needs the matrix scale type; other types are ignored.
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/** Current zoom, 1 when the image is just fitted. **/
	public float getScale() {
		if (suppMatrix == null) {
			return MIN_SCALE;
		}
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/** Zooms to scale (1 to 3) around the given view point, animated. **/
	public void zoomTo(float scale, float focalX, float focalY) {
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		postAnimation(new ZoomRunnable(getScale(), target, focalX, focalY));
	}

	private void postAnimation(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(this, runnable);
		} else {
			postDelayed(runnable, 16);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		ViewParent parent = getParent();
		if (parent != null) {
			// A zoomed image keeps the drag for itself instead of a scrolling parent.
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE
					&& event.getActionMasked() != MotionEvent.ACTION_UP
					&& event.getActionMasked() != MotionEvent.ACTION_CANCEL);
		}
		return true;
	}

	/** Fits the drawable centred into the view and drops the user's zoom. **/
	private void resetMatrix() {
		if (baseMatrix == null) {
			// called by the ImageView constructor before our fields exist
			return;
		}
		baseMatrix.reset();
		suppMatrix.reset();
		Drawable d = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the image on screen, then shows base x user matrix. **/
	private void applyMatrix() {
		checkBounds();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	private void checkBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(displayRect);
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0, dy = 0;
		if (displayRect.width() <= viewWidth) {
			dx = (viewWidth - displayRect.width()) / 2 - displayRect.left;
		} else if (displayRect.left > 0) {
			dx = -displayRect.left;
		} else if (displayRect.right < viewWidth) {
			dx = viewWidth - displayRect.right;
		}
		if (displayRect.height() <= viewHeight) {
			dy = (viewHeight - displayRect.height()) / 2 - displayRect.top;
		} else if (displayRect.top > 0) {
			dy = -displayRect.top;
		} else if (displayRect.bottom < viewHeight) {
			dy = viewHeight - displayRect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
	}

	/** Steps the zoom from one scale to another over ZOOM_DURATION ms. **/
	private class ZoomRunnable implements Runnable {
		private final float fromScale;
		private final float toScale;
		private final float focalX;
		private final float focalY;
		private final long startTime;
		private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

		ZoomRunnable(float fromScale, float toScale, float focalX, float focalY) {
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.focalX = focalX;
			this.focalY = focalY;
			this.startTime = AnimationUtils.currentAnimationTimeMillis();
		}

		@Override
		public void run() {
			float t = Math.min(1f, (AnimationUtils.currentAnimationTimeMillis() - startTime)
					/ (float) ZOOM_DURATION);
			float scale = fromScale + (toScale - fromScale) * interpolator.getInterpolation(t);
			float factor = scale / getScale();
			suppMatrix.postScale(factor, factor, focalX, focalY);
			applyMatrix();
			if (t < 1f) {
				postAnimation(this);
			}
		}
	}
}
