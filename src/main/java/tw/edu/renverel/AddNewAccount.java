/*
 * Runs one screen for entering a new income or expense record, or editing an existing one. The
 * record has an amount from a calculator screen, a main and a sub category picked from an
 * expandable list backed by the database, a remark, a date and an optional photo. The screen keeps
 * its state in a few fields: the mode flag cashflowModeSwitch, the `children` arrays, one pair of
 * selected-index arrays per mode, and `record`. Most handlers change these fields and then call
 * onResume, which rebuilds the list adapter. While drawing its group rows, the adapter writes the
 * shown category and subcategory into `record`. onPause stores the selections and the date in
 * preferences. confirm writes the photo, then inserts or modifies the record, and finishes.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import tw.edu.renverel.calendar.DateWidget;
import tw.edu.renverel.database.CategoryResult;
import tw.edu.renverel.database.PaymentResult;
import tw.edu.renverel.database.Record;
import tw.edu.renverel.database.SavingMasterDatabaseService;

public class AddNewAccount extends Activity{

	public static final String tag = "Crazyma";
	/**
	 * Request codes for the camera and gallery launches, matched in onActivityResult. The
	 * calculator uses the literal 10 instead.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	protected static final int PHOTO_PIC_REQUEST = 1336;
	static final int PAYMENT_FIELD = 4;

	/**
	 * Name of the private preference file that holds the category selections and the
	 * income/expense mode. The date, quick mode, calculator and vibration settings are read from
	 * the default shared preferences instead.
	 */
	public static final String PREF = "SAVING_MASTER_PREF" ;
	public static final String QUICKMODE_PREF = "QUICK_MODE";
	public static final String CATEGORY_INCOME_PREF1 = "MAIN_CATEGORY_INCOME";
	public static final String CATEGORY_INCOME_PREF2 = "SUB_CATEGORY_COME";
	private static final String BUNDLE_EXTRA_ID_KEY = "pass_item_id";
	public static final String CATEGORY_PREF1 = "MAIN_CATEGORY";
	public static final String CATEGORY_PREF2 = "SUB_CATEGORY";
	public static final String DATE_PREF_YEAR = "save_year";
	public static final String DATE_PREF_MONTH = "save_month";
	public static final String DATE_PREF_DAY = "save_day";
	/**
	 * True selects income mode (records of type 1) and false selects expense mode (type 0).
	 * setDefaultData sets it from the loaded record's type.
	 */
	private static final String CASHFLOW_PREF = "CashFlowMode";  //boolean
	/**
	 * Written as false on every onResume. Nothing shown here ever writes true.
	 */
	private static final String CASHFLOW_SWITCHED_PREF = "CashFlowSwitched";
	/**
	 * confirm writes the current quick-mode value under this key just before finishing.
	 */
	public static final String SHOULD_FINISH_KEY_FOR_MAINVIEW = "SHOULD_FINISH_KEY_FOR_MAINVIEW";
	private boolean cashflowModeSwitch; //設定鍵來控制"現金流量表"與"搜支表"的切換 , default設定為false
	private boolean cashflowSwitchedOrNot; //用來判定"現金流量表/收支表"是否有發生切換的情況，default設定為false

	private int mainCategoryNumber;
	private int[] subCategoryNumber;
	private String[] mCateDescription;
	private String[] mainCategory;
	private int[] iconOfMain;
	private boolean fastCalculatorMode;			//設定鍵來控制看是否要在加入頁面一開始時就導到小算盤
	private String[][] subCategory;
	private CategoryResult resultOfMain;
	private CategoryResult resultOfSub;
	/**
	 * The remark shown in the note group. The remark dialog copies it into record; in update mode
	 * it is loaded from the stored record.
	 */
	private String remark;
	/**
	 * Item ids for the context menu, matched in onContextItemSelected.
	 */
	private final int DELETE_MAIN_CATEGORY = 0;
	private final int DELETE_SUB_CATEGORY = 1;

	private final int DELETE_PAYMENT = 2;
	/**
	 * Group positions: 0 is main category, 1 is sub category, 2 is the note. They index `groups`,
	 * `children` and the two-slot selection arrays; the note position has no slot in those arrays.
	 */
	private final int MAIN_CATE_POS = 0;
	private final int SUB_CATE_POS = 1;
	private final int NOTE_POS = 2;
	/**
	 * When true, the next putGroupAccess stores 0 for all four selections instead of the current
	 * indices, then clears the flag.
	 */
	private boolean isPrefDeleted = false;	//the Preferences be deleted or not
	/**
	 * Set from onCreate. In update mode, confirm modifies record and names the photo after
	 * updateID instead of inserting a new record.
	 */
	private boolean updateMode;
	private int updateID;
	private static final String VIBRATOR_FEEDBACK_PREF = "vibrateFeedbackKey";
	private boolean vibratorIsWork;		//設定鍵來控制震動要不要有feedback
	Vibrator myVibrator;

	RadioGroup mRadioGroup ;
	private RadioButton cameraButton ;
	private RadioButton photosButton ;
	/**
	 * Keeps the last gallery path. If the queried path column is null, the old value is reused for
	 * the existence check.
	 */
	String photoPath;
	/**
	 * The full-size picked or captured image. Null means there is no photo: the camera button then
	 * opens the source dialog, and confirm writes no file.
	 */
	Bitmap returnImage = null;
	/**
	 * Id of the photo-source dialog passed to showDialog.
	 */
	int dialog=0;
	/**
	 * Starts true, so the camera is used unless the radio group reports the gallery choice.
	 */
	private boolean cameraflag = true;
	/**
	 * Replaced in onCreate by the string-array resource. Its length is the adapter's group count.
	 */
	private String[] groups = new String[3];
	ExpandableListView ex_listview;
	/**
	 * Row 0 holds the main categories and row 1 the subcategories of the selected main. Each row
	 * ends with an extra "新增.." entry that opens an add dialog. Rebuilt by setChildren.
	 */
	private String[][] children;
	Button sum;
	View.OnClickListener sum_clicklistener;
	/**
	 * Overwritten by getPayments with the database payment names plus a trailing add entry.
	 */
	private String[] payment= new String[]{"現金","信用卡","貸款"};
	private int paymentIndex = 0;
	/**
	 * Slot 0 is the selected main-category index and slot 1 the selected subcategory index.
	 * Separate arrays keep each mode's selection while the other mode is in use.
	 */
	private int[] groupsAccessForExpense = new int[2];
	private int[] groupsAccessForIncome = new int[2];
	/**
	 * The record being built. In update mode it is replaced by the one loaded from the database.
	 */
	private Record record = new Record();
	private Record default_record;
	TextView status;
	android.widget.ExpandableListAdapter ex_Adapter;

	ExpandableListView.OnGroupExpandListener  groupExpandListener;
	ExpandableListView.OnGroupCollapseListener  groupCollapseListener;
	ExpandableListView.OnChildClickListener childClickListener;
	ExpandableListView.OnGroupClickListener groupClickListener;
	ImageButton camera;
	View.OnClickListener  camera_listener;
	/**
	 * The date shown on the date button. Every change goes through updateDisplayDate, which copies
	 * it into record.
	 */
	Calendar date = Calendar.getInstance();
	Button dateButton;
	Button prevButton;
	Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(tag, "--------------onCreate starting--------------------------------------------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_account);	
		/** 先要get出payment list再與其他的查詢operation	*/
		getPayments();
		findview();

		// Group titles must be loaded before onResume builds the adapter, since getGroupCount uses
		// their length.
		this.groups = getResources().getStringArray(R.array.addnew_expandlist_group_title);
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// The mode must be known before initialize, because setGroupAccess calls setChildren,
		// which picks income or expense categories by this flag.
		cashflowModeSwitch = settings.getBoolean(CASHFLOW_PREF, false);

		initialize();    //to initialize the variable's value
		// The record to edit is taken from a static field on MainView rather than from the intent.
		// Any non-null value switches the screen to update mode.
		String default_item_id = MainView.long_selected_item_id;
		if (default_item_id != null ){			// get data in the form of modify mode		
			setDefaultData(default_item_id);	// get its Data from the database
			// Integer.valueOf throws NumberFormatException if the id is not numeric;
			// setDefaultData has already parsed the same string at this point.
			updateID = Integer.valueOf(default_item_id);
			updateMode = true;
			getIntent().removeExtra(BUNDLE_EXTRA_ID_KEY);
		}else{
			updateMode = false;
		}


		// Binds the date buttons and shows today's date before any saved date is applied.
		initDateSelection();
		SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean quickModeSwitch = settings2.getBoolean(QUICKMODE_PREF, false);
		// The saved date is restored unless quick mode is on; in update mode it is always
		// restored. updateDisplayDate then also writes this date into record, replacing the date
		// that setDefaultData loaded.
		if(quickModeSwitch == false || updateMode == true)
		{
			SharedPreferences date_settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			date = Calendar.getInstance();
			// Month is zero-based, as Calendar stores it; onPause saves it in the same form, so no
			// offset is needed.
			int year = date_settings.getInt(DATE_PREF_YEAR, date.get(Calendar.YEAR));
			int month = date_settings.getInt(DATE_PREF_MONTH, date.get(Calendar.MONTH));
			int day = date_settings.getInt(DATE_PREF_DAY, date.get(Calendar.DAY_OF_MONTH));
			date.set(year, month, day);
			updateDisplayDate();
		}

		setCameraListener();


		fastCalculatorMode = settings2.getBoolean("showCalculator", false);
		if(fastCalculatorMode == true){
			// Opens the calculator at once. Its result comes back through request code 10 and sets
			// the amount.
			goToCalculator();
		}

		myVibrator = ( Vibrator ) getApplication().getSystemService(VIBRATOR_SERVICE);
		// Vibration feedback is on by default when the preference is missing.
		vibratorIsWork = settings2.getBoolean(VIBRATOR_FEEDBACK_PREF, true);
	}

	/**
	 * The camera button opens the source dialog (id 0) when there is no image yet, and the preview
	 * dialog (id 2) once an image exists.
	 */
	private void setCameraListener() {
		camera_listener = new View.OnClickListener() {
			public void onClick(View arg0) {
				if(returnImage == null){
					showDialog(dialog);  
				}else{
					showDialog(2);
				}
			}
		};
		camera.setOnClickListener(camera_listener );
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case 0:
			dialog = buildDialog(AddNewAccount.this);
			break;
		case 1:
			// The date picker's callback replaces `date` with the chosen Calendar and refreshes
			// the button and record.
			dialog = new DateWidget(this , new DateWidget.OnDateListener() {
				public void returnSelectedDate(Calendar selectedDate) {
					date = selectedDate;
					updateDisplayDate();
				}
			});
			break;
		case 2:
			dialog = buildShowImageDialog(AddNewAccount.this);
			break;
		case 4:
			dialog = buildAddMainCategoryDialog();
			break;
		case 5:
			dialog = buildAddSubCategoryDialog();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id){
		case 2:
			ImageView imagePic = (ImageView)dialog.findViewById(R.id.picture);
			imagePic.setImageBitmap(returnImage);
		}
	}

	private Dialog buildShowImageDialog(final Context context) {
		LayoutInflater factory = LayoutInflater.from(this);                //取得xml檔的介面
		View picView = factory.inflate(R.layout.imageshow, null);		  //imageshow.xml       <- xml

		ImageView imagePic = (ImageView)picView.findViewById(R.id.picture);    
		imagePic.setImageBitmap(returnImage); 
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(picView);
		builder.setPositiveButton(R.string.reImage, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i) {
				// Reopens the source dialog so the user can pick the image again.
				showDialog(0);      //showDialog(0) == buildDialog(AddNewAccount.this);  -> 重新選擇圖片來源
			}
		});
		builder.setNegativeButton(R.string.CANCEL, null);
		return builder.create();
	}



	private Dialog buildDialog(Context context) {  
		LayoutInflater factory = LayoutInflater.from(this);                //取得xml檔的介面
		View alertView = factory.inflate(R.layout.alert, null);            //alert.xml          <- xml

		mRadioGroup = (RadioGroup)alertView.findViewById(R.id.photoSelect);   
		cameraButton = (RadioButton)alertView.findViewById(R.id.camera);
		photosButton = (RadioButton)alertView.findViewById(R.id.photos);
		// Keeps cameraflag in step with the radio choice; any button other than the camera one
		// selects the gallery.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (cameraButton.getId() == checkedId) {
					cameraflag = true;
				}else{
					cameraflag = false;
				}            
			}
		});   
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.pictures);
		builder.setTitle(R.string.alertTitle);
		builder.setView(alertView);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i) {
				if (cameraflag == true){
					// Without an output URI, the capture activity returns a small bitmap in the
					// "data" extra, which onActivityResult reads.
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
					startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				}else{
					// Lets any image picker return a content URI; onActivityResult resolves it to
					// a file path.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null); 
					intent.setType("image/*"); 
					startActivityForResult(intent, PHOTO_PIC_REQUEST);
				}
			}

		});
		builder.setNegativeButton(R.string.CANCEL, null);
		return builder.create();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// Calculator result: the "RESULT" text is shown on the sum button and parsed as a float,
		// so "12.5" gives amount 12.5f. The text is set before parsing, so a non-numeric result
		// shows on the button while the amount stays unchanged.
		case 10:
			try {
				Bundle bundle = data.getExtras();
				sum.setText(bundle.getCharSequence("RESULT"));
				record.setAmount(Float.valueOf(String.valueOf(bundle.getCharSequence("RESULT"))));
			}catch (Exception e) {
				Log.d("AddNewAccount onActivityResult()", e.toString());
			}
			break;

		case CAMERA_PIC_REQUEST:

			try {
				returnImage = (Bitmap) data.getExtras().get("data"); 
				setCameraPhoto();
			} catch (Exception e) {
			}
			break;

		case PHOTO_PIC_REQUEST:
			Cursor cursor = null;
			try {  
				// Looks up the picked URI and reads its MediaStore DATA column as a file path. A
				// missing column gives index -1, and the resulting exception is caught below.
				cursor = getContentResolver().query(data.getData(), null, null, null, null);  
				if (cursor.moveToFirst()) {  	
					int idx = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
					String fileSrc = cursor.getString(idx); 					
					if(fileSrc != null)
					{
						photoPath = fileSrc;
					}
					File file=new File(photoPath);
					if(file.exists())
					{
						// The full file is decoded at its original size. setCameraPhoto keeps only
						// a scaled copy on the button.
						returnImage = BitmapFactory.decodeFile(photoPath);
						setCameraPhoto();
					}
				}
			} catch (Throwable e) { 
			}
			// The cursor is closed outside the try block, so it is closed on failure as well.
			if (cursor != null) {
				cursor.close();
			}
			break;
		}
	}

	Bitmap thumbnail = null;
	/**
	 * Scales returnImage to the button size given in dimension resources. getDimension returns
	 * pixels, and the int cast drops the fraction.
	 */
	private void setCameraPhoto(){
		Resources res=this.getResources();
		int w = (int) res.getDimension(R.dimen.camara_width);
		int h = (int) res.getDimension(R.dimen.camara_height);
		thumbnail = getResizedBitmap(returnImage,h,w);
		camera.setImageBitmap(thumbnail);
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept. For example, 640x480 into
	 * 100x100 gives factors 0.15625 and about 0.208. Filtering is off, so pixels are sampled
	 * without smoothing.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {  
		int width = bm.getWidth();  
		int height = bm.getHeight();  
		float scaleWidth = ((float) newWidth) / width;  
		float scaleHeight = ((float) newHeight) / height;  
		// create a matrix for the manipulation  
		Matrix matrix = new Matrix();  
		// resize the bit map  
		matrix.postScale(scaleWidth, scaleHeight);  
		// recreate the new Bitmap  
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,  
				matrix, false);  
		return resizedBitmap;  
	}  


	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		cashflowModeSwitch = settings.getBoolean(CASHFLOW_PREF, false);
		if (cashflowModeSwitch){
			// Income mode uses a green status bar and the second status text; expense mode uses
			// yellow.
			setChildren(groupsAccessForIncome[MAIN_CATE_POS]);
			status.setBackgroundResource(R.drawable.shape_corner_bottom_green);
			status.setText(R.string.status2);
		}else{
			setChildren(groupsAccessForExpense[MAIN_CATE_POS]);
			status.setBackgroundResource(R.drawable.shape_corner_bottom_yellow);
			status.setText(R.string.status);
		}
		settings.edit().putBoolean(CASHFLOW_SWITCHED_PREF, false).commit();

		setListener();	
		//實做ExpandableListAdapter的介面
		ex_Adapter		= new MyExpandableListAdapter(AddNewAccount.this);		
		ex_listview.setAdapter(ex_Adapter);
		ex_listview.setOnGroupClickListener(groupClickListener);
		ex_listview.setOnChildClickListener(childClickListener);
		ex_listview.setOnGroupCollapseListener(groupCollapseListener);
		ex_listview.setOnGroupExpandListener(groupExpandListener);
		// Enables long-press on list rows, which leads to onCreateContextMenu.
		registerForContextMenu(ex_listview);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the selections first, then the date as three separate commits. The next onCreate
		// restores them through setGroupAccess and the date block.
		putGroupAccess();
		
		SharedPreferences date_settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);
		date_settings.edit().putInt(DATE_PREF_YEAR, year).commit();
		date_settings.edit().putInt(DATE_PREF_MONTH, month).commit();
		date_settings.edit().putInt(DATE_PREF_DAY, day).commit();
	}

	public void findview()
	{
		// Must run after setContentView, because it looks views up in that layout.
		ex_listview= (ExpandableListView)findViewById(R.id.ExpandableListView);
		sum = (Button)findViewById(R.id.sum);
		status = (TextView)findViewById(R.id.status);
		ColorButton.setButtonFocusChanged(findViewById(R.id.back));
		ColorButton.setButtonFocusChanged(findViewById(R.id.confirm));
		ColorButton.setButtonFocusChanged(findViewById(R.id.photo_button));
		camera = (ImageButton)findViewById(R.id.photo_button);
	}

	public void initialize(){
		// Restores the selected indices and builds `children` for the current mode; then resets
		// the record's amount and payment fields.
		setGroupAccess();
		remark = "";
		record.setAmount(0f);
		record.setOutPayment("");
		record.setInPayment("");
	}

	public void putGroupAccess(){		//put the access into Preferences 

		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// The stored selections are reset to 0 once, and the flag is cleared so later pauses save
		// real indices again.
		if (isPrefDeleted){				//refresh the preferences
			settings.edit().putInt(CATEGORY_INCOME_PREF1, 0).commit();
			settings.edit().putInt(CATEGORY_INCOME_PREF2, 0).commit();
			settings.edit().putInt(CATEGORY_PREF1, 0).commit();
			settings.edit().putInt(CATEGORY_PREF2, 0).commit();
			isPrefDeleted = false;
		}else{
			settings.edit().putInt(CATEGORY_INCOME_PREF1, groupsAccessForIncome[MAIN_CATE_POS]).commit();
			settings.edit().putInt(CATEGORY_INCOME_PREF2, groupsAccessForIncome[SUB_CATE_POS]).commit();
			settings.edit().putInt(CATEGORY_PREF1, groupsAccessForExpense[MAIN_CATE_POS]).commit();
			settings.edit().putInt(CATEGORY_PREF2, groupsAccessForExpense[SUB_CATE_POS] ).commit();
			Log.d("Crazyma" , "putGroupAccess method");
			Log.d("Crazyma","Income[0]: " + String.valueOf(groupsAccessForIncome[MAIN_CATE_POS]));
			Log.d("Crazyma","Income[1]: " + String.valueOf(groupsAccessForIncome[SUB_CATE_POS]));
			Log.d("Crazyma","Expense[0]: " + String.valueOf(groupsAccessForExpense[MAIN_CATE_POS]));
			Log.d("Crazyma","Expense[1]: " + String.valueOf(groupsAccessForExpense[SUB_CATE_POS]));
		}
	}

	/**
	 * Indices saved earlier may point past the end of the current lists if categories were deleted
	 * since. Out-of-range cases are handled by the catch blocks in setChildren and getGroupView.
	 */
	public void setGroupAccess(){			//get the access from Preferences

		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		groupsAccessForIncome[MAIN_CATE_POS] = settings.getInt(CATEGORY_INCOME_PREF1, 0);
		groupsAccessForIncome[SUB_CATE_POS] = settings.getInt(CATEGORY_INCOME_PREF2, 0);
		groupsAccessForExpense[MAIN_CATE_POS] = settings.getInt(CATEGORY_PREF1, 0);
		groupsAccessForExpense[SUB_CATE_POS] = settings.getInt(CATEGORY_PREF2, 0);

		if (cashflowModeSwitch){
			setChildren(groupsAccessForIncome[MAIN_CATE_POS]);
		}else{
			setChildren(groupsAccessForExpense[MAIN_CATE_POS]);
		}
		Log.i("Crazyma" , "setGroupAccess method");
		Log.i("Crazyma","Income[0]: " + String.valueOf(groupsAccessForIncome[MAIN_CATE_POS]));
		Log.i("Crazyma","Income[1]: " + String.valueOf(groupsAccessForIncome[SUB_CATE_POS]));
		Log.i("Crazyma","Expense[0]: " + String.valueOf(groupsAccessForExpense[MAIN_CATE_POS]));
		Log.i("Crazyma","Expense[1]: " + String.valueOf(groupsAccessForExpense[SUB_CATE_POS]));
	}

	/**
	 * Finds the record's stored category names in the current lists and selects them in the active
	 * mode. A name that is not found gives -1.
	 */
	public void initializeInUpdateMode(String main, String sub){   //in update mode initialize the group
		int mainPosition = this.getMainPosition(main);
		int subPosition = this.getSubPosition(main, sub);  		   
		if (cashflowModeSwitch){
			groupsAccessForIncome[MAIN_CATE_POS] = mainPosition;
			groupsAccessForIncome[SUB_CATE_POS] = subPosition;
			setChildren(groupsAccessForIncome[MAIN_CATE_POS]);
		}else{
			groupsAccessForExpense[MAIN_CATE_POS] = mainPosition;
			groupsAccessForExpense[SUB_CATE_POS] = subPosition;
			setChildren(groupsAccessForExpense[MAIN_CATE_POS]);
		}
	}

	public void setDefaultData(String default_item_id){
		int id = Integer.valueOf(default_item_id);
		SavingMasterDatabaseService usingDatabase = Util.database;

		// The photo for a record is stored as <id>.jpg under the save path, the same name confirm
		// uses in update mode.
		String loadPath = getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory()) + "/" + id + ".jpg";
		File myCaptureFile = new File(loadPath);
		if(myCaptureFile.exists())
		{
			try 
			{
				returnImage = BitmapFactory.decodeFile(loadPath);
				setCameraPhoto();

			} catch (Exception e) {
			}
		}

		default_record = usingDatabase.getRecordById(id);
		Log.d(tag, "The default Data:");
		Log.d(tag, "ID: "+ default_item_id);
		Log.d(tag, "Amount: " + String.valueOf(default_record.getAmount()));
		Log.d(tag, "Category: " + default_record.getCategory());
		Log.d(tag, "SubCategory: " + default_record.getSubcategory());
		Log.d(tag, "Date: "+ default_record.getDate());
		Log.d(tag, "payment: "	+ default_record.getInPayment() +
				" and " + default_record.getOutPayment());
		Log.d(tag, "Remark: "+ default_record.getRemark());
		Log.d(tag, "Type: " + default_record.getType());
		usingDatabase.checkRecordColumnsInEveryTable(default_record);
		sum.setText(String.valueOf(default_record.getAmount()));
		// From here on, confirm sends this database record to modifyOneRecord, so its id is kept.
		record = default_record;
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		//初始設定 in same mode to get the data from database
		if (default_record.getType() == 1){			//the type-flag is incomeFlag == 1
			settings.edit().putBoolean(CASHFLOW_PREF, true).commit();  //setting this Switch to make it switched
			cashflowModeSwitch = true;
		}else{
			settings.edit().putBoolean(CASHFLOW_PREF, false).commit();
			cashflowModeSwitch = false;
		}

		// Builds children[0] for the mode just chosen; getMainPosition searches that row.
		setChildren(0);		//refresh the children
		initializeInUpdateMode(default_record.getCategory(), default_record.getSubcategory());

		remark = default_record.getRemark();
		getIntent().removeExtra(BUNDLE_EXTRA_ID_KEY);			//避免 "上一個 passed_item_id Bundle " 還在 getIntent() 裡造成錯誤
	}

	/**
	 * Linear search by exact name over row 0, which includes the trailing add entry. Returns -1
	 * when nothing matches.
	 */
	public int getMainPosition(String main){
		for (int i = 0; i < children[MAIN_CATE_POS].length; i++) {
			if (children[MAIN_CATE_POS][i].equals(main)) {				//有找到相符合的
				return i;
			}
		}
		Log.e(tag,"find nothing in getMainPosition");
		return -1 ;
	}

	public int getSubPosition(String main, String sub){
		// Side effect: `children` is rebuilt for the found main category, so row 1 holds its
		// subcategories before the search. If the main name is not found, -1 is passed to
		// setChildren.
		setChildren(getMainPosition(main));			//refresh children

		for (int i = 0; i < children[SUB_CATE_POS].length; i++) {	//因為要找子分類 children[1].length
			if (children[SUB_CATE_POS][i].equals(sub)) {				//有找到相符合的
				return i;
			}
		}
		Log.e(tag,"find nothing in getSubPosition");
		return -1 ;
	}
	/**
	 * Combines a 250 ms fade-in with a 100 ms slide down from one row height above. The controller
	 * delays each row by half the animation length.
	 */
	public void setAnimation(){
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);		//漸層
		animation.setDuration(250);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController animation_controller = new LayoutAnimationController(set, 0.5f);
		ex_listview.setLayoutAnimation(animation_controller);
	}

	/**
	 * Called on every onResume, so fresh listener objects are built and installed each time.
	 */
	public void setListener(){		

		groupClickListener = new ExpandableListView.OnGroupClickListener(){
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Expansion is toggled by hand. Returning true below stops the list from toggling
				// the group a second time.
				if( !ex_listview.isGroupExpanded(groupPosition)  ){				//看group有沒有展開，、如果沒有展開就
					ex_listview.expandGroup(groupPosition);		
				}else{
					ex_listview.collapseGroup(groupPosition);	
				}

				// Tapping the note group opens a text dialog prefilled with the current remark.
				// Confirming stores the text in both the field and the record, then refreshes.
				if(groupPosition == NOTE_POS){
					final EditText edit = new EditText(AddNewAccount.this);
					edit.setText(remark);
					final AlertDialog dialog = new AlertDialog.Builder(AddNewAccount.this)
							.setTitle(R.string.addnew_add_remark)
							.setView(edit)
							.setPositiveButton(R.string.addnew_confirm,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									Toast.makeText(AddNewAccount.this, R.string.addnew_add_remark_msg, Toast.LENGTH_SHORT).show();
									remark = String.valueOf(edit.getText());
									record.setRemark(remark);
									onResume();
								}
							}).setNegativeButton(R.string.addnew_cancel,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
								}
							}).show();
					// Forces the soft keyboard to show once the text field gets focus.
					edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
						public void onFocusChange(View v, boolean hasFocus){
							//當EditText被focus時，強制要求輸入法顯示
							if(hasFocus){
								dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
						}
					});
					// Rebuilds the adapter while the remark dialog stays open, so the note row
					// collapses behind it.
					onResume();
				}
				return true;
			}
		};

		childClickListener= new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {

				// Choosing a new main category resets the subcategory to the first one. Unless the
				// add entry was tapped, the subcategory list is rebuilt for the new main.
				if (groupPosition == MAIN_CATE_POS){
					//reset the subCateNo 
					if (cashflowModeSwitch){
						groupsAccessForIncome[SUB_CATE_POS] = 0;
					}else{
						groupsAccessForExpense[SUB_CATE_POS] = 0;
					}

					//主分類之最後一個選項為  "新增.."
					if (childPosition < children[MAIN_CATE_POS].length - 1){     //選取大分類的【普通的】某一個選項
						setChildren(childPosition);
					}else if (childPosition == children[MAIN_CATE_POS].length - 1 ){    //選取大分類的  "新增.." 
						Log.d(tag, "!?!?!?!?!?!?");
					}					
				}
				// Stores the tapped index for the main and sub groups. The note group is excluded
				// because the selection arrays have only two slots. The main add entry is
				// excluded, but the sub add entry is stored, so record can get "新增.." as its
				// subcategory; confirm checks for that.
				if (groupPosition != NOTE_POS && 
						!(groupPosition == MAIN_CATE_POS && childPosition == children[MAIN_CATE_POS].length - 1)	){

					if (cashflowModeSwitch){
						groupsAccessForIncome[groupPosition] = childPosition;//to change the access of the children
					}else{
						groupsAccessForExpense[groupPosition] = childPosition;//to change the access of the children
					}
					Log.v(tag,"change group access's value");
					Log.v(tag,"Income[0]: " + String.valueOf(groupsAccessForIncome[MAIN_CATE_POS]));
					Log.v(tag,"Income[1]: " + String.valueOf(groupsAccessForIncome[SUB_CATE_POS]));
					Log.v(tag,"Expense[0]: " + String.valueOf(groupsAccessForExpense[MAIN_CATE_POS]));
					Log.v(tag,"Expense[1]: " + String.valueOf(groupsAccessForExpense[SUB_CATE_POS]));
				}

				if(groupPosition == MAIN_CATE_POS){
					if (childPosition == children[MAIN_CATE_POS].length -1){//to enter to make a new Main Category
						// The builder calls show() itself, so the add-main dialog appears. The
						// list is refreshed later by its OK button.
						onCreateDialog(4);
					}else{
						Log.i(tag, "onResume()");
						onResume();
					}			
				}

				if(groupPosition == SUB_CATE_POS){				//to make a new Sub Category
					if(childPosition == children[SUB_CATE_POS].length - 1){
						// Tapping the last subcategory row opens the add-subcategory dialog.
						onCreateDialog(5);
					}else{
						onResume();
					}	
				}

				if (groupPosition == NOTE_POS){
					onResume();
				}

				return true;

			}

			// Choosing the last payment entry opens the payment-creation dialog; any other entry
			// is stored as the selected payment index.
			void onPaymentSelect(final int position) {
				if(position == (payment.length-1)){
					BillManagement.showNewDialog(AddNewAccount.this , dialogListener);
				}else{
					paymentIndex = position;
					onResume();
				}
			}
			
		};

		groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				// Every collapse rebuilds the adapter, which also collapses all other groups.
				onResume();
			}
		};
		groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
			}
		};

		setCalculatorButtonListener();
	}

	/**
	 * Refreshes the screen when a payment dialog is confirmed.
	 */
	BillManagement.BillDialogListener dialogListener = new BillManagement.BillDialogListener() {
		public void onOK() {
			onResume();
		}
		public void onCancel() {
		}
	};



	public void setCalculatorButtonListener(){

		// Tapping the amount button opens the calculator, the same as the quick-calculator start
		// in onCreate.
		sum_clicklistener= new View.OnClickListener() {
			public void onClick(View arg0) {
				goToCalculator();
			}
		};
		sum.setOnClickListener(sum_clicklistener);
	}

	public void clickToCalculater(View v) {
		goToCalculator();
	}

	/**
	 * Passes the current sum text under "SUM". The result comes back to onActivityResult with
	 * request code 10.
	 */
	public void goToCalculator(){
		Intent intent = new Intent();  			//設定Intent 
		intent.setClass(AddNewAccount.this, Calculator.class);     // 設定要啟動的class is "Calculator.java"
		Bundle bundle = new Bundle();
		bundle.putCharSequence("SUM" , sum.getText());
		intent.putExtras(bundle);
		startActivityForResult(intent, 10);    		/** the param "10" is used to be the request code          */
	}


	/**
	 * Asks the database for the mode's main categories and the subcategories of the one at
	 * main_no, then adds an add entry to each row. For example, 3 main and 2 sub categories give
	 * rows of length 4 and 3.
	 */
	public void setChildren(int main_no){		//the no is the MainCategory's serial number     
		Log.i(tag, "setChildren start | main_number:" + String.valueOf(main_no ));		
		children = new String[2][];
		try {
			// If loading fails, all four selections are reset to 0, a toast is shown and the
			// activity is closed.
			getCategory(main_no);  // get the category's data from the database
		} catch (Exception e) {
			Log.e(tag , "Exception in getCategory");
			groupsAccessForIncome[MAIN_CATE_POS] = 0;
			groupsAccessForIncome[SUB_CATE_POS] = 0;
			groupsAccessForExpense[MAIN_CATE_POS] = 0;
			groupsAccessForExpense[SUB_CATE_POS] = 0;
			Toast.makeText(AddNewAccount.this , "抱歉！剛剛程式有點異常\n已修復問題\n請繼續使用" , Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			finish();
		}

		int i;
		// Both branches fill the rows the same way; the mode only matters inside getCategory.
		if (cashflowModeSwitch){ // choose the cashflowMode

			//          使用database 的 method
			children[MAIN_CATE_POS] = new String[resultOfMain.getCount() + 1];
			for (i = 0; i < resultOfMain.getCount() ; i++) {
				children[MAIN_CATE_POS][i] = resultOfMain.getCategory(i);
			}
			children[MAIN_CATE_POS][i] = "新增..";				      // the last Category set to   "新增.."
			children[SUB_CATE_POS] = new String[resultOfSub.getCount()+1];
			for (i = 0; i < resultOfSub.getCount(); i++) {
				children[SUB_CATE_POS][i] = resultOfSub.getCategory(i);
			}
		}else{
			//          使用database 的 method
			children[MAIN_CATE_POS] = new String[resultOfMain.getCount() +1];
			for (i = 0; i < resultOfMain.getCount(); i++) {
				children[MAIN_CATE_POS][i] = resultOfMain.getCategory(i);
			}
			children[MAIN_CATE_POS][i] = "新增..";				      // the last Category set to   "新增.."

			children[SUB_CATE_POS] = new String[resultOfSub.getCount()+1];
			for (i = 0; i < resultOfSub.getCount(); i++) {
				children[SUB_CATE_POS][i] = resultOfSub.getCategory(i);
			}
		}

		// i still holds resultOfSub.getCount() from the last loop, which is the last slot of row
		// 1.
		children[SUB_CATE_POS][i] = "新增..";
	}


	public void setPreference(){
	}


	// children array
	public void getCategory(int main_no)	throws Exception {
		SavingMasterDatabaseService usingDatabase = Util.database;
		if (cashflowModeSwitch){
			resultOfMain = usingDatabase.getCategory(String.valueOf(1));
			resultOfSub = usingDatabase.getSubcategoryForOneCategory(resultOfMain.getCategory(main_no), resultOfMain.getType(0));
		}else {
			resultOfMain = usingDatabase.getCategory(String.valueOf(0));
			resultOfSub = usingDatabase.getSubcategoryForOneCategory(resultOfMain.getCategory(main_no), resultOfMain.getType(0));
		}
	}



	/**
	 * For example, 2 stored payments give an array of length 3 whose last entry is the add entry.
	 */
	public void getPayments(){
		SavingMasterDatabaseService db = Util.database;
		PaymentResult res = db.getAllPayments();
		int i,count;
		count = res.getCount();
		payment = new String[count + 1];
		for( i = 0 ; i < count ; i ++ ){
			payment[i] = res.getName(i);
		}
		payment[count] = "新增...";
	}


	private void initDateSelection(){
		RelativeLayout l =(RelativeLayout)findViewById(R.id.addNewAccountDateSwitcher);

		// The buttons are taken by child position in the date switcher layout, so its child order
		// must stay date at 1, next at 2, prev at 0.
		dateButton = (Button)l.getChildAt(1);
		nextButton = (Button)l.getChildAt(2);
		prevButton = (Button)l.getChildAt(0);
		ColorButton.setButtonFocusChanged(dateButton);
		ColorButton.setButtonFocusChanged(nextButton);
		ColorButton.setButtonFocusChanged(prevButton);

		if(dateButton != null){
			updateDisplayDate();

			// A short tap jumps back to today. A long tap opens the date picker dialog (id 1). The
			// arrows move one day back or forward.
			dateButton.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					date = Calendar.getInstance();
					updateDisplayDate();
				}
			});

			dateButton.setOnLongClickListener(new View.OnLongClickListener() {			
				public boolean onLongClick(View arg0) {
					showDialog(1);
					return true;
				}
			});
			nextButton.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					onClick_nextDateButton();
				}
			});
			prevButton.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					onClick_prevDateButton();
				}
			});

		}
	}

	private void updateDisplayDate(){
		String display_date;
		// Calendar months are zero-based, so 1 is added: MONTH 0 is shown as 1. The weekday is
		// converted to text by Util.
		display_date = date.get(Calendar.YEAR) 
		+ "/" + (date.get(Calendar.MONTH) + 1)  + "/" + date.get(Calendar.DAY_OF_MONTH) + 
		" (" + Util.dayOfWeekToChinese(date.get(Calendar.DAY_OF_WEEK)) + ")";
		dateButton.setText(display_date);
		/*Update the Property 'date' belongs to the Recode */
		record.setDate(Util.dateFormatToUsualUse(date));
	}

	public void onClick_prevDateButton(){	
		// Calendar.add carries over month and year: stepping back from day 1 gives the last day of
		// the previous month.
		date.add(Calendar.DATE, -1);
		updateDisplayDate();
	}

	public void onClick_nextDateButton(){
		date.add(Calendar.DATE, 1);
		updateDisplayDate();
	}

	/**
	 * Writes the photo first, then the record. The photo file is named after updateID in update
	 * mode, or after the database's next id for a new entry. If there is no picture, no photo file
	 * is written.
	 */
	public void confirm(View v){
		///		震動功能區		///
		Log.d(tag, "-------confirm start---------");
		if (vibratorIsWork == true){									//if the VibratorSwitch on then vibrate()
			// A 20 ms pulse, only when vibration feedback is enabled.
			myVibrator.vibrate(20);
		}

		///		儲存圖片		///
		SavingMasterDatabaseService usingDatabase = Util.database;
		String savePath = null ;
		String id;
		if(updateMode == true )		///if inUpdateMode do
		{
			savePath = getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory()) + "/" + updateID + ".jpg";
		}else{
			try {
				// For a new entry the file name comes from the id the database reports as next, so
				// that it matches the record inserted below.
				id = usingDatabase.getNextId();
				savePath = getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory()) + "/" + id + ".jpg";
			} catch (Exception e) {
			}			
		}
		// Creates the photo directory if it is missing, before the file is opened.
		File mDirPath=new File(getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory()));
		if (!mDirPath.exists())
		{
			mDirPath.mkdirs();
		}
		File myCaptureFile = new File(savePath);
		if (returnImage != null) try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// JPEG at quality 80. The file is written even if the record is then refused below.
			returnImage.compress( Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {}

		/// 將資料存入資料庫		///
		if(record.getSubcategory().equals("新增..")){		///if 選到新增.. -> then deny saving to database
			Toast.makeText(this, R.string.addnew_add_subCategory_wrongMsg, Toast.LENGTH_LONG).show();
			onResume();
		}else{
			Log.i(tag, "Amount: " + String.valueOf(record.getAmount()));
			Log.i(tag, "Category: " + record.getCategory());
			Log.i(tag, "Subcategory: " + record.getSubcategory());		
			Log.i(tag, "Date: "+ record.getDate());		
			Log.i(tag, "Payment: "	+ record.getInPayment() +
					" and " + record.getOutPayment());	
			Log.i(tag, "Remark: "+ record.getRemark());
			Log.i(tag, "Type: " + String.valueOf(record.getType()));

			Log.d(tag, "start save into the DB");

			if (updateMode == true){		///if inUpdateMode do
				Log.d(tag,"updateMode");
				// Income records get the cash payment as inPayment and type 1; expense records get
				// it as outPayment and type 0. paymentIndex is not used for this.
				if (cashflowModeSwitch){
					//record设定
					record.setInPayment("現金");
					record.setOutPayment("");
					record.setType(1);
					usingDatabase.modifyOneRecord(record);
				}else{
					//record设定
					record.setInPayment("");
					record.setOutPayment("現金");
					record.setType(0);
					usingDatabase.modifyOneRecord(record);
				}
			}else{		///if NOT inUpdateMode do
				Log.d(tag,"normalMode");
				if (cashflowModeSwitch){			//現金流量-收入模式
					//record设定
					record.setInPayment("現金");
					record.setOutPayment("");
					record.setType(1);
					usingDatabase.insertOneRecord(record);
				}else{									//收支表-支出模式
					//record设定
					record.setInPayment("");
					record.setOutPayment("現金");
					record.setType(0);
					usingDatabase.insertOneRecord( record );
				}
			}

			Log.d(tag, "finished");

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			boolean quickModeSwitch = prefs.getBoolean(QUICKMODE_PREF, false);
			// Copies the quick-mode setting into SHOULD_FINISH_KEY_FOR_MAINVIEW before closing the
			// screen.
			prefs.edit().putBoolean(SHOULD_FINISH_KEY_FOR_MAINVIEW, quickModeSwitch).commit();
			finish();
		}				
	}

	/**
	 * Closes the screen without writing the photo or the record.
	 */
	public void backToMainView(View v){												//退出不儲存
		/////	震動功能區
		if (vibratorIsWork == true){									//if the VibratorSwitch on then vibrate()
			myVibrator.vibrate(20);
		}
		finish();		
	}



	/**
	 * Two-field dialog that adds a main category together with its first subcategory. Both fields
	 * must be non-empty. The new category gets R.drawable.icon as its icon and the type of the
	 * current mode. The dialog shows itself.
	 */
	public Dialog buildAddMainCategoryDialog(){
		Log.v(tag,"-----buildAddMainCategoryDialog start!-----");

		final EditText edit = new EditText(AddNewAccount.this);			//主分類
		final EditText edit2 = new EditText(AddNewAccount.this);			//子分類

		TextView text = new TextView(AddNewAccount.this);
		TextView text2 = new TextView(AddNewAccount.this);
		text.setText("主類別");
		text2.setText("子類別");


		LinearLayout layout = new LinearLayout(AddNewAccount.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(edit);
		layout.addView(text2);
		layout.addView(edit2);

		final AlertDialog dialog = new AlertDialog.Builder(AddNewAccount.this)
		.setTitle("新增主類別")
		.setView(layout)
		.setPositiveButton(R.string.addnew_confirm,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {	
				if (String.valueOf(edit.getText()).equals("") || String.valueOf(edit2.getText()).equals("")) {   // 輸入的字串是空的
					Toast.makeText(AddNewAccount.this,
							"新增失敗!請填入所有資訊",
							Toast.LENGTH_LONG).show();

				}else{
					SavingMasterDatabaseService usingDatabase = Util.database;
					String newMainCategory = String.valueOf(edit.getText()).trim();
					String newSubCategory = String.valueOf(edit2.getText()).trim();
					if (cashflowModeSwitch){
						usingDatabase.addOneCategory(newMainCategory, 1 , R.drawable.icon); //增加主分類
						usingDatabase.addOneSubcategory(newMainCategory,1,newSubCategory);		//增加子分類
					}else{

						usingDatabase.addOneCategory(newMainCategory, 0 ,  R.drawable.icon);	//增加主分類
						usingDatabase.addOneSubcategory(newMainCategory,0,newSubCategory);		//增加子分類
					}
					
					// Rebuilds the lists for the current main selection so the new category
					// appears, then refreshes the adapter.
					if(cashflowModeSwitch){				// put the subCategory Number
						setChildren(groupsAccessForIncome[MAIN_CATE_POS]);					//1: cashFlowMode
					}else{
						setChildren(groupsAccessForExpense[MAIN_CATE_POS]);					//0: records mode
					}
					
					onResume();
				}
			}
		}).setNegativeButton(R.string.addnew_cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {	
			}
		}).show();

		edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				//當EditText被focus時，強制要求輸入法顯示
				if(hasFocus){
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		return dialog;
	}

	/**
	 * Adds a subcategory under the currently selected main category of the active mode. Blank
	 * input, checked after trimming, only shows a toast. The lists are rebuilt and refreshed in
	 * both cases.
	 */
	public Dialog buildAddSubCategoryDialog(){
		final EditText edit = new EditText(AddNewAccount.this);		
		final AlertDialog dialog = new AlertDialog.Builder(AddNewAccount.this)
		.setTitle(R.string.addnew_add_subCategory)
		.setView(edit)
		.setPositiveButton(R.string.addnew_confirm,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {	       	 
				SavingMasterDatabaseService usingDatabase = Util.database;
				String newSubCategory = String.valueOf(edit.getText()).trim();
				if (newSubCategory.equals("")) {   // 輸入的字串是空的
					Toast.makeText(AddNewAccount.this,
							"新增失敗!請填入所有資訊",
							Toast.LENGTH_LONG).show();
				}else if(cashflowModeSwitch == false){
					usingDatabase.addOneSubcategory(children[MAIN_CATE_POS][groupsAccessForExpense[MAIN_CATE_POS]],0 , newSubCategory);		//增加子分類
				}else{
					usingDatabase.addOneSubcategory(children[MAIN_CATE_POS][groupsAccessForIncome[MAIN_CATE_POS]],1 , newSubCategory);		//增加子分類
				}

				if(cashflowModeSwitch){
					setChildren(groupsAccessForIncome[MAIN_CATE_POS]);					//1: cashFlowMode
				}else{
					setChildren(groupsAccessForExpense[MAIN_CATE_POS]);					//0: records mode
				}
				onResume();
			}
		}).setNegativeButton(R.string.addnew_cancel, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {	
			}
		}).show();
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				//當EditText被focus時，強制要求輸入法顯示
				if(hasFocus){
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		return dialog;
	}

	/**
	 * Its length (8) sets how many entries of the category-name resources transToStandardTitle
	 * compares, so both string arrays need at least 8 entries.
	 */
	int[] mCateIcon = {R.drawable.cat_food,
			R.drawable.cat_cloth,
			R.drawable.cat_live,
			R.drawable.cat_travel,
			R.drawable.cat_edu,
			R.drawable.cat_game,
			R.drawable.cat_other,
			R.drawable.cat_income
	};

	/**
	 * Maps a stored default main-category name to the description at the same index in the
	 * resources. Any other name is returned unchanged.
	 */
	public String transToStandardTitle(String oldTitle){
		String[] mainCate = getResources().getStringArray(R.array.addnew_mainCategories);
		String[] mainCateDescription = getResources().getStringArray(R.array.addnew_mainCateDescription);

		for (int i = 0 ; i < mCateIcon.length ; i ++){
			if (oldTitle.equals(mainCate[i])){
				return mainCateDescription[i];
			}
		}
		return oldTitle;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		ExpandableListView.ExpandableListContextMenuInfo info =
			(ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);


		String delStr = "" + getResources().getText(R.string.addnew_delete);
		// Only child rows of the main and sub groups get a delete item. The last row, the add
		// entry, is skipped.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD ){	//在長按主分類或次分類時
			if(group == MAIN_CATE_POS){													//長按到主分類時
				if(child != (ex_Adapter.getChildrenCount(group)-1)){	//"新增..." will not be deleted
					menu.add(0, DELETE_MAIN_CATEGORY, 0, delStr);  //groupId, itemId, order, title      
				}
			}
			if(group == SUB_CATE_POS){													//長按到次分類時
				if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){				// PACKED_POSITION_TYPE_CHILD
					if(child != (ex_Adapter.getChildrenCount(group)-1)){ //"新增..." will not deleted
						menu.add(0, DELETE_SUB_CATEGORY, 0, delStr);  //groupId, itemId, order, title
					}
				}
			}
		}
	}

	/**
	 * Context menu actions. For child rows, the group and child positions are unpacked from the
	 * packed position; for other rows both stay 0.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		ExpandableListView.ExpandableListContextMenuInfo info =
			(ExpandableListView.ExpandableListContextMenuInfo)menuItem.getMenuInfo();

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = 0;
		int child = 0;
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {  //同上
			Log.v(tag, "ContextMenu: child had been selected");          
			group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		}         
		switch(menuItem.getItemId())
		{
		case DELETE_MAIN_CATEGORY:

			// A length of 2 means one real category plus the add entry, so the last category is
			// never deleted.
			if (children[MAIN_CATE_POS].length <= 2){
				Toast.makeText(this, "只剩一個主類別,無法進行刪除", Toast.LENGTH_LONG).show();
				return true;
			}
			SavingMasterDatabaseService usingDatabase = Util.database;			
			if (cashflowModeSwitch){
				// Deletes by name, resets both selections of the mode to 0, and rebuilds the lists
				// for the first main category.
				usingDatabase.deleteOneCategory(children[MAIN_CATE_POS][child],1); //刪除主分類
				groupsAccessForIncome[SUB_CATE_POS] = groupsAccessForIncome[MAIN_CATE_POS] = 0;
				setChildren(groupsAccessForIncome[MAIN_CATE_POS]);
			}else{
				usingDatabase.deleteOneCategory(children[MAIN_CATE_POS][child],0); //刪除主分類
				groupsAccessForExpense[SUB_CATE_POS] = groupsAccessForExpense[MAIN_CATE_POS] = 0;
				setChildren(groupsAccessForExpense[MAIN_CATE_POS]);
			}
			onResume();
			return true;

		case DELETE_SUB_CATEGORY:
			if (children[SUB_CATE_POS].length <= 2){
				Toast.makeText(this, "只剩一個子類別,無法進行刪除", Toast.LENGTH_LONG).show();
				return true;
			}
			SavingMasterDatabaseService usingDatabase1 = Util.database;
			if (cashflowModeSwitch){
				// Deletes the pressed subcategory of the selected main category, then selects the
				// first subcategory.
				usingDatabase1.deleteOneSubcategory(children[MAIN_CATE_POS][groupsAccessForIncome[MAIN_CATE_POS]],1,children[SUB_CATE_POS][child]); //刪除次分類
				groupsAccessForIncome[SUB_CATE_POS] = 0;
				setChildren(groupsAccessForIncome[MAIN_CATE_POS]);
			}else{
				usingDatabase1.deleteOneSubcategory(children[MAIN_CATE_POS][groupsAccessForExpense[MAIN_CATE_POS]],0,children[SUB_CATE_POS][child]); //刪除次分類
				groupsAccessForExpense[SUB_CATE_POS] = 0;
				setChildren(groupsAccessForExpense[MAIN_CATE_POS]);
			}

			onResume();
			return true;

		case DELETE_PAYMENT:

			// Payment deletion is passed to BillManagement; a confirmed dialog refreshes through
			// dialogListener.
			BillManagement.deleteBill(AddNewAccount.this, payment[child], dialogListener );
			return true;

		}
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Reads the activity's `children`, `groups` and selection arrays directly, so onResume builds
	 * a new instance whenever they change.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		Context mContext = null;
		LayoutInflater myInflater;
		public MyExpandableListAdapter(Context c) {
			myInflater = LayoutInflater.from(c);
			mContext = c;
			getPayments();
		}

		public Object getChild(int groupPosition, int childPosition) {
			// Row 1 always belongs to the main category selected when setChildren last ran.
			return children[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Reuses recycled row views through a holder stored as the view tag, which saves
			// repeated findViewById calls.
			ChildViewContainer vc;
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.childlist, null);
				vc = new ChildViewContainer();
				vc.tv = ((TextView) convertView.findViewById(R.id.TextView01));
				vc.image = ((ImageView) convertView.findViewById(R.id.ImageView01));
				convertView.setTag(vc);
			} else {
				vc = (ChildViewContainer) convertView.getTag();
			}
			// The icon is hidden first because recycled views may still show the state of another
			// row.
			vc.image.setVisibility(View.GONE);

			if(groupPosition == MAIN_CATE_POS){//主分類部分
				// resultOfMain.getCount() is the index of the add entry, which has no icon.
				if (childPosition != resultOfMain.getCount() ){
					vc.image.setVisibility(View.VISIBLE);
					vc.tv.setText(transToStandardTitle(children[groupPosition][childPosition]));
					if (cashflowModeSwitch == true){
						vc.image.setImageResource(resultOfMain.getIconPath(childPosition));
					}else{
						vc.image.setImageResource(resultOfMain.getIconPath(childPosition));
					}
				}else{	//主分類的最後一個位置
					vc.image.setVisibility(View.GONE);
					vc.tv.setText(transToStandardTitle(children[groupPosition][childPosition]));
				}
			}else if(groupPosition == SUB_CATE_POS){//次分類部分
				vc.tv.setText(transToStandardTitle(children[groupPosition][childPosition]));
			}
			return convertView;
		}

		class ChildViewContainer {
			TextView tv;
			ImageView image;
		}
		public int getChildrenCount(int groupPosition) {
			// The note group reports one child, but children has no row for it, so it never
			// indexes the array.
			return groupPosition == NOTE_POS ? 1 : children[groupPosition].length;
		}

		public Object getGroup(int groupPosition) {
			return AddNewAccount.this.groups[groupPosition];
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * For the main and sub groups, shows the selected name and writes it into record. This is
		 * how record gets its category and subcategory before confirm.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			Log.v(tag, "---  getGroupView start  ---");

			GroupViewContainer gvc ;
			int index = groupPosition;
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.grouplist, null);
				gvc = new GroupViewContainer();
				gvc.tv1 = ((TextView) convertView.findViewById(R.id.tv1));
				gvc.tv2 = ((TextView) convertView.findViewById(R.id.tv2));
				gvc.image = ((ImageView) convertView.findViewById(R.id.image));
				convertView.setTag(gvc);
			} else {
				gvc = (GroupViewContainer) convertView.getTag();
			}        

			// The note row shows the remark text with no icon.
			if (groupPosition == NOTE_POS) {
				gvc.tv1.setText(R.string.addnew_remark);
				gvc.tv2.setText(remark);
				gvc.image.setVisibility(View.GONE);
			} else {
				if(cashflowModeSwitch == false ){
					try {
						gvc.tv1.setText(groups[index]);

						// An out-of-range index, such as -1 from a failed lookup or a stale saved
						// index, throws here. The catch below resets both selections of the mode
						// and closes the screen.
						gvc.tv2.setText(transToStandardTitle(children[groupPosition][groupsAccessForExpense[groupPosition]]));
						if (groupPosition == MAIN_CATE_POS){		//if choose the Main Category Layer 
							gvc.image.setVisibility(View.VISIBLE);
							gvc.image.setImageResource(resultOfMain.getIconPath(groupsAccessForExpense[index]));
							record.setCategory(children[groupPosition][groupsAccessForExpense[index]]);
						}
						else if (groupPosition == SUB_CATE_POS){
							gvc.image.setVisibility(View.GONE);
							record.setSubcategory(children[groupPosition][groupsAccessForExpense[index]]);
						}

					} catch (Exception e) {
						Log.e(tag, "Error!");
						Log.e(tag, e.toString());
						groupsAccessForExpense[MAIN_CATE_POS]= groupsAccessForExpense[SUB_CATE_POS] = 0;
						finish();
					}
				}else{
					try{								// to initialize the Main_Category part
						gvc.tv1.setText(groups[index]);
						gvc.tv2.setText(transToStandardTitle(children[groupPosition][groupsAccessForIncome[groupPosition]]));
						if (groupPosition == MAIN_CATE_POS){		//if choose the Main Category Layer
							gvc.image.setVisibility(View.VISIBLE);
							gvc.image.setImageResource(resultOfMain.getIconPath(groupsAccessForIncome[index]));
							record.setCategory(children[groupPosition][groupsAccessForIncome[index]]);
						}
						else{					   // if choose the Sub_Category Layer
							gvc.image.setVisibility(View.GONE);
							record.setSubcategory(children[groupPosition][groupsAccessForIncome[index]]);
						}
					}catch(Exception e){
						Log.e(tag, "Error!");
						Log.e(tag, e.toString());
						groupsAccessForIncome[MAIN_CATE_POS] = groupsAccessForIncome[SUB_CATE_POS] = 0;
						finish();
					}
				}
			}
			return convertView;
		}

		class GroupViewContainer {
			TextView tv1;
			TextView tv2;
			ImageView image;
		}
		public boolean hasStableIds() {
			// Ids are the positions themselves, as getGroupId and getChildId return.
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
