/*
 * setSelections installs the list and a clamped index. onTouchEvent adds the drag distance to
 * mOffset, turns each half row of it into a one-item step of mSelected, and keeps the remainder so
 * the text stays under the finger. onDraw draws up to five rows around the selection, shifted by
 * mOffset and shrunk and faded with distance from the middle. On release the offset snaps back to
 * zero.
 */
package com.quatelin.leaf.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker over a list of strings. The selected item stands in the middle, the items before
 * it above; dragging up or down moves the selection one item per row height, reporting
 * onPicking while dragging and onPicked on release.
 */
public class PickerView extends View {

    public interface OnPickerListener {
        void onPicking(int index);

        void onPicked(int index);
    }

    /**
     * The selected row plus two on each side.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mItems = new ArrayList<String>();
    private int mSelected;
    private float mOffset;
    private float mLastY;
    private OnPickerListener mListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.DKGRAY);
    }

    public void setSelections(List<String> items, int selected) {
        mItems = items;
        // An empty list clamps to index 0, and onDraw then skips every row.
        mSelected = Math.max(0, Math.min(items.size() - 1, selected));
        mOffset = 0;
        invalidate();
    }

    public void setOnPickChangeListener(OnPickerListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        // The floor of 1 avoids a zero row height, and division by it, before layout gives the
        // view a height.
        return Math.max(1f, getHeight() / (float) VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float middle = getHeight() / 2f;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mItems.size()) {
                continue;
            }
            float y = middle + i * itemHeight + mOffset;
            // One row from the middle gives 1 - 1/3 = 0.67, two rows 0.33, and anything farther
            // stays at the 0.3 floor.
            float scale = Math.max(0.3f, 1f - Math.abs(y - middle) / (itemHeight * 3));
            mPaint.setTextSize(itemHeight * 0.7f * scale);
            mPaint.setAlpha((int) (255 * scale));
            // Shifting by half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(mItems.get(index), getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float itemHeight = itemHeight();
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // With 40 px rows, a drag of +25 px steps to the previous item and leaves an
                // offset of -15. At the first item the offset just keeps growing.
                while (mOffset > itemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mOffset -= itemHeight;
                }
                while (mOffset < -itemHeight / 2 && mSelected < mItems.size() - 1) {
                    mSelected++;
                    mOffset += itemHeight;
                }
                if (mListener != null) {
                    mListener.onPicking(mSelected);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                if (mListener != null) {
                    mListener.onPicked(mSelected);
                }
                break;
        }
        // Every event redraws and is claimed, so the gesture's later events keep arriving.
        invalidate();
        return true;
    }
}
