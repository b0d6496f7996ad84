package com.brarivan;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

/**
 * 이 사용자 정의 HorizontalScrollView는 InterceptTouchEvent 및 onTouchEvent를
 * 무시하는 것입니다.
 * 즉, 사용자는 직접 제어합니다.
 */

public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
		this.init(context);
	}

	void init(Context context) {
		// No fading edges.
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
	}

	// Adds the views hidden and sizes them once the first layout pass is done.
	public void initViews(final View[] views,
						  final int scrollToViewIdx, 
						  final SizeCallback sizeCallback) {
		// The first child must be a ViewGroup; the views are added hidden so they take part in the
		// first layout pass without showing before they are sized.
		final ViewGroup parent = (ViewGroup)this.getChildAt(0);
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(View.INVISIBLE);
			parent.addView(views[i]);
		}
		
		// Set up the tree listener.
		MyOnGlobalLayoutListener l = new MyOnGlobalLayoutListener(
											parent,
											views, 
											scrollToViewIdx,
											sizeCallback);
		// The listener runs after the next layout pass, when this view's measured size is known.
		this.getViewTreeObserver().addOnGlobalLayoutListener(l);
	}
	
//  ustaw szerokość i wysokość w inicjalizacji funkcji
	class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		final ViewGroup parent;
		final View[] views;
		int scrollToViewIdx;
		int scrollToViewPos = 0;
		SizeCallback sizeCallback;

		public MyOnGlobalLayoutListener(final ViewGroup parent, 
										final View[] views, 
										final int scrollToViewIdx,
										SizeCallback sizeCallback) {
			this.parent = parent;
			this.views = views;
			this.scrollToViewIdx = scrollToViewIdx;
			this.sizeCallback = sizeCallback;
		}

		@Override
		public void onGlobalLayout() {
			final HorizontalScrollView me = MyHorizontalScrollView.this;
			final ViewTreeObserver observer = me.getViewTreeObserver();
			// Removed first so it runs only once; the addView calls below trigger further layout
			// passes.
			observer.removeGlobalOnLayoutListener(this);

			sizeCallback.onGlobalLayout();
			
			// Assumes the first views.length children of parent are exactly the views added in
			// initViews.
			parent.removeViewsInLayout(0, views.length);
			int w = me.getMeasuredWidth();
			int h = me.getMeasuredHeight();
			int[] dim = new int[2];
			scrollToViewPos = 0;
			for (int i = 0; i < views.length; i++) {
				// dim[0] is the width and dim[1] the height handed to addView.
				sizeCallback.getViewSize(i, w, h, dim);
				views[i].setVisibility(View.VISIBLE);
				parent.addView(views[i], dim[0], dim[1]);
				// Zweryfikuj, jak daleko przewijać.
				if (i < scrollToViewIdx) {
					// Only views before the target count: target 1 with view 0 at 600 px gives
					// 600.
					scrollToViewPos += dim[0];
				}
			}
			
			// Przewiń do właściwego widoku
			Handler handler = new Handler();
			// Posted so the scroll runs after the re-added children are laid out. scrollBy is
			// relative, so this assumes the scroll position is still 0.
			handler.post(new Runnable() {
				@Override
				public void run() {
					me.scrollBy(scrollToViewPos, 0);
				}
			});
		}
	}

	public interface SizeCallback {
		
		// Called from ViewTreeObserver.OnGlobalLayoutListener.
		public void onGlobalLayout();

		/** Called to see how large the child at position should be. */
		public void getViewSize(int idx, int w, int h, int[] dims);
	}
	
	
	/**
	 * Returning false here and below stops any touch scrolling; only code moves this view.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
