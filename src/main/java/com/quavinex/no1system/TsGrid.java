/*
 * A GridView that shows Table rows as equal-sized cells through UiUtils.LoadGridView, using either
 * a default button layout or a caller's row layout. LoadData divides the view's current width and
 * height by the column count and numRows, so it needs the view to be laid out first. For each
 * item, the draw callback fills the default TsButton, hands the view to onItemDrawListener, sizes
 * the cell and installs a click handler. That handler reports the click and, in hot mode, moves
 * the highlight. Filters are passed to the ArrayRowAdapter as "field=value" strings and kept in
 * curFilter, so refreshData can reapply them on the UI thread.
 */
package com.quavinex.no1system;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.selrefen.pos.R;

import java.util.ArrayList;

public class TsGrid extends GridView implements ITsControl {

    public TsGrid(Context context) {
        super(context);
    }

    public TsGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ar = context.
                obtainStyledAttributes(attrs, R.styleable.TsGrid);
        // Each attribute falls back to the field initializer, such as 10 rows and font size 0.
        numRows = ar.getInt(R.styleable.TsGrid_numRows, numRows);
        hotMode = ar.getBoolean(R.styleable.TsGrid_hotMode, hotMode);
        fontSize = ar.getFloat(R.styleable.TsGrid_fontSize, fontSize);
        fontBold = ar.getBoolean(R.styleable.TsGrid_fontBold, fontBold);
        fontItalic = ar.getBoolean(R.styleable.TsGrid_fontItalic, fontItalic);
        ar.recycle();
    }

    public TsGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int numRows = 10;
    private boolean hotMode = false;
    private float fontSize = 0;
    private boolean fontBold = false;
    private boolean fontItalic = false;
    
    private boolean dockLeft = true;
    private boolean dockTop = true;
    private boolean dockBottom = false;
    private boolean dockRight = false;

    public void setHotMode(boolean value) {
        hotMode = value;
    }

    public boolean getHotMode() {
        return hotMode;
    }

    public void setNumRows(int value) {
        // Zero or negative values are ignored, because numRows divides the height in LoadData.
        if (value > 0)
            numRows = value;
    }

    public int getNumRows() {
        return numRows;
    }

    public  void LoadData(Table dt) {
    	// A layout id of 0 selects the default sys_grid_button_row layout.
    	LoadData(dt, 0, "");
    }
    
    public  void LoadData(Table dt, String filter) {
    	LoadData(dt, 0, filter);
    }
    
    public void setFontSize(float value) {
        fontSize = value;
        invalidate();
    }

    private String curFilter = "";
    public void Filter(String field, String value) {
    	// An empty value clears the filter and ignores field. Example: Filter("CAT", "3") stores
    	// and applies "CAT=3".
    	if (value.length() == 0) {
    		curFilter = "";
    		((ArrayRowAdapter)getAdapter()).getFilter().filter("");
    	} else {
    		curFilter = field + "=" + value;
    		((ArrayRowAdapter)getAdapter()).getFilter().filter(curFilter);
    	}
    }
    
    public float getFontSize() {
        return fontSize;
    }

    public void setFontBold(boolean value) {
        fontBold = value;
        invalidate();
    }

    public boolean getFontBold() {
        return fontBold;
    }

    public void setFontItalic(boolean value) {
        fontItalic = value;
        invalidate();
    }

    public boolean getFontItalic() {
        return fontItalic;
    }

    /**
     * hotButton is the highlighted item. It is set while drawing when a row's ID matches
     * selectedID, or on click in hot mode.
     */
    IGridItem hotButton;

    /**
     * selectedID picks which row to highlight when items are drawn. getSelectedID reads hotButton
     * instead, so it returns "" until a matching item has been drawn or clicked.
     */
    private String selectedID = "";

    public String getSelectedID() {
        return hotButton == null ? "" : hotButton.getTagRow().GetID();
    }

    public void setSelectedID(String selectedID) {
        // Nothing is redrawn here; the new ID takes effect the next time items are drawn.
        this.selectedID = selectedID;
    }

    public Row getSelectedRow() {
        return hotButton == null ? null : hotButton.getTagRow();
    }

    public void LoadData( Table dt, final int row_layout_id, String filter){
        int width = this.getWidth();
        int height = this.getHeight();
        // Example: width 600 with 3 columns gives 200 − 5 = 195, and height 500 with 10 rows gives
        // 50. A single column has no 5 px gap.
        final int cellW = (int) ((float) width / getNumColumns()) - (getNumColumns() > 1 ? 5 : 0);
        final int cellH = (int) ((float) height / getNumRows());
        curFilter = filter;
        UiUtils.LoadGridView(dt, this, filter,
                row_layout_id == 0 ? R.layout.sys_grid_button_row : row_layout_id,
                        new OnItemDrawListener() {
            public void OnItemDraw(Object sender, View view, final Row row, final int position) {

                if (row_layout_id == 0) {
                    TsButton btn = (TsButton) view.findViewById(R.id.btn);
                    btn.beginUpdate();
                    btn.setText(row.GetString("NAME"));
                    btn.setFontSize(fontSize);
                    btn.setFontItalic(fontItalic);
                    btn.setFontBold(fontBold);
                     // Every default button gets its hot state set either way, so its highlight
                     // reflects only selectedID and not any earlier state of the view.
                     if ( selectedID.length() > 0 &&
                    		 row.GetID().contentEquals(selectedID) ) {
                    	hotButton = btn;
                        btn.setHot(true);
                    } else {
                        btn.setHot(false);
                    }
                    btn.endUpdate();
                    btn.setTagRow(row);
                }

                if (onItemDrawListener != null) {
                    onItemDrawListener.OnItemDraw(sender, view, row, position);
                    // With a custom layout, the row tag is set only when a draw listener exists
                    // and the view implements IGridItem. Hot-mode clicks cast the view to
                    // IGridItem and read that tag.
                    if ( view instanceof IGridItem) ((IGridItem)view).setTagRow(row);
                }
                // Every cell is forced to the size computed above, whichever layout it uses.
                view.setLayoutParams(new AbsListView.LayoutParams(cellW, cellH));
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The click listener runs before the highlight moves. The previous hot
                        // item is cleared and redrawn, and selectedID is updated so later redraws
                        // keep the new highlight.
                        if (onClickListener != null) {
                            onClickListener.OnGridItemClick(view, row, position);
                        }
                        if ( hotMode ) {
                            if ( hotButton != null && hotButton != view) {
                                hotButton.setHot(false);
                                ((View)hotButton).invalidate();
                            }
                            hotButton = (IGridItem)view;
                            hotButton.setHot(true);
                            selectedID = hotButton.getTagRow().GetID();
                        }
                    }
                });
            }
        });
    }

    private OnItemDrawListener onItemDrawListener;

    public void setOnItemDrawListener(OnItemDrawListener listener) {
        this.onItemDrawListener = listener;
    }

    private OnGridItemClickListener onClickListener;

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.onClickListener = listener;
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
    
    private float screenXRate = 1.0f;
    private float screenYRate = 1.0f;

    public void setScreenRate(float xRate, float yRate) {
        // As in the other controls, the font size compounds on each call. The default size of 0
        // stays 0.
        setFontSize(getFontSize() * yRate * 1.5f);
        this.screenXRate = xRate;
        this.screenYRate = yRate;
    } 
    
    
    // ** IMPORTANT: THIS FUNCTION NOT SAFE *** //
    public int getRowCount() {
        return ((ArrayRowAdapter)getAdapter()).getCount();
    }
    
    public Row getRow(int index){
        return ((ArrayRowAdapter)getAdapter()).getItem(index);
    }
    
    // ** IMPORTANT: THIS FUNCTION NOT SAFE *** //
    public ArrayList<Row> getDataSource() {
        return ((ArrayRowAdapter)getAdapter()).Rows();
    }
    
    public ArrayList<Row> getDataSourceUnFiltered() {
        return ((ArrayRowAdapter)getAdapter()).AllRows();
    }
    
    public void refreshData(){
		// On the main thread the refresh runs directly. Otherwise it is posted to the UI thread of
		// the ActiveContext activity. A stored filter is reapplied; with none, the adapter is
		// simply notified that its data changed.
		if (Looper.myLooper() == Looper.getMainLooper()){
			if ( curFilter.length() > 0 ) 
		    	((ArrayRowAdapter)getAdapter()).getFilter().filter(curFilter);
		    else {
		    	((ArrayRowAdapter)getAdapter()).notifyDataSetChanged();
		    }
		}else{
			
			((Activity)No1System.ActiveContext).runOnUiThread(new Runnable() {
				public void run() {
					if ( curFilter.length() > 0 ) 
				    	((ArrayRowAdapter)getAdapter()).getFilter().filter(curFilter);
				    else {
				    	((ArrayRowAdapter)getAdapter()).notifyDataSetChanged();
				    }
				}
			});			
		}
			
    }

}// End of TsGrid.
