/*
 * Paints a label: an optional solid or gradient background with rounded corners and a border, an
 * optional icon scaled to fit, and text placed by one of nine alignment codes. The style fields
 * come from XML attributes or setters, and most setters call invalidate so that onDraw repaints
 * with the new state. SetValue stores a value and derives displayText from it, either by a NAME
 * lookup when refTable is set or by formatting dates and numbers. When binding is on, displayText
 * is appended to text at draw time. The shared paint object and the w/h size fields captured in
 * onSizeChanged are used by every draw helper.
 */
package com.quavinex.no1system;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.selrefen.pos.R;

import java.sql.Timestamp;

public class TsLabel extends View implements ITsControl, INo1Control {
	private int backColor, foreColor;
	private boolean transparent, hasBorder, gradient;
	private String text;
	private Bitmap icon;
	private boolean fontBold = false, fontItalic = false, rounded, binding = false;
	private int borderColor, borderWidth;
	private boolean gradientVertical;
	private String refTable = "";
	private float fontSize;
	private int textAlign;
	private boolean dockLeft = true, dockTop = true, dockBottom = false, dockRight = false;
	private Paint paint;
	/**
	 * View size in pixels, set only in onSizeChanged. Drawing reads these instead of
	 * getWidth/getHeight, so they stay zero until the first layout.
	 */
	private int w, h;
	/**
	 * Raw value from SetValue. The text derived from it goes into displayText and is drawn only
	 * while binding is true.
	 */
	private Object editValue;
	private String displayFormat = "", displayText = "";
	/**
	 * When true and no bound value is shown, each character of text is drawn as a bullet.
	 */
	public boolean PasswordMode = false;
	/**
	 * screenYRate scales the icon padding and the text padding.
	 */
	private float screenXRate = 1, screenYRate =1;
	/**
	 * The codes run top, middle, bottom in steps of three, with left, center, right inside each
	 * row. DrawText tests each code explicitly.
	 */
	public final static int TEXT_ALIGN_TOP_LEFT = 1;
	public final static int TEXT_ALIGN_TOP_CENTER = 2;
	public final static int TEXT_ALIGN_TOP_RIGHT  = 3;
	public final static int TEXT_ALIGN_MIDDLE_LEFT = 4;
	public final static int TEXT_ALIGN_MIDDLE_CENTER = 5;
	public final static int TEXT_ALIGN_MIDDLE_RIGHT = 6;
	public final static int TEXT_ALIGN_BOTTOM_LEFT = 7;
	public final static int TEXT_ALIGN_BOTTOM_CENTER = 8;
	public final static int TEXT_ALIGN_BOTTOM_RIGHT = 9;

	public TsLabel(Context context) {
		super(context);
		Initializate();
	}

