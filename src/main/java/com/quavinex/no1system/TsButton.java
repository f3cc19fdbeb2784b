/*
 * Draws a custom Android view as either a gradient push-button or one of three table shapes
 * (circle, square with chairs, bar), each with wrapped text and, for the button, an optional icon.
 * Properties come from XML attributes in the two-argument constructor or from setters, most of
 * which store the value and call innerInvalidate; beginUpdate suppresses those redraws until
 * endUpdate clears the lock and redraws once. onSizeChanged caches the size in w and h, and onDraw
 * picks a shape routine from buttonShape that paints the shape and then calls DrawText. Text is
 * drawn through a StaticLayout built by createLayout, with a font size that is either fixed and
 * scaled by density or fitted to the view. Touches only toggle a pressed flag that lightens the
 * background colour.
 */
package com.quavinex.no1system;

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
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.selrefen.pos.R;

public class TsButton extends View implements ITsControl, IGridItem {
	private int backColor;
	private int foreColor;
	/**
	 * Values for buttonShape; onDraw draws only the first four, so BUTTON_LINE and BUTTON_PIC draw
	 * nothing.
	 */
	public static final int BUTTON_BUTTON = 0;
	public static final int BUTTON_CIRCLE = 1;
	public static final int BUTTON_SQUARE = 2;
	public static final int BUTTON_BAR = 3;
	public static final int BUTTON_LINE = 4;
	public static final int BUTTON_PIC = 5;

	/**
	 * Values for numChairs, read by the three table renderers; CHAIR_HALF and CHAIR_ONE also clip
	 * DrawBar to the top or lower half.
	 */
	public static final int CHAIR_HALF = 0;
	public static final int CHAIR_ONE = 1;
	public static final int CHAIR_TWO = 2;
	public static final int CHAIR_THREE = 3;

	/**
	 * Rows of three running top, middle, bottom, each left, center, right; createLayout maps the
	 * column to a StaticLayout alignment and DrawText maps the row to a vertical offset.
	 */
	public static final int TEXT_ALIGN_TOP_LEFT = 1;
	public static final int TEXT_ALIGN_TOP_CENTER = 2;
	public static final int TEXT_ALIGN_TOP_RIGHT = 3;
	public static final int TEXT_ALIGN_MIDDLE_LEFT = 4;
	public static final int TEXT_ALIGN_MIDDLE_CENTER = 5;
	public static final int TEXT_ALIGN_MIDDLE_RIGHT = 6;
	public static final int TEXT_ALIGN_BOTTOM_LEFT = 7;
	public static final int TEXT_ALIGN_BOTTOM_CENTER = 8;
	public static final int TEXT_ALIGN_BOTTOM_RIGHT = 9;

	private int buttonShape;
	private boolean hasBorder;
	private boolean gradient;
	private int hotColor;
	/**
	 * When true and the view is enabled, hotColor replaces backColor as the fill.
	 */
	private boolean hot;
	private boolean gradientVertical = true;
	private int numChairs = 2;
	private boolean rounded = true;
	/**
	 * Stays null until createLayout first runs with a non-zero width; DrawText draws nothing while
	 * it is null.
	 */
	private StaticLayout mTextLayout;
	private TextPaint mTextPaint;
	private int borderColor;
	private int textAlign;
	private float fontSize;
	private Bitmap icon;
	private boolean fontBold = false;
	private boolean fontItalic = false;
	private int rotateAngle;
	
	/**
	 * Set from XML attributes and exposed only through the getters.
	 */
	private boolean dockLeft = true, dockTop = true, dockBottom = false, dockRight = false;

	private Row tagRow;

	private String text = "";

	/**
	 * createLayout returns without rebuilding while this is false; size, text, icon and
	 * fore-colour changes set it true.
	 */
	private boolean reCreateLayout = true;

	private int borderWidth;

	private Paint paint;
	private boolean touching = false;
	/**
	 * screenYRate scales the icon padding in DrawIcon; both rates are set by setScreenRate.
	 */
	private float screenXRate=1;
	private float screenYRate=1;
	private boolean lockUpdate=false;
	/**
	 * Last size from onSizeChanged; all drawing and layout math uses these, so they are 0 before
	 * the first layout pass.
	 */
	private int w;
	private int h;
	
	/**
	 * Uses the black-on-yellow defaults from Initializate and reads no attributes.
	 */
	public TsButton(Context context) {
		super(context);
		Initializate();
	}

