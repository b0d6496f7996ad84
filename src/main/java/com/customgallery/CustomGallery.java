/*
 * Gallery subclass that adds no behaviour: each of its three constructors passes its arguments
 * straight to the matching Gallery constructor, so layouts can inflate it.
 */
package com.customgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The banner and photo gallery that layouts hold.
 */
public class CustomGallery extends Gallery {

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
