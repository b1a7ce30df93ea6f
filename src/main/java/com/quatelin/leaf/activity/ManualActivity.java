/*
 * Lets the user set five manual light levels, each a percentage from 0 to 100, and send them to a
 * device. Levels are loaded from the database into Global at start. They are edited through one
 * shared SeekArc and PickerView, whose listeners are rebound to whichever of the five channels is
 * selected. Levels are written back to the database on send and on back. Sending packs the levels
 * into a ten-int pattern sent over Global.m_WiFi_Com; on success a blurred backdrop and a result
 * view are shown for 1.5 seconds, then removed along with the blur file.
 */
package com.quatelin.leaf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelin.leaf.R;
import com.quatelin.leaf.blur.BlurTask;
import com.quatelin.leaf.blur.Utils;
import com.quatelin.leaf.circularseek.SeekArc;
import com.quatelin.leaf.custom.DatabaseHelper;
import com.quatelin.leaf.custom.Global;
import com.quatelin.leaf.pickerview.DefaultDisplayManager;
import com.quatelin.leaf.pickerview.PickerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ManualActivity extends Activity {
	
	/**
	 * Replaced by a new helper on each load or save; each use creates, opens and closes the
	 * database within one try block.
	 */
	private DatabaseHelper dbHelper;
	
	private ImageButton btn_grow, btn_vegetative, btn_flowering, btn_ultra_violet, btn_infrared;
	private TextView txt_grow_title, txt_grow_value, txt_veget_title, txt_veget_value, txt_flowering_title, txt_flowering_value;
	private TextView txt_ultra_title, txt_ultra_value, txt_infrared_title, txt_infrared_value;
	private SeekArc seek_manual;
	
	/**
	 * Channel whose listeners are bound: 0 grow, 1 vegetative, 2 flowering, 3 ultra violet, 4
	 * infrared; -1 means none, so the first selectedButtonAtIndex call in onCreate is never
	 * skipped.
	 */
	private int selectedButtonIndex;
	/**
	 * Last progress reported by the seek arc; only the current seek listener writes it.
	 */
	private int currProgress = 0;
	private PickerView picker_manual;
	/**
	 * The 101 labels "0%" to "100%", so a label's list index equals its percentage.
	 */
	private List<String> arr_picker_items;
	
	private ImageButton btn_back;
	private Button btn_send;
	
	private boolean isSent = false;
	
	/**
	 * True while the blur overlay is visible; the send handler starts no new blur task while it is
	 * set.
	 */
	private boolean isDisplayedToast = false;
	
	// Background Blur effect
	private ImageView img_blur;
	/**
	 * Path of the blurred image, copied from Global.BLUR_FILENAME when shown and deleted by
	 * cleanBlurBackground.
	 */
	private String str_backgroundFileName;
	
	private DefaultDisplayManager displayManager;
	/**
	 * Pattern number handed to SendPatternData; the send handler sets it to 1 before each send.
	 */
	private int scheduleNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual);
		
		selectedButtonIndex = -1;
		
		// For blur effect
		img_blur = (ImageView)findViewById(R.id.img_blur);
		
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			int[] s_data;
			@Override
			public void onClick(View v) {
				// Only when Global.connected is true are settings saved and data sent; otherwise
				// an error dialog with an OK button that does nothing is shown.
				if(Global.connected == true)
				{
				// Settings are written to the database before the send, so they persist even if
				// sending fails.
				saveSettings();
				
				 // Slot order differs from the database order in initData: flowering, grow,
				 // infrared, ultra violet and vegetative fill slots 0 to 4, and slots 5 to 9 are
				 // zero. For example grow 40, vegetative 60, flowering 80, ultra violet 10,
				 // infrared 20 give {80, 40, 20, 10, 60, 0, 0, 0, 0, 0}.
				 s_data = new int[10];
				s_data[0] = Global.flowering_manual_num;
				s_data[1] = Global.grow_manual_num;
				s_data[2] = Global.infrared_manual_num;
				s_data[3] = Global.ultra_violet_manual_num;
				s_data[4] = Global.vegetative_manual_num;
				s_data[9] = 0;
				s_data[8] = 0;
				s_data[7] = 0;
				s_data[6] = 0;
				s_data[5] = 0;
				// The comm object gets this activity as its context before sending.
				Global.m_WiFi_Com.setContext(ManualActivity.this);
				
				scheduleNo = 1;
				Global.m_WiFi_Com.SendPatternData(scheduleNo, s_data);
				// Global.flight is read right after SendPatternData returns; false leads to the
				// error dialog, whose OK clears Global.connected so the next send goes straight to
				// the not-connected branch.
				if(Global.flight == false)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(ManualActivity.this);
			        dialog.setMessage(R.string.connecterror);
			        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
			        {
			            @Override
			             public void onClick(DialogInterface dialog, int which)
			             {
			            	Global.connected = false;
			             }
			        });
					dialog.show();
				}
				else
				{
					// Reset to false so the next send must set it again.
					Global.flight = false;
					
					// Skipped while an overlay from an earlier send is still shown, which avoids
					// stacking blur tasks.
					if (!isDisplayedToast) {
						setBlurBackground();
					}
				}
				}else
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(ManualActivity.this);
			        dialog.setMessage(R.string.connecterror);
			        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
			        {
			            @Override
			             public void onClick(DialogInterface dialog, int which)
			             {
			             }
			        });
					dialog.show();
				}
			}
		});
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved on back as well, so edits made without sending persist.
				saveSettings();
				
				finish();
			}
		});
		
		// Each of the five buttons selects its channel by index; the indices must match the
		// branches in selectedButtonAtIndex and in its listeners.
		btn_grow = (ImageButton)findViewById(R.id.btn_grow);
		btn_grow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedButtonAtIndex(0);
			}
		});
		txt_grow_title = (TextView)findViewById(R.id.txt_grow_title);
		txt_grow_value = (TextView)findViewById(R.id.txt_grow_value);
		btn_vegetative = (ImageButton)findViewById(R.id.btn_vegetative);
		btn_vegetative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedButtonAtIndex(1);
			}
		});
		txt_veget_title = (TextView)findViewById(R.id.txt_veget_title);
		txt_veget_value = (TextView)findViewById(R.id.txt_veget_value);
		btn_flowering = (ImageButton)findViewById(R.id.btn_flowering);
		btn_flowering.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedButtonAtIndex(2);
			}
		});
		txt_flowering_title = (TextView)findViewById(R.id.txt_flowering_title);
		txt_flowering_value = (TextView)findViewById(R.id.txt_flowering_value);
		btn_ultra_violet = (ImageButton)findViewById(R.id.btn_ultra);
		btn_ultra_violet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedButtonAtIndex(3);
			}
		});
		txt_ultra_title = (TextView)findViewById(R.id.txt_ultra_title);
		txt_ultra_value = (TextView)findViewById(R.id.txt_ultra_value);
		btn_infrared = (ImageButton)findViewById(R.id.btn_infrared);
		btn_infrared.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedButtonAtIndex(4);
			}
		});
		txt_infrared_title = (TextView)findViewById(R.id.txt_infra_title);
		txt_infrared_value = (TextView)findViewById(R.id.txt_infra_value);
		
		// The calls that follow must stay in this order: initData fills the globals,
		// initPickerView builds the label list and reads the flowering value, and
		// selectedButtonAtIndex needs both the list and the picker.
		seek_manual = (SeekArc)findViewById(R.id.seekArc);
		
		// Load Manual data...
		initData();
		
		// PickerView
		initPickerView();
		
		// Highlight the flowering as default setting...
		selectedButtonAtIndex(2);
	}
	
	/**
	 * Loads five levels from getManualData in the order grow, vegetative, flowering, ultra violet,
	 * infrared, stores them in Global and shows each as "N%". On IOException the trace is printed
	 * and Global and the labels keep their earlier values.
	 */
	private void initData() {
		dbHelper = new DatabaseHelper(this);
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			int[] schedules = dbHelper.getManualData();
			Global.grow_manual_num = schedules[0];
			txt_grow_value.setText(Global.grow_manual_num + "%");
			
			Global.vegetative_manual_num = schedules[1];
			txt_veget_value.setText(Global.vegetative_manual_num + "%");
			
			Global.flowering_manual_num = schedules[2];
			txt_flowering_value.setText(Global.flowering_manual_num + "%");
			
			Global.ultra_violet_manual_num = schedules[3];
			txt_ultra_value.setText(Global.ultra_violet_manual_num + "%");
			
			Global.infrared_manual_num = schedules[4];
			txt_infrared_value.setText(Global.infrared_manual_num + "%");
			
			dbHelper.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills arr_picker_items and selects the flowering level, which matches the channel onCreate
	 * selects next.
	 */
	private void initPickerView() {
		picker_manual = (PickerView)findViewById(R.id.picker_manual);
		
		arr_picker_items = new ArrayList<String>();
		for (int i = 0; i <= 100; i++) {
			arr_picker_items.add(i + "%");
		}
		
		picker_manual.setSelections(arr_picker_items, Global.flowering_manual_num);
	}
	
	/**
	 * saveManualSettings takes no arguments, so the edited values are not passed from here. Errors
	 * are only printed, so callers go on: send still sends and back still finishes.
	 */
	private void saveSettings() {
		dbHelper = new DatabaseHelper(this);
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			dbHelper.saveManualSettings();
			dbHelper.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes one channel the target of the shared seek arc and picker. Repeating the current index
	 * returns at once. Otherwise both listeners are replaced with ones that capture index, so
	 * later edits go to that channel's Global field; the selected title and value get full alpha
	 * and the other four half; and the seek arc and picker move to the channel's stored level with
	 * its own thumb and ring images. An index outside 0 to 4 still replaces the listeners but
	 * changes nothing else.
	 */
	private void selectedButtonAtIndex(final int index) {
		if (index == selectedButtonIndex) {
			return;
		}
		
		seek_manual.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
			}
			
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				// Each change updates the selected label and Global field and moves the picker to
				// the same index, which works because list index equals percentage.
				currProgress = progress;
				
				if (index == 0) {
					txt_grow_value.setText(String.format("%d%%", currProgress));
					Global.grow_manual_num = currProgress;
				} else if (index == 1) {
					txt_veget_value.setText(String.format("%d%%", currProgress));
					Global.vegetative_manual_num = currProgress;
				} else if (index == 2) {
					txt_flowering_value.setText(String.format("%d%%", currProgress));
					Global.flowering_manual_num = currProgress;
				} else if (index == 3) {
					txt_ultra_value.setText(String.format("%d%%", currProgress));
					Global.ultra_violet_manual_num = currProgress;
				} else if (index == 4) {
					txt_infrared_value.setText(String.format("%d%%", currProgress));
					Global.infrared_manual_num = currProgress;
				}
				
				picker_manual.setSelections(arr_picker_items, currProgress);
			}
		});
		
		picker_manual.setOnPickChangeListener(new PickerView.OnPickerListener() {
			@Override
			public void onPicking(int pickedIndex) {
			}
			
			@Override
			public void onPicked(int pickedIndex) {
				String currentPickedStr = arr_picker_items.get(pickedIndex);
				
				// Strips the trailing percent sign before parsing: "75%" becomes "75", and "0%"
				// has length 2 so it becomes "0".
				if (currentPickedStr != null && currentPickedStr.length() > 1) {
					currentPickedStr = currentPickedStr.substring(0, currentPickedStr.length() - 1);
				}
				// The seek arc follows the picker, then the selected channel's Global field is set
				// from the same parsed value.
				seek_manual.setProgress(Integer.parseInt(currentPickedStr));
				seek_manual.invalidate();
				
				if (index == 0) {
					Global.grow_manual_num = Integer.parseInt(currentPickedStr);
				} else if (index == 1) {
					Global.vegetative_manual_num = Integer.parseInt(currentPickedStr);
				} else if (index == 2) {
					Global.flowering_manual_num = Integer.parseInt(currentPickedStr);
				} else if (index == 3) {
					Global.ultra_violet_manual_num = Integer.parseInt(currentPickedStr);
				} else if (index == 4) {
					Global.infrared_manual_num = Integer.parseInt(currentPickedStr);
				}
			}
		});
		
		// The five branches differ only in which pair is at full alpha, which Global field sets
		// the position, and which thumb and ring drawables are used.
		if (index == 0) {
			
			selectedButtonIndex = 0;
			txt_grow_title.setAlpha(1.0f);
			txt_grow_value.setAlpha(1.0f);
			txt_veget_title.setAlpha(0.5f);
			txt_veget_value.setAlpha(0.5f);
			txt_flowering_title.setAlpha(0.5f);
			txt_flowering_value.setAlpha(0.5f);
			txt_ultra_title.setAlpha(0.5f);
			txt_ultra_value.setAlpha(0.5f);
			txt_infrared_title.setAlpha(0.5f);
			txt_infrared_value.setAlpha(0.5f);
			

			seek_manual.setProgress(Global.grow_manual_num);
			seek_manual.setThumb(getResources().getDrawable(R.drawable.thumb_seek_grow));
			seek_manual.setFilledImage(getResources().getDrawable(R.drawable.grow_ring));
			seek_manual.invalidate();

			picker_manual.setSelections(arr_picker_items, Global.grow_manual_num);
			picker_manual.invalidate();
			
		} else if (index == 1) {

			selectedButtonIndex = 1;
			txt_grow_title.setAlpha(0.5f);
			txt_grow_value.setAlpha(0.5f);
			txt_veget_title.setAlpha(1.0f);
			txt_veget_value.setAlpha(1.0f);
			txt_flowering_title.setAlpha(0.5f);
			txt_flowering_value.setAlpha(0.5f);
			txt_ultra_title.setAlpha(0.5f);
			txt_ultra_value.setAlpha(0.5f);
			txt_infrared_title.setAlpha(0.5f);
			txt_infrared_value.setAlpha(0.5f);

			seek_manual.setProgress(Global.vegetative_manual_num);
			seek_manual.setThumb(getResources().getDrawable(R.drawable.thumb_seek_vegetative));
			seek_manual.setFilledImage(getResources().getDrawable(R.drawable.blue_ring));
			seek_manual.invalidate();

			picker_manual.setSelections(arr_picker_items, Global.vegetative_manual_num);
			picker_manual.invalidate();
			
		} else if (index == 2) {

			selectedButtonIndex = 2;
			txt_grow_title.setAlpha(0.5f);
			txt_grow_value.setAlpha(0.5f);
			txt_veget_title.setAlpha(0.5f);
			txt_veget_value.setAlpha(0.5f);
			txt_flowering_title.setAlpha(1.0f);
			txt_flowering_value.setAlpha(1.0f);
			txt_ultra_title.setAlpha(0.5f);
			txt_ultra_value.setAlpha(0.5f);
			txt_infrared_title.setAlpha(0.5f);
			txt_infrared_value.setAlpha(0.5f);
			
			seek_manual.setProgress(Global.flowering_manual_num);
			seek_manual.setThumb(getResources().getDrawable(R.drawable.thumb_seek_flowering));
			seek_manual.setFilledImage(getResources().getDrawable(R.drawable.red_ring));
			seek_manual.invalidate();
			
			picker_manual.setSelections(arr_picker_items, Global.flowering_manual_num);
			picker_manual.invalidate();
			
		} else if (index == 3) {

			selectedButtonIndex = 3;
			txt_grow_title.setAlpha(0.5f);
			txt_grow_value.setAlpha(0.5f);
			txt_veget_title.setAlpha(0.5f);
			txt_veget_value.setAlpha(0.5f);
			txt_flowering_title.setAlpha(0.5f);
			txt_flowering_value.setAlpha(0.5f);
			txt_ultra_title.setAlpha(1.0f);
			txt_ultra_value.setAlpha(1.0f);
			txt_infrared_title.setAlpha(0.5f);
			txt_infrared_value.setAlpha(0.5f);
			
			seek_manual.setProgress(Global.ultra_violet_manual_num);
			seek_manual.setThumb(getResources().getDrawable(R.drawable.thumb_seek_ultra));
			seek_manual.setFilledImage(getResources().getDrawable(R.drawable.ultra_ring));
			seek_manual.invalidate();
			
			picker_manual.setSelections(arr_picker_items, Global.ultra_violet_manual_num);
			picker_manual.invalidate();
			
		} else if (index == 4) {

			selectedButtonIndex = 4;
			txt_grow_title.setAlpha(0.5f);
			txt_grow_value.setAlpha(0.5f);
			txt_veget_title.setAlpha(0.5f);
			txt_veget_value.setAlpha(0.5f);
			txt_flowering_title.setAlpha(0.5f);
			txt_flowering_value.setAlpha(0.5f);
			txt_ultra_title.setAlpha(0.5f);
			txt_ultra_value.setAlpha(0.5f);
			txt_infrared_title.setAlpha(1.0f);
			txt_infrared_value.setAlpha(1.0f);
			
			seek_manual.setProgress(Global.infrared_manual_num);
			seek_manual.setThumb(getResources().getDrawable(R.drawable.thumb_seek_infrared));
			seek_manual.setFilledImage(getResources().getDrawable(R.drawable.infra_ring));
			seek_manual.invalidate();
			
			picker_manual.setSelections(arr_picker_items, Global.infrared_manual_num);
			picker_manual.invalidate();
			
		}
	}
	
	/**
	 * Set Blur background
	 */
	private void setBlurBackground() {
		// Runs the blur task for this activity's container view.
		BlurTask blurTask = new BlurTask(this, Global.TAG_ACTIVITY_MANUAL, R.id.container);
		blurTask.execute();
	}
	
	/**
	 * Show Blur Background image and the result dialog
     */
	public void showBlurImage() {
		// The overlay is shown only when a file name is set and the bitmap loads; the result view
		// is shown either way, with the success or failure layout chosen by Global.connected at
		// this moment.
		str_backgroundFileName = Global.BLUR_FILENAME;
		if (!TextUtils.isEmpty(str_backgroundFileName)) {
			Bitmap background = Utils.loadBitmapFromFile(str_backgroundFileName);
			if(background != null) {
				img_blur.setVisibility(View.VISIBLE);
				img_blur.setImageBitmap(background);
				isDisplayedToast = true;
			}
		}
		
		View general_view =
			    LayoutInflater.from(this).
			    inflate(Global.connected?R.layout.dialog_success:R.layout.dialog_failure, null);

		// A new manager is created on each call and replaces the field.
		displayManager = DefaultDisplayManager.newInstance();
		
		displayManager.setLayout(general_view);
		
		displayManager.show(general_view);
		// The final local holds the manager shown now, so the delayed dismiss closes this one even
		// if a later call replaces displayManager.
		final DefaultDisplayManager shownManager = displayManager;
		Handler handler = new Handler();
		// After 1500 ms the view is dismissed, the blur file is deleted, the overlay is hidden and
		// isDisplayedToast cleared, so a later send can blur again.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				shownManager.dismiss();
				// Clean blur background as Recovery from blur
				cleanBlurBackground();
				
				img_blur.setVisibility(View.GONE);
				isDisplayedToast = false;
				
			}
		}, 1500);
		
	}
	
	/**
	 * Clean Blur background
	 */
	@SuppressWarnings("deprecation")
	private void cleanBlurBackground() {
		// Deletion runs on a background thread; the field is read when that thread runs, not when
		// the task is created.
		if (!TextUtils.isEmpty(str_backgroundFileName)) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Utils.deleteFile(str_backgroundFileName);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					
				}
			}.execute();
		}
	}
}
