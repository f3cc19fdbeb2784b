/*
 * Draws a bar that shrinks from full to empty over a set number of one-second ticks and then
 * notifies a listener. start refills the bar and posts a Handler runnable that decrements curCount
 * each second, recomputes value as a percentage and redraws; at zero it stops and calls
 * OnCountDownFinish. stop cancels pending ticks without changing value, and reset restarts from
 * full. onDraw turns value into the width of a two-band green gradient over a grey track, then
 * draws the outlines.
 */
package com.selrefen.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CountDownProgressBar extends View {
	private Handler tmrRefresh;
	private Runnable bwRefreshWork;
	private Paint paint;
	private int value = 100;
	private int curCount;
	/**
	 * Number of ticks per run; it divides curCount on every tick, so it must be non-zero while
	 * running.
	 */
	private int count = 10;
	private boolean isRunning = false;
	private OnCountDownFinishListener onCountDownFinishListener;
	public CountDownProgressBar(Context context) {
		super(context);
	}

	public CountDownProgressBar(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public CountDownProgressBar(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	public void setValue(int val) {
		value = val;	
		this.invalidate();
	}
	
	/**
	 * A run in progress keeps its curCount but divides by the new count from its next tick onward.
	 */
	public void setCount(int val) {
		count = val;
	}
	
	public int getCount() {
		return count;
	}

	public int getValue() {
		return value;
	}
	
	public void setOnCountDownFinishListener(OnCountDownFinishListener onCountDownFinishListener) {
		this.onCountDownFinishListener = onCountDownFinishListener;
	}
	
	public void start() {
		// Calls while running are ignored, so a second start cannot post a second chain of ticks.
		if(!isRunning) {
			value = 100;
			curCount = count;
			this.invalidate();
			// The Handler and runnable are built once and reused by later starts; the Handler
			// binds to the thread of the first start.
			if(tmrRefresh == null) {
				tmrRefresh = new Handler();
				bwRefreshWork = new Runnable() {
					@Override
					public void run() {
						curCount--;
						if(curCount >= 0) {
							// With count 10 the third tick leaves curCount 7 and value 70;
							// division truncates, so count 3 gives 66, then 33, then 0.
							value = curCount * 100 / count;
						}
						
						CountDownProgressBar.this.invalidate();
						
						// stop runs before the listener, so the listener can call start or reset
						// and begin a fresh run.
						if(curCount == 0) {
							stop();
							if(onCountDownFinishListener != null) {
								onCountDownFinishListener.OnCountDownFinish();
							}
						}
						else {
							tmrRefresh.postDelayed(bwRefreshWork, 1000);
						}
						
					}
				};
			}
			tmrRefresh.postDelayed(bwRefreshWork, 1000);
			isRunning = true;
		}
	}
	
	/**
	 * value is left as it is, so the bar freezes at its current width.
	 */
	public void stop() {
		if (tmrRefresh != null) {
			tmrRefresh.removeCallbacksAndMessages(null);
		}
		isRunning = false;
	}
	
	public void reset() {
		stop();
		start();
	}
	
    @Override
    protected void onDraw(Canvas canvas) { 
    	if(paint == null)
    		paint = new Paint();
 	
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        
        // Filled width in pixels, e.g. a 200-pixel-wide view at value 70 fills 140.
        int w = (int) (rect.width() * value / 100);
        RectF rB = new RectF(1, rect.height() / 2 - 1, w, rect.height());
        RectF rT = new RectF(1, 2, w, rect.height() / 2);
        paint.setStyle(Paint.Style.FILL);
        
        RectF rBg = new RectF(w, 1, rect.width(), rect.height() - 2);
        // The grey track covers only the unfilled part right of w and is skipped when the bar is
        // full.
        if(value < 100) {
	        paint.setShader(new LinearGradient(
	            		rBg.left, rBg.top, rBg.left + rBg.width(), rBg.top + rBg.height(),
	            		Color.rgb(120, 120, 120), Color.rgb(151, 151, 151), Shader.TileMode.CLAMP
	        		));        
	        canvas.drawRoundRect(rBg, 4, 4, paint);	        
        }
//		bottom
        paint.setShader(new LinearGradient(
        		rB.left, rB.top, rB.left + rB.width(), rB.top + rB.height(),
        		new int[]{Color.rgb(106, 147, 43), Color.rgb(133, 191, 50), Color.rgb(119, 184, 28), Color.rgb(204, 228, 159)},
        		new float[]{0,0.33333334f,0.8333333f,1},
        		Shader.TileMode.CLAMP));        
        canvas.drawRect(rB, paint);
        
//		top
        paint.setShader(new LinearGradient(
        		rT.left, rT.top, rT.left + rT.width(), rT.top + rT.height(),
        		new int[]{Color.rgb(142, 179, 85), Color.rgb(171, 223, 95), Color.rgb(142, 179, 85), Color.rgb(246, 254, 233)},
        		new float[]{0,0.33333334f,0.8333333f,1},
        		Shader.TileMode.CLAMP));        
        canvas.drawRect(rT, paint);
        // Clearing the shader makes the strokes below use their plain colours.
        paint.setShader(null);
        
        paint.setColor(Color.rgb(217, 229, 199));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        canvas.drawLine(2, 2, w, 2, paint);
        
        paint.setColor(Color.rgb(166, 166, 166));
        canvas.drawRoundRect(new RectF(1, 1, rect.width() - 1, rect.height() - 3), 2, 2, paint);
        
        paint.setColor(Color.rgb(60, 60, 60));
        canvas.drawRoundRect(new RectF(0, 0, rect.width() - 1, rect.height() - 1), 2, 2, paint);
    }
}
