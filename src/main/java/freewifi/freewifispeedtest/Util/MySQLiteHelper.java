/*
 * Stores speed-test results in one SQLite table whose five columns are all text, and reads them
 * back as History objects. addHistory inserts one row, getAllHistories turns every row into a
 * History by column position, and deleteHistory empties the table but keeps it. newInstance
 * creates one helper on its first call and returns that same helper on every later call. Raising
 * DATABASE_VERSION makes onUpgrade drop the table and create it again, so all stored rows are
 * lost.
 */
package freewifi.freewifispeedtest.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import freewifi.freewifispeedtest.Model.History;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {
    /**
     * The shared helper. newInstance fills it on its first call.
     */
    private static MySQLiteHelper mySQLiteHelper = null;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "history12";
    private static final String TABLE_HISTORY = "history";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATE = "date";
    private static final String KEY_PING = "ping";
    private static final String KEY_UPLOAD = "upload";
    private static final String KEY_DOWNLOAD = "download";


    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Any later call returns the first helper and ignores its context argument.
     */
    public static MySQLiteHelper newInstance(Context context) {
        if (mySQLiteHelper == null) {
            mySQLiteHelper = new MySQLiteHelper(context);
            return mySQLiteHelper;
        }
        return mySQLiteHelper;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The order of the columns here fixes the indexes 0 to 4 that getAllHistories reads: type,
        // date, ping, upload, download. Every value is stored as text, so ping and speeds keep
        // whatever string History holds.
        String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + " ( " +
                KEY_TYPE + " Text, " +
                KEY_DATE + " TEXT, " +
                KEY_PING + " TEXT, " +
                KEY_UPLOAD + " TEXT, " +
                KEY_DOWNLOAD + " TEXT " +
                ")";
        db.execSQL(CREATE_HISTORY_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped before onCreate runs, because CREATE TABLE would fail if the table
        // were still there.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    public  void addHistory(History h){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The keys match the column names, so each getter's value lands in its own column.
        values.put(KEY_TYPE, h.getType());
        values.put(KEY_DATE, h.getDate());
        values.put(KEY_PING, h.getPing());
        values.put(KEY_UPLOAD, h.getUpload());
        values.put(KEY_DOWNLOAD, h.getDownload());

        db.insert(TABLE_HISTORY, null, values);

        db.close();
    }

    public List<History> getAllHistories() {
        List<History> histories = new LinkedList<History>();
        // The query has no ORDER BY, so rows come back in SQLite's stored order. HistoryFragment
        // walks this list from the end.
        String query = "SELECT  * FROM " + TABLE_HISTORY;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        History model = null;

        // When the table is empty, moveToFirst returns false and an empty list is returned, not
        // null.
        if (cursor.moveToFirst()) {
            do {
                model = new History();
                // These index-based reads depend on SELECT * returning the columns in their
                // creation order.
                model.setType(cursor.getString(0));
                model.setDate(cursor.getString(1));
                model.setPing(cursor.getString(2));
                model.setUpload(cursor.getString(3));
                model.setDownload(cursor.getString(4));
                histories.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return histories;
    }

    public void deleteHistory() {

        SQLiteDatabase db = this.getWritableDatabase();
        // This removes every row but keeps the table, so addHistory can still insert afterwards.
        db.execSQL("delete from " + TABLE_HISTORY);
        db.close();

    }
}
