package com.quatelin.leaf.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelin.leaf.R;
import com.quatelin.leaf.interfaces.PowerSettingInterface;

import java.util.ArrayList;

/**
 * Provides the power setting list adapter. This is where the ListView
 * gets all of the data it needs to display and where the items are
 * chosen based on the user's interaction with the ListView.
 */
public class PowerSettingListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The caller's list is stored, not copied, so slider moves write straight into it.
     */
    private ArrayList<Integer> arr_currentSchedule;
    private int categoryIndex;
    private PowerSettingInterface callBack;
    private int selectedCellIndex = 0;
    private View selectedCellView;
    private boolean isCellViewSelected = false;

    /**
     * Class constructor
     *
     * @param ctx              The interface to global information about the application environment.
     * @param arr_schedule     The list of currently selected power settings.
     * @param categoryIndex    The index of the light category whose colors and drawables are used.
     * @param powerSettingProt The interface with callback functions that
     *                         are used to communicate reset power setting operations.
     */
    public PowerSettingListAdapter(Context ctx, ArrayList<Integer> arr_schedule, int categoryIndex, PowerSettingInterface powerSettingProt) {
        this.context = ctx;
        this.categoryIndex = categoryIndex;
        layoutInflater = LayoutInflater.from(ctx);
        arr_currentSchedule = arr_schedule;
        callBack = powerSettingProt;
    }

    /**
     * Gets the count of the total number of elements in this adapter,
     * including the extra row holding the reset button.
     *
     * @return The total number of elements contained in this adapter.
     */
    @Override
    public int getCount() {
        // The extra position is the reset-button row, always last. An empty schedule still yields
        // one row, holding only the reset button.
        return arr_currentSchedule.size() + 1;
    }

    /**
     * Gets the element of the adapter at the specified position,
     * regardless of whether or not it is visible on the screen.
     *
     * @param i The index of the desired element.
     * @return The element that is to be found at the specified
     * position.
     */
    @Override
    public Object getItem(int i) {
        // The reset row has no backing element, so this must only be called with positions below
        // the schedule size.
        return arr_currentSchedule.get(i);
    }

    /**
     * Gets the type of the view that will be created by the ListView
     * at the specified location in the adapter.
     *
     * @param position The index of the desired element.
     * @return An integer representing the type of view that should be
     * created by the ListView.
     */
    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are schedule rows (type 0) and position size is the reset row
        // (type 1). With getViewTypeCount, this lets the ListView recycle a view only into a row
        // of the same layout, so the holder in a recycled view's tag matches its layout.
        if (position < arr_currentSchedule.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Gets the number of view types that this ListView is managing.
     *
     * @return The total number of view types in use by this ListView.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Gets the row id associated with the specified position in the
     * ListView.
     *
     * @param i The index of the desired element.
     * @return The id of the item found at the specified position.
     */
    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions and do not stay with a value.
        return i;
    }

    // Dims the previously selected row and fully shows the newly selected one.
    private void setHighlightSelected(int i, View view) {
        // The previous view may since have been recycled to show another row. getView re-applies
        // alpha from selectedCellIndex, which is why callers follow up with notifyDataSetChanged.
        if (selectedCellView != null) {
            ViewHolder viewHolder = (ViewHolder) selectedCellView.getTag();
            viewHolder.txt_slider_value.setAlpha(0.5f);
            viewHolder.txt_hour_value.setAlpha(0.5f);
            viewHolder.txt_hour_title.setAlpha(0.5f);
            viewHolder.sb_schedule.setAlpha(0.5f);
            viewHolder.img_seekbar_end.setAlpha(0.5f);
        }

        selectedCellIndex = i;
        selectedCellView = view;

        ViewHolder viewHolder = (ViewHolder) selectedCellView.getTag();
        viewHolder.txt_slider_value.setAlpha(1.0f);
        viewHolder.txt_hour_value.setAlpha(1.0f);
        viewHolder.txt_hour_title.setAlpha(1.0f);
        viewHolder.sb_schedule.setAlpha(1.0f);
        viewHolder.img_seekbar_end.setAlpha(1.0f);
    }

    /**
     * Gets a view that displays the data at the specified index
     * in the list of power setting options. If the list parameter
     * contains a view to convert from, then the method will use
     * this instead of inflating a new one from the list item layout
     * file.
     *
     * @param index       The zero-based index of the item whose view is
     *                    to be displayed.
     * @param view        An old view to reuse, if possible.
     * @param viewGroup   The parent that this view will eventually be
     *                    attached to.
     * @return            A view that displays the data at the specified
     *                    position in the list.
     */
    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            if (getItemViewType(index) == 0) {
                // A null parent means the root layout parameters from the layout file are not
                // applied.
                view = layoutInflater.inflate(R.layout.list_item_power_setting, null);
                viewHolder = new ViewHolder();
                viewHolder.parent = view;

                viewHolder.txt_hour_title = (TextView) view.findViewById(R.id.txt_hour_title);
                viewHolder.txt_hour_value = (TextView) view.findViewById(R.id.txt_hour_value);
                viewHolder.txt_slider_value = (TextView) view.findViewById(R.id.txt_slide_value);
                viewHolder.sb_schedule = (SeekBar) view.findViewById(R.id.seekbar);
                // The listener is created once per inflated view and outlives rebinding. It reads
                // the row through this tag rather than capturing an index, and holder.index is
                // refreshed on every bind.
                viewHolder.sb_schedule.setTag(viewHolder);
                viewHolder.sb_schedule.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int currProgress;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        this.currProgress = progress;
                        ViewHolder mHolder = (ViewHolder) seekBar.getTag();

                        // The value is shown as a percentage, e.g. progress 75 gives "75%".
                        mHolder.txt_slider_value.setText(
                                String.format("%d%%",
                                        this.currProgress
                                )
                        );

                        // This also fires when getView calls setProgress, writing the value back
                        // into the list. That lands in the right slot only because holder.index is
                        // updated before setProgress.
                        arr_currentSchedule.set(mHolder.index, this.currProgress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        ViewHolder mHolder = (ViewHolder) seekBar.getTag();

                        setHighlightSelected(mHolder.index, mHolder.parent);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // This repeats the last progress seen in onProgressChanged, so the label
                        // and list hold the value where the drag ended.
                        ViewHolder mHolder = (ViewHolder) seekBar.getTag();

                        mHolder.txt_slider_value.setText(
                                String.format("%d%%",
                                        this.currProgress
                                )
                        );

                        arr_currentSchedule.set(mHolder.index, this.currProgress);
                    }
                });
                viewHolder.img_seekbar_end = (ImageView) view.findViewById(R.id.img_seekbar_end);
            } else {
                view = layoutInflater.inflate(R.layout.list_item_reset, null);

                viewHolder = new ViewHolder();
                viewHolder.btn_reset = (Button) view.findViewById(R.id.btn_reset);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // This must run before setProgress below, or the listener would write the new row's value
        // into the slot of the row this view showed before.
        viewHolder.index = index;

        // The first time row 0 is bound, its view becomes the selected view, matching
        // selectedCellIndex's start value of 0. Then the first selection change has a view to dim.
        if (!isCellViewSelected && index == 0) {
            selectedCellView = view;
            isCellViewSelected = true;
        }

        // The listener is re-attached on every bind. A missing callback is allowed, and the toast
        // is still shown.
        if (index == arr_currentSchedule.size()) {
            viewHolder.btn_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.resetPowerSettings();
                    }

                    Toast.makeText(v.getContext(), "reset", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Alpha is set on every bind because a recycled view keeps the alpha of the row it
            // showed before.
            if (selectedCellIndex != index) {
                viewHolder.txt_slider_value.setAlpha(0.5f);
                viewHolder.txt_hour_value.setAlpha(0.5f);
                viewHolder.txt_hour_title.setAlpha(0.5f);
                viewHolder.sb_schedule.setAlpha(0.5f);
                viewHolder.img_seekbar_end.setAlpha(0.5f);
            } else {
                viewHolder.txt_slider_value.setAlpha(1.0f);
                viewHolder.txt_hour_value.setAlpha(1.0f);
                viewHolder.txt_hour_title.setAlpha(1.0f);
                viewHolder.sb_schedule.setAlpha(1.0f);
                viewHolder.img_seekbar_end.setAlpha(1.0f);
            }

            // The row position is shown zero-padded to two digits, e.g. 7 gives "07" and 12 gives
            // "12".
            viewHolder.txt_hour_value.setText(String.format("%02d", index));

            viewHolder.txt_slider_value.setText(String.format("%d%%", arr_currentSchedule.get(index)));
            // The bounds are read before the drawables are swapped so the new ones take the size
            // and position of those they replace.
            Rect currRect = viewHolder.sb_schedule.getProgressDrawable().getBounds();
            Rect sliderRect = viewHolder.sb_schedule.getThumb().getBounds();

            // Each category 0 to 4 gets its own progress and thumb drawables and text color. New
            // drawable instances are loaded on every bind.
            if (categoryIndex == 0) {
                if (context != null) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.seekbar_progress_grow);
                    Drawable sliderDrawable = context.getResources().getDrawable(R.drawable.thumb_grow);

                    viewHolder.sb_schedule.setProgressDrawable(drawable);
                    viewHolder.sb_schedule.setThumb(sliderDrawable);

                    drawable.setBounds(currRect);
                    sliderDrawable.setBounds(sliderRect);
                    viewHolder.sb_schedule.setProgress(arr_currentSchedule.get(index));
                    viewHolder.txt_hour_title.setTextColor(context.getResources().getColor(R.color.colorGrow));
                    viewHolder.txt_hour_value.setTextColor(context.getResources().getColor(R.color.colorGrow));
                    viewHolder.txt_slider_value.setTextColor(context.getResources().getColor(R.color.colorGrow));
                }
            } else if (categoryIndex == 1) {
                if (context != null) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.seekbar_progress_vegetative);
                    Drawable sliderDrawable = context.getResources().getDrawable(R.drawable.thumb_veget);

                    viewHolder.sb_schedule.setProgressDrawable(drawable);
                    viewHolder.sb_schedule.setThumb(sliderDrawable);

                    drawable.setBounds(currRect);
                    sliderDrawable.setBounds(sliderRect);

                    viewHolder.sb_schedule.setProgress(arr_currentSchedule.get(index));
                    viewHolder.txt_hour_title.setTextColor(context.getResources().getColor(R.color.colorVegetative));
                    viewHolder.txt_hour_value.setTextColor(context.getResources().getColor(R.color.colorVegetative));
                    viewHolder.txt_slider_value.setTextColor(context.getResources().getColor(R.color.colorVegetative));
                }
            } else if (categoryIndex == 2) {
                if (context != null) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.seekbar_progress_flowering);
                    Drawable sliderDrawable = context.getResources().getDrawable(R.drawable.thumb_flowering);

                    viewHolder.sb_schedule.setProgressDrawable(drawable);
                    viewHolder.sb_schedule.setThumb(sliderDrawable);

                    drawable.setBounds(currRect);
                    sliderDrawable.setBounds(sliderRect);

                    viewHolder.sb_schedule.setProgress(arr_currentSchedule.get(index));
                    viewHolder.txt_hour_title.setTextColor(context.getResources().getColor(R.color.colorFlowering));
                    viewHolder.txt_hour_value.setTextColor(context.getResources().getColor(R.color.colorFlowering));
                    viewHolder.txt_slider_value.setTextColor(context.getResources().getColor(R.color.colorFlowering));
                }
            } else if (categoryIndex == 3) {
                if (context != null) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.seekbar_progress_ultra);
                    Drawable sliderDrawable = context.getResources().getDrawable(R.drawable.thumb_ultra);

                    viewHolder.sb_schedule.setProgressDrawable(drawable);
                    viewHolder.sb_schedule.setThumb(sliderDrawable);

                    drawable.setBounds(currRect);
                    sliderDrawable.setBounds(sliderRect);
                    viewHolder.sb_schedule.setProgress(arr_currentSchedule.get(index));
                    viewHolder.txt_hour_title.setTextColor(context.getResources().getColor(R.color.colorUltra));
                    viewHolder.txt_hour_value.setTextColor(context.getResources().getColor(R.color.colorUltra));
                    viewHolder.txt_slider_value.setTextColor(context.getResources().getColor(R.color.colorUltra));
                }
            } else if (categoryIndex == 4) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.seekbar_progress_infrared);
                Drawable sliderDrawable = context.getResources().getDrawable(R.drawable.thumb_infrared);

                viewHolder.sb_schedule.setProgressDrawable(drawable);
                viewHolder.sb_schedule.setThumb(sliderDrawable);

                drawable.setBounds(currRect);
                sliderDrawable.setBounds(sliderRect);
                viewHolder.sb_schedule.setProgress(arr_currentSchedule.get(index));
                viewHolder.txt_hour_title.setTextColor(context.getResources().getColor(R.color.colorInfrared));
                viewHolder.txt_hour_value.setTextColor(context.getResources().getColor(R.color.colorInfrared));
                viewHolder.txt_slider_value.setTextColor(context.getResources().getColor(R.color.colorInfrared));
            }

            // This is a final copy so the click listeners can reach this row's views.
            final ViewHolder rowHolder = viewHolder;
            viewHolder.txt_hour_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This rebinds the visible rows so every row's alpha follows the new
                    // selectedCellIndex.
                    setHighlightSelected(index, rowHolder.parent);
                    notifyDataSetChanged();
                }
            });

            viewHolder.txt_hour_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setHighlightSelected(index, rowHolder.parent);
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }

    /**
     * A container providing information to be populated into a view of
     * the list item layout. This class is provided to reduce the number
     * of calls made to findViewById method which can be time-consuming when
     * done repeatedly for views that need to be accessed often.
     */
    static class ViewHolder {
        int index;
        View parent;
        Button btn_reset;
        TextView txt_slider_value;
        TextView txt_hour_value;
        TextView txt_hour_title;
        SeekBar sb_schedule;
        ImageView img_seekbar_end;
    }
}
