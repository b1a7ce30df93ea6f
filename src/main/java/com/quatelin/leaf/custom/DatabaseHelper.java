/*
 * Manages the SQLite file leaf.db at Global.STR_APP_PATH. createDataBase copies it from the app
 * assets if it is missing, and openDataBase opens it read-write into sqliteDataBase. The query and
 * update methods all work through that field, so they need openDataBase to have succeeded first.
 * Manual settings hold one intensity per category 0-4. Custom schedule tables hold one text row
 * per category, either "empty" or dash-separated values, which getCustomScheduleData turns into
 * the Global schedule lists.
 */
package com.quatelin.leaf.custom;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public Context context;
    public SQLiteDatabase sqliteDataBase;
    /**
     * Static and reset by each constructor. The file name is appended with no separator, so
     * Global.STR_APP_PATH needs a trailing separator for the file to sit inside that folder.
     */
    private static String DB_PATH;
    private static String DATABASE_NAME = "leaf.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DB_PATH = Global.STR_APP_PATH;
        this.context = context;

    }

    /**
     * Only when no file is found at DB_PATH: it calls getWritableDatabase, then overwrites the
     * file at DB_PATH with the asset copy.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();

        if (dbExist) {
            //do nothing - database already exist
        } else {
            this.getWritableDatabase();

            try {
                copyDataBase();

            } catch (IOException e) {
                // A partial copy is removed so the next run copies again; the IOException is
                // rethrown as an Error.
                new File(DB_PATH + DATABASE_NAME).delete();
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Checks only that the file exists; an empty or partly written file counts as present.
     */
    public boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DATABASE_NAME);
        return dbFile.exists();
    }

    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outFileName = DB_PATH + DATABASE_NAME;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies up to 1024 bytes per pass until read reports the end of the stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * onCreate and onUpgrade do nothing, so the tables come only from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * On SQLiteException the error is ignored and sqliteDataBase keeps its previous value, which
     * is null before the first successful open.
     */
    public void openDataBase() throws SQLException {
        //Open the database
        String myPath = DB_PATH + DATABASE_NAME;
        try {
            sqliteDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException sfe) {
        }
    }


    @Override
    public synchronized void close() {
        if (sqliteDataBase != null)
            sqliteDataBase.close();
        super.close();
    }

    /**
     * Logs the error and returns false instead of throwing; true means execSQL completed.
     */
    public Boolean execQuery(String qu) {
        try {
            sqliteDataBase.execSQL(qu);
        } catch (Exception e) {
            Log.d("db error:", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Each row's second column goes into the slot given by its cursor position. There is no ORDER
     * BY, so the slots follow the query's row order, and slots without a row stay 0.
     */
    public int[] getManualData() {
        int manualArr[] = new int[5];
        String qu = "SELECT * FROM tbl_manual_schedule";
        Cursor cursor = sqliteDataBase.rawQuery(qu, null);
        if (cursor.moveToFirst()) {
            do {
                manualArr[cursor.getPosition()] = cursor.getInt(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return manualArr;
    }

    public void saveManualSettings() {
        // The array order is category 0-4: grow, vegetative, flowering, ultraviolet, infrared.
        // This is the same order getCustomScheduleData uses.
        int num[] = {Global.grow_manual_num, Global.vegetative_manual_num, Global.flowering_manual_num, Global.ultra_violet_manual_num, Global.infrared_manual_num};
        for (int i = 0; i < 5; i++) {
            String qu = "UPDATE tbl_manual_schedule SET intensity = " + num[i] + " WHERE category = " + i;
            sqliteDataBase.execSQL(qu);
        }
    }

    /**
     * Rows are sorted by category, and the first column of row i (0-4) fills the matching Global
     * schedule list. Null values and rows after the fifth are skipped. A null table name does
     * nothing.
     */
    public void getCustomScheduleData(String tblName, int scheduletype) {

        ArrayList<String> arrstr = new ArrayList<String>();
        if (tblName != null) {
            String qu = "SELECT * FROM " + tblName + " ORDER BY category ASC";
            Cursor cursor = sqliteDataBase.rawQuery(qu, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String strTmp = cursor.getString(0);
                        arrstr.add(strTmp);
                    } while (cursor.moveToNext());
                    for (int i = 0; i < arrstr.size(); i++) {
                        if (arrstr.get(i) != null)
                            switch (i) {
                                case 0: {
                                    Global.arr_grow_schedule = makeScheduleArray(arrstr.get(i), 0, scheduletype);
                                }
                                break;
                                case 1: {
                                    Global.arr_veget_schedule = makeScheduleArray(arrstr.get(i), 1, scheduletype);
                                }
                                break;
                                case 2: {
                                    Global.arr_flowering_schedule = makeScheduleArray(arrstr.get(i), 2, scheduletype);
                                }
                                break;
                                case 3: {
                                    Global.arr_ultra_schedule = makeScheduleArray(arrstr.get(i), 3, scheduletype);
                                }
                                break;
                                case 4: {
                                    Global.arr_infrared_schedule = makeScheduleArray(arrstr.get(i), 4, scheduletype);
                                }
                                break;
                            }
                    }
                }
            }
            cursor.close();
        }
    }

    public void updateCustomSchedules(String tableName, int categoryType, String scheduleData) {
        // The schedule text is bound as a parameter; the table name and category are concatenated
        // into the SQL.
        String qu = "UPDATE " + tableName + " SET intensity = ? WHERE category = " + categoryType;
        sqliteDataBase.execSQL(qu, new Object[]{scheduleData});

    }

    /**
     * "empty" (any case) yields the 24 defaults from row scheduletype of the category's table. A
     * category outside 0-4 yields an empty list.
     */
    private ArrayList<Integer> makeScheduleArray(String strnum, int category, int scheduletype) {
        ArrayList<Integer> array = new ArrayList<Integer>();
        if (strnum.equalsIgnoreCase("empty")) {
            for (int j = 0; j < 24; j++) {
                switch (category) {
                    case 0:
                        // scheduletype selects the row of the built-in default table for this
                        // category.
                        array.add(Global.igrow[scheduletype][j]);
                        break;
                    case 1:
                        array.add(Global.ivegetative[scheduletype][j]);
                        break;
                    case 2:
                        array.add(Global.iflower[scheduletype][j]);
                        break;
                    case 3:
                        array.add(Global.iultra[scheduletype][j]);
                        break;
                    case 4:
                        array.add(Global.iinfrared[scheduletype][j]);
                        break;
                }
            }
        } else {
            // Text without "-", such as a single "50", gives an empty list. "10-20-30" gives [10,
            // 20, 30], and a part that is not a number throws NumberFormatException to the caller.
            if (strnum.contains("-")) {
                String[] separated = strnum.split("-");
                for (int j = 0; j < separated.length; j++) {
                    array.add(Integer.parseInt(separated[j]));
                }
            }
        }
        return array;
    }
}
