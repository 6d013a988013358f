package vn.os.karaoke.remote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vn.os.karaoke.remote.vn.sm.lib.XLog;

/**
 * Opens a prebuilt database shipped in assets and copied to the app's database folder on first
 * use. A replacement file in the cache folder can be opened instead. The schema comes with the
 * file, so onCreate and onUpgrade do nothing.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements
		IDatabaseConstants {
	private static final String TAG = "DatabaseHelper";
	private String DB_PATH;
	private String internalPath;
	private SQLiteDatabase mDatabase;
	private Context mContext;
	private String mNameDb;

	public DatabaseHelper(Context context, String nameDb) {
		super(context, nameDb, null, DATABASE_VERSION);
		mContext = context;
		mNameDb = nameDb;

		// Keeps only the directory with a trailing separator, e.g. ".../databases/song.sqlite"
		// becomes ".../databases/". DB_PATH + mNameDb then rebuilds the full path.
		DB_PATH = context.getApplicationContext().getDatabasePath(nameDb)
				.getAbsolutePath().replace(mNameDb, "");
		internalPath = context.getApplicationContext().getCacheDir()
				.getAbsolutePath();
	}

	/**
	 * Moves the given file to cacheDir/songbook.db, the file openDataBase prefers when allowed. It
	 * returns what renameTo reports.
	 */
	public boolean replaceDataBase(String newFilePath) {
		File f = new File(newFilePath);
		XLog.d("--------------> on replaceDataBase " + f.length());

		File fOut = new File(internalPath + "/songbook.db");
		try {
			XLog.d("---------------> f =" + f.getCanonicalPath());
			XLog.d("---------------> fOut =" + fOut.getCanonicalPath());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		boolean isRenamed = f.renameTo(fOut);
		File test = new File(internalPath + "/songbook.db");
		XLog.d("on complete file out length =" + internalPath + "/songbook.db"
				+ " length = " + test.length());
		return isRenamed;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Copies the database from the local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	public void copyDataBase() throws IOException {
		// An IOException is logged, the partial copy is removed so that the next open copies the
		// asset again, and the exception goes on to the caller.
		try {
			// Open your local db as the input stream
			InputStream mInput = mContext.getAssets().open(mNameDb);
			// Path to the just created empty db
			String outFileName = DB_PATH + mNameDb;
			// Open the empty db as the output stream
			OutputStream mOutput = new FileOutputStream(outFileName);
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream; the loop also ends on a 0-byte read.
			while ((length = mInput.read(buffer)) > 0) {
				mOutput.write(buffer, 0, length);
			}
			// Close the streams
			mOutput.flush();
			mOutput.close();
			mInput.close();
			Log.i(TAG, "New database created...");
		} catch (IOException e) {
			Log.e(TAG, "Could not create new database...");
			e.printStackTrace();
			new File(DB_PATH + mNameDb).delete();
			throw e;
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		String myPath = DB_PATH + mNameDb;
		File dbFile = new File(myPath);
		return dbFile.exists();
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase(boolean isAllowExternalStoge) throws IOException {
		// The asset is copied only when no file exists at the target path, so an existing database
		// is never overwritten.
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			// Opening through the helper first creates the databases folder and file, so
			// FileOutputStream can open the target path.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Open the database, so we can query it
	 * 
	 * @throws SQLException
	 */
	public synchronized void openDataBase(boolean allowExternalStoge)
			throws SQLException {
		File file = new File(internalPath + "/songbook.db");
		XLog.d("---------------------> internalPath = " + internalPath);
		XLog.d("---------------------> file =" + file.getAbsolutePath());
		XLog.d("-------------------> file.exists() = " + file.exists()
				+ " szie =" + file.length());
		// The cache copy is used only when it is both allowed and present. Otherwise the copied
		// asset at DB_PATH is opened.
		if (allowExternalStoge && file.exists()) {
			mDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);

		} else {
			mDatabase = SQLiteDatabase.openDatabase(DB_PATH + mNameDb, null,
					2);
		}
	}

	/**
	 * Closes the handle opened by openDataBase as well as any handle the base helper holds.
	 */
	@Override
	public synchronized void close() {

		if (mDatabase != null)
			mDatabase.close();

		super.close();
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return mDatabase.query(table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Returns null when the SQL fails, so callers must check before use.
	 */
	public Cursor rawQuery(String sql) {
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, null);
		} catch (SQLiteException sqle) {
		}
		return cursor;
	}

	public SQLiteDatabase getmDatabase() {
		return mDatabase;
	}

	public void setmDatabase(SQLiteDatabase mDatabase) {
		this.mDatabase = mDatabase;
	}

	/**
	 * insert. Assumed that each value in values array is instance of some
	 * primitive type object
	 * 
	 * @param table
	 * @param columns
	 * @param values
	 * @return
	 */

	protected synchronized int insert(String table, String[] columns,
			Object[] values) {
		// Returns -1 when either array is null, the lengths differ or the insert throws. Otherwise
		// it returns the new row id narrowed to int.
		int i = -1;
		if (columns != null && values != null) {
			if (columns.length != values.length) {
				XLog.d("DatabaseHelper", "Table " + table + " has "
						+ columns.length + " fields but you've provide "
						+ values.length + " values");
			} else {
				ContentValues value = getContentValues(columns, values);
				try {
					i = (int) mDatabase.insertOrThrow(table, null, value);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return i;
	}

	/**
	 * update data in db
	 * 
	 * @param table
	 * @param columns
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	protected synchronized int update(String table, String[] columns,
			Object[] values, String whereClause, String[] whereArgs) {
		// Returns -1 on the same input problems as insert; otherwise the number of rows changed.
		int i = -1;
		if (columns != null && values != null) {
			if (columns.length != values.length) {
				XLog.d("DatabaseHelper", "Table " + table + " has "
						+ columns.length + " fields but you've provide "
						+ values.length + " values");
			} else {
				ContentValues value = getContentValues(columns, values);
				try {
					i = mDatabase.update(table, value, whereClause, whereArgs);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return i;
	}

	/**
	 * Insert or replace row in the DB
	 * 
	 * @param table
	 *            table name
	 * @param columns
	 *            values
	 * @param values
	 *            values
	 * @return
	 */

	protected synchronized int replace(String table, String[] columns,
			Object[] values) {
		// Returns -1 on the same input problems as insert; otherwise the row id narrowed to int.
		int i = -1;
		if (columns != null && values != null) {
			if (columns.length != values.length) {
				XLog.d("DatabaseHelper", "Table " + table + " has "
						+ columns.length + " fields but you've provide "
						+ values.length + " values");
			} else {
				ContentValues value = getContentValues(columns, values);
				try {
					i = (int) mDatabase.replace(table, null, value);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return i;
	}

	/**
	 * delete rows.
	 * 
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 * @return count of deleted rows
	 */
	protected synchronized int delete(String tableName, String whereClause,
			String[] whereArgs) {
		// No try here: SQL errors reach the caller, unlike insert, update and replace.
		return mDatabase.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * whereClause is pasted in as raw SQL text. Any exception is reported as "not found".
	 */
	protected synchronized boolean contains(String tableName, String whereClause) {
		Cursor c = null;
		try {
			String query = "select 1 from " + tableName + " where "
					+ whereClause;
			c = mDatabase.rawQuery(query, null);
			return c.getCount() > 0;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * get map
	 * 
	 * @param columns
	 * @param values
	 * @return
	 */
	private static ContentValues getContentValues(String[] columns,
			Object[] values) {
		// Values of any other type, including null, are left out of the map, so their columns are
		// not written.
		ContentValues value = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			if (values[i] instanceof String)
				value.put(columns[i], (String) values[i]);
			else if (values[i] instanceof Byte)
				value.put(columns[i], (Byte) values[i]);
			else if (values[i] instanceof Short)
				value.put(columns[i], (Short) values[i]);
			else if (values[i] instanceof Integer)
				value.put(columns[i], (Integer) values[i]);
			else if (values[i] instanceof Long)
				value.put(columns[i], (Long) values[i]);
			else if (values[i] instanceof Float)
				value.put(columns[i], (Float) values[i]);
			else if (values[i] instanceof Double)
				value.put(columns[i], (Double) values[i]);
			else if (values[i] instanceof byte[])
				value.put(columns[i], (byte[]) values[i]);
		}
		return value;
	}
}
