/*
 * Contract for controls that scale by screen width and height ratios and report which edges they
 * dock to.
 */
package com.quavinex.no1system;

public interface ITsControl {
	public void setScreenRate(float rateW, float rateH);

	boolean getDockRight();

	boolean getDockLeft();

	boolean getDockTop();

	boolean getDockBottom();
}