	public TsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are applied first so that every attribute absent from XML falls back to the
		// InitializateTs value.
		InitializateTs();
		TypedArray
				arr = context.obtainStyledAttributes(attrs, R.styleable.TsButton);
		backColor = arr.getColor(R.styleable.TsButton_backColor, backColor);
		foreColor = arr.getColor(R.styleable.TsButton_foreColor, foreColor);
		buttonShape = arr.getInt(R.styleable.TsButton_buttonShape, 0);
		hotColor = arr.getColor(R.styleable.TsButton_hotColor, hotColor);
		hasBorder = arr.getBoolean(R.styleable.TsButton_hasBorder, hasBorder);
		gradient = arr.getBoolean(R.styleable.TsButton_gradient, gradient);
		// getString gives null when the attribute is absent, so text becomes empty rather than
		// keeping the default label.
		text = arr.getString(R.styleable.TsButton_text);
		if (text == null)
			text = "";
		int drawID = arr.getResourceId(R.styleable.TsButton_icon, -1);
		if (drawID != -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false decodes the bitmap at its stored pixel size; DrawIcon scales it to
			// the view at draw time.
			options.inScaled = false;
			this.icon = BitmapFactory.decodeResource(context.getResources(),
					drawID, options);
		}
		
		hot = arr.getBoolean(R.styleable.TsButton_hot, hot);
		rotateAngle = arr.getInt(R.styleable.TsButton_rotateAngle, rotateAngle);
		borderColor = arr.getColor(R.styleable.TsButton_borderColor,
				borderColor);
		gradientVertical = arr.getBoolean(R.styleable.TsButton_gradientVertical,
				gradientVertical);
		fontSize = arr.getFloat(R.styleable.TsButton_fontSize, fontSize);
		fontBold = arr.getBoolean(R.styleable.TsButton_fontBold, fontBold);
		fontItalic = arr.getBoolean(R.styleable.TsButton_fontItalic, fontItalic);
		textAlign = arr.getInt(R.styleable.TsButton_textAlign, textAlign);
		dockLeft = arr.getBoolean(R.styleable.TsButton_dockLeft, dockLeft);
		dockTop = arr.getBoolean(R.styleable.TsButton_dockTop, dockTop);
		dockRight = arr.getBoolean(R.styleable.TsButton_dockRight, dockRight);
		dockBottom = arr.getBoolean(R.styleable.TsButton_dockBottom, dockBottom);	
		// Returns the TypedArray to the system; it must not be read after this.
		arr.recycle();
	
	}

	/**
	 * Like the one-argument constructor, attrs and defStyle are only passed on to View.
	 */
	public TsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Initializate();
	}

	/**
	 * Rebuilds mTextPaint and mTextLayout from text, fore colour, font style and size. DrawButton
	 * and DrawText call it on every draw; it returns early while w is 0 or updates are locked,
	 * leaving any earlier layout in place.
	 */
	private void createLayout() {
		if(w==0||lockUpdate||!reCreateLayout) return;
		// Left-column alignments keep ALIGN_NORMAL.
		Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
		if(textAlign==TEXT_ALIGN_TOP_CENTER||
				textAlign==TEXT_ALIGN_BOTTOM_CENTER||
				textAlign==TEXT_ALIGN_MIDDLE_CENTER )
			align = Layout.Alignment.ALIGN_CENTER;
		else if (textAlign==TEXT_ALIGN_TOP_RIGHT||
				textAlign==TEXT_ALIGN_BOTTOM_RIGHT||
				textAlign==TEXT_ALIGN_MIDDLE_RIGHT )
			align = Layout.Alignment.ALIGN_OPPOSITE;
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		float fSize=getRealFontSize();
		mTextPaint.setTextSize(fSize);
		mTextPaint.setColor(foreColor);
		// The shared paint gets the same size because DrawIcon measures text bounds with it.
		this.paint.setTextSize(fSize);		
		if (fontBold) {
			if (fontItalic) {
				mTextPaint.setTypeface(Typeface
						.defaultFromStyle(android.graphics.Typeface.BOLD_ITALIC));
			} else {
				mTextPaint.setTypeface(Typeface
						.defaultFromStyle(android.graphics.Typeface.BOLD));
			}
		} else {
			if (fontItalic) {
				mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			} else {
				mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
		}		
		// For MIDDLE_RIGHT with an icon the wrap width loses the icon's scaled width and the text
		// is centred in what remains. Example: w 200, h 100, icon 50x50 gives fRate min(4,2)=2,
		// xPos 100, wrap width 200-4-100=96.
		int xPos=0;
		if(textAlign==TEXT_ALIGN_MIDDLE_RIGHT&&icon!=null)
		{
			float fRate = Math.min((float) w / this.icon.getWidth(), (float) h
	                / this.icon.getHeight());
			xPos = (int) (this.icon.getWidth() * fRate );
			align = Layout.Alignment.ALIGN_CENTER;
		}
		// Spacing multiplier 1.0 and extra 0 keep the font's own line height; the 4 pixels are a
		// right-hand margin.
		mTextLayout = new StaticLayout(text, mTextPaint, w - 4-xPos,
				align, 1.0f, 0.0f, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While No1System.waitingDialog is set the event is refused before any state changes, so
		// presses are neither shown nor passed to View.
		if(No1System.waitingDialog)
			return false;
		
		int act = event.getAction();
		if (act == MotionEvent.ACTION_DOWN) {
			touching = true;
			invalidate();
		} else if (act == MotionEvent.ACTION_UP) {
			touching = false;
			invalidate();
		}else if (act == MotionEvent.ACTION_CANCEL) {
			touching = false;
			invalidate();
		}
		// View's own click handling still runs; its result is discarded and every event is
		// consumed so the view keeps receiving the gesture.
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Defaults for the XML constructor: white text on opaque green with a white border; the text
	 * label is replaced by the attribute read next.
	 */
	private void InitializateTs() {
		this.paint = new Paint();
		foreColor = Color.WHITE;
		backColor = Color.argb(255, 0, 130, 0);
		hotColor = Color.RED;
		hasBorder = true;
		gradient = true;
		buttonShape = TsButton.BUTTON_BUTTON;
		numChairs = TsButton.CHAIR_TWO;
		hot = false;
		rotateAngle = 0;
		borderColor = Color.WHITE;
		gradientVertical = true;
		rounded = true;
		text = "TABLE 101";
		borderWidth = 1;
		fontSize = 0;
		textAlign = TEXT_ALIGN_MIDDLE_CENTER;
	}

	/**
	 * Defaults for the code constructors: black text on yellow with a gray border, otherwise the
	 * same values as InitializateTs.
	 */
	private void Initializate() {
		this.paint = new Paint();
		foreColor = Color.BLACK;
		backColor = Color.YELLOW;
		hotColor = Color.RED;
		hasBorder = true;
		gradient = true;
		buttonShape = TsButton.BUTTON_BUTTON;
		numChairs = TsButton.CHAIR_TWO;
		hot = false;
		rotateAngle = 0;
		borderColor = Color.GRAY;
		gradientVertical = true;
		rounded = true;
		text = "TABLE 101";
		borderWidth = 1;
		fontSize = 0;
		textAlign = TEXT_ALIGN_MIDDLE_CENTER;
	}

	/**
	 * The width is both the stroke width and the inset of the button rectangle in DrawButton.
	 */
	public void setBorderWidth(int value) {
		this.borderWidth = value;
		innerInvalidate();
	}

	public int getBorderWidth() {
		return this.borderWidth;
	}

	public void setGradient(boolean value) {
		this.gradient = value;
		innerInvalidate();
	}
	/**
	 * Redraw request suppressed while beginUpdate is in effect; endUpdate issues the deferred
	 * invalidate.
	 */
	private void innerInvalidate(){
		if(!this.lockUpdate)
			invalidate();
	}

	public boolean getGradient() {
		return this.gradient;
	}

	/**
	 * Only a changed colour marks the layout for rebuild, since mTextPaint carries the colour.
	 */
	public void setForeColor(int value) {
		if(value!=this.foreColor)
		{
		this.reCreateLayout=true;
		this.foreColor = value;
		innerInvalidate();
		}
	}

	/**
	 * The value is in unscaled units; getRealFontSize multiplies it by density, and 0 or less
	 * switches to auto-fit.
	 */
	public void setFontSize(float value) {
		this.fontSize = value;
		innerInvalidate();
	}
	
	public boolean getDockTop() {
		return dockTop;
	}

	public boolean getDockLeft() {
		return dockLeft;
	}

	public boolean getDockRight() {
		return dockRight;
	}

	public boolean getDockBottom() {
		return dockBottom;
	}

	public void setFontBold(boolean value) {
		if (value != this.fontBold) {
			this.fontBold = value;
			innerInvalidate();
		}
	}

	public boolean getFontBold() {
		return this.fontBold;
	}

	public void setFontItalic(boolean value) {
		if (value != this.fontItalic) {
			this.fontItalic = value;
			innerInvalidate();
		}
	}

	
	/**
	 * Multiplies the current font size by h and by 1.5 on every call, so repeated calls compound.
	 * Example: fontSize 10, h 0.8 gives 12; an auto-fit size of 0 stays 0.
	 */
	public void setScreenRate(float w,float h){
		this.setFontSize(this.getFontSize() *h  *1.5f);
	
		this.screenXRate=w;
		this.screenYRate=h;
	}
	
	public boolean getFontItalic() {
		return this.fontItalic;
	}

	public float getFontSize() {
		return this.fontSize;
	}

	public int getForeColor() {
		return this.foreColor;
	}

	public void setBackColor(int value) {
		this.backColor = value;
		innerInvalidate();
	}

	public int getBackColor() {
		return this.backColor;
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public void setBorderColor(int value) {
		this.borderColor = value;
		innerInvalidate();
	}

	public void setHasBorder(boolean value) {
		this.hasBorder = value;
		innerInvalidate();
	}

	public boolean getHasBorder() {
		return this.hasBorder;
	}

	public Bitmap getIcon() {
		return this.icon;
	}

	/**
	 * Marks the layout for rebuild because an icon changes the wrap width for MIDDLE_RIGHT.
	 */
	public void setIcon(Bitmap value) {
		this.icon = value;
		this.reCreateLayout = true;
		innerInvalidate();
	}

	public int getRotateAngle() {
		return this.rotateAngle;
	}

	public void setRotateAngle(int value) {
		this.rotateAngle = value;
		innerInvalidate();
	}

	public void setRounded(boolean value) {
		this.rounded = value;
		innerInvalidate();
	}

	public boolean getRounded() {
		return this.rounded;
	}

	public int getHotColor() {
		return this.hotColor;
	}

	public void setHotColor(int value) {
		this.hotColor = value;
		innerInvalidate();
	}

	public void setText(String value) {
		// The value passes through ConvertTo.String, and the layout is rebuilt only when the
		// result differs from the current text.
		String str = ConvertTo.String(value);
		if (this.text == null || this.text.contentEquals(str) == false) {
			this.text = str;
			this.reCreateLayout = true;
			innerInvalidate();
		}

	}

	public String getText() {
		return this.text;
	}

	public boolean getHot() {
		return this.hot;
	}

	/**
	 * Holds a caller-supplied Row for later retrieval; no redraw is requested.
	 */
	public void setTagRow(Row row) {
		this.tagRow = row;
	}

	public Row getTagRow() {
		return this.tagRow;
	}

	public void setHot(boolean value) {
		this.hot = value;
		innerInvalidate();
	}

	public void setGradientVertical(boolean value) {
		this.gradientVertical = value;
		innerInvalidate();
	}

	public boolean getGradientVertical() {
		return this.gradientVertical;
	}

	/**
	 * Read by DrawBar, DrawCircleTable and DrawRoundTable, which compare it against the CHAIR_
	 * constants.
	 */
	public void setNumChairs(int value) {
		this.numChairs = value;
		innerInvalidate();
	}

	public int getNumChairs() {
		return this.numChairs;
	}

	public void setButtonShape(int value) {
		this.buttonShape = value;
		innerInvalidate();
	}

	public int getButtonShape() {
		return this.buttonShape;
	}
	
	/**
	 * Caches the size and flags the layout for rebuild, since the wrap width and the auto-fit size
	 * both depend on it.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.w=w;
		this.h=h;
		this.reCreateLayout=true;
		super.onSizeChanged(w, h, oldw, oldh);		
	}
	/**
	 * Turns anti-aliasing back on for the shared paint each draw, because DrawIcon's setFlags
	 * clears it.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		this.paint.setAntiAlias(true);
		if (buttonShape == BUTTON_BUTTON)
			DrawButton(canvas);
		else if(buttonShape == BUTTON_CIRCLE)
			DrawCircleTable(canvas);
		else if(buttonShape == BUTTON_SQUARE)
			DrawRoundTable(canvas);
		else if(buttonShape == BUTTON_BAR)
			DrawBar(canvas);
	}

	/**
	 * A disabled view is always gray; an enabled one uses hotColor or backColor, lightened by
	 * factor 1.7 while pressed.
	 */
	private int getBackgroundColor() {
		int backColor=TsButton.this.backColor;
		if (isEnabled()) {
			if (hot)
				backColor = TsButton.this.hotColor;
			else
				backColor = TsButton.this.backColor;
			if (this.touching)
				backColor=UiUtils.GetLighterColor(backColor, 1.7f);
			}
		else {
			backColor = Color.GRAY;
		}
		return backColor;
	}

	/**
	 * Order matters: fill, then border, then createLayout before the icon, because DrawIcon
	 * measures text with the paint size that createLayout sets, then the text on top.
	 */
	private void DrawButton(Canvas canvas) {
		
		this.paint.setStyle(Paint.Style.FILL);
		int color = getBackgroundColor();
		if (gradient) {
			// The gradient runs top to bottom (left to right when not vertical), from the chosen
			// colour to a lighter version of it.
			int colorLight = UiUtils.GetLighterColor(color, .3f);
			Shader s = new LinearGradient(0, 0, gradientVertical ? 0 : w, gradientVertical ? h : 0, color, colorLight,
					Shader.TileMode.CLAMP);
			// The shader stays on the shared paint until the border step or DrawText clears it.
			this.paint.setShader(s);
		} else
			this.paint.setColor(color);

		
		// Inset by half the border width on the left and top but a full width on the right and
		// bottom. Example: borderWidth 4 on 100x40 gives 2,2 to 96,36; a width of 1 gives a left
		// and top inset of 0.
		RectF rectF = new RectF(this.borderWidth/2, this.borderWidth/2, w - this.borderWidth, h
				- this.borderWidth);
		
		if (rounded) {
			// Corner radius is a fixed 10 pixels at any size.
			canvas.drawRoundRect(rectF, 10f, 10f, this.paint);
		} else {
			canvas.drawRect(rectF, this.paint);
		}
		if (this.hasBorder) {
			this.paint.setColor(borderColor);
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setShader(null);
			this.paint.setStrokeWidth(this.borderWidth);
			if (rounded) {
				canvas.drawRoundRect(rectF, 10f, 10f, this.paint);
			} else {
				canvas.drawRect(rectF, this.paint);
			}
		}
		createLayout();
		if (icon != null) {			
			DrawIcon(canvas);
		}
		DrawText(canvas);
		}
	/**
	 * A fontSize of 0 or less means auto-fit to the view, already in pixels. A set size is
	 * multiplied by screen density.
	 */
	private float getRealFontSize(){
	
		float fSize = this.fontSize;
		if (fSize <= 0)
			return adjustTextSize();		
		// Example: fontSize 12 on a density-2 screen gives 24 pixels.
		float scale = UiUtils.getDensity();		
		return fSize*scale;
	}
	
	/**
	 * Fits the icon into a padded target rectangle while keeping its aspect ratio, then centres it
	 * there. BOTTOM_CENTER leaves one text line free at the bottom, MIDDLE_RIGHT uses a box at the
	 * left sized to the scaled icon, and every other alignment uses the whole padded view.
	 */
	private void DrawIcon(Canvas canvas) {
		Rect src = new Rect(0, 0, this.icon.getWidth(), this.icon.getHeight());
		
		// At the default screenYRate of 1 the padding is 4 pixels.
		int padding = (int)(4 * this.screenYRate);
		Rect dest;
		if(textAlign==TEXT_ALIGN_BOTTOM_CENTER)
		{
			Rect bounds = new Rect();
			this.paint.getTextBounds(text, 0, text.length(), bounds);
			dest = new Rect(padding, padding, w - padding - 0, h - padding-bounds.height());
		}
		else if(textAlign==TEXT_ALIGN_MIDDLE_RIGHT )
		{
			Rect bounds = new Rect();
			this.paint.getTextBounds(text, 0, text.length(), bounds);
			float fRate = Math.min((float) (w - padding * 2) / this.icon.getWidth(), (float) (h - padding * 2)
	                / this.icon.getHeight());
			dest = new Rect(padding, padding, (int) (this.icon.getWidth() * fRate)+padding,(int) (this.icon.getHeight() * fRate)+padding);
		}
		else	
			dest = new Rect(padding, padding, w - padding - 0, h - padding - 0);
		// Uniform scale from the smaller ratio. Example: dest 100x60 and icon 50x50 give fRate
		// 1.2, a 60x60 image, xImgOff 20 and yImgOff 0.
		float fRate = Math.min((float) dest.width() / this.icon.getWidth(), (float) dest.height()
                / this.icon.getHeight());

        int xImgOff = (int) ((dest.width() - this.icon.getWidth() * fRate) / 2.0f);
        int yImgOff = (int) ((dest.height() - this.icon.getHeight() * fRate) / 2.0f);
		Rect dest2 = new Rect(dest.left + xImgOff, dest.top + yImgOff, dest.right
                - xImgOff, dest.bottom - yImgOff);
		// setFlags replaces every flag on the shared paint with bitmap filtering alone; onDraw
		// restores anti-aliasing at the next draw.
		this.paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(this.icon, src, dest2, this.paint);

	}

	/**
	 * The layout carries its own paint, so the shared paint is only reset here. The row of
	 * textAlign sets the vertical offset with 4 pixels of padding, and the layout's alignment
	 * places text horizontally inside the wrap width.
	 */
	private void DrawText(Canvas canvas) {
		paint.setTextScaleX(1);
		paint.setShader(null);
		
		this.paint.setStyle(Paint.Style.FILL);
		createLayout();
		if (mTextLayout == null)
			return;
		float yPos;
		float xPos=0;
		float padding = 4 ;
		if (textAlign == TEXT_ALIGN_TOP_LEFT || textAlign == TEXT_ALIGN_TOP_CENTER
				|| textAlign == TEXT_ALIGN_TOP_RIGHT) {
			yPos = padding;
		} else if (textAlign == TEXT_ALIGN_MIDDLE_LEFT
				|| textAlign == TEXT_ALIGN_MIDDLE_CENTER
				|| textAlign == TEXT_ALIGN_MIDDLE_RIGHT) {
			// Integer halves of both heights. Example: h 101, layout height 31 gives 50-15=35.
			yPos = (float) (h / 2 - (mTextLayout.getHeight() / 2));
		} else {
			yPos = h - padding - mTextLayout.getHeight();
		}
		
		// Shifts the text right past the scaled icon, measured in the same box DrawIcon uses when
		// screenYRate is 1.
		if(textAlign == TEXT_ALIGN_MIDDLE_RIGHT&&icon!=null)
		{
			float fRate = Math.min((float) (w - 2*padding) / this.icon.getWidth(), (float) (h - 2*padding)
	                / this.icon.getHeight());
			xPos= this.icon.getWidth() * fRate;
		}
		
		// save and restore confine the translate to this text, so later drawing on the canvas is
		// not offset.
		canvas.save();
		
		canvas.translate(xPos, yPos);
		
			
		mTextLayout.draw(canvas);
		canvas.restore();		

	}
	/**
	 * Draws the text as one unwrapped line with the shared paint, placing its measured bounds for
	 * each of the nine alignments.
	 */
	private void DrawTextOld(Canvas canvas) {
		paint.setTextScaleX(1);
		paint.setShader(null);
		paint.setColor(this.foreColor);
		this.paint.setStyle(Paint.Style.FILL);
		Rect bounds = new Rect();
		this.paint.getTextBounds(text, 0, text.length(), bounds);
		int xPos, yPos;
		int padding = 4;
		if (textAlign == TEXT_ALIGN_TOP_LEFT || textAlign == TEXT_ALIGN_BOTTOM_LEFT
				|| textAlign == TEXT_ALIGN_MIDDLE_LEFT) {
			xPos = padding;
		} else if (textAlign == TEXT_ALIGN_TOP_CENTER
				|| textAlign == TEXT_ALIGN_BOTTOM_CENTER
				|| textAlign == TEXT_ALIGN_MIDDLE_CENTER) {
			xPos = w / 2 - (bounds.width() / 2);
		} else {
			xPos = w - padding - bounds.width();
		}
		if (textAlign == TEXT_ALIGN_TOP_LEFT || textAlign == TEXT_ALIGN_TOP_CENTER
				|| textAlign == TEXT_ALIGN_TOP_RIGHT) {
			yPos = padding;
		} else if (textAlign == TEXT_ALIGN_MIDDLE_LEFT
				|| textAlign == TEXT_ALIGN_MIDDLE_CENTER
				|| textAlign == TEXT_ALIGN_MIDDLE_RIGHT) {
			yPos = h / 2 - (bounds.height() / 2);
		} else {
			yPos = h - padding - bounds.height();
		}
		// With an icon, MIDDLE_RIGHT centres the text in the space right of the icon box, less 8
		// pixels.
		if (textAlign == TEXT_ALIGN_MIDDLE_RIGHT&&icon!=null) {
			float fRate = Math.min((float) (w - 8) / this.icon.getWidth(), (float) (h - 8)
			                / this.icon.getHeight());
			Rect dest = new Rect(padding, padding, (int) (this.icon.getWidth() * fRate)+padding,(int) (this.icon.getHeight() * fRate)+padding);
			xPos = dest.right + (w - dest.right-8-bounds.width()) / 2;
		}

		// In the layout editor the baseline is centred from font metrics instead of measured
		// bounds.
		if (isInEditMode()) {
			yPos = (int) (h / 2 - (paint.descent() + paint.ascent()) / 2);
			canvas.drawText(text, xPos, yPos, this.paint);
		}
		else
			canvas.drawText(text, -bounds.left + xPos, -bounds.top + yPos,
					this.paint);

	}

	/**
	 * Measures the text at size 100 and scales linearly so glyph height is 70% of h; if the text
	 * at size 100 is wider than w, the size shrinks again by 0.9·w over that width. Example: h 50,
	 * w 200, text 60 tall and 300 wide: 35/60·100≈58.3, then 180/300·58.3≈35. The shared paint is
	 * left at size 100 until createLayout resets it.
	 */
	float adjustTextSize() {
		int desiredWidth = 100;
		paint.setTextSize(desiredWidth);
		paint.setTextScaleX(1);
		Rect bounds = new Rect();
		this.paint.getTextBounds(this.text, 0, this.text.length(), bounds);
		float targetHeight = h * .7f;

		int textHeight = bounds.bottom - bounds.top;
		float newSize = targetHeight / (float) textHeight
				* desiredWidth;
		int newWidth = bounds.width();
		if (newWidth > w) {
			targetHeight = w * .9f;
			newSize = targetHeight / (float) newWidth * newSize;
		}
		return newSize;


	}


	/**
	 * Draws a rounded frame: an outer rectangle filled with backColor and an inner one filled with
	 * the parent's colour, with a ring one fifth of the padded short side thick. CHAIR_HALF and
	 * CHAIR_ONE clip everything, text included, to the top half or from the middle down.
	 */
	private void DrawBar(Canvas canvas) {
		int outerWidth = Math.min(w, h);
		// Integer padding of 1/40 of the short side. Example: 200x120 gives padding 3, outerWidth
		// 114, ring 22.
		float padding = outerWidth / 40;
		outerWidth = outerWidth - (int) (padding * 2);
	
		RectF rectF = new RectF(padding, padding, w - padding, h - padding);
		if (this.numChairs == TsButton.CHAIR_HALF) {
			canvas.clipRect(MakeRect(0, 0, w, h / 2));
		} else if (this.numChairs == TsButton.CHAIR_ONE) {
			canvas.clipRect(MakeRect(0, h / 2, w, h));
		}
		float bordeRadius = outerWidth / 5;

		// backColor is used directly, so hot, pressed and disabled states leave the bar's fill
		// unchanged.
		FillRounded(canvas, this.backColor, rectF, 5);
		RoundRectangle(canvas, this.borderColor, padding, rectF, 5);

		rectF = new RectF(padding + bordeRadius, padding + bordeRadius, w
				- padding - bordeRadius, h - padding - bordeRadius);
		// Requires the parent to be an AbsoluteLayout whose background is a ColorDrawable; its
		// colour fills the inner area.
		int pBackColor=((ColorDrawable)((AbsoluteLayout)TsButton.this.getParent()).getBackground()).getColor();
		FillRounded(canvas, pBackColor, rectF, 5);
		RoundRectangle(canvas, this.borderColor, padding, rectF, 5);

		DrawText(canvas);
	}

	/**
	 * Draws a centred circle, and for CHAIR_TWO first a rounded bar behind it as wide as the
	 * circle's radius and as tall as the padded short side; the other CHAIR_ values draw only the
	 * circle.
	 */
	private void DrawCircleTable(Canvas canvas) {
		int outerWidth = Math.min(w, h);
		float padding = outerWidth / 40;
		outerWidth = outerWidth - (int) (padding * 2);
		RectF rectF = new RectF(padding, padding, w
				- (int) (padding * 2), h - (int) (padding * 2));
		// Radius is a third of the padded short side, a quarter for CHAIR_THREE. Example: 120x120
		// gives padding 3, outerWidth 114, radius 38.
		int innerWidth = outerWidth
				/ (this.numChairs == TsButton.CHAIR_THREE ? 4 : 3);
		int chairWidth = outerWidth / 8;
		float centerX = w / 2;
		float centerY = h / 2;

		int color = getBackgroundColor();
		if (this.numChairs == TsButton.CHAIR_HALF) {
		} else if (this.numChairs == TsButton.CHAIR_ONE) {
		} else if (this.numChairs == TsButton.CHAIR_TWO) {
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			RectF r = new RectF(
					((w - innerWidth) / 2),
					(h - outerWidth) / 2,
					((w + innerWidth) / 2),
					(h + outerWidth) / 2);
			canvas.drawRoundRect(r, 10, 10, paint);

			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			// This stroke width stays on the paint for the circle outline below.
			paint.setStrokeWidth(padding);	
			canvas.drawRoundRect(r, 10, 10, paint);
		} else if (this.numChairs == TsButton.CHAIR_THREE) {

		}
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX, centerY, innerWidth, paint);
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(centerX, centerY, innerWidth, paint);



		DrawText(canvas);
	}

	/**
	 * Takes a width and height, not a right and bottom.
	 */
	private RectF MakeRect(int x, int y, int width, int height) {
		return new RectF(x, y, x + width, y + height);
	}

	/**
	 * x and y are offsets from the view centre to the top-left corner. Example: on 200x100,
	 * (-10,-20,20,40) gives 90,30 to 110,70.
	 */
	private RectF MakeRectBasedMiddle(float x, float y, float width, float height) {
		return new RectF(w / 2 + x, h / 2 + y,
				(w / 2 + x) + width,
				(h / 2 + y) + height);
	}

	private void FillRounded(Canvas canvas, int color, RectF rectF,int roundedValue) {
		this.paint.setColor(color);
		this.paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rectF, roundedValue, roundedValue,
				this.paint);
	}

	/**
	 * The borderWidth parameter hides the field of the same name; callers pass padding.
	 */
	private void RoundRectangle(Canvas canvas, int color, float borderWidth,
			RectF rectF, int roundedValue) {
		this.paint.setColor(color);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(borderWidth);
		canvas.drawRoundRect(rectF, roundedValue, roundedValue,
				this.paint);
	}

	/**
	 * Draws rounded bars for the chairs, then a square on top. CHAIR_ONE gives a vertical bar,
	 * CHAIR_TWO a vertical and horizontal cross, CHAIR_THREE split vertical and horizontal pairs,
	 * and CHAIR_HALF the top half of the vertical bar.
	 */
	private void DrawRoundTable(Canvas canvas) {
		int outerWidth = Math.min(w, h);
		float padding = outerWidth / 40;
		outerWidth = outerWidth - (int) (padding * 2);
		RectF rectF = MakeRect((int) padding, (int) padding, w
				- (int) (padding * 2), h - (int) (padding * 2));
		// Bar width is the padded short side over 3, or over 2.5 for CHAIR_THREE, whose bars are
		// then split in halves.
		float innerWidth = outerWidth
				/ (this.numChairs == TsButton.CHAIR_THREE ? 2.5f
						: 3.0f);

		float centerX = w / 2;
		float centerY = h / 2;
		int roundValue=this.numChairs == TsButton.CHAIR_THREE ? 4:5;
		RectF r;
		r = MakeRectBasedMiddle(
				-(innerWidth) / 2, -outerWidth / 2,
				innerWidth, outerWidth

		);

		int color = getBackgroundColor();
		if (this.numChairs != TsButton.CHAIR_THREE&&this.numChairs!=TsButton.CHAIR_HALF) {

			FillRounded(canvas, color, r,roundValue);
			RoundRectangle(canvas, this.borderColor, padding, r,roundValue);
		}
		if (this.numChairs == TsButton.CHAIR_TWO&&this.numChairs!=TsButton.CHAIR_HALF) {
			r = MakeRectBasedMiddle(
					-outerWidth / 2, -innerWidth/2,
					outerWidth, innerWidth

			);
			
			FillRounded(canvas, color, r,roundValue);
			RoundRectangle(canvas, this.borderColor, padding, r,roundValue);
		}

		if (this.numChairs == TsButton.CHAIR_THREE) {
			// CHAIR_THREE draws two half-width bars 1px apart on each side of the centre. The
			// second pass draws them rotated by 90 degrees about the centre, and the matching -90
			// restores the canvas so later shapes are not rotated.
			for (int i = 0; i < 2; i++) {
				if (i > 0) {
					canvas.rotate(90, w / 2, h / 2);
				}
				r = MakeRectBasedMiddle(
						-(innerWidth) / 2 - 1.0f, -outerWidth / 2,
						innerWidth / 2, outerWidth

				);
				FillRounded(canvas, color, r,roundValue);
				RoundRectangle(canvas, this.borderColor, padding, r,roundValue);
				r = MakeRectBasedMiddle(
						1.0f, -outerWidth / 2,
						innerWidth / 2, outerWidth

				);
				FillRounded(canvas, color, r,roundValue);
				RoundRectangle(canvas, this.borderColor, padding, r,roundValue);

				if (i > 0) {
					canvas.rotate(-90, w / 2, h / 2);
				}
			}
		}
		if (this.numChairs == TsButton.CHAIR_HALF) {
			RectF r1 = MakeRectBasedMiddle(-innerWidth / 2 - 1.0f, -outerWidth / 2,
					innerWidth, outerWidth / 2

			);
			FillRounded(canvas, color, r1,roundValue);
			RoundRectangle(canvas, this.borderColor, padding, r1,roundValue);

		}

		// Square side is outerWidth over root 2, truncated in integer math. Example: 114 gives
		// sqrt(6498)≈80.6, so 80.
		outerWidth = (int) Math.sqrt(outerWidth * outerWidth / 2);

		r = MakeRectBasedMiddle(
				-outerWidth / 2, -outerWidth / 2,
				outerWidth, outerWidth

		);
		FillRounded(canvas, color, r,5);
		RoundRectangle(canvas, this.borderColor, padding, r,5);

		DrawText(canvas);
	}

	/**
	 * Batches changes: setters stop redrawing and createLayout stops rebuilding until endUpdate.
	 */
	public void beginUpdate() {
		this.lockUpdate = true;
	}

	/**
	 * Clears the lock and redraws once; calls are not counted, so the first endUpdate ends any
	 * nested beginUpdate.
	 */
	public void endUpdate() {
		this.lockUpdate = false;
		invalidate();

	}

}
