/*
 * Wraps a DatabaseHelper for one named database file. openAndConnectDB has to run before anything
 * is read: it copies the bundled asset on first use and then opens the database. getDBNames lists
 * the tables of the open database, and close releases it through the helper.
 */
package vn.os.karaoke.remote.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

public class DbConnection implements IDatabaseConstants {

    /** The database helper. */
    protected DatabaseHelper mDBHelper;

    private Context mContext;


    public DbConnection(Context mContext, String dbName) {
        this.mContext = mContext;
        mDBHelper = new DatabaseHelper(this.mContext,dbName);
    }

    /**
     * Get list database table names
     *
     * @return the table names
     */
    public String[] getDBNames() {
        String[] result = null;
        Cursor c;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;");
            c = mDBHelper.getmDatabase().rawQuery(sb.toString(), null);
            // The array is sized from the row count, and the names come back sorted by name; if
            // the query throws SQLiteException, null is returned.
            result = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                result[i] = c.getString(c.getColumnIndex("name"));
                i++;
            }
            c.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void close() {
        mDBHelper.close();
    }

    /**
     * An IOException here is only logged. When a copy fails, createDataBase throws an Error
     * instead, and that is not caught here.
     */
    public synchronized void openAndConnectDB(boolean isAllowExternalStoge){
        try {
            mDBHelper.createDataBase(isAllowExternalStoge);
            mDBHelper.openDataBase(isAllowExternalStoge);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean replaceDataBase(String newFilePath){
        return mDBHelper.replaceDataBase(newFilePath);
    }
}
