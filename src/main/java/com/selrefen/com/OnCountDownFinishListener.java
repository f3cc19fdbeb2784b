/*
 * Callback that CountDownProgressBar calls when its countdown reaches zero.
 */
package com.selrefen.com;

public interface OnCountDownFinishListener {
	public void OnCountDownFinish();
}
