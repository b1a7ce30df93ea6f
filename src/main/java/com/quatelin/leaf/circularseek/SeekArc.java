/*
 * Touches and setProgress both end in updateProgress, which clamps the value, tells the listener
 * whether the change came from the user, and asks for a redraw. onTouchEvent turns each down or
 * move into an angle measured clockwise from the top, and onDraw turns the stored value back into
 * that angle. onDraw recomputes the ring, the wedge and the thumb position from the view's current
 * size on every frame, so a resize needs no extra handling. Each drawable is optional; while one
 * is null, its part is simply not drawn.
 */
package com.quatelin.leaf.circularseek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular seek bar, progress 0..100 clockwise from the top. It draws a grey track, the filled
 * image up to the progress angle and the thumb at that angle; touching it moves the progress to
 * the touched angle.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /**
     * A full circle is MAX units, so each unit is 3.6 degrees.
     */
    private static final int MAX = 100;
    /** The ring's middle, as a share of the view's half size. */
    private static final float RING_RADIUS = 0.875f;
    /**
     * Stroke width as a share of the half size: with a half size of 100 px the track is 15 px
     * wide, centred on the 87.5 px radius, so it covers 80 to 95 px from the centre.
     */
    private static final float RING_WIDTH = 0.15f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final Path mSweep = new Path();
    private Drawable mThumb;
    private Drawable mFilledImage;
    /**
     * Kept in 0..MAX by updateProgress.
     */
    private int mProgress;
    private OnSeekArcChangeListener mListener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(Color.LTGRAY);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        mListener = listener;
    }

    /**
     * Out-of-range values are clamped, and the listener is still called, with fromUser false.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        invalidate();
    }

    public void setFilledImage(Drawable filledImage) {
        mFilledImage = filledImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side sets the size, so the ring fits a centred square inside a non-square
        // view.
        float half = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mBounds.set(cx - half, cy - half, cx + half, cy + half);

        mTrackPaint.setStrokeWidth(half * RING_WIDTH);
        canvas.drawCircle(cx, cy, half * RING_RADIUS, mTrackPaint);

        // Progress 25 gives a 90 degree sweep.
        float sweep = 360f * mProgress / MAX;
        if (mFilledImage != null) {
            // The wedge runs from the centre along the arc from -90 degrees (the top, since
            // Android angles start at 3 o'clock and grow clockwise) and closes back to the centre.
            // Clipping to it shows only that slice of the image; at progress 0 the wedge is empty
            // and nothing shows.
            mSweep.reset();
            mSweep.moveTo(cx, cy);
            mSweep.arcTo(mBounds, -90, sweep);
            mSweep.close();
            canvas.save();
            canvas.clipPath(mSweep);
            mFilledImage.setBounds((int) mBounds.left, (int) mBounds.top, (int) mBounds.right, (int) mBounds.bottom);
            mFilledImage.draw(canvas);
            canvas.restore();
        }
        if (mThumb != null) {
            // Sine gives x and cosine gives y, subtracted because screen y grows downward:
            // progress 25 puts the thumb at angle 90, x = cx + radius, y = cy, the 3 o'clock
            // point.
            double angle = Math.toRadians(sweep);
            int x = (int) (cx + half * RING_RADIUS * Math.sin(angle));
            int y = (int) (cy - half * RING_RADIUS * Math.cos(angle));
            int w = mThumb.getIntrinsicWidth() / 2, h = mThumb.getIntrinsicHeight() / 2;
            mThumb.setBounds(x - w, y - h, x + w, y + h);
            mThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Claiming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    private void updateOnTouch(MotionEvent event) {
        // atan2(dx, -dy) measures clockwise from the top: a touch right of the centre gives 90,
        // below gives 180, left gives -90, which the next step turns into 270.
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (degrees < 0) {
            degrees += 360;
        }
        // 270 degrees rounds to 75; 359 degrees gives 99.7, which rounds to 100, so just left of
        // the top reads as full and just right of it as 0.
        updateProgress((int) Math.round(degrees * MAX / 360), true);
    }

    private void updateProgress(int progress, boolean fromUser) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        if (mListener != null) {
            // Called on every update, even when the clamped value did not change.
            mListener.onProgressChanged(this, mProgress, fromUser);
        }
        invalidate();
    }
}
