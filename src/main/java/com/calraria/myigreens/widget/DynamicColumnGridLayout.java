/*
 * Lays out items from a provider as a vertical stack of horizontal rows, where equal weights let a
 * fixed number of columns share the width. fillItem clears and rebuilds every row on each call.
 * Spacing set beforehand through setSpace or the resource variants becomes margins between rows
 * and columns. Each cell is tagged with its index, so one shared click listener can report the
 * tapped position.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calraria.myigreens.R;

public class DynamicColumnGridLayout extends LinearLayout {
    /**
     * Pixel gaps between rows and between columns. Both stay 0 until a setter is called, and they
     * are read only when fillItem rebuilds.
     */
    private int lineSpace;
    private int columnSpace;
    private OnItemClickListener mOnItemClickListener;

    public DynamicColumnGridLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public DynamicColumnGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setSpaceFromRes(int spaceResId) {
        int spacePixel = getResources().getDimensionPixelSize(spaceResId);
        setSpace(spacePixel, spacePixel);
    }

    public void setSpaceFromRes(int lineResId, int columnResId) {
        Resources res = getResources();
        setSpace(res.getDimensionPixelSize(lineResId), res.getDimensionPixelSize(columnResId));
    }

    public void setSpace(int lineSpace, int columnSpace) {
        this.lineSpace = lineSpace;
        this.columnSpace = columnSpace;
    }

    /**
     * With no items the view is hidden, and fillGrid still runs and produces zero rows.
     */
    public void fillItem(ColumnItemProvider provider) {
        this.removeAllViews();
        int size = provider.getItemCount();
        if (size <= 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        fillGrid(provider);
    }

    private void fillGrid(ColumnItemProvider provider) {
        int size = provider.getItemCount();
        int columnCount = provider.getItemColumnCount();
        // Rows round up: 7 items in 3 columns gives ceil(2.33) = 3 rows, and the last row holds
        // one cell.
        int rowCount = (int) Math.ceil((float) size / columnCount);
        // Each cell gets weight 1/columnCount against a row weight sum of 1, so cells in a short
        // last row keep column width instead of stretching; with 3 columns the lone seventh item
        // fills one third.
        float weight = 1f / columnCount;

        this.setWeightSum(1f);
        for (int r = 0; r < rowCount; r++) {
            TableRowPlus row = makeRow();
            row.setWeightSum(1);
            for (int c = 0; c < columnCount; c++) {
                int i = r * columnCount + c;
                if (i >= size) {
                    break;
                }
                // convertView is always null here, so the provider builds a new view for every
                // cell.
                View cell = provider.getItemView(DynamicColumnGridLayout.this, null, i);
                cell.setOnClickListener(onClickListener);
                // The index is stored with a view id as its key, and the click listener reads it
                // back.
                cell.setTag(R.id.imageview, i);

                LinearLayout.LayoutParams cellLayoutParams = (LinearLayout.LayoutParams) cell.getLayoutParams();
                if (cellLayoutParams == null) {
                    cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    cell.setLayoutParams(cellLayoutParams);
                }

                // Only columns other than the last get a right margin, so gaps fall between cells
                // and not after the end of the row.
                if (c != columnCount - 1) {
                    cellLayoutParams.rightMargin = columnSpace;
                }
                // A width of 0 lets the weight alone decide each cell's width.
                cellLayoutParams.width = 0;
                cellLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                cellLayoutParams.weight = weight;
                cellLayoutParams.leftMargin = 0;
                // The first row has no top margin, so the line space only separates rows.
                if (r == 0) {
                    cellLayoutParams.topMargin = 0;
                } else {
                    cellLayoutParams.topMargin = lineSpace;
                }
                row.addView(cell);
            }
            row.forceLayout();
            row.invalidate();

            this.addView(row);
        }

        this.forceLayout();
        this.invalidate();
        requestLayout();
    }

    private TableRowPlus makeRow() {
        TableRowPlus row = new TableRowPlus(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(lp);
        return row;
    }

    public interface ColumnItemProvider {
        /**
         * @return Number of Items
         */
        public int getItemCount();

        public int getItemColumnCount();

        public View getItemView(ViewGroup parent, View convertView, int position);
    }

    /**
     * Horizontal container used for each row of the grid.
     */
    private static class TableRowPlus extends LinearLayout {

        public TableRowPlus(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
        }

        public void addViewWithoutLayout(View v) {
            addViewInLayout(v, -1, v.getLayoutParams(), true);
        }
    }

    private final OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                Object tag = v.getTag(R.id.imageview);
                // Views without an Integer tag are ignored.
                if (tag instanceof Integer) {
                    mOnItemClickListener.onItemClick(DynamicColumnGridLayout.this, (Integer) tag);
                }
            }
        }
    };

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(DynamicColumnGridLayout v, int pos);
    }
}
