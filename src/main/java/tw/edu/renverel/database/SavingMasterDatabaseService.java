package tw.edu.renverel.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import tw.edu.renverel.PreferenceDBHelper;
import tw.edu.renverel.R;
import tw.edu.renverel.Util;

public class SavingMasterDatabaseService implements IDatabaseService {
	
	private static final String TAG = "SMDS";

	/****************** For all Tables ********************/
	public static final int ID_NONE = 0;
	/**
	 * These empty-string and zero values act as sentinels: insertOneRecord and
	 * checkRecordColumnsInEveryTable treat an empty subcategory or payment name as absent, and the
	 * id lookups in this class return 0 when no row matches.
	 */
	public static final String DATE_NONE = "";
	public static final float AMOUNT_NONE = (float) 0.0;
	/******************* For record_table *******************/
	public static final String CATEGORY_NONE = "";
	public static final String SUBCATEGORY_NONE = "";
	public static final String PAYMENT_NONE = "";
	public static final String REMARK_NONE = "";
	/**
	 * Besides the two category types, CSV import sets 10 on a record whose in and out payment
	 * columns are both filled, so -1 matches none of the values this class assigns.
	 */
	public static final int TYPE_NONE = -1;// 0=支出 1=收入
	public static final int TRANSFER_RECORD = 30;
	public static final String RECEIPT_NUMBER_NONE = "";
	public static final float LOCATION_LONGITUDE_NONE = (float) 0.0;
	public static final float LOCATION_LATITUDE_NONE = (float) 0.0;
	public static final String LOCATION_NAME_NONE = "";
	/******************* For category_table *******************/
	public static final int ICON_PATH_NONE = -1;
	/******************* For currency_table *******************/
	public static final String CURRENCY_NONE = "";
	
	/**
	 * Raised in DbUpgradeTask.onPreExecute and lowered as the last step of onPostExecute, so it
	 * reads true for the whole time the progress dialog is up and the version steps run.
	 */
	public static boolean DB_UPGRADE_INDICATOR = false;

	/* Database Constant */
	private final String DATABASE_NAME = "IsAiZan";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database; a file stored at 1
	 * makes getWritableDatabase call onUpgrade(db, 1, 2), and a brand-new file goes through
	 * onCreate instead.
	 */
	private final int DATABASE_VERSION = 2;

	/**
	 * Every query and write goes through this handle. openDatabase sets it, and the seeding and
	 * migration helpers point it at the database they are handed, because they run before
	 * openDatabase has its result.
	 */
	private SQLiteDatabase db;
	/**
	 * Needed for string and array resources, toasts, database and backup paths and the upgrade
	 * dialog; the helper constructor, openDatabase and restoreDatabase all set it.
	 */
	private Context ctx;

	/* Upgrade variable */
	private int upgradeType = DbUpgradeType.NORMAL_UPGRADE;

	/**
	 * Shared by many methods, each of which runs a query into it and closes it before returning.
	 * The lookup helpers use their own local Cursor instead, so a caller looping over this one, as
	 * getRecordByDate does, keeps its position.
	 */
	private Cursor cursor;// 用來跑search的條件執行所回傳結果
	/**
	 * Holds the SQL text or WHERE clause of the latest call and is overwritten by nearly every
	 * method, helpers included, so each method uses it right after building it.
	 */
	private String selection = null;// 用來指定 search 的哪些欄位
	/**
	 * insertOneRecordIntoDbFromCsv puts a fresh Record here for every imported line before passing
	 * it to insertOneRecord.
	 */
	private Record record;// 把csv看到的東西一筆寫進資料庫用的
	/**
	 * Icon per default category, indexed like the db_default_categories array:
	 * insertDefaultCategory and the preference transfer use photo_path[i] for category i, so the
	 * array resource may hold at most eight names.
	 */
	private int[] photo_path = { R.drawable.cat_food, R.drawable.cat_cloth,
			R.drawable.cat_live, R.drawable.cat_travel, R.drawable.cat_edu,
			R.drawable.cat_game, R.drawable.cat_other, R.drawable.cat_income };
	//整理csv header，才方便一次比較字就知道原來
	private String header_currency;
	/**
	 * Header texts filled by findCsvFileHeader; export writes them as the header line and import
	 * compares each incoming header cell with them, so both sides agree only while the string
	 * resources stay the same.
	 */
	private String header_amount;
	private String header_category;
	private String header_subcategory;
	private String header_date;
	private String header_payment;
	private String header_remark;
	private String header_in_payment;
	private String header_out_payment;
	
	/**
	 * One entry per column of the imported header line, holding its CsvHeader code. A header cell
	 * that matches no known text keeps the default 0, which no case in
	 * insertOneRecordIntoDbFromCsv handles, so that column is skipped. Example: header cells equal
	 * to header_amount, an unknown text and header_date give {AMOUNT, 0, DATE}.
	 */
	private int[] header_order_number;
	

	/**
	 * Parallel to the default category array: entry i names the string array of subcategories
	 * seeded under category i.
	 */
	private int[] subcategory_array_id = { R.array.db_default_subcategories_food,
			R.array.db_default_subcategories_cloth,
			R.array.db_default_subcategories_live,
			R.array.db_default_subcategories_travel,
			R.array.db_default_subcategories_education,
			R.array.db_default_subcategories_entertainment,
			R.array.db_default_subcategories_others,
			R.array.db_default_subcategories_income };

	/**
	 * Column names of record_table. The category, subcategory, currency and both payment columns
	 * hold integer ids of rows in the other tables, never names; readers turn them back into names
	 * with getOneColumnFromId.
	 */
	public static interface RecordSchema {
		public static final String ID = "_id";
		public static final String AMOUNT = "mount";
		public static final String ID_CATEGORY = "category";
		public static final String ID_SUBCATEGORY = "sub_category";
		public static final String ID_CURRENCY = "id_currency";
		public static final String DATE = "date";
		public static final String ID_IN_PAYMENT = "in_payment";
		public static final String ID_OUT_PAYMENT = "out_payment";
		public static final String REMARK = "remark";
		public static final String RECEIPTNUMBER = "receipt_num";
		public static final String LOCATION_LONG = "location_long";
		public static final String LOCATION_LATITUDE = "location_latitude";
		public static final String LOCATION_NAME = "location_name";
	}

	/* Table names */
	public static interface IsAiZanTable {
		public static final String RECORD = "record_table";
		/**
		 * Record table of the version-one schema; the version-2 upgrade step copies its rows into
		 * record_table and then drops it.
		 */
		public static final String RECORD_VERSION_ONE = "saving";
		public static final String SUBCATEGORY = "subcategory_table";
		public static final String CATEGORY = "category_table";
		public static final String PAYMENT = "payment_table";
		public static final String CURRENCY = "currency_table";
		public static final String TRANSFER_RECORD = "transfer_record_table";
		public static final String TRANSFER_CATEGORY = "transfer_category_table";
	}

	/**
	 * Opens or creates the database file, creates the tables and starts the migration task. Its
	 * callbacks run inside getWritableDatabase, before openDatabase has assigned the db field.
	 */
	private final class DatabaseHelper extends SQLiteOpenHelper {
		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Set here as well, so the callbacks can read resources and show the upgrade dialog
			// through ctx whoever constructs the helper.
			ctx = context;
		}

