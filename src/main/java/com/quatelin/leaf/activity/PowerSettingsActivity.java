/*
 * Edits the power schedule of one category, chosen by the integer extra under
 * Global.STR_KEY_CATEGORY_INDEX: 0 grow, 1 vegetative, 2 flowering, 3 ultra violet, 4 infrared.
 * The category's Global list is copied into arr_schedule, which the list adapter edits. Saving
 * copies arr_schedule back into Global, sets that category's updated flag and stores the list as a
 * string in the table Global.selectedTable. resetPowerSettings, called through
 * PowerSettingInterface, does the same after setting each entry to Global.DEFAULT_SCHEDULE_VAL.
 */
package com.quatelin.leaf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.quatelin.leaf.R;
import com.quatelin.leaf.adapter.PowerSettingListAdapter;
import com.quatelin.leaf.blur.Utils;
import com.quatelin.leaf.custom.DatabaseHelper;
import com.quatelin.leaf.custom.Global;
import com.quatelin.leaf.interfaces.PowerSettingInterface;

import java.io.IOException;
import java.util.ArrayList;

public class PowerSettingsActivity extends Activity implements PowerSettingInterface {
	
	private ImageButton btn_back;
	private Button btn_save;
	
	private ListView lst_sliders;
	
	/**
	 * Created once in onCreate and opened and closed again on each save.
	 */
	private DatabaseHelper dbHelper;
	private PowerSettingListAdapter powerSettingListAdapter;
	
	private ImageButton btn_categoryImg;
	
	private int catIndex;
	/**
	 * A copy, so edits through the adapter leave the Global list unchanged until
	 * updatePowerSettings runs.
	 */
	private ArrayList<Integer> arr_schedule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power);
		
		dbHelper = new DatabaseHelper(this);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		});
		
		lst_sliders = (ListView)findViewById(R.id.list_slider);
		
		btn_categoryImg = (ImageButton)findViewById(R.id.btn_cateImg);
		
		if (extras != null) {
			catIndex = extras.getInt(Global.STR_KEY_CATEGORY_INDEX);
			
			if (catIndex == 0) {
				btn_categoryImg.setImageResource(R.drawable.ico_grow);
				arr_schedule = new ArrayList<Integer>(Global.arr_grow_schedule);
			} else if (catIndex == 1) {
				btn_categoryImg.setImageResource(R.drawable.ico_vegetative1);
				arr_schedule = new ArrayList<Integer>(Global.arr_veget_schedule);
			} else if (catIndex == 2) {
				btn_categoryImg.setImageResource(R.drawable.ico_flower1);
				arr_schedule = new ArrayList<Integer>(Global.arr_flowering_schedule);
			} else if (catIndex == 3) {
				btn_categoryImg.setImageResource(R.drawable.ico_ultra);
				arr_schedule = new ArrayList<Integer>(Global.arr_ultra_schedule);
			} else if (catIndex == 4) {
				btn_categoryImg.setImageResource(R.drawable.ico_infrared);
				arr_schedule = new ArrayList<Integer>(Global.arr_infrared_schedule);
			}
		}
		
		// The adapter is attached only for indexes 0 to 4.
		if (catIndex >=0 && catIndex < 5) {
			powerSettingListAdapter = new PowerSettingListAdapter(this, arr_schedule, catIndex, this);
			lst_sliders.setAdapter(powerSettingListAdapter);
		}
		
		btn_save = (Button)findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Global is updated before the database write; the toast shows even when the write
				// fails, since savePowerSettings only prints the exception.
				updatePowerSettings();
				savePowerSettings(arr_schedule);
				
				Toast.makeText(PowerSettingsActivity.this, "Successfully Saved!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void savePowerSettings(ArrayList<Integer> arr_power) {
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			// The list is stored as one string built by Utils.convertScheduleArrayToString, keyed
			// by the selected table and the category index.
			dbHelper.updateCustomSchedules(Global.selectedTable, catIndex, Utils.convertScheduleArrayToString(arr_power));
			dbHelper.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The global takes a copy of the edited list, which the adapter goes on editing. The matching
	 * isUpdated flag is set for the category.
	 */
	private void updatePowerSettings() {
		// An index outside 0 to 4 changes nothing in Global.
		if (catIndex == 0) {
			Global.arr_grow_schedule = new ArrayList<Integer>(arr_schedule);
			
			Global.isUpdatedGrow = true;
		} else if (catIndex == 1) {
			Global.arr_veget_schedule = new ArrayList<Integer>(arr_schedule);
			
			Global.isUpdatedVeget = true;
		} else if (catIndex == 2) {
			Global.arr_flowering_schedule = new ArrayList<Integer>(arr_schedule);
			
			Global.isUpdatedFlowering = true;
		} else if (catIndex == 3) {
			Global.arr_ultra_schedule = new ArrayList<Integer>(arr_schedule);
			
			Global.isUpdatedUltra = true;
		} else if (catIndex == 4) {
			Global.arr_infrared_schedule = new ArrayList<Integer>(arr_schedule);
			
			Global.isUpdatedInfrared = true;
		}
	}

	@Override
	public void resetPowerSettings() {
		// Every entry is set in place, keeping the list's length. A new adapter is then made so
		// the list view shows the reset values, and the same update and save as the save button
		// follow, without a toast.
		for (int i = 0; i < arr_schedule.size(); i++) {
			arr_schedule.set(i, Global.DEFAULT_SCHEDULE_VAL);
		}
		
		powerSettingListAdapter = new PowerSettingListAdapter(this, arr_schedule, catIndex, this);
		lst_sliders.setAdapter(powerSettingListAdapter);
		
		updatePowerSettings();
		savePowerSettings(arr_schedule);
	}
}
