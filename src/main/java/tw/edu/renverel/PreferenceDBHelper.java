/*
 * Manages a prebuilt SQLite file, "preferences.db". createDatabase copies it from the app's assets
 * to the database path when no readable file is there. open() must then run to set myDatabase
 * before any query method is used. Rows in table "category" pair a main category with a sub. The
 * int type that most methods take is turned into the main string by getMainByType. insertSub gives
 * each new row an _id of the row count plus one, and deleteSub shifts later ids down, so both rely
 * on ids running from 1 to N without gaps.
 */
package tw.edu.renverel;

import android.content.ContentValues;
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

public class PreferenceDBHelper extends SQLiteOpenHelper {
	/**
	 * Static, and set by each constructor. checkDatabase, copyDatabase, deleteDB and open all read
	 * it, so a helper must be constructed first.
	 */
	private static String DB_PATH; 
    private static String DB_NAME = "preferences.db";
    private SQLiteDatabase myDatabase; 
    private final Context myContext;
	
    public PreferenceDBHelper(Context context) {
    	// Version 1, with empty onCreate and onUpgrade, because the schema and rows come from the
    	// asset copy rather than from SQL run here.
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
        File DB = context.getDatabasePath("preferences.db");
        DB_PATH = DB.getPath();

    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	// copy the bundled database from assets if none exists yet
	public void createDatabase() throws IOException {   
			boolean dbExist = checkDatabase();
			if (!dbExist) {
				// Opening through the helper first creates the file and its databases folder, so
				// the FileOutputStream in copyDatabase has a place to write.
				this.getReadableDatabase();
				try {
					copyDatabase();
				} catch (IOException e) {
					// A failed copy is rethrown as an unchecked Error, so the IOException in the
					// signature never actually leaves this method.
					throw new Error("Error copying database");
				}
			}
	}
	
    // 檢查資料庫是否存在
    private boolean checkDatabase() {  
    	SQLiteDatabase checkDB = null;
    	try {
    		// A missing or unreadable file throws SQLiteException, which leaves checkDB null, so
    		// the method returns false.
    		checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
    	} catch(SQLiteException e) {
    		
    	}
    	if (checkDB != null)
    		checkDB.close();
    	return checkDB != null;
    }
    
    // 由assets複製資料庫至系統裡的預設路徑
    private void copyDatabase() throws IOException {
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	String outFileName = DB_PATH;
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	byte[] buffer = new byte[2048];
    	int length;
    	// Copies 2048 bytes at a time until read reports end of stream.
    	while ( (length = myInput.read(buffer)) > 0 ) {
    		myOutput.write(buffer, 0, length);
    	}
    	
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
    
    public void deleteDB() {
        boolean dbExist = checkDatabase();
        if (dbExist) {
        	File DB = new File(DB_PATH);
        	if ( DB.delete() )
        		Log.v("PreferenceDBHelper", "DB has been deleted");
        	else
        		Log.v("PreferenceDBHelper", "DB has not been deleted");
        }
    }
    
    public void open() throws SQLException{
		// Until this runs, myDatabase is null, and every query and insert method depends on it.
		myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }
    
	@Override  
    public synchronized void close() { 
		// The null check lets close() work even if open() never ran.
		if ( myDatabase != null )
			myDatabase.close();
		super.close(); 
	}

	/* insert a main/sub category pair */
	public void setPreference(String main, String sub) {
		ContentValues args = new ContentValues();
		args.put("main", main);
		args.put("sub", sub);
		myDatabase.insert("category", null, args);
	}
	
	/* returns the cursor for the distinct main categories */
    public Cursor getMain() {
        Cursor myCursor = myDatabase.rawQuery(
            "select distinct main from category", null);
        // Returned already on the first row and left open, so the caller must close it.
        myCursor.moveToFirst();
        return myCursor;
    }
	
	/* returns the cursor for the sub categories of a main category */
	public Cursor getSub(int n) {
		String main = "";
		main = getMainByType(n);
		// A type outside 0 to 7 gives main = '', so the query matches only rows whose main is
		// empty.
		Cursor myCursor = myDatabase.rawQuery("select sub from category where main = '" + main + "'", null);
		myCursor.moveToFirst();
		return myCursor;
	}
	/*Total number of all elements*/
	public int getTotalNumber() {
		Cursor myCursor = myDatabase.rawQuery("select _id from category", null);
		int count = myCursor.getCount();
		myCursor.close();
		return count;
	}
	
	
	/* number of main categories */
	public int getMainNumber() {
		Cursor myCursor = myDatabase.rawQuery(
			"select distinct main from category", null);
		int count = myCursor.getCount();
		myCursor.close();
		return count;
	}
	
	/* return specific array's number of sub categories */
	public int getSubNumber(int n) {
		String main = "";
		main = getMainByType(n);
		Cursor myCursor = 
			myDatabase.rawQuery(
				"select sub from category where main = '"+ main + "'", null);
		int count = myCursor.getCount();
		myCursor.close();
		return count;
	}
	/* append a sub category under the given main category */
	public void insertSub(int n, String str) {
		String main = "";
		main = getMainByType(n);
		/* get position */
		Cursor myCursor = myDatabase.rawQuery("select * from category", null);
		ContentValues args = new ContentValues();
		// Example: with 5 rows the new row gets _id 6. This holds only while ids run from 1 to N.
		args.put("_id", myCursor.getCount()+1);
		args.put("main", main);
		args.put("sub", str);
		myDatabase.insert("category", null, args);
		myCursor.close();
	}
	public void deleteSub(int n, String sub) {
		String main = "";
		main = getMainByType(n);
		// getId reads the first row of its result, so the main/sub pair must exist. An empty
		// cursor makes getInt throw.
		int id = getId(main, sub);
		// Counted before the delete, so the loop bound is the old highest id.
		int totalLength = getTotalNumber();
		myDatabase.delete(
				"category", "main = ? AND sub = ?", 
				new String[] { main, sub });
		// shift the following ids down to close the gap
		for (int i = id; i < totalLength; i++){
			myDatabase.execSQL("update category set '_id'='" +
                String.valueOf(i) + "' where _id="+ 
                String.valueOf(i+1));
		}
	}
	/* get _id by database's main and sub category */
	public int getId(String main, String sub) {
		Cursor myCursor = 
			myDatabase.rawQuery("select _id from category where main = ? AND sub = ?",
					new String[] { main, sub });
		myCursor.moveToFirst();
		int id = myCursor.getInt(0);
		myCursor.close();
		return id;
	}
	/* check if repeat */
	public boolean repeatSub(int n, String str) {
		String main = "";
		main = getMainByType(n);
		Cursor myCursor = myDatabase.rawQuery(
			"select sub from category where main = '" + main + "'", null);
		myCursor.moveToFirst();
		// A linear scan with case-sensitive equals. The first exact match returns true after
		// closing the cursor.
		for (int i=0;i<myCursor.getCount(); i++) {
			if ( myCursor.getString(0).equals(str) ) { 
				myCursor.close();
				return true;
			}
			myCursor.moveToNext();
		}
		myCursor.close();
		Log.i("PreferenceDBHelper", "repeatSub: false");
		return false;
	}
	
	/**
	 * Maps 0 to 7 to the eight fixed main category strings. Any other value returns the empty
	 * string.
	 */
	public String getMainByType(int type) {
		String main = "";
		switch(type) {
		case 0:
			main = "食";
			break;
		case 1:
			main = "衣";
			break;
		case 2:
			main = "住";
			break;
		case 3:
			main = "行";
			break;
		case 4:
			main = "育";
			break;
		case 5:
			main = "樂";
			break;
		case 6:
			main = "其他";
			break;
		case 7:
			main = "收入";
			break;
		default:
			break;
		}
		return main;
	}

}