		/**
		 * Every statement uses CREATE TABLE IF NOT EXISTS, so onUpgrade can call this on an older
		 * file to add only the tables it lacks while existing tables and rows stay as they are.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// SavingMaster record_table
			String createQueryRecord = ("CREATE TABLE IF NOT EXISTS "
					+ IsAiZanTable.RECORD + " (" + RecordSchema.ID
					+ " INTEGER PRIMARY KEY," + RecordSchema.AMOUNT
					+ " REAL NOT NULL," + RecordSchema.ID_CATEGORY
					+ " INTEGER NOT NULL," + RecordSchema.ID_SUBCATEGORY
					+ " INTEGER," + RecordSchema.ID_CURRENCY + " INTEGER,"
					+ RecordSchema.DATE + " DATE NOT NULL,"
					+ RecordSchema.ID_IN_PAYMENT + " INTEGER,"
					+ RecordSchema.ID_OUT_PAYMENT + " INTEGER,"
					+ RecordSchema.REMARK + " TEXT," +

					RecordSchema.RECEIPTNUMBER + " TEXT,"
					+ RecordSchema.LOCATION_LONG + " REAL,"
					+ RecordSchema.LOCATION_LATITUDE + " REAL,"
					+ RecordSchema.LOCATION_NAME + " TEXT,"
					+ "FOREIGN KEY(" + RecordSchema.ID_CATEGORY
					+ ") REFERENCES " + IsAiZanTable.CATEGORY + "("
					+ CategorySchema.ID
					+ ") ON UPDATE CASCADE," + "FOREIGN KEY("
					+ RecordSchema.ID_SUBCATEGORY + ") REFERENCES "
					+ IsAiZanTable.SUBCATEGORY + "(" + SubcategorySchema.ID
					+ ") ON UPDATE CASCADE," + "FOREIGN KEY("
					+ RecordSchema.ID_IN_PAYMENT + ") REFERENCES "
					+ IsAiZanTable.PAYMENT + "(" + PaymentSchema.ID
					+ ") ON UPDATE CASCADE," + "FOREIGN KEY("
					+ RecordSchema.ID_OUT_PAYMENT + ") REFERENCES "
					+ IsAiZanTable.PAYMENT + "(" + PaymentSchema.ID
					+ ") ON UPDATE CASCADE," + "FOREIGN KEY("
					+ RecordSchema.ID_CURRENCY + ") REFERENCES "
					+ IsAiZanTable.CURRENCY + "(" + CurrencySchema.ID
					+ ") ON UPDATE CASCADE" + ");");

			// UNIQUE(category, type) lets one name exist once as an expense and once as an income
			// category; addOneCategory and the lookups find a category by this pair, which also
			// keeps getIdForOneCategory from matching more than one row.
			String createQueryCategoryTable = ("CREATE TABLE IF NOT EXISTS "
					+ IsAiZanTable.CATEGORY + " (" + CategorySchema.ID
					+ " INTEGER PRIMARY KEY," + CategorySchema.CATEGORY
					+ " TEXT NOT NULL," + CategorySchema.TYPE
					+ " INTEGER NOT NULL," + CategorySchema.ICONPATH
					+ " INTEGER NOT NULL," + CategorySchema.HIDDEN
					+ " INTEGER NOT NULL,"
					+ "UNIQUE ("
					+ CategorySchema.CATEGORY
					+ "," + CategorySchema.TYPE + ") );");

			// 刪除 category 時會連帶刪除底下相關的 subcategory
			String createQuerySubcategoryTable = ("CREATE TABLE IF NOT EXISTS "
					+ IsAiZanTable.SUBCATEGORY + " (" + SubcategorySchema.ID
					+ " INTEGER PRIMARY KEY," + SubcategorySchema.ID_CATEGORY
					+ " INTEGER NOT NULL," + SubcategorySchema.SUBCATEGORY
					+ " TEXT NOT NULL," + SubcategorySchema.HIDDEN
					+ " INTEGER NOT NULL," + "UNIQUE ("
					+ SubcategorySchema.ID_CATEGORY + ","
					+ SubcategorySchema.SUBCATEGORY + ") " + "FOREIGN KEY("
					+ SubcategorySchema.ID_CATEGORY + ") REFERENCES "
					+ IsAiZanTable.CATEGORY
					+ "("
					+ CategorySchema.ID
					+ ") ON UPDATE CASCADE ON DELETE CASCADE);");

			// kind: 0現金、1信用卡、2存款
			String createQueryPaymentTable = ("CREATE TABLE IF NOT EXISTS "
					+ IsAiZanTable.PAYMENT + " (" + PaymentSchema.ID
					+ " INTEGER PRIMARY KEY," + PaymentSchema.KIND
					+ " INTEGER NOT NULL," + PaymentSchema.NAME
					+ " TEXT NOT NULL UNIQUE," + PaymentSchema.TOTAL + " REAL,"
					+ PaymentSchema.HIDDEN + " INTEGER NOT NULL" + ");");

			// Currency names are unique; addOneCurrency looks the name up first and unhides an
			// existing row instead of inserting a second one.
			String createQueryCurrencyTable = ("CREATE TABLE IF NOT EXISTS "
					+ IsAiZanTable.CURRENCY + " (" + CurrencySchema.ID
					+ " INTEGER PRIMARY KEY," + CurrencySchema.NAME
					+ " TEXT NOT NULL UNIQUE," + CurrencySchema.RATE
					+ " REAL NOT NULL," + CurrencySchema.REMARK + " TEXT,"
					+ CurrencySchema.HIDDEN + " INTEGER NOT NULL" + ");");

			// Names are unique here too; insertTransferCategory inserts with insertOrThrow and
			// catches the SQLiteConstraintException a duplicate raises.
			String createQueryTransferCategoryTable = ("CREATE TABLE IF NOT EXISTS "
					+ IsAiZanTable.TRANSFER_CATEGORY + " ("
					+ TransferCategorySchema.ID + " INTEGER PRIMARY KEY,"
					+ TransferCategorySchema.NAME + " TEXT NOT NULL UNIQUE,"
					+ TransferCategorySchema.HIDDEN + " INTEGER NOT NULL" + ");");

			// A payment that only transfers use can still be deleted (deleteOnePayment looks at
			// record_table only), so the payment columns carry no foreign key.
			String createQueryTransferRecordTable = ("CREATE TABLE IF NOT EXISTS "
					+ IsAiZanTable.TRANSFER_RECORD + " ("
					+ TransferRecordSchema.ID + " INTEGER PRIMARY KEY,"
					+ TransferRecordSchema.AMOUNT + " REAL NOT NULL,"
					+ TransferRecordSchema.ID_FROM_PAYMENT + " INTEGER NOT NULL,"
					+ TransferRecordSchema.ID_TO_PAYMENT + " INTEGER NOT NULL,"
					+ TransferRecordSchema.ID_TRANSFER_CATEGORY
					+ " INTEGER NOT NULL," + TransferRecordSchema.DATE
					+ " DATE NOT NULL," + TransferRecordSchema.REMARK + " TEXT,"
					+ "FOREIGN KEY(" + TransferRecordSchema.ID_TRANSFER_CATEGORY
					+ ") REFERENCES " + IsAiZanTable.TRANSFER_CATEGORY + "("
					+ TransferCategorySchema.ID + ") ON UPDATE CASCADE" + ");");

			// record_table is created first although it references tables created after it; SQLite
			// resolves foreign key targets only when rows are written, not when the table is
			// created.
			db.execSQL(createQueryRecord);
			db.execSQL(createQueryCategoryTable);
			db.execSQL(createQuerySubcategoryTable);
			db.execSQL(createQueryPaymentTable);
			db.execSQL(createQueryCurrencyTable);
			db.execSQL(createQueryTransferCategoryTable);
			db.execSQL(createQueryTransferRecordTable);
			// SQLiteOpenHelper stores the new version only after onCreate or onUpgrade returns, so
			// a brand-new file still reads 0 here and gets the default rows. When onUpgrade calls
			// onCreate the old version is non-zero, seeding is skipped, and the upgrade task fills
			// the tables instead.
			if (db.getVersion() == 0) {
				initialDatabaseTables(db);
			}

		}

		/**
		 * Brings an older file forward in two steps: missing tables are created at once, then the
		 * data work runs in DbUpgradeTask behind a progress dialog shown on ctx.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "dBonUpgrade, old version=" + oldVersion
					+ ", new version=" + newVersion);

			onCreate(db);
			// The same database object is passed to the task, whose background step reads its
			// version to decide which migration cases run.
			new DbUpgradeTask().execute(db);
		}
		
		/**
		 * SQLite leaves foreign key enforcement off for each new connection, so it is switched on
		 * whenever the database opens; without it the ON UPDATE and ON DELETE CASCADE clauses
		 * above would not act.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			/* Enable foreign key constraints */
			db.execSQL("PRAGMA foreign_keys = ON;");
		}
		

	}

	/**
	 * Fills a brand-new database with the default categories, their subcategories and three
	 * payments; no currency row is added on this path.
	 */
	private void initialDatabaseTables(SQLiteDatabase db) {
		// The add methods write through the db field, which openDatabase has not yet set while
		// onCreate runs, so it is pointed at the database being created first.
		this.db = db;

		insertDefaultCategory(db);
		insertDefaultPayment(db);
	}

	/**
	 * Adds every name of the default category array together with its icon and its default
	 * subcategories. Through addOneCategory a name already present and hidden is unhidden and gets
	 * its default icon again, and one already visible only raises a toast.
	 */
	private void insertDefaultCategory(SQLiteDatabase db) {
		this.db = db;

		String[] default_category = ctx.getResources().getStringArray(
				R.array.db_default_categories);

		for (int i = 0; i < default_category.length; i++) {

			// Position 7 is the single income category and every other position is an expense one.
			// Example: with eight names, indexes 0 to 6 get type 0 and index 7 gets type 1, and
			// its subcategories are added with the same type.
			if (i != 7) {
				addOneCategory(default_category[i], 0, photo_path[i]);
			} else {
				addOneCategory(default_category[i], 1, photo_path[i]);
			}

			String[] default_subcategory = ctx.getResources().getStringArray(
					subcategory_array_id[i]);

			// Each subcategory is added by category name and type; addOneSubcategory looks up the
			// category id itself, so the category row must exist first, which the call just above
			// ensures.
			for (int j = 0; j < default_subcategory.length; j++) {
				if (i != 7) {
					addOneSubcategory(default_category[i], 0,
							default_subcategory[j]);
				} else {
					addOneSubcategory(default_category[i], 1,
							default_subcategory[j]);
				}
			}

		}

	}
	
	/**
	 * As in deleteOneCategory and deleteOneSubcategory, a category or subcategory used by any record
	 * is only hidden, and an unused one is deleted (a category's subcategories go with it through ON
	 * DELETE CASCADE). The defaults are then seeded again, which shows hidden ones once more.
	 */
	@Override
	public void restoreToDefaultCategoriesSettings(){
		//把原本的category table刪掉
		ContentValues values = new ContentValues();
		// Every category and subcategory is marked hidden before the deletes, so the rows kept
		// because records use them stay out of the lists unless reseeding unhides them.
		values.put(CategorySchema.HIDDEN, 1);
		db.update(IsAiZanTable.CATEGORY, values, null, null);
		// Both tables name the flag column hidden, so the values built with CategorySchema.HIDDEN
		// also fit the subcategory table.
		db.update(IsAiZanTable.SUBCATEGORY, values, null, null);
		db.delete(IsAiZanTable.CATEGORY, CategorySchema.ID + " NOT IN (SELECT "
				+ RecordSchema.ID_CATEGORY + " FROM " + IsAiZanTable.RECORD + ")", null);
		// The IS NOT NULL filter is needed because NOT IN over a subquery that yields any NULL is
		// never true in SQL; one record without a subcategory would otherwise keep every
		// subcategory from being deleted.
		db.delete(IsAiZanTable.SUBCATEGORY, SubcategorySchema.ID + " NOT IN (SELECT "
				+ RecordSchema.ID_SUBCATEGORY + " FROM " + IsAiZanTable.RECORD + " WHERE "
				+ RecordSchema.ID_SUBCATEGORY + " IS NOT NULL)", null);
		
		//重新insert恢復default
		insertDefaultCategory(db);
		
	}

	/**
	 * Adds three payments of kinds 0, 1 and 2 whose names come from string resources. A name that
	 * already exists is unhidden if hidden; otherwise only a toast is shown.
	 */
	private void insertDefaultPayment(SQLiteDatabase db) {
		this.db = db;

		addOnePayment(0, ctx.getResources().getText(R.string.bill_cash)
				.toString());
		addOnePayment(1, ctx.getResources().getText(R.string.bill_credit_card)
				.toString());
		addOnePayment(2, ctx.getResources().getText(R.string.bill_bank)
				.toString());

	}

	/**
	 * Adds one currency with rate 29 and no remark, or unhides it if a row with that name exists;
	 * the rate of an existing row is left as it is.
	 */
	private void insertDefaultCurrency(SQLiteDatabase db) {
		this.db = db;

		addOneCurrency("NTD", 29, null);

	}

	/**
	 * Rebuilds categories for the version-2 upgrade: category names and icons come from the
	 * default resources, while the subcategory names under each are read from the older
	 * preferences database through PreferenceDBHelper.
	 */
	private void transferCategoryDataFromPreferenceDbToSavingMasterDb(
			SQLiteDatabase db) {

		Log.d(TAG, "Ready to transfer category data...");

		this.db = db;

		PreferenceDBHelper pref = new PreferenceDBHelper(ctx);
		pref.open();

		int type = 0;

		// Runs exactly eight passes, so the default category array and photo_path must each hold
		// at least eight entries.
		for (int i = 0; i < 8; i++) {

			String[] default_category = ctx.getResources().getStringArray(
					R.array.db_default_categories);

			if (i != 7) {
				addOneCategory(default_category[i], 0, photo_path[i]);
			} else {
				addOneCategory(default_category[i], 1, photo_path[i]);
				// type turns to 1 only in the last pass, so the subcategories of indexes 0 to 6
				// are added as expense and those of index 7 as income.
				type = 1;
			}

			// Only the first column of each row is read, one subcategory name per row; getCount
			// bounds the loop, so a category with no rows adds none.
			Cursor myCursor = pref.getSub(i);
			myCursor.moveToFirst();
			int subNum = myCursor.getCount();

			for (int j = 0; j < subNum; j++) {

				addOneSubcategory(default_category[i], type,
						myCursor.getString(0));

				myCursor.moveToNext();
			}
			myCursor.close();

		}

		pref.close();
		Log.d(TAG, "Congradualation! Transfer success!!");

	}

	/**
	 * Moves every version-one row into record_table by column position: 1 amount, 2 category, 3
	 * subcategory, 4 date, 5 payment name, 6 remark and 7 type. Each row goes through
	 * insertOneRecord, which creates any missing category, subcategory or payment and updates the
	 * payment total, so categories and payments are seeded before this runs.
	 */
	private void copyDataFromRecordVersionOneToRecordTable(SQLiteDatabase db) {
		this.db = db;

		selection = "SELECT * FROM " + IsAiZanTable.RECORD_VERSION_ONE;

		Cursor copy_cursor = this.db.rawQuery(selection, null);
		copy_cursor.moveToFirst();
		int count = copy_cursor.getCount();

		for (int i = 0; i < count; i++) {
			Record r = new Record();

			r.setAmount(copy_cursor.getFloat(1));
			r.setCategory(copy_cursor.getString(2));
			r.setSubcategory(copy_cursor.getString(3));
			r.setDate(copy_cursor.getString(4));

			// The single payment column is split by type. Example: a row with type 1 and payment
			// name P becomes an income whose in payment is P; any other type makes P its out
			// payment.
			if (copy_cursor.getInt(7) == 1) {
				r.setInPayment(copy_cursor.getString(5));
			} else {
				r.setOutPayment(copy_cursor.getString(5));
			}
			r.setRemark(copy_cursor.getString(6));
			r.setType(copy_cursor.getInt(7));

			insertOneRecord(r);
			copy_cursor.moveToNext();
		}
		copy_cursor.close();

	}

	/****** Implementation of the interface IDatabaseService ******/
	@Override
	public void openDatabase(Context context) {

		ctx = context;
		// getWritableDatabase runs onCreate, onUpgrade and onOpen as the file requires; ctx is
		// stored before this because those callbacks read resources and may show the upgrade
		// dialog.
		DatabaseHelper helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();

	}

	@Override
	public void closeDatabase() {
		db.close();
	}

	/**
	 * Returns the version number stored in the open database file, which SQLiteOpenHelper keeps in
	 * step with DATABASE_VERSION.
	 */
	public int getDatabaseVersion() {
		return db.getVersion();
	}

	// 若此record使用的category, subcategory為新的,則自動加到對應表
	// 0為支出用category, subc 1為收入用category, subc. 所以加category & subc. 注意type
	@Override
	public void insertOneRecord(Record r) {

		// Each name on the record is turned into an id; a lookup result of 0 means no row exists
		// yet, so the row is added and looked up again to get its new id.
		float amount = r.getAmount();
		final String subcategory = r.getSubcategory();
		final String in_payment = r.getInPayment();
		final String out_payment = r.getOutPayment();

		// add subcategory
		int subcategory_id = 0;
		// An empty subcategory leaves subcategory_id at 0, and the column is then left out of the
		// insert.
		if (!subcategory.equals("")) {
			subcategory_id = getIdForOneSubcategory(r.getCategory(),
					r.getType(), subcategory);
			if (subcategory_id == 0) {
				addOneSubcategory(r.getCategory(), r.getType(),
						r.getSubcategory());
				subcategory_id = getIdForOneSubcategory(r.getCategory(),
						r.getType(), subcategory);
			}
		}

		// add category:
		int category_id = getIdForOneCategory(r.getCategory(), r.getType());
		// When a subcategory was given, addOneSubcategory has already created a missing category
		// with the unknown icon, so this branch adds a category with ICON_PATH_NONE only for a
		// record without a subcategory.
		if (category_id == 0) {

			addOneCategory(r.getCategory(), r.getType(), ICON_PATH_NONE);
			category_id = getIdForOneCategory(r.getCategory(), r.getType());

		}

		// add in_payment & out_payment
		int in_payment_id = 0;
		int out_payment_id = 0;
		// in_payment code start
		if (!in_payment.equals("")) {
			in_payment_id = getIdForOnePayment(in_payment);
			if (in_payment_id == 0) {
				// Payments created from a record get kind 0.
				addOnePayment(0, in_payment);
				in_payment_id = getIdForOnePayment(in_payment);
			}

			// The in payment gains the amount: its stored total is read and written back
			// increased. Example: a total of 100 and an amount of 30 store 130.
			selection = "SELECT " + IsAiZanTable.PAYMENT + "."
					+ PaymentSchema.TOTAL + " FROM " + IsAiZanTable.PAYMENT
					+ " WHERE " + IsAiZanTable.PAYMENT + "." + PaymentSchema.ID
					+ " = " + in_payment_id;

			ContentValues payment_values = new ContentValues();

			cursor = db.rawQuery(selection, null);
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				payment_values.put(PaymentSchema.TOTAL,
						cursor.getFloat(0) + amount);
			}
			cursor.close();

			selection = PaymentSchema.ID + " = " + in_payment_id;
			db.update(IsAiZanTable.PAYMENT, payment_values, selection, null);
			// in_payment code end
		}

		// out_payment code start
		if (!out_payment.equals("")) {
			out_payment_id = getIdForOnePayment(out_payment);
			if (out_payment_id == 0) {
				addOnePayment(0, out_payment);
				out_payment_id = getIdForOnePayment(out_payment);
			}

			// The out payment loses the amount. Example: a total of 100 and an amount of 30 store
			// 70.
			selection = "SELECT " + IsAiZanTable.PAYMENT + "."
					+ PaymentSchema.TOTAL + " FROM " + IsAiZanTable.PAYMENT
					+ " WHERE " + IsAiZanTable.PAYMENT + "." + PaymentSchema.ID
					+ " = " + out_payment_id;

			ContentValues payment_values = new ContentValues();

			cursor = db.rawQuery(selection, null);
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				payment_values.put(PaymentSchema.TOTAL,
						cursor.getFloat(0) - amount);
			}
			cursor.close();

			selection = PaymentSchema.ID + " = " + out_payment_id;
			db.update(IsAiZanTable.PAYMENT, payment_values, selection, null);
			// out_payment code end
		}
		// end: add in_payment & out_payment

		// insert record:
		ContentValues values = new ContentValues();
		// record_table has no type column; whether the record is an expense or an income follows
		// from the category id, which was found by name and type together.
		values.put(RecordSchema.AMOUNT, amount);
		values.put(RecordSchema.ID_CATEGORY, category_id);
		values.put(RecordSchema.DATE, r.getDate());
		values.put(RecordSchema.REMARK, r.getRemark());
		// Ids of 0 are left out so those columns stay NULL; with foreign keys on, a 0 would point
		// at no row of the referenced table.
		if (subcategory_id != 0) {
			values.put(RecordSchema.ID_SUBCATEGORY, subcategory_id);
		}
		if (in_payment_id != 0) {
			values.put(RecordSchema.ID_IN_PAYMENT, in_payment_id);
		}
		if (out_payment_id != 0) {
			values.put(RecordSchema.ID_OUT_PAYMENT, out_payment_id);
		}

		db.insert(IsAiZanTable.RECORD, null, values);
	}

	/**
	 * Undoes a record's payment effect before removing the row: its in payment loses the amount
	 * and its out payment gets it back, the reverse of insertOneRecord. An id with no record
	 * changes nothing.
	 */
	@Override
	public void delete(int id) {

		// 刪除record會連帶影響payment相關欄位
		selection = "SELECT " + RecordSchema.ID_IN_PAYMENT + ","
				+ RecordSchema.ID_OUT_PAYMENT + "," + RecordSchema.AMOUNT
				+ " FROM " + IsAiZanTable.RECORD + " WHERE "
				+ IsAiZanTable.RECORD + "." + RecordSchema.ID + " = " + id;

		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		if (count == 0) {
			// 找不到record的id
			cursor.close();
		} else {
			// The checks below take a payment id of 0 as no payment on that side.
			int id_in_payment;
			int id_out_payment;
			float amount;

			// in_bill & out_bill
			id_in_payment = cursor.getInt(0);
			id_out_payment = cursor.getInt(1);
			amount = cursor.getFloat(2);

			cursor.close();

			ContentValues payment_values = new ContentValues();
			float payment_total_amount;

			// if there exist in payment...
			if (id_in_payment != 0) {
				selection = "SELECT " + PaymentSchema.TOTAL + " FROM "
						+ IsAiZanTable.PAYMENT + " WHERE "
						+ PaymentSchema.ID + " = " + id_in_payment;

				cursor = db.rawQuery(selection, null);
				cursor.moveToFirst();
				payment_total_amount = cursor.getFloat(0);
				cursor.close();

				// Example: an in payment at 130 holding a record of 30 goes back to 100.
				payment_values.put(PaymentSchema.TOTAL, payment_total_amount- amount);
				selection = PaymentSchema.ID + " = " + id_in_payment;
				db.update(IsAiZanTable.PAYMENT, payment_values, selection, null);
			}
			// if there exist out payment...
			if (id_out_payment != 0) {
				selection = "SELECT " + PaymentSchema.TOTAL + " FROM "
						+ IsAiZanTable.PAYMENT + " WHERE " + PaymentSchema.ID
						+ " = " + id_out_payment;

				cursor = db.rawQuery(selection, null);
				cursor.moveToFirst();
				payment_total_amount = cursor.getFloat(0);
				cursor.close();

				// Example: an out payment at 70 holding a record of 30 goes back to 100.
				payment_values.put(PaymentSchema.TOTAL, payment_total_amount
						+ amount);
				selection = PaymentSchema.ID + " = " + id_out_payment;
				db.update(IsAiZanTable.PAYMENT, payment_values, selection, null);
			}

			// delete record
			selection = RecordSchema.ID + " = " + id;
			// The row is removed only after both totals have been put back.
			db.delete(IsAiZanTable.RECORD, selection, null);

		}
	}

	/**
	 * Edits a record in place under the same id: the old record's effect on its payments is
	 * reversed, the new amount is applied to the new payments, and then the record row is
	 * rewritten.
	 */
	@Override
	public void modifyOneRecord(Record r) {

		int id;
		id = r.getId();

		int id_old_in_payment, id_old_out_payment;
		selection = "SELECT " + RecordSchema.ID_IN_PAYMENT + ","
				+ RecordSchema.ID_OUT_PAYMENT + "," + RecordSchema.AMOUNT
				+ " FROM " + IsAiZanTable.RECORD + " WHERE " + RecordSchema.ID
				+ " = " + id;
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		id_old_in_payment = cursor.getInt(0);
		id_old_out_payment = cursor.getInt(1);
		float old_amount = cursor.getFloat(2);

		cursor.close();

		// The new payment names are only looked up below, not added; a name with no payment row
		// gives 0, which the payment columns further down handle separately.
		float new_amount = r.getAmount();
		String new_in_payment = r.getInPayment();
		String new_out_payment = r.getOutPayment();

		// 新的string payment轉為id, 找不到則為0
		int id_new_in_payment = getIdForOnePayment(new_in_payment);
		int id_new_out_payment = getIdForOnePayment(new_out_payment);
		// One ContentValues serves all four payment updates; each put replaces its TOTAL entry, so
		// every update writes just the total computed for its own payment.
		ContentValues payment_values = new ContentValues();

		// plus and minus money of latest payment_table part(payment_table)
		if (id_old_in_payment != 0) {
			// == minus old bill's money ==
			selection = "SELECT " + PaymentSchema.TOTAL + " FROM "
					+ IsAiZanTable.PAYMENT + " WHERE " + PaymentSchema.ID + " = ?";
			// Each step reads the stored total again, so steps that hit the same payment build on
			// each other. Example: in payment A at 130 with an old amount of 30, edited to amount
			// 50 on A: this step stores 100, and the new in payment step reads 100 and stores 150.
			cursor = db.rawQuery(selection, new String[] { String.valueOf(id_old_in_payment) });
			cursor.moveToFirst();
			float payment_total_amount = cursor.getFloat(0);
			cursor.close();
			payment_values.put(PaymentSchema.TOTAL, payment_total_amount
					- old_amount);
			// RecordSchema.ID and PaymentSchema.ID are both the text _id, so this WHERE clause
			// selects the payment row.
			selection = RecordSchema.ID + " = " + id_old_in_payment;
			db.update(IsAiZanTable.PAYMENT, payment_values, selection, null);
		}

		// The old out payment gets the old amount back, the reverse of its subtraction when the
		// record was stored.
		if (id_old_out_payment != 0) {
			// == plus old bill's money ==
			selection = "SELECT " + PaymentSchema.TOTAL + " FROM "
					+ IsAiZanTable.PAYMENT + " WHERE " + PaymentSchema.ID + " = ?";
			cursor = db.rawQuery(selection, new String[] { String.valueOf(id_old_out_payment) });
			cursor.moveToFirst();
			float payment_total_amount = cursor.getFloat(0);
			cursor.close();
			payment_values.put(PaymentSchema.TOTAL, payment_total_amount
					+ old_amount);
			selection = RecordSchema.ID + " = " + id_old_out_payment;
			db.update(IsAiZanTable.PAYMENT, payment_values, selection, null);
		}

		// for new payment money part
		if (!new_in_payment.equals("")) {
			// == plus new bill's money ==
			selection = "SELECT " + PaymentSchema.TOTAL + " FROM "
					+ IsAiZanTable.PAYMENT + " WHERE " + PaymentSchema.ID + " = ?";
			// Applies the new amount to the new in payment; the id comes from the lookup done
			// before the old amounts were reversed.
			cursor = db.rawQuery(selection, new String[] { String.valueOf(id_new_in_payment) });
			cursor.moveToFirst();
			float payment_total_amount = cursor.getFloat(0);
			cursor.close();
			payment_values.put(PaymentSchema.TOTAL, payment_total_amount
					+ new_amount);
			selection = RecordSchema.ID + " = " + id_new_in_payment;
			db.update(IsAiZanTable.PAYMENT, payment_values, selection, null);
		}
		// The new out payment loses the new amount.
		if (!new_out_payment.equals("")) {
			selection = "SELECT " + PaymentSchema.TOTAL + " FROM "
					+ IsAiZanTable.PAYMENT + " WHERE " + PaymentSchema.ID + " = ?";
			cursor = db.rawQuery(selection, new String[] { String.valueOf(id_new_out_payment) });
			cursor.moveToFirst();
			float payment_total_amount = cursor.getFloat(0);
			cursor.close();
			payment_values.put(PaymentSchema.TOTAL, payment_total_amount
					- new_amount);
			selection = RecordSchema.ID + " = " + id_new_out_payment;
			db.update(IsAiZanTable.PAYMENT, payment_values, selection, null);
		}

		// plus and minus money of latest payment_table
		// part(payment_table) end

		// update record
		ContentValues values = new ContentValues();
		values.put(RecordSchema.AMOUNT, new_amount);
		// The category is found by name and type and is not created here.
		values.put(RecordSchema.ID_CATEGORY,
				getIdForOneCategory(r.getCategory(), r.getType()));
		values.put(RecordSchema.DATE, r.getDate());

		if (!r.getSubcategory().equals("")) {
			// When the edited record has no subcategory, the column is left out of the update and
			// keeps whatever id it held before.
			values.put(RecordSchema.ID_SUBCATEGORY, getIdForOneSubcategory(
					r.getCategory(), r.getType(), r.getSubcategory()));
		}

		// 是否有連結到payment?有就存,沒有就不存, 若ID=0,無發存id所以要另外處理
		if (id_new_in_payment != 0) {
			values.put(RecordSchema.ID_IN_PAYMENT, id_new_in_payment);
		} else {
			// 資料不一致問題
			db.execSQL("PRAGMA foreign_keys = OFF;");
			values.put(RecordSchema.ID_IN_PAYMENT, "");
		}

		if (id_new_out_payment != 0) {
			values.put(RecordSchema.ID_OUT_PAYMENT, id_new_out_payment);
		} else {
			// 同上
			db.execSQL("PRAGMA foreign_keys = OFF;");
			values.put(RecordSchema.ID_OUT_PAYMENT, "");
		}

		values.put(RecordSchema.REMARK, r.getRemark());

		db.update(IsAiZanTable.RECORD, values, RecordSchema.ID + " = " + id,
				null);
		// Restores the setting that onOpen applies to every connection.
		db.execSQL("PRAGMA foreign_keys = ON;");

	}

	// 若其中有任何額外item(ex: category, subC, payments)不存在, add
	@Override
	public void checkRecordColumnsInEveryTable(Record r) {

		// Makes sure every name the record uses has a visible row, without storing the record or
		// changing any payment total.
		String category = r.getCategory();
		String subcategory = r.getSubcategory();
		String outPayment = r.getOutPayment();
		String inPayment = r.getInPayment();
		int type = r.getType();

		Log.e(TAG, "outP=" + outPayment);
		Log.e(TAG, "inP=" + inPayment);

		// check category table
		int id_category = getIdForOneCategory(category, type);
		if (id_category == 0) {
			addOneCategory(category, type, ICON_PATH_NONE);
			id_category = getIdForOneCategory(category, type);
		}
		// Deal with the "hidden category in CategoryTable"
		if (checkCategoryIsHidden(id_category)) {// check category hidden
			// A category just added is already visible, so this only applies to one that a delete
			// had hidden.
			ContentValues values = new ContentValues();
			selection = CategorySchema.ID + " = " + id_category;
			values.put(CategorySchema.HIDDEN, 0);
			db.update(IsAiZanTable.CATEGORY, values, selection, null);
		}

		// check subcategory table
		if (!subcategory.equals("")) {
			// A missing subcategory is added; an existing one is unhidden if a delete had hidden
			// it.
			int id_subcategory = getIdForOneSubcategory(category, type,
					subcategory);
			if (id_subcategory == 0) {
				addOneSubcategory(category, type, subcategory);
				id_subcategory = getIdForOneSubcategory(category, type,
						subcategory);
			} else {
				// Deal with the "hidden subcategory in SubcategoryTable"
				if (checkSubcategoryIsHidden(id_subcategory)) {// check subcategory
																// hidden
					ContentValues values = new ContentValues();
					selection = SubcategorySchema.ID + " = " + id_subcategory;
					values.put(SubcategorySchema.HIDDEN, 0);
					db.update(IsAiZanTable.SUBCATEGORY, values, selection, null);
				}
			}
		}

		// check payment table
		if (!outPayment.equals("")) {
			// Missing payments are added with kind 0. A payment that exists but is hidden keeps
			// its flag, since addOnePayment is reached only when no row has the name.
			int out_payment_id = getIdForOnePayment(outPayment);
			if (out_payment_id == 0) {
				addOnePayment(0, outPayment);
				out_payment_id = getIdForOnePayment(outPayment);
			}

		}
		if (!inPayment.equals("")) {
			int in_payment_id = getIdForOnePayment(inPayment);
			if (in_payment_id == 0) {
				addOnePayment(0, inPayment);
				in_payment_id = getIdForOnePayment(inPayment);
			}
		}
	}

	@Override
	public int totalSpendingCountByMonth(String yearMonth) {
		// Appending 01 and 31 covers every day of any month when dates are stored as year, month
		// and day digits that compare as text. Example: a yearMonth of YYYYMM gives the inclusive
		// range YYYYMM01 to YYYYMM31; days a short month lacks simply match no record.
		return totalSpendingCountDuringDate(yearMonth + "01", yearMonth + "31");
	}

	@Override
	public int totalSpendingCountDuringDate(String fromDate, String toDate) {
		int count;
		// Counts records whose category has type 0, that is expenses, with a date inside the
		// inclusive range; the dates are quoted and compared as stored.
		selection = RecordSchema.ID_CATEGORY + " IN (SELECT " + CategorySchema.ID + " FROM "
				+ IsAiZanTable.CATEGORY + " WHERE " + CategorySchema.TYPE
				+ " = 0" + ")" + " AND " + RecordSchema.DATE + " BETWEEN "
				+ "'" + fromDate + "'" + " AND " + "'" + toDate + "'";

		cursor = db.query(IsAiZanTable.RECORD, new String[] { RecordSchema.ID },
				selection, null, null, null, null);
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public float totalExpenseByMonth(String yearMonth) {
		return totalAmountDuringDate(yearMonth + "01", yearMonth + "31", 0);
	}

	/**
	 * Type 1 selects income categories over the same month range.
	 */
	@Override
	public float totalIncomeByMonth(String yearMonth) {
		return totalAmountDuringDate(yearMonth + "01", yearMonth + "31", 1);
	}

	/**
	 * From and to are the same day, so BETWEEN matches that date alone.
	 */
	@Override
	public float totalExpenseByDate(String yearMonthDay) {
		return totalAmountDuringDate(yearMonthDay, yearMonthDay, 0);
	}

	@Override
	public float totalAmountDuringDate(String fromDate, String toDate, int type) {
		float count;
		// An aggregate without GROUP BY returns exactly one row, so the count-zero branch below is
		// only a guard; when no record matches, that row's SUM is NULL.
		selection = "SELECT " + "SUM(" + RecordSchema.AMOUNT + ")" + " FROM "
				+ IsAiZanTable.RECORD + " WHERE " + RecordSchema.ID_CATEGORY
				+ " IN (SELECT " + CategorySchema.ID + " FROM "
				+ IsAiZanTable.CATEGORY + " WHERE " + CategorySchema.TYPE + " = "
				+ type + ")" + " AND " + RecordSchema.DATE + " BETWEEN " + "'"
				+ fromDate + "'" + " AND " + "'" + toDate + "'";

		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0)
			count = 0;
		else
			count = cursor.getFloat(0);
		cursor.close();
		return count;
	}

	/**
	 * Joins each record of the given day with its category to get the type and icon, then turns
	 * the category, subcategory and payment ids into names with one lookup each. Returns null, not
	 * an empty array, when the day has no records.
	 */
	@Override
	public Record[] getRecordByDate(String date) {

		// table:mount,cate,subC,in/out_pay,remark,type, photo path

		selection = "SELECT record_table._id,record_table.mount,record_table.category,record_table.sub_category,record_table.out_payment,record_table.in_payment,record_table.remark,category_table.type,category_table.photo_path FROM record_table,category_table WHERE record_table.category = category_table._id AND record_table.date = "
				+ date;

		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();// 先試這一天有沒有資料

		if (count != 0) {

			// 如果有資料
			Record[] result = new Record[count];
			for (int i = 0; i < count; i++) {
				result[i] = new Record(cursor.getInt(0));
				result[i].setAmount(cursor.getFloat(1));
				// getOneColumnFromId returns an empty string for an id that matches no row, so a
				// record without that link gets an empty name.
				result[i].setCategory(getOneColumnFromId(
						CategorySchema.CATEGORY, IsAiZanTable.CATEGORY,
						CategorySchema.ID, cursor.getInt(2)));
				result[i].setSubcategory(getOneColumnFromId(
						SubcategorySchema.SUBCATEGORY,
						IsAiZanTable.SUBCATEGORY, SubcategorySchema.ID,
						cursor.getInt(3)));
				result[i].setOutPayment(getOneColumnFromId(
						PaymentSchema.NAME, IsAiZanTable.PAYMENT,
						PaymentSchema.ID, cursor.getInt(4)));
				result[i].setInPayment(getOneColumnFromId(PaymentSchema.NAME,
						IsAiZanTable.PAYMENT, PaymentSchema.ID,
						cursor.getInt(5)));
				result[i].setRemark(cursor.getString(6));
				result[i].setType(cursor.getInt(7));
				result[i].setIconPath(cursor.getInt(8));
			    cursor.moveToNext();
			}
			cursor.close();
			return result;

		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Same conversion as getRecordByDate for one record. There is no empty-result branch, so the
	 * id must belong to an existing record.
	 */
	@Override
	public Record getRecordById(int id) {

		selection = "SELECT " + "record_table." + RecordSchema.AMOUNT + ","
				+ "record_table." + RecordSchema.ID_CATEGORY + ","
				+ "record_table." + RecordSchema.ID_SUBCATEGORY + ","
				+ "record_table." + RecordSchema.DATE + ","
				+ "record_table." + RecordSchema.ID_OUT_PAYMENT + ","
				+ "record_table." + RecordSchema.ID_IN_PAYMENT + ","
				+ "record_table." + RecordSchema.REMARK + ","
				+ "category_table." + CategorySchema.TYPE + " FROM "
				+ IsAiZanTable.RECORD + "," + IsAiZanTable.CATEGORY
				+ " WHERE " + "record_table." + RecordSchema.ID + " = " + id
				+ " AND " + "record_table." + RecordSchema.ID_CATEGORY + " = "
				+ "category_table." + CategorySchema.ID;

		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		Record r = new Record(id);
		r.setAmount(cursor.getFloat(0));
		r.setCategory(getOneColumnFromId(CategorySchema.CATEGORY,
				IsAiZanTable.CATEGORY, CategorySchema.ID, cursor.getInt(1)));
		r.setSubcategory(getOneColumnFromId(SubcategorySchema.SUBCATEGORY,
				IsAiZanTable.SUBCATEGORY, SubcategorySchema.ID,
				cursor.getInt(2)));
		r.setDate(cursor.getString(3));
		r.setOutPayment(getOneColumnFromId(PaymentSchema.NAME,
				IsAiZanTable.PAYMENT, PaymentSchema.ID, cursor.getInt(4)));
		r.setInPayment(getOneColumnFromId(PaymentSchema.NAME,
				IsAiZanTable.PAYMENT, PaymentSchema.ID, cursor.getInt(5)));
		r.setRemark(cursor.getString(6));
		r.setType(cursor.getInt(7));

		cursor.close();

		return r;
	}

	/**
	 * Removes every record and sets every payment total to 0; categories, subcategories, payments,
	 * currencies and transfers stay. CSV import calls this before it inserts the file's rows.
	 */
	@Override
	public void cleanDatabase() {
		// clean record table
		db.delete(IsAiZanTable.RECORD, null, null);
		// clean payment detail
		ContentValues values = new ContentValues();
		values.put(PaymentSchema.TOTAL, 0);
		selection = "SELECT " + PaymentSchema.ID + " FROM "
				+ IsAiZanTable.PAYMENT;
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();

		for (int i = 0; i < count; i++) {
			// Each payment id read from the query gets its own update of the total to 0.
			selection = PaymentSchema.ID + " = " + cursor.getInt(0);
			db.update(IsAiZanTable.PAYMENT, values, selection, null);
			cursor.moveToNext();
		}
		cursor.close();
	}

	@Override
	public String[] topExpenseByMonth(String yearMonth) {
		// Finds the single largest expense record of the month, sorted by amount descending with a
		// limit of 1. The inner join with subcategory_table leaves out records that have no
		// subcategory. The result holds the amount, the category name and the subcategory name.
		cursor = db.query(IsAiZanTable.RECORD + "," + IsAiZanTable.CATEGORY
				+ "," + IsAiZanTable.SUBCATEGORY, new String[] {
				IsAiZanTable.RECORD + "." + RecordSchema.AMOUNT,
				IsAiZanTable.CATEGORY + "." + CategorySchema.CATEGORY,
				IsAiZanTable.SUBCATEGORY + "." + SubcategorySchema.SUBCATEGORY },
				IsAiZanTable.CATEGORY + "." + CategorySchema.TYPE
						+ " = 0 AND " + IsAiZanTable.RECORD + "."
						+ RecordSchema.ID_CATEGORY + " = "
						+ IsAiZanTable.CATEGORY + "." + CategorySchema.ID
						+ " AND " + IsAiZanTable.RECORD + "."
						+ RecordSchema.ID_SUBCATEGORY + " = "
						+ IsAiZanTable.SUBCATEGORY + "." + SubcategorySchema.ID
						+ " AND " + RecordSchema.DATE + " BETWEEN " + "'"
						+ yearMonth + "01" + "'" + " AND " + "'" + yearMonth
						+ "31" + "'", null, null, null, RecordSchema.AMOUNT
						+ " DESC", "1");
		cursor.moveToFirst();

		int colCount = cursor.getColumnCount();
		String[] result = new String[colCount];
		// With no matching row the column count is still 3, so the array has room for the fallback
		// of amount "0" and two nulls.
		if (cursor.getCount() == 0) {
			result[0] = "0";
			result[1] = null;
			result[2] = null;
		} else {
			for (int i = 0; i < colCount; i++) {
				result[i] = cursor.getString(i);
			}
		}
		cursor.close();
		return result;
	}

	// select category_table.category, sum(record_table.mount) from
	// record_table,category_table where
	// (record_table.date between '20061208' and '20070201') and
	// (category_table.type = 0) and (record_table.category =
	// category_table._id) group by record_table.category\G;

	@Override
	public CategoryResult getEachCategoryTotalAmountDuringDate(String fromDate,
			String toDate) {
		// Sums expense amounts per category within the inclusive date range and returns the names
		// and totals as parallel arrays. An empty range gives count 0 and empty arrays rather than
		// null.
		CategoryResult result = null;

		selection = "SELECT "
				+ "category_table." + CategorySchema.CATEGORY + ","
				+ "SUM(" + "record_table." + RecordSchema.AMOUNT + ")"
				+ " FROM " + IsAiZanTable.RECORD + ","
				+ IsAiZanTable.CATEGORY
				+ " WHERE " + "record_table." + RecordSchema.DATE + " BETWEEN '"
				+ fromDate + "' AND '" + toDate + "'"
				+ " AND " + "category_table." + CategorySchema.TYPE
				+ " = 0" // income and expense classify
				+ " AND " + "record_table." + RecordSchema.ID_CATEGORY
				+ " = " + "category_table." + CategorySchema.ID
				+ " GROUP BY " + "record_table." + RecordSchema.ID_CATEGORY;

		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		String[] category_array = new String[count];
		float[] amount = new float[count];

		for (int i = 0; i < count; i++) {
			category_array[i] = cursor.getString(0);
			amount[i] = cursor.getFloat(1);
			cursor.moveToNext();
		}

		cursor.close();
		result = new CategoryResult(category_array, amount, count);
		return result;
	}
	
	@Override
	public CategoryResult getEachIncomeCategoryTotalAmountDuringDate(
			String fromDate, String toDate) {
		// Same grouping as the expense version, restricted to categories of type 1.
		CategoryResult result = null;

		selection = "SELECT "
				+ "category_table." + CategorySchema.CATEGORY + ","
				+ "SUM(" + "record_table." + RecordSchema.AMOUNT + ")"
				+ " FROM " + IsAiZanTable.RECORD + ","
				+ IsAiZanTable.CATEGORY
				+ " WHERE " + "record_table." + RecordSchema.DATE + " BETWEEN '"
				+ fromDate + "' AND '" + toDate + "'"
				+ " AND " + "category_table." + CategorySchema.TYPE
				+ " = 1" // income and expense classify
				+ " AND " + "record_table." + RecordSchema.ID_CATEGORY
				+ " = " + "category_table." + CategorySchema.ID
				+ " GROUP BY " + "record_table." + RecordSchema.ID_CATEGORY;

		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		String[] category_array = new String[count];
		float[] amount = new float[count];

		for (int i = 0; i < count; i++) {
			category_array[i] = cursor.getString(0);
			amount[i] = cursor.getFloat(1);
			cursor.moveToNext();
		}

		cursor.close();
		result = new CategoryResult(category_array, amount, count);
		return result;
	}

	@Override
	public CategoryResult getEachSubcategoryTotalAmountDuringDate(
			String fromDate, String toDate, String category) {
		CategoryResult result = null;

		// Sums amounts per subcategory for records whose category has the given name, within the
		// range. The category is matched by name only, so an expense and an income category
		// sharing a name are both counted; records without a subcategory drop out of the join.
		selection = "SELECT "
				+ "subcategory_table." + SubcategorySchema.SUBCATEGORY + ","
				+ "SUM(" + "record_table." + RecordSchema.AMOUNT + ")"
				+ " FROM " + IsAiZanTable.RECORD + ","
				+ IsAiZanTable.SUBCATEGORY
				+ " WHERE "
				+ "record_table." +
				RecordSchema.ID_CATEGORY
				+ " IN (SELECT "
				+ CategorySchema.ID + " FROM " + IsAiZanTable.CATEGORY
				+ " WHERE " + CategorySchema.CATEGORY + " = ?) "
				+ "AND "
				+ "record_table."
				+ RecordSchema.ID_SUBCATEGORY
				+ " = "
				+ "subcategory_table."
				+ SubcategorySchema.ID
				+ " AND "
				+ "record_table."
				+ RecordSchema.DATE + " BETWEEN '"
				+ fromDate + "' AND '" + toDate + "'"
				+ " GROUP BY " + "record_table." + RecordSchema.ID_SUBCATEGORY;

		cursor = db.rawQuery(selection, new String[] { String.valueOf(category) });
		cursor.moveToFirst();

		int count = cursor.getCount();
		String[] subcategory_array = new String[count];
		float[] amount = new float[count];

		for (int i = 0; i < count; i++) {
			subcategory_array[i] = cursor.getString(0);
			amount[i] = cursor.getFloat(1);
			cursor.moveToNext();
		}
		cursor.close();
		result = new CategoryResult(subcategory_array, amount, count);
		return result;
	}

	@Override
	public DateResult getAmountByDate(String fromDate, String toDate, int type) {
		// Builds one slot per day counted by DateResult.getDayDuration, starting at fromDate, and
		// fills each with that day's summed amount of the given type, or 0.
		long durationDay = DateResult.getDayDuration(fromDate, toDate);
		DateResult result = new DateResult( (int)durationDay);
		Calendar cal = Util.dateFormatToCalendar(fromDate);

		selection = "SELECT "
				+ RecordSchema.DATE + ",SUM(" + RecordSchema.AMOUNT + ")"
				+ " FROM " + IsAiZanTable.RECORD + " WHERE "
				+ RecordSchema.ID_CATEGORY
				+ " IN (SELECT "
				+ CategorySchema.ID + " FROM " + IsAiZanTable.CATEGORY
				+ " WHERE " + CategorySchema.TYPE + " = " + type
				+ ")" + " AND " + RecordSchema.DATE + " BETWEEN '" + fromDate
				+ "' AND '" + toDate + "' GROUP BY " + RecordSchema.DATE;

		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();// 按照日期群組資料的回傳總數

		if (count == 0) {
			// With no rows, every slot gets its date and an amount of 0.
			for (int i = 0; i < result.getCount(); i++) {
				result.setDate(Util.dateFormatToUsualUse(cal), i);
				result.setAmount(0, i);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		// if count==0, every day is 0. if count!=0, match each day with the query result
		else {
			for (int i = 0; i < result.getCount(); i++) {
				// The calendar and the grouped cursor are walked together: a slot whose date
				// equals the current row takes its sum, and the cursor then advances. Matching
				// needs Util.dateFormatToUsualUse to produce the same text as the stored dates.
				// Example: three days D1, D2 and D3 with sums only on D2 give 0, the sum, then 0.
				if (Util.dateFormatToUsualUse(cal).equals(cursor.getString(0))) {
					result.setDate(cursor.getString(0), i);
					result.setAmount(cursor.getInt(1), i);
					// On the last row the cursor stays put, so later days compare against it, fail
					// to match and get 0.
					if (!cursor.isLast()) {
						cursor.moveToNext();
					}
				} else {
					result.setDate(Util.dateFormatToUsualUse(cal), i);
					result.setAmount(0, i);
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Predicts the id of the next record as the highest _id plus one, or "1" for an empty table;
	 * SQLite gives an INTEGER PRIMARY KEY row without AUTOINCREMENT one more than the largest
	 * existing rowid. Example: a highest id of 41 gives "42".
	 */
	@Override
	public String getNextId() {
		String result;
		cursor = db.query(IsAiZanTable.RECORD,
				new String[] { RecordSchema.ID }, null, null, null,
				null, RecordSchema.ID + " DESC", "1");
		cursor.moveToFirst();
		if (cursor.getCount() == 0)
			result = "1";
		else
			result = String.valueOf(cursor.getInt(0) + 1);
		cursor.close();
		return result;
	}

	@Override
	public boolean backupDatabase() {

		// This is a raw byte copy of the open database file in 1024-byte chunks. read returns -1
		// at end of file, which ends the loop. The result is false when the copy failed.
		FileOutputStream databaseBackupStream = null;
		FileInputStream databaseStream = null;
		try {
			// The target path is Util.IsAiZan_DB_BACKUP_FILE; the source is this database's file
			// under the app's database directory.
			databaseBackupStream = new FileOutputStream(
					Util.IsAiZan_DB_BACKUP_FILE);
			databaseStream = new FileInputStream(
					ctx.getDatabasePath(DATABASE_NAME));

			byte[] buffer = new byte[1024];

			while (true) {
				int length;
				if ((length = databaseStream.read(buffer)) > 0) {
					databaseBackupStream.write(buffer, 0, length);
				} else {
					// On the normal path both streams are closed here before true is returned; the
					// cleanup below is reached only after an exception.
					databaseBackupStream.close();
					databaseStream.close();
					break;
				}
			}
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an error the streams that were opened are closed here.
		try {
			if (databaseBackupStream != null)
				databaseBackupStream.close();
			if (databaseStream != null)
				databaseStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	public void restoreDatabase(Context ctx) {

		// Set first so that, if reopening the copied file starts an upgrade, DbUpgradeTask shows
		// the restore title and restore toast instead of the upgrade ones.
		upgradeType = DbUpgradeType.RESTORE_FROM_SD_CARD_UPGRADE;

		this.ctx = ctx;

		try {
			// The backup is copied over the database file byte for byte in 1024-byte chunks, then
			// the database is opened again.
			FileOutputStream databaseStream = new FileOutputStream(
					ctx.getDatabasePath(DATABASE_NAME));
			FileInputStream databaseRestoreStream = new FileInputStream(
					Util.IsAiZan_DB_BACKUP_FILE);

			byte[] buffer = new byte[1024];
			while (true) {
				int length;
				if ((length = databaseRestoreStream.read(buffer)) > 0) {
					databaseStream.write(buffer, 0, length);
				} else {
					databaseStream.close();
					databaseRestoreStream.close();

					// Reopening makes the helper compare the restored file's version with
					// DATABASE_VERSION, so an older backup goes through onUpgrade and the upgrade
					// task. After an IOException the database is not reopened.
					openDatabase(ctx);

					break;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean uploadToGoogleDocuments(CommonsHttpOAuthConsumer consumer, GoogleDocsParseHandler gHandler) {
		// A null handler means the documents feed could not be read, so nothing is uploaded.
		if (gHandler == null) {
			return false;
		}
		// Reads the same columns, in the same order, as the CSV file export.
		selection = outputCsvSelection();
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();
		int row_count = cursor.getCount();
		int col_count = cursor.getColumnCount();

		String separator = ",";
		String newLine = "\r\n";

		StringBuilder out = new StringBuilder();
		// The first line is a declaration of target, app name and today's date;
		// downloadFromGoogleDocuments skips this line before reading the header.
		out.append("Google Documents").append(separator).append("IsAiZan")
				.append(separator)
				.append(Util.dateFormatToUsualUse(Calendar.getInstance()))
				.append(newLine);
		// Output CSV header.
		findCsvFileHeader();
		// The header order follows outputCsvSelection: amount, category, subcategory, date, out
		// payment, in payment, remark. Every line ends with a separator, which import strips
		// before splitting.
		out.append(header_amount).append(separator).append(header_category)
				.append(separator).append(header_subcategory)
				.append(separator).append(header_date).append(separator)
				.append(header_out_payment).append(separator)
				.append(header_in_payment).append(separator)
				.append(header_remark).append(separator).append(newLine);

		for (int j = 0; j < row_count; j++) {
			// outputRecordData turns the category, subcategory and payment ids into names before
			// they are written.
			for (int i = 0; i < col_count; i++) {
				// The amount is written whole; getString would round a REAL to six digits.
				out.append(outputRecordData(i == 0 ? Util.formatFloatNodot(cursor.getFloat(i))
						: cursor.getString(i), i)).append(separator);
			}
			out.append(newLine);
			cursor.moveToNext();
		}

		cursor.close();

		// Delete if file is exist in Google Docs.
		if (gHandler.getFileExist()) {
	        // The part after the first colon of the resource id is used as the document id.
	        // Example: an id of the form kind:key yields key.
	        String documentId = gHandler.getIsAiZanResourceId().split(":")[1];
	        HttpDelete delete = new HttpDelete("https://docs.google.com/feeds/default/private/full/" 
	        		+ documentId + "?delete=true");
	        delete.addHeader("Host", "docs.google.com");
	        delete.addHeader("GData-Version", "3.0");
	        // If-Match * lets the delete apply whatever the document's current version is.
	        delete.setHeader("If-Match", "*");
	        try {
				// Failures of the delete are only logged; the upload below runs either way.
				consumer.sign(delete);

		        HttpClient httpClient = new DefaultHttpClient();
		        httpClient.execute(delete);
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	        
		}

		// Upload to Google Docs.
		HttpPost post = new HttpPost("https://docs.google.com/feeds/default/private/full");
		post.addHeader("Host", "docs.google.com");
		post.addHeader("Content-Type", "text/csv");
		post.addHeader("GData-Version", "3.0");
		// Slug sets the name of the uploaded document.
		post.addHeader("Slug", "IsAiZan.csv");
		try {
			consumer.sign(post);
			StringEntity se = new StringEntity(out.toString(), "UTF-8");
			post.setEntity(se);	
	        HttpClient httpClient = new DefaultHttpClient();
	        // The upload succeeded only when the document was created.
	        HttpResponse response = httpClient.execute(post);
	        return response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED;
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void downloadFromGoogleDocuments(String documentId, CommonsHttpOAuthConsumer consumer) {
		// Fetches the spreadsheet as CSV, signs the request with the OAuth consumer and, on status
		// 200, imports it. The import clears every record and payment total first, so the download
		// replaces the local records instead of merging with them.
		HttpGet getcsv = new HttpGet("https://spreadsheets.google.com/feeds/download/spreadsheets/Export?key=" 
				+ documentId + "&exportFormat=csv");
		getcsv.addHeader("Host", "spreadsheets.google.com");
		getcsv.addHeader("GData-Version", "3.0");
		try {
			consumer.sign(getcsv);

	        HttpClient client = new DefaultHttpClient();
	        HttpResponse rp = client.execute(getcsv);

	        Log.d("yu ==>", String.valueOf(rp.getStatusLine().getStatusCode()));
	        if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader in = null;

					String separator = ",";
					// read from UTF-8
					in = new BufferedReader(new InputStreamReader(rp.getEntity().getContent(), "UTF-8"));
					// skip the declaration line
					in.readLine();

					insertAllRecordIntoDbFromCsv(in, separator);
				
					in.close();
	        }
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void outputToCsv(int selectedSoftwareAndOS) {

		String separator = ",";
		String code = null;
		String newLine = null;
		String declaration = null;

		// Chooses encoding, line ending and separator per target; inputFromCsv recognises the
		// files again by the declaration text written on their first line.
		switch (selectedSoftwareAndOS) {
		// Target 0 gets BIG5 with CRLF line endings; inputFromCsv reads a file first as BIG5 and
		// keeps that reading when the first line holds this case's declaration word.
		case 0: // Windows & Excel
			code = "BIG5";
			newLine = "\r\n";
			declaration = "Windows Excel";
			break;

		// Targets 1 and 2 get UTF16 with a bare CR, which BufferedReader.readLine also takes as a
		// line end when the file is read back.
		case 1: // Mac & Numbers
			code = "UTF16";
			newLine = "\r";
			declaration = "Mac Numbers";
			break;

		case 2: // Mac & Excel
			// Only target 2 uses a tab; import switches to tab when the UTF16 first line contains
			// this case's declaration text.
			separator = "\t";
			code = "UTF16";
			newLine = "\r";
			declaration = "Mac Excel";
			break;

		default:
			break;
		}

		selection = outputCsvSelection();
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();
		int row_count = cursor.getCount();
		int col_count = cursor.getColumnCount();

		// create csv file
		// try-catch block to catch errors while writing
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(Util.IsAiZan_CSV_FILE), code));

			// The declaration comes first so that import can tell the format before it reads the
			// header.
			out.append(declaration).append(separator).append("IsAiZan")
					.append(separator)
					.append(Util.dateFormatToUsualUse(Calendar.getInstance()))
					.append(newLine);

			findCsvFileHeader();
			out.append(header_amount).append(separator)
					.append(header_category).append(separator)
					.append(header_subcategory).append(separator)
					.append(header_date).append(separator)
					.append(header_out_payment).append(separator)
					.append(header_in_payment).append(separator)
					.append(header_remark).append(separator)
					.append(newLine);

			for (int j = 0; j < row_count; j++) {
				for (int i = 0; i < col_count; i++) {

					// The amount is written whole; getString would round a REAL to six digits.
					out.append(outputRecordData(i == 0 ? Util.formatFloatNodot(cursor.getFloat(i))
							: cursor.getString(i), i)).append(separator);

				}
				out.append(newLine);
				cursor.moveToNext();
			}

			out.flush();

			cursor.close();

			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// column_number follows the column order of outputCsvSelection()
	private String outputRecordData(String input, int column_number) {
		String outputString;

		// Null or empty input gives an empty field. Columns 1, 2, 4 and 5 hold ids, which
		// Integer.valueOf parses and getOneColumnFromId turns into names; amount, date and remark
		// pass through unchanged. Example: column 1 holding "3" becomes the name of category 3.
		if (input == null || input.equals("")) {
			outputString = "";
		} else {
			switch (column_number) {
			case 1: // category
				outputString = getOneColumnFromId(CategorySchema.CATEGORY,
						IsAiZanTable.CATEGORY, CategorySchema.ID,
						Integer.valueOf(input));
				break;

			case 2: // subcategory
				outputString = getOneColumnFromId(
						SubcategorySchema.SUBCATEGORY,
						IsAiZanTable.SUBCATEGORY, SubcategorySchema.ID,
						Integer.valueOf(input));
				break;

			case 4: // out payment
				outputString = getOneColumnFromId(PaymentSchema.NAME,
						IsAiZanTable.PAYMENT, PaymentSchema.ID,
						Integer.valueOf(input));
				break;

			case 5: // in payment
				outputString = getOneColumnFromId(PaymentSchema.NAME,
						IsAiZanTable.PAYMENT, PaymentSchema.ID,
						Integer.valueOf(input));
				break;

			default:
				outputString = input;
				break;
			}
		}
		return outputString;
	}

	/**
	 * Returns the given column of the row whose id column equals id, or an empty string when there
	 * is none. It uses a local Cursor, so a caller looping over the shared cursor keeps its place,
	 * but it does overwrite selection.
	 */
	private String getOneColumnFromId(String column, String table,
			String table_id, int id) {
		String result;

		selection = "SELECT " + column + " FROM " + table + " WHERE "
				+ table_id + " = " + id;

		Cursor cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0)

			result = "";
		else
			result = cursor.getString(0);
		cursor.close();
		return result;
	}

	/**
	 * Fixes the column order that both exports, the column numbers in outputRecordData and the
	 * header lines all depend on.
	 */
	private String outputCsvSelection() {
		return "SELECT " + RecordSchema.AMOUNT + "," + RecordSchema.ID_CATEGORY
				+ "," + RecordSchema.ID_SUBCATEGORY + "," + RecordSchema.DATE
				+ "," + RecordSchema.ID_OUT_PAYMENT + ","
				+ RecordSchema.ID_IN_PAYMENT + "," + RecordSchema.REMARK
				+ " FROM " + IsAiZanTable.RECORD;
	}

	/**
	 * Reads the file as BIG5 first; a first line holding target 0's declaration word keeps that
	 * reader with a comma. Otherwise the file is opened again as UTF16 and its first line read;
	 * target 2's declaration text then selects a tab, and anything else keeps the comma. Either
	 * way the declaration line is already consumed, so the next line read is the header.
	 */
	@Override
	// csv file's separator has three type--
	// Windows(,), Mac's Numbers(,), Mac's Excel(tab)
	public void inputFromCsv() {
		BufferedReader in = null;

		try {
			String separator = ",";
			// read from BIG5 in windows
			in = new BufferedReader(new InputStreamReader(
					new FileInputStream(Util.IsAiZan_CSV_FILE), "BIG5"));

			if (in.readLine().contains("Windows")) {
				Log.d("Yu test =>", "Windows");
			} else {
				in.close();
				in = new BufferedReader(new InputStreamReader(
						new FileInputStream(Util.IsAiZan_CSV_FILE), "UTF16"));
				if (in.readLine().contains("Mac Excel")) {
					Log.d("Yu test =>", "Mac excel");
					separator = "\t";
				}
			}

			insertAllRecordIntoDbFromCsv(in, separator);
			
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	private void insertAllRecordIntoDbFromCsv(BufferedReader in, String separator){
		try {
			// String.split takes a regular expression, but a comma and a tab have no special
			// meaning in one, so they split literally.
			String[] input_header = in.readLine().split(separator);

			findCsvFileHeader();
			// A fresh array per import, one slot per header cell; slots whose text matches no
			// header stay 0.
			header_order_number = new int[input_header.length];
			for (int i = 0; i < input_header.length; i++) {
				// The first matching header text wins, so a file may use either the single payment
				// column or the separate in and out columns.
				if (input_header[i].equals(header_currency)) {
					header_order_number[i] = CsvHeader.CURRENCY;

				} else if (input_header[i].equals(header_amount)) {
					header_order_number[i] = CsvHeader.AMOUNT;

				} else if (input_header[i].equals(header_category)) {
					header_order_number[i] = CsvHeader.CATEGORY;

				} else if (input_header[i].equals(header_subcategory)) {
					header_order_number[i] = CsvHeader.SUBCATEGORY;

				} else if (input_header[i].equals(header_date)) {
					header_order_number[i] = CsvHeader.DATE;

				} else if (input_header[i].equals(header_payment)) {
					header_order_number[i] = CsvHeader.PAYMENT;

				} else if (input_header[i].equals(header_remark)) {
					header_order_number[i] = CsvHeader.REMARK;

				} else if (input_header[i].equals(header_in_payment)) {
					header_order_number[i] = CsvHeader.IN_PAYMENT;

				} else if (input_header[i].equals(header_out_payment)) {
					header_order_number[i] = CsvHeader.OUT_PAYMENT;

				}
			}

			// Every record and payment total is cleared before any row is read, so the import
			// replaces the stored records rather than adding to them.
			cleanDatabase();

			String line = in.readLine();

			while (line != null) {

				// The separator that ends each written line is dropped, and the line is split into
				// at most as many tokens as there are headers, so a remark holding the separator
				// stays whole in the last column. Empty fields at the end are kept as "".
				if (line.endsWith(separator)) {
					line = line.substring(0, line.length() - separator.length());
				}
				String[] token = line.split(separator, header_order_number.length);

				insertOneRecordIntoDbFromCsv(token);
				line = in.readLine();

			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Fills a Record from one row's tokens by the CsvHeader code of each column and stores it with
	 * insertOneRecord. The split limit keeps the token count at or below the header count, so
	 * header_order_number[i] exists for every token.
	 */
	private void insertOneRecordIntoDbFromCsv(String[] field){
		record = new Record();
		int payment_count = 0;
		
		for (int i = 0; i < field.length; i++) {
			switch (header_order_number[i]) {

			case CsvHeader.CURRENCY: // currency
				record.setCurrency(field[i]);
				break;

			case CsvHeader.AMOUNT:
				// Float.valueOf throws NumberFormatException for text that is not a number.
				record.setAmount(Float.valueOf(field[i]));
				break;

			case CsvHeader.CATEGORY:
				record.setCategory(field[i]);
				break;

			case CsvHeader.SUBCATEGORY:
				record.setSubcategory(field[i]);
				break;

			case CsvHeader.DATE:
				record.setDate(field[i]);
				break;

			case CsvHeader.PAYMENT: // single payment column
				// With a single payment column, only a category literally named 收入 makes the
				// payment an in payment of type 1. The category column must come before this one
				// in the row, since the category is read at this point.
				if (record.getCategory().equals("收入")) {
					record.setInPayment(field[i]);
					record.setType(1);
				} else {
					record.setOutPayment(field[i]);
					record.setType(0);
				}
				break;

			case CsvHeader.REMARK:
				record.setRemark(field[i]);
				break;

			case CsvHeader.IN_PAYMENT:
				if (!field[i].equals("")) {
					// A non-empty in payment sets type 1 and a non-empty out payment sets type 0;
					// the column read last decides unless both are filled.
					payment_count++;
					record.setInPayment(field[i]);
					record.setType(1);
				}
				break;

			case CsvHeader.OUT_PAYMENT:
				if (!field[i].equals("")) {
					payment_count++;
					record.setOutPayment(field[i]);
					record.setType(0);
				}
				break;

			}
		}
		
		 // both in and out payment are set
		 if (payment_count == 2) {
			 // Example: a row with both the out and the in payment filled counts 2 and ends with
			 // type 10; one with only Cash in the in column ends with type 1.
			 record.setType(10);
		 }
		 insertOneRecord(record);
	}
	
	/**
	 * Export and import both call this, so the header text written and the text matched come from
	 * the same string resources.
	 */
	private void findCsvFileHeader(){

		header_currency = ctx.getResources().getString(
				R.string.db_csv_header_currency);
		header_amount = ctx.getResources().getString(
				R.string.db_csv_header_amount);
		header_category = ctx.getResources().getString(
				R.string.db_csv_header_category);
		header_subcategory = ctx.getResources().getString(
				R.string.db_csv_header_subcategory);
		header_date = ctx.getResources().getString(R.string.db_csv_header_date);
		header_payment = ctx.getResources().getString(
				R.string.db_csv_header_payment);
		header_remark = ctx.getResources().getString(
				R.string.db_csv_header_remark);
		header_in_payment = ctx.getResources().getString(
				R.string.db_csv_header_in_payment);
		header_out_payment = ctx.getResources().getString(
				R.string.db_csv_header_out_payment);
		
	}

	/**
	 * Returns visible categories of both types with their icons, or null when none is visible.
	 */
	@Override
	public CategoryResult getCategory() {
		selection = "SELECT " + CategorySchema.CATEGORY + ","
				+ CategorySchema.TYPE + "," + CategorySchema.ICONPATH + " FROM "
				+ IsAiZanTable.CATEGORY + " WHERE " + CategorySchema.HIDDEN
				+ " = 0";
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		CategoryResult result = null;
		if (count != 0) {
			String[] category = new String[count];
			int[] type = new int[count];
			int[] icon_path = new int[count];
			for (int i = 0; i < count; i++) {
				category[i] = cursor.getString(0);
				type[i] = cursor.getInt(1);
				icon_path[i] = cursor.getInt(2);
				cursor.moveToNext();
			}
			result = new CategoryResult(category, type, icon_path, count);
		}
		cursor.close();
		return result;
	}

	@Override
	public CategoryResult getCategory(String type) {
		// The type is compared as quoted text; the INTEGER column applies its numeric affinity to
		// the text, so '0' matches 0. Integer.parseInt below needs the same string to be a number.
		selection = "SELECT " + CategorySchema.CATEGORY + ","
				+ CategorySchema.ICONPATH + " FROM " + IsAiZanTable.CATEGORY
				+ " WHERE " + CategorySchema.TYPE + " = '" + type + "'" + " AND "
				+ CategorySchema.HIDDEN + " = 0";
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		CategoryResult result = null;
		if (count != 0) {
			String[] category = new String[count];
			int[] type_array = new int[count];
			int[] icon_path = new int[count];
			for (int i = 0; i < count; i++) {
				category[i] = cursor.getString(0);
				type_array[i] = Integer.parseInt(type);
				icon_path[i] = cursor.getInt(1);
				cursor.moveToNext();
			}
			result = new CategoryResult(category, type_array, icon_path, count);

		}
		cursor.close();
		return result;
	}

	/**
	 * Returns the visible subcategories of the category with this name and type, ordered by id, or
	 * null when there are none.
	 */
	@Override
	public CategoryResult getSubcategoryForOneCategory(String category, int type) {
		CategoryResult result = null;

		selection = "SELECT " + SubcategorySchema.SUBCATEGORY
				+ " FROM " + IsAiZanTable.SUBCATEGORY + " WHERE "
				+ SubcategorySchema.ID_CATEGORY + " IN" + " (SELECT "
				+ CategorySchema.ID + " FROM " + IsAiZanTable.CATEGORY
				+ " WHERE " + CategorySchema.CATEGORY
				+ " = ?" + " AND " + CategorySchema.TYPE + " = "
				+ type + ")" + " AND " + SubcategorySchema.HIDDEN + " = 0"
				+ " ORDER BY " + SubcategorySchema.ID;

		cursor = db.rawQuery(selection, new String[] { String.valueOf(category) });
		int count = cursor.getCount();
		String[] category_array = new String[count];
		cursor.moveToFirst();
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				category_array[i] = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
			result = new CategoryResult(category_array, count);
		} else {
			cursor.close();
		}
		return result;
	}

	// 不存在則新增; 若已被隱藏則解除隱藏並更新icon; 否則提示已存在
	@Override
	public void addOneCategory(String category, int type, int icon_path) {

		int id_category;
		id_category = getIdForOneCategory(category, type);
		ContentValues values = new ContentValues();
		if (id_category == 0) {
			values.put(CategorySchema.CATEGORY, category);
			values.put(CategorySchema.TYPE, type);
			values.put(CategorySchema.ICONPATH, icon_path);
			values.put(CategorySchema.HIDDEN, 0);
			db.insert(IsAiZanTable.CATEGORY, null, values);
		} else if (checkCategoryIsHidden(id_category)) {
			selection = CategorySchema.ID + " = " + id_category;
			values.put(CategorySchema.HIDDEN, 0);
			// Unhiding also sets the icon, so reseeding defaults gives a hidden default category
			// its default icon back.
			values.put(CategorySchema.ICONPATH, icon_path);
			db.update(IsAiZanTable.CATEGORY, values, selection, null);
		} else {
			Toast.makeText(ctx, R.string.db_toast_category_exist,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void addOneSubcategory(String category, int type, String subcategory) {
		int id_category;
		int id_subcategory;
		id_category = getIdForOneCategory(category, type);

		if (id_category == 0) {
			Log.d(TAG, "找不到主類別：" + category + "，自動加入此主類別後再加入子類別");
			addOneCategory(category, type, R.drawable.cat_unknown);
			// After addOneCategory has inserted the category, this second call finds it and goes
			// to the other branch.
			addOneSubcategory(category, type, subcategory);
		} else {
			ContentValues values = new ContentValues();
			id_subcategory = getIdForOneSubcategory(category, type,
					subcategory);
			// Subcategory names are unique per category id, so the same name can sit under
			// different categories.
			if (id_subcategory == 0) {
				values.put(SubcategorySchema.ID_CATEGORY, id_category);
				values.put(SubcategorySchema.SUBCATEGORY, subcategory);
				values.put(SubcategorySchema.HIDDEN, 0);
				db.insert(IsAiZanTable.SUBCATEGORY, null, values);
			} else if (checkSubcategoryIsHidden(id_subcategory)) {
				selection = SubcategorySchema.ID + " = " + id_subcategory;
				values.put(SubcategorySchema.HIDDEN, 0);
				db.update(IsAiZanTable.SUBCATEGORY, values, selection, null);
			} else {
				Toast.makeText(ctx, R.string.db_toast_subcategory_exist,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void deleteOneCategory(String category, int type) {

		// A category that any record uses is only hidden, keeping the records' ids valid;
		// otherwise the row is deleted and ON DELETE CASCADE removes its subcategories. An unknown
		// name gives id 0, which matches no row, so nothing changes.
		int id_category = getIdForOneCategory(category, type);
		String sel = CategorySchema.ID + " = " + id_category;
		if (checkCategoryExistInRecord(id_category)) {
			ContentValues values = new ContentValues();
			values.put(CategorySchema.HIDDEN, 1);
			db.update(IsAiZanTable.CATEGORY, values, sel, null);
		} else {
			db.delete(IsAiZanTable.CATEGORY, sel, null);
		}
	}

	@Override
	public void deleteOneSubcategory(String category, int type,
			String subcategory) {
		// Hides the subcategory when a record uses it and deletes it otherwise; an unknown
		// category only logs.
		int id_category = getIdForOneCategory(category, type);
		if (id_category != 0) {
			int id_subcategory = getIdForOneSubcategory(category, type,
					subcategory);
			String sel = SubcategorySchema.ID + " = " + id_subcategory;
			if (checkSubcategoryExistInRecord(id_subcategory)) {
				ContentValues values = new ContentValues();
				values.put(SubcategorySchema.HIDDEN, 1);
				db.update(IsAiZanTable.SUBCATEGORY, values, sel, null);
			} else {
				db.delete(IsAiZanTable.SUBCATEGORY, sel, null);
			}
		} else {
			Log.d(TAG, "找不到主類別：" + category + "，無法執行刪除");
		}
	}

	// 以舊搜尋後再改
	
	@Override
	public void modifyOneCategory(String new_category, int new_type,
			String old_category, int old_type) {
		// Renames or retypes the row found by the old name and type. The row keeps its id, so
		// records that point to it show the new values without being touched.
		ContentValues values = new ContentValues();
		values.put(CategorySchema.CATEGORY, new_category);
		values.put(CategorySchema.TYPE, new_type);

		selection = CategorySchema.CATEGORY + " = ?"
				+ " AND " + CategorySchema.TYPE + " = ?";
		db.update(IsAiZanTable.CATEGORY, values, selection, new String[] {
				String.valueOf(old_category), String.valueOf(old_type) });
	}
	
	@Override
	public void modifyOneCategoryIconPath(int new_icon_path, String old_category, int old_type) {
		// Replaces only the icon of the category found by name and type.
		ContentValues values = new ContentValues();
		values.put(CategorySchema.ICONPATH, new_icon_path);

		selection = CategorySchema.CATEGORY + " = ?"
				+ " AND " + CategorySchema.TYPE + " = ?";
		db.update(IsAiZanTable.CATEGORY, values, selection, new String[] {
				String.valueOf(old_category), String.valueOf(old_type) });
	}


	@Override
	public void modifyOneSubcategory(String new_category, int new_type,
			String new_subcategory, String old_category, int old_type,
			String old_subcategory) {
		// Can move a subcategory under another category and rename it at once. The row is found by
		// the old category's id and old name; if the old category does not exist its id is 0 and
		// no row matches, and if the new one does not exist nothing is written.
		int id_category = getIdForOneCategory(new_category, new_type);
		int old_id_category = getIdForOneCategory(old_category, old_type);
		if (id_category != 0) {
			ContentValues values = new ContentValues();
			values.put(SubcategorySchema.ID_CATEGORY, id_category);
			values.put(SubcategorySchema.SUBCATEGORY, new_subcategory);

			selection = SubcategorySchema.ID_CATEGORY + " = ?" + " AND "
					+ SubcategorySchema.SUBCATEGORY + " = ?";
			db.update(IsAiZanTable.SUBCATEGORY, values, selection, new String[] {
					String.valueOf(old_id_category), String.valueOf(old_subcategory) });

		} else {
			Log.d(TAG, "新設定的主類別不存在");
		}
	}

	// 新增時remark可null, 但name必有
	@Override
	public void addOneCurrency(String currency_name, float rate, String remark) {

		int id_currency;
		// An existing row, hidden or not, is only unhidden; its rate and remark are left as they
		// are.
		id_currency = getIdForOneCurrency(currency_name);

		ContentValues values = new ContentValues();

		if (id_currency == 0) {// 該currency不存在

			values.put(CurrencySchema.NAME, currency_name);
			values.put(CurrencySchema.RATE, rate);
			values.put(CurrencySchema.HIDDEN, 0);
			if (remark != null) {
				values.put(CurrencySchema.REMARK, remark);
			}
			db.insert(IsAiZanTable.CURRENCY, null, values);

		} else {// 該currency已存在. 解除隱藏
			selection = CurrencySchema.ID 
					+ " = " + id_currency;
			values.put(CurrencySchema.HIDDEN, 0);
			db.update(IsAiZanTable.CURRENCY, values, selection, null);
		}
	}

	@Override
	public void deleteOneCurrency(String currency_name) {
		int id_currency;
		id_currency = getIdForOneCurrency(currency_name);
		// Hidden when a record's currency column uses it, deleted otherwise.
		String sel = CurrencySchema.ID 
				+ " = " + id_currency;
		if (checkCurrencyExistInRecord(id_currency)) {
			ContentValues values = new ContentValues();
			values.put(CurrencySchema.HIDDEN, 1);
			db.update(IsAiZanTable.CURRENCY, values, sel, null);
		} else {
			db.delete(IsAiZanTable.CURRENCY, sel, null);
		}
	}

	// currency_name, currency_remark為選填可null, rate為0時不更新
	@Override
	public void modifyOneCurrency(String new_currency_name, float new_rate,
			String new_remark, String old_currency_name) {
		// The row is found by its old name; only the fields given are written.
		ContentValues values = new ContentValues();

		if (new_currency_name != null) {
			values.put(CurrencySchema.NAME, new_currency_name);
		}
		if (new_rate != 0) {
			values.put(CurrencySchema.RATE, new_rate);
		}
		if (new_remark != null) {
			values.put(CurrencySchema.REMARK, new_remark);
		}

		selection = CurrencySchema.NAME
				+ " = ?";
		db.update(IsAiZanTable.CURRENCY, values, selection,
				new String[] { String.valueOf(old_currency_name) });
	}

	@Override
	public CurrencyResult getAllCurrency() {

		// SELECT * returns the columns in creation order, _id, name, rate, remark, hidden, which
		// is why the name, rate and remark are read at indexes 1 to 3.
		selection = "SELECT * FROM " + IsAiZanTable.CURRENCY + " WHERE "
				+ CurrencySchema.HIDDEN + " = 0";
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		String[] currency_name = new String[count];
		float[] rate = new float[count];
		String[] remark = new String[count];

		for (int i = 0; i < count; i++) {
			currency_name[i] = cursor.getString(1);
			rate[i] = cursor.getFloat(2);
			remark[i] = cursor.getString(3);
			cursor.moveToNext();
		}

		cursor.close();
		CurrencyResult result = new CurrencyResult(currency_name, rate, remark,
				count);
		return result;
	}
	
	@Override
	public CurrencyResult getCurrencyByName(String currency_name) {

		selection = "SELECT " + CurrencySchema.RATE + "," 
				+ CurrencySchema.REMARK + 
				" FROM " + IsAiZanTable.CURRENCY + 
				" WHERE " + CurrencySchema.NAME + " = ?" +
				" AND " + CurrencySchema.HIDDEN + " = 0";
		// Currency names are unique, so the result holds zero or one entry; a hidden currency
		// counts as absent.
		cursor = db.rawQuery(selection, new String[] { String.valueOf(currency_name) });
		cursor.moveToFirst();

		int count = cursor.getCount();
		float[] rate = new float[count];
		String[] remark = new String[count];

		for (int i = 0; i < count; i++) {
			rate[i] = cursor.getFloat(0);
			remark[i] = cursor.getString(1);
			cursor.moveToNext();
		}

		cursor.close();
		CurrencyResult result = new CurrencyResult(rate, remark, count);
		return result;
	}

	@Override
	public void addOnePayment(int kind, String name) {
		// Same three outcomes as addOneCategory: insert, unhide, or a toast. A new row gets no
		// total, so its total column stays NULL until a record change or cleanDatabase writes it.
		// Unhiding keeps the stored kind.
		int id_payment = getIdForOnePayment(name);
		ContentValues values = new ContentValues();
		if (id_payment == 0) {
			values.put(PaymentSchema.KIND, kind);
			values.put(PaymentSchema.NAME, name);
			values.put(PaymentSchema.HIDDEN, 0);
			db.insert(IsAiZanTable.PAYMENT, null, values);
		} else if (checkPaymentIsHidden(id_payment)) {
			selection = PaymentSchema.ID + " = " + id_payment;
			values.put(PaymentSchema.HIDDEN, 0);
			db.update(IsAiZanTable.PAYMENT, values, selection, null);
		} else {
			Toast.makeText(ctx, R.string.db_toast_payment_exist,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void deleteOnePayment(String payment_name) {
		int id_payment;
		id_payment = getIdForOnePayment(payment_name);
		// The payment is hidden when any record uses it as in or out payment, deleted otherwise.
		String sel = PaymentSchema.ID + " = " + id_payment;
		if (checkInPaymentExistInRecord(id_payment) == true
				|| checkOutPaymentExistInRecord(id_payment) == true) {
			ContentValues values = new ContentValues();
			values.put(PaymentSchema.HIDDEN, 1);
			db.update(IsAiZanTable.PAYMENT, values, sel, null);
		} else {
			db.delete(IsAiZanTable.PAYMENT, sel, null);
		}
	}

	// 以舊搜尋後再改
	@Override
	public void modifyOnePayment(String oldname, String newname, int newkind) {
		// Kind is always written; the name only when a new one is given. The row is found by its
		// old name.
		ContentValues values = new ContentValues();
		if (newname != null) {
			values.put(PaymentSchema.NAME, newname);
		}
		values.put(PaymentSchema.KIND, newkind);

		selection = PaymentSchema.NAME + " = ?";
		db.update(IsAiZanTable.PAYMENT, values, selection,
				new String[] { String.valueOf(oldname) });
	}

	@Override
	public PaymentResult getAllPayments() {
		// SELECT * yields _id, kind, payment_name, total and hidden in creation order; only
		// visible payments are returned.
		selection = "SELECT * FROM " + IsAiZanTable.PAYMENT
				+ " WHERE " + PaymentSchema.HIDDEN + " = 0";
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		int[] id = new int[count];
		int[] kind = new int[count];
		String[] name = new String[count];
		float[] total = new float[count];

		for (int i = 0; i < count; i++) {
			id[i] = cursor.getInt(0);
			kind[i] = cursor.getInt(1);
			name[i] = cursor.getString(2);
			total[i] = cursor.getFloat(3);
			cursor.moveToNext();
		}

		cursor.close();
		PaymentResult result = new PaymentResult(id, kind, name, total, count);
		return result;
	}

	/**
	 * Recomputes each visible payment's balance from records and transfers instead of using the
	 * stored total: the total is first set to 0, then matching sums are added. Example: payment 2
	 * with expenses of 40, income of 100, 30 transferred out and 10 transferred in ends at 0 + 60
	 * - 20 = 40. Hidden payments are not in the result.
	 */
	public PaymentResult getAllPaymentsTotal() {
		PaymentResult result = getAllPayments();
		PaymentResult record_total = getRecordPaymentTotal();
		PaymentResult trans_record_total = getTransRecordPaymentTotal();
		
		for(int i=0; i<result.getCount(); i++){
			result.setTotal(i, (float)0.0);
			
			for(int j=0; j<record_total.getCount(); j++){
				if(result.getId(i) == record_total.getId(j)){
					result.addTotal(i, record_total.getTotal(j));
				}
			}
			for(int j=0; j<trans_record_total.getCount(); j++){
				if(result.getId(i) == trans_record_total.getId(j)){
					result.addTotal(i, trans_record_total.getTotal(j));
				}
			}
		}
		return result;
	}
	
	/**
	 * Rows are grouped by payment and category type: an expense's out payment, an income's in
	 * payment. Expense sums count as negative and income sums as positive, and they are merged per
	 * payment id.
	 */
	public PaymentResult getRecordPaymentTotal(){
		// The CASE picks the out payment id for expense categories and the in payment id for the
		// rest. Rows are grouped by both payment columns and type, so one payment may appear in
		// several rows; the loop merges them by id. Example: rows for payment 2 with type 0 and
		// 40, and type 1 and 100, merge to 60.
		selection = "SELECT " + "CASE category_table." + CategorySchema.TYPE
						+ " WHEN 0 THEN record_table." + RecordSchema.ID_OUT_PAYMENT
						+ " ELSE record_table." + RecordSchema.ID_IN_PAYMENT + " END , "
						+ "category_table." + CategorySchema.TYPE
						+ ",  SUM(record_table." + RecordSchema.AMOUNT + ") "
						+ " FROM " + "record_table , category_table"
						+ " WHERE " + "record_table." + RecordSchema.ID_CATEGORY
						+ " = category_table." + CategorySchema.ID
						+ " GROUP BY " + "record_table." + RecordSchema.ID_OUT_PAYMENT
						+ " , record_table." + RecordSchema.ID_IN_PAYMENT
						+ " , category_table." + CategorySchema.TYPE;
		
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		// Each row adds at most one new id, so arrays sized by the row count always have room;
		// payment_count is how many slots are used.
		int[] payment_id = new int[count];
		float[] payment_total = new float[count];
		int payment_count = 0;
		
		for (int i = 0; i < count; i++) {
			int id = cursor.getInt(0);//id_out_payment or id_in_payment
			int type = cursor.getInt(1);//type
			float total = cursor.getFloat(2);
			int j;
			for(j=0; j<payment_count; j++){
				if(id == payment_id[j])
					break;
			}
			// A new id takes the first unused slot.
			if( j == payment_count){
				payment_count++;
				payment_id[j] = id;
			}
			
			if(type == 0)//expense = negative
				payment_total[j] -= total;
			else //income = positive
				payment_total[j] += total;
			
			cursor.moveToNext();
		}

		cursor.close();
		PaymentResult result = new PaymentResult(payment_id, null,null, payment_total, payment_count);
		return result;
	}
	
	/**
	 * Each group row moves money from one payment to another: the from payment loses the sum and
	 * the to payment gains it. Example: a row with from 1, to 3 and sum 50 adds -50 to payment 1
	 * and +50 to payment 3.
	 */
	public PaymentResult getTransRecordPaymentTotal(){
		selection = "SELECT " + TransferRecordSchema.ID_FROM_PAYMENT + ","  + TransferRecordSchema.ID_TO_PAYMENT
						+ ", SUM(" + TransferRecordSchema.AMOUNT + ") "
						+ " FROM " + IsAiZanTable.TRANSFER_RECORD
						+ " GROUP BY " + TransferRecordSchema.ID_FROM_PAYMENT + ","
						+ TransferRecordSchema.ID_TO_PAYMENT;
		
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		// A row can add two new ids, so the arrays are sized at twice the row count.
		int[] payment_id = new int[2*count];
		float[] total = new float[2*count];
		int payment_count = 0;
		
		for (int i = 0; i < count; i++) {
			int from_id = cursor.getInt(0);//id_from_payment
			int to_id = cursor.getInt(1);//id_to_payment
			float tmp_total = cursor.getFloat(2);

			int j;
			for(j=0; j<payment_count; j++){
				if(payment_id[j] == from_id)
					break;
			}
			if( payment_count == j){
				payment_count++;
				payment_id[j] = from_id;
			}
			total[j] -= tmp_total;
			
			for(j=0; j<payment_count; j++){
				if(payment_id[j] == to_id)
					break;
			}
			if(payment_count == j){
				payment_count++;
				payment_id[j] = to_id;
			}
			total[j] += tmp_total;
			
			cursor.moveToNext();
		}

		cursor.close();
		PaymentResult result = new PaymentResult(payment_id, null,null, total, payment_count);
		return result;
	}
	
	@Override
	public PaymentResult getPaymentById(int id_payment) {
		// _id is the primary key, so the arrays have length 0 or 1; hidden payments are included.
		selection = "SELECT " + PaymentSchema.ID + "," + PaymentSchema.KIND
				+ "," + PaymentSchema.NAME + "," + PaymentSchema.TOTAL
				+ " FROM " + IsAiZanTable.PAYMENT + " WHERE "
				+ PaymentSchema.ID + " = " + id_payment;
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		int[] id = new int[count];
		int[] kind = new int[count];
		String[] name = new String[count];
		float[] total = new float[count];

		for (int i = 0; i < count; i++) {
			id[i] = cursor.getInt(0);
			kind[i] = cursor.getInt(1);
			name[i] = cursor.getString(2);
			total[i] = cursor.getFloat(3);
			cursor.moveToNext();
		}

		cursor.close();
		PaymentResult result = new PaymentResult(id, kind, name, total, count);
		return result;
	}

	//check id_category is existing in TRANSFER RECORD or not
	private boolean checkCategoryExistInTransRecord(int id_category) {
		// True when any transfer record uses this transfer category.
		boolean exist;
	
		selection = "SELECT " + TransferRecordSchema.ID + " FROM " + IsAiZanTable.TRANSFER_RECORD + " WHERE "
						+ TransferRecordSchema.ID_TRANSFER_CATEGORY + " = " + id_category;
		cursor = db.rawQuery(selection, null);
		int count = cursor.getCount();
		cursor.close();

		if (count == 0) {
			exist = false;
		} else {
			exist = true;
		}
		return exist;
	}
	
	/**
	 * Adds the hidden column with default 0, so rows already there count as visible. An error such
	 * as the column already existing is only logged, and the result is 0 in every case.
	 */
	private int addHiddenColumnToTransferCategory() {
		try {
			String sql = "ALTER TABLE " + IsAiZanTable.TRANSFER_CATEGORY
					+ " ADD COLUMN "+ TransferCategorySchema.HIDDEN +" INTEGER DEFAULT 0";
	
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("alterTransferCategory", e.toString());
		}
		return 0;
	}
	
	//check transfer_category is exist or not
	private boolean checkExistInTransferCategory(String category_name) {
		// Looks up the name among all transfer categories, hidden ones included.
		boolean exist = true;

		selection = "SELECT " + TransferCategorySchema.ID + " FROM " + IsAiZanTable.TRANSFER_CATEGORY + " WHERE "
						+ TransferCategorySchema.NAME + " = ?";
		cursor = db.rawQuery(selection, new String[] { String.valueOf(category_name) });
		int count = cursor.getCount();
		cursor.close();

		if (count == 0) {
			exist = false;
		} else {
			exist = true;
		}
		return exist;
	}
	
	@Override
	public int insertTransferCategory(String name) {
		// Unhides an existing name or inserts a new one, then returns the row's id; 0 comes back
		// when SQLite raises an error.
		int id = 0;
		try {
			if(checkExistInTransferCategory(name)){			//exist -> unhide
				ContentValues values = new ContentValues();
				values.put(TransferCategorySchema.HIDDEN, 0);
				
				selection = TransferCategorySchema.NAME + " = ?";
				db.update(IsAiZanTable.TRANSFER_CATEGORY, values, selection,
						new String[] { String.valueOf(name) });
			}
			else{	//never exist
				ContentValues values = new ContentValues();
				values.put(TransferCategorySchema.NAME, name);
				values.put(TransferCategorySchema.HIDDEN, 0);
				// insertOrThrow raises the constraint error instead of returning -1, so it reaches
				// the handlers below.
				db.insertOrThrow(IsAiZanTable.TRANSFER_CATEGORY, null,values);
			}
			selection = "SELECT " + TransferCategorySchema.ID + " FROM " 
							+ IsAiZanTable.TRANSFER_CATEGORY + " WHERE "
							+ TransferCategorySchema.NAME + " = ?";
			cursor = db.rawQuery(selection, new String[] { String.valueOf(name) });
			cursor.moveToFirst();
			id = cursor.getInt(0);
			cursor.close();

		} catch (SQLiteConstraintException e) {
			Log.w(TAG,
					"This transfer category name already exists");
			Log.w(TAG, e.getMessage());
		} catch (SQLiteException e) {
			Log.w(TAG, e.getMessage());
		}
		return id;
	}

	@Override
	public boolean deleteTransferCategory(int id_transfer_category) {
		try {
			int affected_row;
			// This local selection shadows the field, leaving the shared query text untouched.
			String selection = TransferCategorySchema.ID + " = "
					+ id_transfer_category;
			
			// A category used by a transfer record is hidden so the record's foreign key stays
			// valid; an unused one is deleted. The result is true when a row changed.
			if(checkCategoryExistInTransRecord(id_transfer_category)){//exist -> hide
				ContentValues values = new ContentValues();
				values.put(TransferCategorySchema.HIDDEN, 1);
				affected_row = db.update(IsAiZanTable.TRANSFER_CATEGORY, values, selection, null);
			}
			else{									//never used -> delete
				affected_row = db.delete(IsAiZanTable.TRANSFER_CATEGORY,
						selection, null);
			}
			
			
			if (affected_row == 0) {
				return false;
			} else {
				return true;
			}
		} catch (SQLiteException e) {
			Log.w(TAG, e.getMessage());
		} catch (Exception e) {
			String error = e.toString();
			Log.d("deleteTransferCategory", error);
		}

		return false;
	}

	@Override
	public boolean updateTransferCategory(int id_transfer_category,
			String new_transfer_category_name) {
		ContentValues values = new ContentValues();
		values.put(TransferCategorySchema.NAME, new_transfer_category_name);
		selection = TransferCategorySchema.ID + " = "
				+ id_transfer_category;
		// True when a row with this id was found and renamed.
		int affected_row = db.update(IsAiZanTable.TRANSFER_CATEGORY,
				values, selection, null);
		if (affected_row == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String getTransferCategory(int id_transfer_category) {
		// Returns the name, hidden or not, or an empty string when the id matches nothing.
		selection = "SELECT " + TransferCategorySchema.NAME + " FROM "
				+ IsAiZanTable.TRANSFER_CATEGORY + " WHERE "
				+ TransferCategorySchema.ID + " = " + id_transfer_category;
		cursor = db.rawQuery(selection, null);

		int count = cursor.getCount();
		String name = "";
		if (count > 0) {
			cursor.moveToFirst();
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	@Override
	public TransferCategoryResult getAllTransferCategory() {
		try {

			// Returns visible transfer categories as parallel id and name arrays; after any other
			// failure an empty result with null arrays and count 0 is returned.
			selection = "SELECT " + TransferCategorySchema.ID + ","
					+ TransferCategorySchema.NAME + " FROM "
					+ IsAiZanTable.TRANSFER_CATEGORY
					+ " WHERE "+ TransferCategorySchema.HIDDEN + " = 0 ";
			cursor = db.rawQuery(selection, null);
			cursor.moveToFirst();

			int count = cursor.getCount();
			int[] id = new int[count];
			String[] name = new String[count];
			for (int i = 0; i < count; i++) {
				id[i] = cursor.getInt(0);
				name[i] = cursor.getString(1);
				cursor.moveToNext();
			}
			cursor.close();
			TransferCategoryResult result = new TransferCategoryResult(id,
					name, count);
			return result;
		} catch (SQLiteException e) {
			// Any SQLite error whose message mentions hidden leads to the ALTER and another call
			// of this method.
			Log.w(TAG, e.getMessage());
			// older tables lack the hidden column: add it and retry
			if(e.getMessage().indexOf("hidden")>=0){
				addHiddenColumnToTransferCategory();
				return getAllTransferCategory();
			}
		} catch (Exception e) {
			e.toString();
			Log.e("getAllTransferCategory()", "ERROR");
		}
		
		
		TransferCategoryResult result = null;
		result = new TransferCategoryResult(null, null, 0);
		return result;
		
		
	}
	
	@Override
	public String getTransRecordNextId() {
		// Same rule as getNextId for transfer records: the highest id plus one, or "1" for an
		// empty table.
		String next_id;
		cursor = db.query(IsAiZanTable.TRANSFER_RECORD,
				new String[] { TransferRecordSchema.ID }, null, null, null,
				null, TransferRecordSchema.ID + " DESC", "1");
		
		if (cursor.getCount() == 0)
			next_id = "1";
		else{
			cursor.moveToFirst();
			next_id = String.valueOf(cursor.getInt(0) + 1);
		}
		cursor.close();
		return next_id;
	}

	@Override
	public boolean insertTransferRecord(TransferRecord record) {
		// Writes every column from the record; false comes back when a NOT NULL column is null,
		// the transfer category id has no row, or another SQLite error occurs. Payment ids are not
		// checked, since those columns carry no foreign key.
		boolean inserted;
		try {
			ContentValues values = new ContentValues();
			values.put(TransferRecordSchema.AMOUNT, record.getAmount());
			values.put(TransferRecordSchema.ID_FROM_PAYMENT,
					record.getIdFromPayment());
			values.put(TransferRecordSchema.ID_TO_PAYMENT,
					record.getIdToPayment());
			values.put(TransferRecordSchema.ID_TRANSFER_CATEGORY,
					record.getIdTransferCategory());
			values.put(TransferRecordSchema.DATE, record.getDate());
			values.put(TransferRecordSchema.REMARK, record.getRemark());

			db.insertOrThrow(IsAiZanTable.TRANSFER_RECORD, null, values);
			inserted = true;
		} catch (SQLiteConstraintException e) {
			Log.w(TAG,
					"This transfer record already exists or the column is not complete or violate the foreign key constraint");
			String msg = e.getMessage();
			Log.w(TAG, msg);
			inserted = false;
		} catch (SQLiteException e) {
			Log.w(TAG, e.getMessage());
			inserted = false;
		}
		return inserted;
	}

	@Override
	public boolean deleteTransferRecord(int id_transfer_record) {
		// No payment total is adjusted here; getTransRecordPaymentTotal derives the effect of
		// transfers from this table each time.
		selection = TransferRecordSchema.ID + " = "
				+ id_transfer_record;
		int affected_row = db.delete(IsAiZanTable.TRANSFER_RECORD,
				selection, null);
		if (affected_row == 0)
			return false;
		else
			return true;
	}

	@Override
	public boolean updateTransferRecord(int id_transfer_record,
			TransferRecord record) {

		ContentValues values = new ContentValues();
		// The amount is always written, so a caller must pass the current amount even when only
		// other fields change.
		values.put(TransferRecordSchema.AMOUNT, record.getAmount());
		// An id of 0, a null date or a null remark means "keep the current value".
		if (record.getIdFromPayment() != 0) {
			values.put(TransferRecordSchema.ID_FROM_PAYMENT,
					record.getIdFromPayment());
		}
		if (record.getIdToPayment() != 0) {
			values.put(TransferRecordSchema.ID_TO_PAYMENT,
					record.getIdToPayment());
		}
		if (record.getIdTransferCategory() != 0) {
			values.put(TransferRecordSchema.ID_TRANSFER_CATEGORY,
					record.getIdTransferCategory());
		}
		if (record.getDate() != null) {
			values.put(TransferRecordSchema.DATE, record.getDate());
		}
		if (record.getRemark() != null) {
			values.put(TransferRecordSchema.REMARK, record.getRemark());
		}

		selection = TransferRecordSchema.ID + " = " + id_transfer_record;
		int affected_row = db.update(IsAiZanTable.TRANSFER_RECORD,
				values, selection, null);
		if (affected_row == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public TransferRecord getTransferRecord(int id_transfer_record) {

		// Expects the id to exist; the columns are passed by position to the TransferRecord
		// constructor.
		selection = "SELECT " + TransferRecordSchema.ID + ","
				+ TransferRecordSchema.AMOUNT + ","
				+ TransferRecordSchema.ID_FROM_PAYMENT + ","
				+ TransferRecordSchema.ID_TO_PAYMENT + ","
				+ TransferRecordSchema.ID_TRANSFER_CATEGORY + ","
				+ TransferRecordSchema.DATE + ","
				+ TransferRecordSchema.REMARK + " FROM "
				+ IsAiZanTable.TRANSFER_RECORD + " WHERE "
				+ TransferRecordSchema.ID + " = " + id_transfer_record;
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		TransferRecord result = new TransferRecord(cursor.getInt(0),
				cursor.getFloat(1), cursor.getInt(2), cursor.getInt(3),
				cursor.getInt(4), cursor.getString(5), cursor.getString(6));
		cursor.close();
		return result;
	}
	
	public TransferRecord[] getTransferRecordByDate(String date){
		
		// Returns every transfer record of that exact date string, as an empty array when there
		// are none.
		selection = "SELECT " + TransferRecordSchema.ID + ","
				+ TransferRecordSchema.AMOUNT + ","
				+ TransferRecordSchema.ID_FROM_PAYMENT + ","
				+ TransferRecordSchema.ID_TO_PAYMENT + ","
				+ TransferRecordSchema.ID_TRANSFER_CATEGORY + ","
				+ TransferRecordSchema.DATE + ","
				+ TransferRecordSchema.REMARK
				+ " FROM " + IsAiZanTable.TRANSFER_RECORD
				+ " WHERE " + TransferRecordSchema.DATE + " = '" + date + "' " ;
				
		cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		
		TransferRecord[] result = new TransferRecord[count];
		
		for(int i=0; i<count; i++){
			result[i] = new TransferRecord(cursor.getInt(0),
						cursor.getFloat(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getInt(4), cursor.getString(5), cursor.getString(6));
			cursor.moveToNext();
		}
		
		cursor.close();
		return result;
	}

	// private methods:

	private int getIdForOneCategory(String category, int type) {
		// Returns the category's id, or 0 when no row has this name and type; SQLite gives new
		// rows ids from 1 up, so 0 never names a stored row. A local Cursor leaves the shared one
		// alone.
		int id;

		// select _id from category_table where category = "維修" and type = 0;
		selection = "SELECT " + CategorySchema.ID + " FROM "
				+ IsAiZanTable.CATEGORY + " WHERE " + CategorySchema.CATEGORY
				+ " = ?" + " AND " + CategorySchema.TYPE + " = "
				+ type;

		Cursor cursor = db.rawQuery(selection, new String[] { String.valueOf(category) });// 這是執行上面指定的條件
		cursor.moveToFirst();
		int count = cursor.getCount();
		if (count == 0)
			id = 0;
		else
			id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	private int getIdForOneSubcategory(String category, int type,
			String subcategory) {
		int id;

		// The subquery matches at most one category because of UNIQUE(category, type), and
		// UNIQUE(id_category, subcategory) leaves at most one subcategory row; 0 means none.
		selection = "SELECT " + SubcategorySchema.ID + " FROM "
				+ IsAiZanTable.SUBCATEGORY + " WHERE "
				+ SubcategorySchema.ID_CATEGORY + " IN (SELECT "
				+ CategorySchema.ID + " FROM "
				+ IsAiZanTable.CATEGORY + " WHERE " + CategorySchema.CATEGORY
				+ " = ?" + " AND " + CategorySchema.TYPE
				+ " = " + type + ") AND " + SubcategorySchema.SUBCATEGORY
				+ " = ?";

		Cursor cursor = db.rawQuery(selection, new String[] {
				String.valueOf(category), String.valueOf(subcategory) });
		cursor.moveToFirst();
		int count = cursor.getCount();
		if (count == 0)
			id = 0;
		else
			id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	private int getIdForOnePayment(String payment_name) {
		int id;

		// Payment names are unique, so at most one id comes back; 0 means none, and hidden rows
		// are found too.
		selection = "SELECT " + PaymentSchema.ID + " FROM "
				+ IsAiZanTable.PAYMENT + " WHERE " + PaymentSchema.NAME
				+ " = ?";

		Cursor cursor = db.rawQuery(selection, new String[] { String.valueOf(payment_name) });
		cursor.moveToFirst();
		int count = cursor.getCount();
		if (count == 0)
			id = 0;
		else
			id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	private int getIdForOneCurrency(String currency_name) {
		int id;

		// Same pattern for currencies; hidden currencies are found too.
		selection = "SELECT " + CurrencySchema.ID + " FROM "
				+ IsAiZanTable.CURRENCY + " WHERE " + CurrencySchema.NAME
				+ " = ?";

		Cursor cursor = db.rawQuery(selection, new String[] { String.valueOf(currency_name) });
		cursor.moveToFirst();
		int count = cursor.getCount();
		if (count == 0)
			id = 0;
		else
			id = cursor.getInt(0);
		cursor.close();
		return id;
	}
	
	/**
	 * True when at least one record holds check_id in the named column. The local query text and
	 * cursor leave the shared fields untouched.
	 */
	private boolean checkOneColumnExistInRecord(String check_id_schema, int check_id){
		
		boolean exist;
		String sel = "SELECT " + RecordSchema.ID + " FROM " + IsAiZanTable.RECORD
						+ " WHERE " + check_id_schema + " = "+ check_id;
		Cursor cursor = db.rawQuery(sel, null);
		int count = cursor.getCount();
		cursor.close();
		
		if (count == 0) {
			exist = false;
		} else {
			exist = true;
		}
		return exist;
	}
	
	private boolean checkCategoryExistInRecord(int id_category){
		return checkOneColumnExistInRecord(RecordSchema.ID_CATEGORY, id_category);
	}
	
	private boolean checkSubcategoryExistInRecord(int id_subcategory){
		return checkOneColumnExistInRecord(RecordSchema.ID_SUBCATEGORY, id_subcategory);
	}
	
	private boolean checkInPaymentExistInRecord(int id_in_payment){
		return checkOneColumnExistInRecord(RecordSchema.ID_IN_PAYMENT, id_in_payment);
	}
	
	private boolean checkOutPaymentExistInRecord(int id_out_payment){
		return checkOneColumnExistInRecord(RecordSchema.ID_OUT_PAYMENT, id_out_payment);
	}

	private boolean checkCurrencyExistInRecord(int id_currency) {
		return checkOneColumnExistInRecord(RecordSchema.ID_CURRENCY, id_currency);
	}
	
	/**
	 * Reads the hidden flag of one row; only the value 1 counts as hidden. The row must exist, and
	 * the callers here pass ids their lookups already found.
	 */
	private boolean checkOneColumnIsHidden(String hidden_schema, String table, String id_schema, int check_id ) {
		
		boolean hidden;
		String sel = "SELECT " + hidden_schema + " FROM " + table
						+ " WHERE " + id_schema + " = " + check_id;
	
		Cursor cursor = db.rawQuery(sel, null);
		cursor.moveToFirst();
		int hidden_mark = cursor.getInt(0);
		cursor.close();
	
		if (hidden_mark == 1) {
			hidden = true;
		} else {
			hidden = false;
		}
		return hidden;
	}
	
	private boolean checkCategoryIsHidden(int id_category){
		return checkOneColumnIsHidden(CategorySchema.HIDDEN, IsAiZanTable.CATEGORY, CategorySchema.ID,id_category);
	}
	
	private boolean checkSubcategoryIsHidden(int id_subcategory){
		return checkOneColumnIsHidden(SubcategorySchema.HIDDEN, IsAiZanTable.SUBCATEGORY, SubcategorySchema.ID,id_subcategory);
	}
	
	private boolean checkPaymentIsHidden(int id_payment){
		return checkOneColumnIsHidden(PaymentSchema.HIDDEN, IsAiZanTable.PAYMENT, PaymentSchema.ID,id_payment);
	}
	
	private boolean checkCurrencyIsHidden(int id_currency){
		return checkOneColumnIsHidden(CurrencySchema.HIDDEN, IsAiZanTable.CURRENCY, CurrencySchema.ID,id_currency);
	}
	

	/**
	 * Column names of category_table; ICONPATH holds an int icon value such as an entry of
	 * photo_path or ICON_PATH_NONE.
	 */
	public interface CategorySchema {
		public static final String ID = "_id";
		//for category: Icon
		public static final String ICONPATH = "photo_path";
		public static final String CATEGORY = "category";
		public static final String TYPE = "type";
		public static final String HIDDEN = "hidden";
	}

	/**
	 * Runs the data part of an upgrade or restore off the UI thread behind an indeterminate,
	 * non-cancelable dialog, then calls Util.setDB with ctx and broadcasts a refresh request.
	 */
	private class DbUpgradeTask extends AsyncTask<SQLiteDatabase, Void, Void> {

		ProgressDialog progress_dialog;

		@Override
		protected void onPreExecute() {

			DB_UPGRADE_INDICATOR = true;

			String title = null;
			String message = null;

			// upgradeType picks the dialog title and message; restoreDatabase sets it to the
			// restore value before reopening.
			switch (upgradeType) {
			case DbUpgradeType.NORMAL_UPGRADE:
				title = ctx.getResources().getString(
						R.string.db_task_upgrade_title);
				message = ctx.getResources().getString(
						R.string.db_task_upgrade_message);
				break;

			case DbUpgradeType.RESTORE_FROM_SD_CARD_UPGRADE:
				title = ctx.getResources()
						.getString(R.string.db_task_restore_title);
				message = ctx.getResources().getString(
						R.string.db_task_restore_message);
				break;
			}

			progress_dialog = new ProgressDialog(ctx);
			progress_dialog.setTitle(title);
			progress_dialog.setMessage(message);
			progress_dialog.setIndeterminate(true);
			progress_dialog.setCancelable(false);
			progress_dialog.show();
		}

		@Override
		protected Void doInBackground(SQLiteDatabase... params) {

			// Starts at the version the handed database reports and runs one case per version
			// number until it reaches 3. Example: a value of 1 matches no case, becomes 2, runs
			// the version-2 steps, then stops at 3.
			int db_version = params[0].getVersion();

			while (db_version < 3) {
				switch (db_version) {

				case 2:
					Log.i(TAG, "執行版本號2的升級");
					// Categories come from the older preferences database when that file exists,
					// otherwise from the default resources; the file is deleted either way.
					File preferencedb = ctx.getDatabasePath("preferences.db");

					if (preferencedb.exists()) {
						Log.d(TAG, "pref exists");
						transferCategoryDataFromPreferenceDbToSavingMasterDb(params[0]);
					} else {
						Log.d(TAG, "pref not exists");
						insertDefaultCategory(params[0]);
					}
					
					preferencedb.delete();

					// Payments are seeded before the version-one rows are copied, so the copy
					// finds the default payments by name instead of adding them with kind 0; the
					// old table is dropped after the copy.
					insertDefaultPayment(params[0]);
					copyDataFromRecordVersionOneToRecordTable(params[0]);
					params[0].execSQL("DROP TABLE IF EXISTS "+ IsAiZanTable.RECORD_VERSION_ONE+";");
					closeDatabase();
					break;

				case 3:
					insertDefaultCurrency(params[0]);
					break;
								
				}
				db_version++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// Dismisses the dialog, shows the toast that matches upgradeType and broadcasts the
			// refresh action; the indicator is cleared last.
			progress_dialog.dismiss();
			Util.setDB(ctx);
			switch (upgradeType) {
			case DbUpgradeType.NORMAL_UPGRADE:
				Toast.makeText(ctx, R.string.db_toast_upgrade_finish,
						Toast.LENGTH_LONG).show();
				break;

			case DbUpgradeType.RESTORE_FROM_SD_CARD_UPGRADE:
				Toast.makeText(ctx, R.string.mainView_toast_restore_from_sd_ok,
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			Intent intent = new Intent();
			intent.setAction("tw.edu.renverel.DB_REQUEST_REFRESH_MAINVIEW");
			ctx.sendBroadcast(intent);
			
			DB_UPGRADE_INDICATOR = false;

		}

	}

	/**
	 * Selects the dialog and toast texts of DbUpgradeTask.
	 */
	private interface DbUpgradeType {
		public static final int NONE = -1;
		public static final int NORMAL_UPGRADE = 1;
		public static final int RESTORE_FROM_SD_CARD_UPGRADE = 2;
	}

	/**
	 * Column names of subcategory_table; ID_CATEGORY holds the owning category's _id.
	 */
	public interface SubcategorySchema {
		public static final String ID = "_id";
		public static final String ID_CATEGORY = "id_category";
		public static final String SUBCATEGORY = "subcategory";
		public static final String HIDDEN = "hidden";
	}

	/**
	 * Column names of payment_table. TOTAL is a running balance that record inserts, edits and
	 * deletes adjust and cleanDatabase resets, while getAllPaymentsTotal computes balances afresh.
	 */
	public interface PaymentSchema {
		public static final String ID = "_id";
		public static final String NAME = "payment_name";

		public static final String TOTAL = "total";
		public static final String KIND = "kind";
		public static final String HIDDEN = "hidden";
	}

	/**
	 * Column names of currency_table; getAllCurrency reads them by position in this creation
	 * order.
	 */
	public interface CurrencySchema {
		public static final String ID = "_id";
		public static final String NAME = "currency_name";
		public static final String RATE = "rate";
		public static final String REMARK = "currency_remark";
		public static final String HIDDEN = "hidden";
	}

	/**
	 * Column names of transfer_record_table; the payment columns hold payment ids and the category
	 * column a transfer category id.
	 */
	public interface TransferRecordSchema {
		public static final String ID = "_id";
		public static final String AMOUNT = "amount";
		public static final String ID_FROM_PAYMENT = "id_from_payment";
		public static final String ID_TO_PAYMENT = "id_to_payment";
		public static final String ID_TRANSFER_CATEGORY = "id_transfer_category";
		public static final String DATE = "date";
		public static final String REMARK = "remark";
	}

	/**
	 * Column names of transfer_category_table; HIDDEN may be absent in older files until
	 * getAllTransferCategory adds it.
	 */
	public interface TransferCategorySchema {
		public static final String ID = "_id";
		public static final String NAME = "transfer_category_name";
		public static final String HIDDEN = "hidden";
	}
	
	/**
	 * Codes stored in header_order_number. They start at 1 so that the array's default 0 stands
	 * for a column no header text matched.
	 */
	private interface CsvHeader {
		public static final int CURRENCY = 1;
		public static final int AMOUNT = 2;
		public static final int CATEGORY = 3;
		public static final int SUBCATEGORY = 4;
		public static final int DATE = 5;
		public static final int PAYMENT = 6;
		public static final int REMARK = 7;
		public static final int IN_PAYMENT = 8;
		public static final int OUT_PAYMENT = 9;
	}

}
