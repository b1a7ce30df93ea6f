/*
 * Runs the settings screen for a Wi-Fi linked RF lighting device. onCreate fills the group-ID and
 * date fields from shared preferences and, when Global.connected is set, reads the device's GID,
 * RF mode, temperature and version through the shared Global.m_WiFi_Com. onClick dispatches button
 * and radio presses by view id: GID changes, master or slave mode, lights on or off, time sync and
 * status checks. A failed device call goes to GotoScanfromError, which closes the shared socket
 * and shows a dialog whose OK clears Global.connected. Successful GID changes and syncs are
 * committed to the same preferences file under "slavegid", "mastergid" and "date", and onCreate
 * reads those keys back.
 */
package com.quatelin.leaf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelin.leaf.R;
import com.quatelin.leaf.custom.Global;

public class SettingActivity extends Activity{
	EditText etgid,etvslavegid,etvmastergid,etnewgid;
	TextView tvdate, tvtemperature,tvversion,tvssid;
	CheckBox ch1, ch2, ch3, ch4, ch5;
	RadioButton rbMaster, rbSlave;
	ImageButton btn_back;
	Button  bt_soff,bt_son, btnewgidassign,m_assign,s_assign,bt_getgid, bt_check,bt_sync;
	
	
	String slavegid = "", mastergid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);	
		
		etgid = (EditText) findViewById(R.id.etvgid);
		etvslavegid = (EditText) findViewById(R.id.etslavegid);
		etvmastergid = (EditText) findViewById(R.id.etmasterid);
		etnewgid = (EditText) findViewById(R.id.etnewgid);
		tvdate = (TextView) findViewById(R.id.idetdate);  	
		tvtemperature = (TextView) findViewById(R.id.tvtempid);
		tvversion = (TextView) findViewById(R.id.tvversionid);
		tvssid = (TextView) findViewById(R.id.tvidssid);
		
		// Global.m_sharemember is repointed at this activity's preferences; with nothing stored,
		// the "" defaults leave the fields blank.
		Global.m_sharemember = getSharedPreferences(Global.PREFERENCES_FILE_NAME, MODE_PRIVATE);    
		etvslavegid.setText(Global.m_sharemember.getString("slavegid", "")); 
		etvmastergid.setText(Global.m_sharemember.getString("mastergid", ""));
		tvdate.setText(Global.m_sharemember.getString("date", ""));
		
		btnewgidassign = (Button) findViewById(R.id.btnewgidassign);
		m_assign = (Button) findViewById(R.id.btmasterassign);
		s_assign = (Button) findViewById(R.id.btgidassign);
		bt_getgid = (Button) findViewById(R.id.btoldgid);
		bt_check = (Button) findViewById(R.id.btcheckid);
		bt_son = (Button) findViewById(R.id.btlightoonid);
		bt_soff = (Button) findViewById(R.id.btlightoffid);
		bt_sync = (Button) findViewById(R.id.btsyncid);
        rbMaster = (RadioButton) findViewById(R.id.optionMater); 
        rbSlave = (RadioButton) findViewById(R.id.optionSlave);
        ch1 = (CheckBox) findViewById(R.id.ckid1); 
        ch2 = (CheckBox) findViewById(R.id.ckid2);
        ch3 = (CheckBox) findViewById(R.id.ckid3);
        ch4 = (CheckBox) findViewById(R.id.ckid4);
        ch5 = (CheckBox) findViewById(R.id.ckid5);
        
    	tvssid.setText(Global.ssid);
		// The shared communicator is bound to this activity before any request below is made.
		Global.m_WiFi_Com.setContext(this);	
		
		// Offline, the screen shows only the stored values and leaves radio buttons and button
		// states as the layout sets them.
		if (Global.connected) {
			// A failed GID read shows the error dialog but does not stop the RF mode request that
			// follows.
			if (!Original_Get_GID())
				GotoScanfromError();
			
			if (Global.m_WiFi_Com.SetRFMode(Global.Command_RF_MODE_Request)) {
				// A reply containing "32" selects master and enables the action buttons, and "33"
				// selects slave and disables them. Any other reply changes neither.
				if (Global.RF_Mode.contains("32")) {
					rbMaster.setChecked(true);
					rbSlave.setChecked(false);
					Buttons_Enable(true);
				} else if (Global.RF_Mode.contains("33")) {
					rbSlave.setChecked(true);
					rbMaster.setChecked(false);
					Buttons_Enable(false);
				}
			}else{
				// When the mode request fails, the socket is closed and nulled here. The dialog is
				// shown only when Global.finCorrect is false.
				if (Global.m_WiFi_Com.socket != null) {
					try {
						Log.e("output", "socket is exist");	
						Global.m_WiFi_Com.socket.close();
						Global.m_WiFi_Com.socket = null;
					} catch (Exception e) {
					}
				}
				if(!Global.finCorrect)
					GotoScanfromError();
			}
			// Temperature and version are requested after either branch, even after a failed mode
			// request.
			Check_Temperature_version();
		}
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
	}
	/**
	 * Each case checks Global.connected and shows DisplayDialog when it is false. The radio cases
	 * change the selection and button states before that check, so they take effect offline too.
	 */
	public void onClick(View v) {
		String tp;
		int gid = 0, rfVersionCode = 0;
		switch (v.getId()) {
		case R.id.optionMater:
			if (rbSlave.isChecked())
				rbSlave.setChecked(false);
			Buttons_Enable(true);
			rbMaster.setChecked(true);
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			// The mode command is sent only after the UI already shows master, so a failure leaves
			// the screen showing master.
			if (Global.m_WiFi_Com.SetRFMode(Global.Command_RF_SET_Master)) {
				// Master mode
				Toast.makeText(this, "Set Master Mode successfully.",
						Toast.LENGTH_SHORT).show();
			}else GotoScanfromError();
			break;
		case R.id.optionSlave:
			if (rbMaster.isChecked())
				rbMaster.setChecked(false);
			Buttons_Enable(false);
			rbSlave.setChecked(true);
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			if (Global.m_WiFi_Com.SetRFMode(Global.Command_RF_SET_Slave)) {
				// Slave Mode
				Toast.makeText(this, "Set Slave Mode successfully.",
						Toast.LENGTH_SHORT).show();
			}else GotoScanfromError();
			break;
		
		// The new GID is sent twice, first as the slave GID and then as the master GID. The second
		// send runs even if the first failed, so GotoScanfromError can be called twice.
		case R.id.btnewgidassign:
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			if (etnewgid.getText().toString().isEmpty()) {
				Toast.makeText(this, "Please Enter new Group ID.",
						Toast.LENGTH_SHORT).show();
				
				return;
			}
			String s;
			s = etnewgid.getText().toString();

			try {
				// An entry that is not a number is refused below, like values from 255 up.
				gid = Integer.valueOf(s);
			} catch (NumberFormatException e) {
				gid = 255;
			}

			// Only values of 255 and up are refused. For example, "254" is sent, while "255" or
			// "abc" (mapped to 255 above) shows this toast.
			if (gid >= 255) {
				Toast.makeText(
						this,
						"Please Enter new Group ID again.The Group ID must smaller than 255",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The preference is written only after the device accepts the change, so the stored
			// GID tracks the last accepted value.
			if (Global.m_WiFi_Com.ChangeGID(Global.Command_Change_Slave_GID, gid)) {
				Toast.makeText(this,
						"Set Slave GID successfully.",
						Toast.LENGTH_SHORT).show();
				Global.m_sharemember = getSharedPreferences(
						Global.PREFERENCES_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor myeditor = Global.m_sharemember
						.edit();
				myeditor.putString("slavegid", Integer.toString(gid));
				myeditor.commit();
				
			} else {
				GotoScanfromError();	
			}
			
			if (Global.m_WiFi_Com.ChangeGID(Global.Command_Change_Master_GID, gid)) {
				Toast.makeText(this,
						"Set Master GID successfully.",
						Toast.LENGTH_SHORT).show();
				Global.m_sharemember = getSharedPreferences(
						Global.PREFERENCES_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor myeditor = Global.m_sharemember
						.edit();
				myeditor.putString("mastergid", Integer.toString(gid));
				myeditor.commit();	
			} else {
				GotoScanfromError();	
			}
			
			break;
		case R.id.btoldgid:
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			// On success, Original_Get_GID has already written the GID into etgid.
			if (Original_Get_GID()) {
				Toast.makeText(this, "Get current GID successfully.",
						Toast.LENGTH_SHORT).show();
			} else GotoScanfromError();
			break;
		// Uses the same parse and range check as the new-GID case, but sends only the slave
		// command, taking the value from the slave field.
		case R.id.btgidassign:
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			if (etvslavegid.getText().toString().isEmpty()) {
				Toast.makeText(this, "Please Enter new Group ID.",
						Toast.LENGTH_SHORT).show();
				
				return;
			}
			s = etvslavegid.getText().toString();

			try {
				gid = Integer.valueOf(s);
			} catch (NumberFormatException e) {
				gid = 255;
			}

			if (gid >= 255) {
				Toast.makeText(
						this,
						"Please Enter new Group ID again.The Group ID must smaller than 255",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (Global.m_WiFi_Com.ChangeGID(Global.Command_Change_Slave_GID, gid)) {
				Toast.makeText(this,
						"Set Slave GID successfully.",
						Toast.LENGTH_SHORT).show();
				Global.m_sharemember = getSharedPreferences(
						Global.PREFERENCES_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor myeditor = Global.m_sharemember
						.edit();
				myeditor.putString("slavegid", Integer.toString(gid));
				myeditor.commit();
				
			} else {
				GotoScanfromError();	
			}
			break;
		// Mirrors the slave case with the master command and the "mastergid" key.
		case R.id.btmasterassign:
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			if (etvmastergid.getText().toString().isEmpty()) {
				Toast.makeText(this, "Please Enter new Group ID.",
						Toast.LENGTH_SHORT).show();
				
				return;
			}
			s = etvmastergid.getText().toString();

			try {
				gid = Integer.valueOf(s);
			} catch (NumberFormatException e) {
				gid = 255;
			}

			if (gid >= 255) {
				Toast.makeText(
						this,
						"Please Enter new Group ID again.The Group ID must smaller than 255",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (Global.m_WiFi_Com.ChangeGID(Global.Command_Change_Master_GID, gid)) {
				Toast.makeText(this,
						"Set Master GID successfully.",
						Toast.LENGTH_SHORT).show();
				Global.m_sharemember = getSharedPreferences(
						Global.PREFERENCES_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor myeditor = Global.m_sharemember
						.edit();
				myeditor.putString("mastergid", Integer.toString(gid));
				myeditor.commit();	
			} else {
				GotoScanfromError();	
			}
			break;
			
		// The schedule is paused or stopped before the lights are switched, then GotoScanfromError
		// runs whether or not the send worked.
		case R.id.btlightoffid:
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			try {
				rfVersionCode = Integer.valueOf(Global.RF_version.substring(4, 6), 16);
			} catch (NumberFormatException e) {
			}

			// The hex pair at positions 4–6 of RF_version is compared as a character, so "31"
			// (0x31, '1') pauses the schedule and anything else stops it. A parse failure leaves
			// rfVersionCode at 0, which stops it.
			if ((char) rfVersionCode == '1') {
				Global.m_WiFi_Com.PauseSchedule(0);
			}
			else{
				Global.m_WiFi_Com.StopSchedule(0);
			}
			// Twenty zero characters, one "00" pair for each of ten positions, so every output is
			// set to 00.
			tp = "00000000000000000000";
			Global.m_WiFi_Com.Lightup_Down(tp);
			// With Global.flight set, this call only clears the flag. Otherwise it closes the
			// socket and shows the error dialog.
			GotoScanfromError();
			break;
		case R.id.btlightoonid:
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			try {
				rfVersionCode = Integer.valueOf(Global.RF_version.substring(4, 6), 16);
			} catch (NumberFormatException e) {
			}

			// Same schedule handling as the lights-off case, decided from the same characters of
			// RF_version.
			if ((char) rfVersionCode == '1') {
				Global.m_WiFi_Com.PauseSchedule(0);
			}
			else{
				Global.m_WiFi_Com.StopSchedule(0);
			}
			// One "FF" or "00" pair per checkbox gives ten characters, and ten zeros pad the
			// string to twenty. For example, ch1 and ch3 checked give "FF00FF0000" + "0000000000".
			if (ch1.isChecked())
				tp = "FF";
			else
				tp = "00";
			if (ch2.isChecked())
				tp = tp + "FF";
			else
				tp = tp + "00";
			if (ch3.isChecked())
				tp = tp + "FF";
			else
				tp = tp + "00";
			if (ch4.isChecked())
				tp = tp + "FF";
			else
				tp = tp + "00";
			if (ch5.isChecked())
				tp = tp + "FF";
			else
				tp = tp + "00";
			tp = tp + "0000000000";
			Global.m_WiFi_Com.Lightup_Down(tp);
			GotoScanfromError();
			break;
			
		case R.id.btsyncid:
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			// The time string from the communicator is sent to the device. If the device rejects
			// it, the method returns without reading back and without calling GotoScanfromError.
			tp = Global.m_WiFi_Com.GetTimeString();
			if (!Global.m_WiFi_Com.SetTime(tp)) {
				Toast.makeText(this, "Time is not synchronized.", Toast.LENGTH_SHORT).show();
				return;
			}
			// The Global.c_* fields as they stand after SetTime are saved here, because ReadTime
			// overwrites them with the device's clock.
			int pyear = Global.c_year;
			int pmonth = Global.c_month;
			int pday = Global.c_day;
			int phour = Global.c_hour;
			int pminute = Global.c_minute;
			int psec = Global.c_second;
			
			if (!Global.m_WiFi_Com.ReadTime()) {
				Toast.makeText(this, "Failed read time.", Toast.LENGTH_SHORT).show();
				GotoScanfromError();
				return;
			}
			// The sync counts as good when month, day, hour and minute match and the seconds
			// differ by at most 5. For example, saved :03 and read :07 differ by 4 and pass. Year
			// is not compared, and a minute rollover fails the check.
			if ((pmonth == Global.c_month) && (pday == Global.c_day)
					&& (phour == Global.c_hour) && (pminute == Global.c_minute)
					&& (Global.c_second - psec) <= 5) {
				tp = "";
				try {

					// Fields are joined without zero padding, so month 3 and minute 7 appear as
					// "3" and "7".
					tp = Integer.toString(pyear);
					tp = tp + "/";
					tp = tp + Integer.toString(pmonth);
					tp = tp + "/";
					tp = tp + Integer.toString(pday);
					tp = tp + " ";
					tp = tp + Integer.toString(phour);
					tp = tp + ":";
					tp = tp + Integer.toString(pminute);
					tp = tp + ":";
					tp = tp + Integer.toString(psec);
				} catch (NumberFormatException e) {
				}
				tvdate.setText(tp);
				// The same text is shown, kept in Global.rdate and stored under "date" for the
				// next onCreate.
				Global.rdate = tp;

				Global.m_sharemember = getSharedPreferences(
						Global.PREFERENCES_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor myeditor = Global.m_sharemember.edit();
				myeditor.putString("date", tp);
				myeditor.commit();
				Toast.makeText(this, "Time is synchronized successfully.", Toast.LENGTH_SHORT).show();
			} else {// if error
				Toast.makeText(this, "Time is not synchronized.", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btcheckid:
			if (!Global.connected) {
				DisplayDialog();
				return;
			}
			if (Check_Temperature_version())
				Toast.makeText(this, "Get temperature and version successfully.", Toast.LENGTH_SHORT).show();
			else
				GotoScanfromError();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	/**
	 * Requests temperature and then the version with GID, showing each on success. The first eight
	 * characters of RF_version are read as four hex pairs, each turned into one character: "41"
	 * becomes 65, which becomes 'A'. Returns false when either request fails or a pair is not hex.
	 * The temperature label may already be updated when the version step fails.
	 */
	public boolean Check_Temperature_version() {
		String tp;
		char versionChar;
		if (Global.m_WiFi_Com.RequestTemperature()) {
			tp = "Temperature:";
			tp = tp + "    " + Global.mTemperature;
			tvtemperature.setText(tp);
			if (Global.m_WiFi_Com.RequestVersionwithGID()) {
				try {
					versionChar = (char) (Integer.valueOf(Global.RF_version.substring(0,
							2), 16).intValue() & 0xFF);
					tp = "Version:             " + versionChar;
					versionChar = (char) (Integer.valueOf(Global.RF_version.substring(2,
							4), 16).intValue() & 0xFF);
					tp = tp + versionChar;
					versionChar = (char) (Integer.valueOf(Global.RF_version.substring(4,
							6), 16).intValue() & 0xFF);
					tp = tp + versionChar;
					versionChar = (char) (Integer.valueOf(Global.RF_version.substring(6,
							8), 16).intValue() & 0xFF);
					tp = tp + versionChar;
					tvversion.setText(tp);
				} catch (NumberFormatException e) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}
	/**
	 * Calls VersionRequest and shows the first two hex characters of Global.m_GID as a decimal
	 * number in etgid, so "0A" shows as 10. A non-hex prefix shows 0 but still returns true. Only
	 * a failed request returns false.
	 */
	public boolean Original_Get_GID() {
		String tp;
 
		int gid = 0;
		if (Global.m_WiFi_Com.VersionRequest()) {
			try {
				gid = Integer.valueOf(Global.m_GID.substring(0, 2), 16);
			} catch (NumberFormatException e) {
			}
			tp = String.format("%d", gid);
			etgid.setText(tp);
		} else
			return false;
		return true;
	}
	/**
	 * Enables or disables all eight action buttons together and swaps their backgrounds to match.
	 * Slave mode passes false. The radio buttons and the back button are not touched.
	 */
	public void Buttons_Enable(boolean en_dis) {
		if (en_dis) {
			btnewgidassign.setEnabled(true);
			m_assign.setEnabled(true);
			s_assign.setEnabled(true);
			bt_getgid.setEnabled(true);
			bt_check.setEnabled(true);
			bt_sync.setEnabled(true);
			bt_soff.setEnabled(true);
			bt_son.setEnabled(true);
			btnewgidassign.setBackgroundResource(R.drawable.list_selector);
			m_assign.setBackgroundResource(R.drawable.list_selector);
			s_assign.setBackgroundResource(R.drawable.list_selector);
			bt_check.setBackgroundResource(R.drawable.list_selector);
			bt_getgid.setBackgroundResource(R.drawable.list_selector);
			bt_sync.setBackgroundResource(R.drawable.list_selector);
			bt_son.setBackgroundResource(R.drawable.list_selector);
			bt_soff.setBackgroundResource(R.drawable.list_selector);
		} else {
			btnewgidassign.setEnabled(false);
			m_assign.setEnabled(false);
			s_assign.setEnabled(false);
			bt_getgid.setEnabled(false);
			bt_check.setEnabled(false);
			bt_sync.setEnabled(false);
			bt_soff.setEnabled(false);
			bt_son.setEnabled(false);
			btnewgidassign
					.setBackgroundResource(R.drawable.gradient_bgdisable);
			m_assign.setBackgroundResource(R.drawable.gradient_bgdisable);
			s_assign.setBackgroundResource(R.drawable.gradient_bgdisable);
			bt_check.setBackgroundResource(R.drawable.gradient_bgdisable);
			bt_getgid.setBackgroundResource(R.drawable.gradient_bgdisable);
			bt_sync.setBackgroundResource(R.drawable.gradient_bgdisable);
			bt_son.setBackgroundResource(R.drawable.gradient_bgdisable);
			bt_soff.setBackgroundResource(R.drawable.gradient_bgdisable);
			
		}
	}
	/**
	 * When Global.flight is set, that flag is cleared and nothing else happens, so it suppresses
	 * exactly one error. Global.connected becomes false only when the user taps OK, so it stays
	 * true while the dialog is open.
	 */
	public void GotoScanfromError() {
		if (!Global.flight) {
			if (Global.m_WiFi_Com.socket != null) {
				try {
					Log.e("output", "socket is exist");	
					Global.m_WiFi_Com.socket.close();
					Global.m_WiFi_Com.socket = null;
				} catch (Exception e) {
				}
			}
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.connecterror);
			dialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Global.connected = false;
						}
					});
			dialog.show();
		} else
			Global.flight = false;
	}
	/**
	 * Shows the same connection-error message as GotoScanfromError, but leaves the socket and
	 * Global.connected untouched. OK only dismisses the dialog.
	 */
	void DisplayDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.connecterror);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
}
