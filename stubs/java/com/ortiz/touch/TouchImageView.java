// Stand-in for the TouchImageView library: an ImageView that zooms with two fingers and pans with one.
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	/**
	 * The library's view defaults to a maximum zoom of 3.
	 */
	private static final float MAX_SCALE = 4f;

	public interface OnTouchImageViewListener {
		void onMove();
	}

	// Left uninitialised in the declarations: the ImageView constructor may call setScaleType and
	// setImageDrawable before this class's field initialisers run.
	private ScaleType fitType;
	private Matrix baseMatrix;
	private Matrix drawMatrix;
	private RectF baseRect;
	private ScaleGestureDetector scaleDetector;
	private OnTouchImageViewListener listener;
	private float scale, transX, transY, lastX, lastY;
	private boolean reseed;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (fitType == null) {
			fitType = ScaleType.FIT_CENTER;
		}
		baseMatrix = new Matrix();
		drawMatrix = new Matrix();
		baseRect = new RectF();
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		super.setScaleType(ScaleType.MATRIX);
		resetZoom();
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setScaleType(ScaleType type) {
		// The requested fit becomes the 1x picture; zoom and pan are drawn through the matrix.
		if (type != ScaleType.MATRIX) {
			fitType = type;
		}
		super.setScaleType(ScaleType.MATRIX);
		resetZoom();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	/**
	 * Only pinch and one-finger drag are handled; the library's view also zooms on double tap and
	 * keeps moving after a fling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			reseed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!reseed && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				transX += event.getX() - lastX;
				transY += event.getY() - lastY;
				applyMatrix(true);
			}
			lastX = event.getX();
			lastY = event.getY();
			reseed = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that drags may change: take the next position as the new start.
			reseed = true;
			break;
		}
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Zoom stops hard at 1 and 4; the library lets a pinch go a little past its limits and
			// animates back.
			float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
			float factor = newScale / scale;
			float fx = detector.getFocusX() - getPaddingLeft();
			float fy = detector.getFocusY() - getPaddingTop();
			transX = factor * (transX - fx) + fx;
			transY = factor * (transY - fy) + fy;
			scale = newScale;
			applyMatrix(true);
			return true;
		}
	}

	private void resetZoom() {
		if (baseMatrix == null) {
			return;
		}
		scale = 1f;
		transX = 0f;
		transY = 0f;
		baseMatrix.reset();
		baseRect.setEmpty();
		Drawable d = getDrawable();
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			if (fitType == ScaleType.CENTER_CROP) {
				float s = Math.max(vw / src.width(), vh / src.height());
				baseMatrix.setScale(s, s);
				baseMatrix.postTranslate((vw - src.width() * s) / 2f, (vh - src.height() * s) / 2f);
			} else {
				Matrix.ScaleToFit fit = fitType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
						: fitType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
						: fitType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
						: Matrix.ScaleToFit.CENTER;
				baseMatrix.setRectToRect(src, new RectF(0, 0, vw, vh), fit);
			}
			baseMatrix.mapRect(baseRect, src);
		}
		applyMatrix(false);
	}

	private void applyMatrix(boolean moved) {
		if (!baseRect.isEmpty()) {
			transX = clampAxis(transX, baseRect.left, baseRect.width(),
					getWidth() - getPaddingLeft() - getPaddingRight());
			transY = clampAxis(transY, baseRect.top, baseRect.height(),
					getHeight() - getPaddingTop() - getPaddingBottom());
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postScale(scale, scale);
		drawMatrix.postTranslate(transX, transY);
		setImageMatrix(drawMatrix);
		if (moved && listener != null) {
			listener.onMove();
		}
	}

	// Keeps the zoomed picture in view along one axis: a picture larger than the view must cover
	// it, a smaller one keeps the place its fit gave it at 1x.
	private float clampAxis(float trans, float baseStart, float baseSize, float viewSize) {
		float size = baseSize * scale;
		float start = baseStart * scale + trans;
		if (size > viewSize) {
			start = Math.max(viewSize - size, Math.min(0f, start));
		} else {
			float room = viewSize - baseSize;
			start = (viewSize - size) * (room > 0f ? baseStart / room : 0.5f);
		}
		return start - baseStart * scale;
	}
}