	/**
	 * Attributes are read after Initializate, so each missing attribute keeps that method's
	 * default. text, refTable and format have no default and come back null when absent; text
	 * alone is then replaced by an empty string.
	 */
	public TsLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initializate();
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TsLabel);
		backColor = arr.getColor(R.styleable.TsLabel_backColor, backColor);
		foreColor = arr.getColor(R.styleable.TsLabel_foreColor, foreColor);
		transparent = arr.getBoolean(R.styleable.TsLabel_transparent, transparent);
		dockLeft = arr.getBoolean(R.styleable.TsLabel_dockLeft, dockLeft);
		dockTop = arr.getBoolean(R.styleable.TsLabel_dockTop, dockTop);
		dockRight = arr.getBoolean(R.styleable.TsLabel_dockRight, dockRight);
		dockBottom = arr.getBoolean(R.styleable.TsLabel_dockBottom, dockBottom);
		hasBorder = arr.getBoolean(R.styleable.TsLabel_hasBorder, hasBorder);
		gradient = arr.getBoolean(R.styleable.TsLabel_gradient, gradient);
		text = arr.getString(R.styleable.TsLabel_text);
		binding = arr.getBoolean(R.styleable.TsLabel_binding, binding);
		refTable = arr.getString(R.styleable.TsLabel_refTable);
		displayFormat = arr.getString(R.styleable.TsLabel_format);
		if(text == null) text = "";
		// -1 means no icon attribute was given, and then no bitmap is decoded.
		int drawID = arr.getResourceId(R.styleable.TsLabel_icon, -1);
		if(drawID != -1) {
			icon = BitmapFactory.decodeResource(context.getResources(), drawID);
		}
		borderColor = arr.getColor(R.styleable.TsLabel_borderColor, borderColor);
		gradientVertical = arr.getBoolean(R.styleable.TsLabel_gradientVertical, gradientVertical);
		fontSize = arr.getFloat(R.styleable.TsLabel_fontSize, fontSize);
		fontBold = arr.getBoolean(R.styleable.TsLabel_fontBold, fontBold);
		fontItalic = arr.getBoolean(R.styleable.TsLabel_fontItalic, fontItalic);
		textAlign = arr.getInt(R.styleable.TsLabel_textAlign, textAlign);
		// The typed array must be released after the last read.
		arr.recycle();
	}

	/**
	 * Unlike the two-argument constructor, this one reads no XML attributes, so only the
	 * Initializate defaults apply.
	 */
	public TsLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Initializate();
	}

	/**
	 * Defaults are white text on opaque green with no border and a transparent background, so the
	 * fill is skipped. Text is centered, and fontSize 0 makes DrawText size the text from the view
	 * height.
	 */
	private void Initializate() {
		paint = new Paint();
		foreColor = android.graphics.Color.WHITE;
		backColor = android.graphics.Color.argb(255, 0, 130, 0);
		hasBorder = false;
		gradient = false;
		borderColor = android.graphics.Color.WHITE;
		gradientVertical = true;
		rounded = true;
		text = "LABEL";
		borderWidth = 1;
		fontSize = 0;
		transparent = true;
		textAlign = TEXT_ALIGN_MIDDLE_CENTER;
	}

	public void setBorderWidth(int value)
	{
		borderWidth = value;
		innerInvalidate();
	}

	public int getBorderWidth()
	{
		return borderWidth;
	}
	public void setGradient(boolean value)
	{
		gradient = value;
		innerInvalidate();
	}

	/**
	 * View.invalidate must run on the UI thread. Unlike SetValue, this does no thread check.
	 */
	private void innerInvalidate()
	{
		this.invalidate();
	}
	public boolean getGradient()
	{
		return gradient;
	}
	public boolean getTransparent()
	{
		return transparent;
	}
	public void setTransparent(boolean value)
	{
		transparent = value;
		innerInvalidate();
	}
	public void setForeColor(int color)
	{
		foreColor = color;
		innerInvalidate();
	}

	@Override
	public Object GetValue() {
		return editValue;
	}
	@Override
	public void SetValue(Object value) {
		editValue = value;
		if(refTable != null && refTable.length()>0){
			displayText = "";
			if(editValue != null){
				String refID = editValue.toString();
				if(refID.length() > 0){
					// Builds a NAME lookup by ID. Single quotes in the ID are doubled so the value
					// stays inside the quoted literal.
					String sql = "SELECT NAME FROM ["+ refTable +"] WHERE ID = '"+ refID.replace("'", "''") +"'";
					try{
						// Any exception from the lookup leaves displayText empty.
						displayText = Config.Db.GetFirstFieldString(sql);
					} catch (Exception ex){
					}
				}
			}
		}else if(editValue instanceof Timestamp){
			// A Timestamp is converted through ConvertTo.Date to the package's Date type before
			// formatting.
			Date d = ConvertTo.Date(editValue);
			displayText = d.toString(displayFormat);
		} else if(editValue instanceof Date){
			Date d = (Date)editValue;
			displayText = d.toString(displayFormat);
		} else if(editValue instanceof Float){
			float f = (Float)editValue;
			displayText = No1System.FormatDec(f, "n2".equals(displayFormat)? 2 : 0);
		} else if(editValue instanceof Integer){
			float f = (Integer)editValue;
			displayText = No1System.FormatDec(f, "n2".equals(displayFormat)? 2 : 0);
		} else{
			displayText = (editValue == null) ? "" : editValue.toString();
		}
		// Invalidates directly on the UI thread. From any other thread the redraw is posted
		// through No1System.ActiveContext, which is cast to Activity and so must be one.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.invalidate();
		} else {
			((Activity)No1System.ActiveContext).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					TsLabel.this.invalidate();
				}
			});
		}
	}
	@Override
	public void SetFormat(String format) {
		displayFormat = format;
	}
	@Override
	public void setScreenRate(float xRate, float yRate) {
		// Multiplies the current fontSize by yRate and 1.5, so repeated calls compound. Example:
		// 12 with yRate 1 becomes 18. A fontSize of 0 stays 0, which keeps auto sizing.
		setFontSize((getFontSize() * yRate) * 1.5f);
		screenXRate = xRate;
		screenYRate = yRate;
	}

	public void setFontSize(float value)
	{
		fontSize = value;
		innerInvalidate();
	}
	public void setBinding(boolean value)
	{
		// Affects only getDisplayText; no redraw is requested here.
		binding = value;
	}
	public boolean getBinding()
	{
		return binding;
	}
	public int getTextAlign()
	{
		return textAlign;
	}
	public void setTextAlign(int value)
	{
		textAlign = value;
		innerInvalidate();
	}

	public boolean getDockTop() {	return dockTop;	}
	public boolean getDockLeft() {	return dockLeft; }
	public boolean getDockRight() { return dockRight; }
	public boolean getDockBottom() { return dockBottom; }
	public float getFontSize()
	{
		return fontSize;
	}

	public void setFontBold(boolean value)
	{
		fontBold = value;
		innerInvalidate();
	}

	public boolean getFontBold()
	{
		return fontBold;
	}

	public void setFontItalic(boolean value)
	{
		fontItalic = value;
		innerInvalidate();
	}

	public boolean getFontItalic()
	{
		return fontItalic;
	}

	public int getForeColor()
	{
		return foreColor;
	}

	public void setBackColor(int color)
	{
		backColor = color;
		innerInvalidate();
	}

	public int getBackColor()
	{
		return backColor;
	}
	public int getBorderColor()
	{
		return borderColor;
	}
	public void setBorderColor(int value)
	{
		borderColor = value;
		innerInvalidate();
	}
	public void setHasBorder(boolean value)
	{
		hasBorder = value;
		innerInvalidate();
	}
	public boolean getHasBorder()
	{
		return hasBorder;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void  setIcon(Bitmap icon) {
		this.icon = icon;
		innerInvalidate();
	}
	public void setRounded(boolean value)
	{
		rounded = value;
		innerInvalidate();
	}
	public boolean getRounded()
	{
		return rounded;
	}
	public void  setText(String value)
	{
		text = value;
		innerInvalidate();
	}
	public String getRefTable() {
		return refTable == null ? "" : refTable;
	}

	public String getText()
	{
		return text;
	}
	public void setGradientVertical(boolean value)
	{
		gradientVertical = value;
		innerInvalidate();
	}
	public boolean getGradientVertical()
	{
		return gradientVertical;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Cached for DrawButton, DrawIcon, DrawText and adjustTextSize.
		this.w = w;
		this.h = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);
		DrawButton(canvas);
	}

	/**
	 * Darkens a color by scaling its HSV value component. With 0.3 the result keeps 30% of the
	 * brightness and serves as the gradient end color.
	 */
	private int GetColor(int color, float lightValue) {
		float[] hsv = new float[3];
		android.graphics.Color.colorToHSV(color, hsv);
		hsv[2] *= lightValue; // value component
		return android.graphics.Color.HSVToColor(hsv);
	}

	private void DrawButton(Canvas canvas)
	{
		// A transparent label skips both background and border, but the icon and text are still
		// drawn.
		if (!transparent)
		{
			paint.setStyle(Paint.Style.FILL);
			if (gradient)
			{
				int toColor = GetColor(backColor, 0.3f);
				// A vertical gradient runs from backColor at the top to the darker color at the
				// bottom; a horizontal one runs left to right. CLAMP holds the end colors beyond
				// the line.
				paint.setShader(new LinearGradient(0, 0, gradientVertical ? 0 : w, gradientVertical ? h : 0, backColor, toColor, Shader.TileMode.CLAMP));
			}
			else
				paint.setColor(backColor);
			// The rectangle is inset by half the border on the left and top and by the full border
			// on the right and bottom, using integer division. A border width of 1 gives (0, 0,
			// w-1, h-1).
			RectF rectF = new RectF(borderWidth/2, borderWidth/2, w-borderWidth, h-borderWidth);
			if (rounded)
				canvas.drawRoundRect(rectF, 10, 10, paint);
			else
				canvas.drawRect(rectF, paint);
			if (hasBorder)
			{
				paint.setColor(borderColor);
				paint.setStyle(Paint.Style.STROKE);
				// The shader is cleared so the stroke uses borderColor and not the gradient.
				paint.setShader(null);
				paint.setStrokeWidth(borderWidth);
				if (rounded)
					canvas.drawRoundRect(rectF, 10, 10, paint);
				else
					canvas.drawRect(rectF, paint);
			}
		}
		// The icon is drawn over the background and before the text, so the text sits on top of
		// it.
		if (icon != null)
			DrawIcon(canvas);
		
		DrawText(canvas);
	}

	private void DrawIcon(Canvas canvas) {
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		int padding = (int)(10 * screenYRate);
		// The icon is scaled to fit inside the padding, keeping its aspect ratio, whatever the text
		// alignment. Example: w=200, h=100, padding 10, icon 50x50 gives
		// rate min(3.6, 1.6)=1.6, so the icon is 80x80 with dW=50, dH=0, and dest is
		// (60,10,140,90).
		float rate = Math.min((float)(w - padding * 2)/icon.getWidth(), (float)(h - padding * 2)/icon.getHeight()); 
		int dW = (int)((w - padding * 2 - icon.getWidth() * rate) / 2f);
		int dH = (int)((h - padding * 2 - icon.getHeight() * rate) / 2f);
		Rect dest = new Rect(padding + dW, padding + dH, w - padding - dW, h - padding - dH);
		canvas.drawBitmap(icon, src, dest, paint);
	}

	private String getDisplayText()
	{
		// When binding is on and the value is not null, text acts as a prefix: text "Qty: " with
		// displayText "5" shows "Qty: 5". Otherwise PasswordMode builds text.length() NUL
		// characters and turns each into a bullet; if neither applies, text is returned as is.
		return (binding && editValue != null) ?  text+displayText :
				PasswordMode ? new String(new char[text.length()]).replace("\0", "\u2022") : text;
	}

	private void DrawText(Canvas canvas)
	{
		String drawText = getDisplayText();
		// The paint is shared with DrawButton, so the scale, shader, color and style left by the
		// background pass are reset here.
		paint.setTextScaleX(1.0f);
		paint.setShader(null);
		paint.setColor(foreColor);
		paint.setStyle(Paint.Style.FILL);
		float fSize = fontSize;
		if (fSize <= 0)
		{
			// Auto size fits the text to the view height.
			fSize = adjustTextSize();
		}
		float scale = getContext().getResources().getDisplayMetrics().density;
		// fontSize is treated as dp and converted to pixels with the display density; an auto size
		// is already in pixels of the view height.
		if (fontSize > 0)
			fSize *= scale;
		paint.setTextSize(fSize);
		if (fontBold)
			if (fontItalic)
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
			else
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		else if (fontItalic)
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		else
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		
		Rect bounds = new Rect();
		// Glyph bounds are relative to a baseline at the origin, so top is negative for text that
		// rises above it.
		paint.getTextBounds(drawText, 0, drawText.length(), bounds);
		
		int padding = (int)(4 * screenYRate);
		int xPos, yPos;
		// Right alignment subtracts twice the padding. Example: w=200, padding 4 and text width 50
		// give x = 142.
		if (textAlign == TEXT_ALIGN_TOP_LEFT || textAlign == TEXT_ALIGN_BOTTOM_LEFT || textAlign == TEXT_ALIGN_MIDDLE_LEFT)
			xPos = padding;
		else if (textAlign == TEXT_ALIGN_TOP_CENTER || textAlign == TEXT_ALIGN_BOTTOM_CENTER || textAlign == TEXT_ALIGN_MIDDLE_CENTER)
			xPos = w / 2 - bounds.width() / 2;
		else
			xPos = w - padding * 2 - bounds.width();
		
		// Rows follow the same pattern as columns: bottom alignment also subtracts twice the
		// padding from h.
		if (textAlign == TEXT_ALIGN_TOP_LEFT || textAlign == TEXT_ALIGN_TOP_CENTER || textAlign == TEXT_ALIGN_TOP_RIGHT)
			yPos = padding;
		else if (textAlign == TEXT_ALIGN_MIDDLE_LEFT || textAlign == TEXT_ALIGN_MIDDLE_CENTER || textAlign == TEXT_ALIGN_MIDDLE_RIGHT)
			yPos = h / 2 - bounds.height() / 2;
		else 
			yPos = h - padding * 2 - bounds.height();
		
		// In the layout editor the text is centered vertically from font metrics, whatever the row
		// of textAlign. Otherwise, subtracting bounds.left and bounds.top moves the glyph box's
		// top-left corner to (xPos, yPos), because drawText takes a baseline point.
		if (this.isInEditMode())
		{
			yPos = (int)(h / 2 - (paint.descent() + paint.ascent()) / 2f);
			canvas.drawText(drawText, xPos, yPos, paint);
		}
		else
			canvas.drawText(drawText, -bounds.left + xPos, -bounds.top + yPos, paint);
	}

		/**
		 * Measures the shown text at 100px and scales it so its height fills 70% of the view. Example:
		 * h=50 and a 70px measured height give 35/70*100 = 50. If the text at 100px is wider than
		 * the view, the size is scaled again to fit 90% of the width.
		 */
		float adjustTextSize() {
			paint.setTextSize(100);
			paint.setTextScaleX(1.0f);
			Rect bounds = new Rect();
			String drawText = getDisplayText();
			paint.getTextBounds(drawText, 0, drawText.length(), bounds);

			// Height of the text measured at 100px.
			int bHeight = bounds.bottom - bounds.top;
			if (w < bounds.width()) {

			}

			// scale the 100px measurement so the text fills 70% of the height
			float target = h * 0.7f;
			float size = (target / bHeight) * 100;

			int bWidth = bounds.right - bounds.left;
			if (bWidth > w) {
				// Example: w=100 with a 200px measured width turns size 50 into 100*0.9*50/200 =
				// 22.5.
				size = w * 0.9f * size / bWidth;
			}

			return size;
		}

		/**
		 * Sets the ID and the shown text directly, skipping the lookup and formatting of
		 * SetValue(Object). invalidate is called here without the thread check.
		 */
		public void SetValue(String ID, String DisplayText) {
			editValue = ID;
			displayText = DisplayText;
			invalidate();
		}
		public String GetDisplayText() {
			return displayText;
		}
		/**
		 * The typed getters convert the raw editValue through ConvertTo, not displayText.
		 */
		public Date GetDateValue() {
			return ConvertTo.Date(GetValue());
		}
		public Integer GetIntValue() {
			return ConvertTo.Int(GetValue());
		}
		public float GetDecValue() {
			return ConvertTo.Float(GetValue());
		}
		public String GetStringValue() {
			return ConvertTo.String(GetValue());
		}

	}
