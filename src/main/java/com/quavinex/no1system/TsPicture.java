/*
 * Extends ImageView with four dock flags read from XML and an empty screen-rate hook from
 * ITsControl. All image display is inherited.
 */
package com.quavinex.no1system;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrefen.pos.R;

public class TsPicture extends ImageView implements ITsControl{
	/**
	 * With no attributes the flags mean docked to the top and left, which is the case in the one-
	 * and three-argument constructors.
	 */
	private boolean dockLeft = true, dockTop = true, dockBottom = false, dockRight = false;

	public TsPicture(Context context) {
		super(context);
	}

	public TsPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TsPicture);
		// all dock flags are read from the same attribute index
		dockLeft = arr.getBoolean(0, dockLeft);
		dockTop = arr.getBoolean(0, dockTop);
		dockRight = arr.getBoolean(0, dockRight);
		dockBottom = arr.getBoolean(0, dockBottom);
		
		arr.recycle();
	}

	public TsPicture(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Empty, so screen scaling leaves the picture unchanged.
	 */
	@Override
	public void setScreenRate(float xRate, float yRate) {
		
	}
	
	public boolean getDockTop() {	return dockTop;	}
	public boolean getDockLeft() {	return dockLeft; }
	public boolean getDockRight() { return dockRight; }
	public boolean getDockBottom() { return dockBottom; }
}
