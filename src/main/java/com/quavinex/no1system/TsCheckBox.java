/*
 * A checkbox view that draws a rounded square the height of the view, an X across it when checked,
 * and its text to the right. The two-argument constructor reads text, font size, checked state and
 * text colour from XML attributes. onSizeChanged stores the height that onDraw uses for every box
 * coordinate. A tap toggles the state when the finger lifts. setScreenRate scales the font by the
 * vertical rate that TsDialog supplies.
 */
package com.quavinex.no1system;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrefen.pos.R;

public class  TsCheckBox 
        extends View implements ITsControl {

    public TsCheckBox(Context context) {
        super(context);
    }

    public TsCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field initializers run before this body, so the fallbacks here are checked true,
        // fontSize 12 and foreColor 0.
        TypedArray ar = context.obtainStyledAttributes(attrs,
                R.styleable.TsCheckBox);
        text = ar.getString(R.styleable.TsCheckBox_text);
        // getString returns null when the attribute is absent. An empty string keeps the
        // getTextBounds and length calls in onDraw valid.
        if (text == null) {
            text = "";
        }
        fontSize = ar.getFloat(R.styleable.TsCheckBox_fontSize, fontSize);
        checked = ar.getBoolean(R.styleable.TsCheckBox_checked, checked);
        foreColor = ar.getInt(R.styleable.TsCheckBox_foreColor, foreColor);
        ar.recycle();
    }

    public TsCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // onDraw sizes both the box and the text offset from this height.
        height = h;
    }
    
    private String text = "";
    private boolean checked = true;
    private float fontSize = 12;
    private float screenXRate = 1.0f;
    private float screenYRate = 1.0f;
    
    public boolean getDockTop() {
        return false;
    }
    public boolean getDockLeft() {
        return false;
    }
    public boolean getDockRight() {
        return false;
    }
    public boolean getDockBottom() {
        return false;
    }
    
    public boolean getChecked(){
        return checked;
    }
    
    public void setChecked(boolean value){
        checked = value;
        invalidate();
    }
    
    public void setScreenRate(float xRate, float yRate) {
        // The size multiplies the current value, so repeated calls compound. Example: 12 with
        // yRate 0.8 becomes 12 × 0.8 × 1.5 = 14.4.
        setFontSize(getFontSize() * yRate * 1.5f);

        this.screenXRate = xRate;
        this.screenYRate = yRate;
    } 
    
    public float getFontSize() {
        return fontSize;
    }
    public void setFontSize(float value) {
        fontSize = value;
        invalidate();
    }
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
    	// The state flips only on ACTION_UP. ACTION_DOWN returns true so the view keeps receiving
    	// the rest of the gesture. Other actions go straight to View's handling.
    	if(event.getAction() == MotionEvent.ACTION_UP){
    		checked = !checked;
    		invalidate();
    		result = super.onTouchEvent(event);
    	}else if(event.getAction() == MotionEvent.ACTION_DOWN){
    		
    	}else{
    		return super.onTouchEvent(event);
    	}
    	return result;
    }
	
    private int foreColor;
    
	@Override
    protected void onDraw(Canvas canvas) {
		if ( paint == null ) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		float fSize = fontSize;

		// Adjust text size for high density screen
		float den =
			getContext().getResources().getDisplayMetrics().density;
		// fontSize is treated as density-independent: 14.4 at density 2 draws at 28.8 px.
		fSize = fSize * den;
		
		paint.setTextSize(fSize);
		
		//
		// Draw box border.
		//
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		
		// With height 60 the box spans 2 to 56 on both axes and has 8 px corner radii. It is drawn
		// once filled white and then outlined in dark grey with a 3 px stroke.
		RectF r = new RectF(2, 2, height- 4, height - 4);
		canvas.drawRoundRect(r, 8, 8, paint);
		
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.DKGRAY);
		canvas.drawRoundRect(r, 8, 8, paint);

		if(checked){
			paint.setStyle(Style.FILL);
			paint.setStrokeJoin(Join.ROUND);
			// The two diagonals, inset 12 px, form the X. They keep the dark grey colour and 3 px
			// width set for the outline.
			canvas.drawLine(12, 12, height - 12, height - 12, paint);
			canvas.drawLine(height - 12, 12, 12, height - 12, paint);
		}
	
		//
		// Draw text beside the box.
		//
		
		// Center the text vertically
		Rect bounds = new Rect();		
		paint.getTextBounds(text, 0, text.length(), bounds);
		// ascent is negative and descent positive, so subtracting half their sum centres the
		// glyphs on height/2. Example: height 60, ascent -20, descent 5 gives 30 + 7.5 = 37.
		int yPos = (int)((height / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
		paint.setStyle(Style.FILL);
		paint.setColor(foreColor);
		canvas.drawText(
				text, 
				-bounds.left  + height + 5, 
				yPos, 
				paint);
    }

	/**
	 * The paint is created on the first onDraw and reused afterwards.
	 */
	private Paint paint;
	private int width, height;

	
}
