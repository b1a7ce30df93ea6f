/*
 * Captures the view with the given layout id as a bitmap on the UI thread, blurs it and saves it
 * to a file in the background, stores the filename in a shared global, then asks the matching
 * activity to show the blurred image. AsyncTask runs onPreExecute before doInBackground, so the
 * captured bitmap exists before blurring starts.
 */
package com.quatelin.leaf.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.quatelin.leaf.activity.CustomScheduleActivity;
import com.quatelin.leaf.activity.ManualActivity;
import com.quatelin.leaf.custom.Global;

public class BlurTask extends AsyncTask<Void, Void, Void> {
    private Activity mContext;
    private String mActivityTag;
    private Bitmap mDownScaled;
    private int mBlurLayoutId;

    public BlurTask(Activity context, String activityTag, int layoutId) {
        mContext = context;
        mActivityTag = activityTag;
        mBlurLayoutId = layoutId;
    }

    private String getBlurredBackgroundFilename() {
        Bitmap blurImage = Blur.fastblur(mContext, mDownScaled, 15);
        String blurImageFilename = Utils.saveBitmapToFile(mContext, blurImage);
        // Both bitmaps are recycled once the file is written, so only the saved file holds the
        // result.
        mDownScaled.recycle();
        blurImage.recycle();
        return blurImageFilename;
    }

    private View getViewFrame() {
        return mContext.findViewById(mBlurLayoutId);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // onPostExecute runs after this assignment, so the activity can read the filename there.
        Global.BLUR_FILENAME = getBlurredBackgroundFilename();
        return null;
    }

    @Override
    protected void onPreExecute() {
        View view = getViewFrame();
        mDownScaled = Utils.drawViewToBitmap(view, Color.parseColor("#fff5f5f5"));
    }

    @Override
    protected void onPostExecute(Void result) {
        // A tag matching neither constant leaves the blurred image unshown.
        if (mActivityTag.equalsIgnoreCase(Global.TAG_ACTIVITY_CUSTOM)) {
            ((CustomScheduleActivity)mContext).showBlurImage();
        } else if (mActivityTag.equalsIgnoreCase(Global.TAG_ACTIVITY_MANUAL)) {
            ((ManualActivity) mContext).showBlurImage();
        }
    }
}
