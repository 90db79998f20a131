/*
 * Shows a form for entering or editing a transfer between two payment sources, with amount, date,
 * category, remark and picture. onCreate binds the views, then initRecord loads payments and
 * categories and picks selection positions, either from saved preferences for a new record or from
 * the record being edited. getAdapterData turns those positions into four expandable groups. Click
 * listeners and the category context menu keep the positions, the record and the adapter in step,
 * opening the database for each category change. confirm rejects equal From and To, saves the
 * choices as preferences, and inserts or updates the record before closing.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import tw.edu.renverel.database.PaymentResult;
import tw.edu.renverel.database.SavingMasterDatabaseService;
import tw.edu.renverel.database.TransferCategoryResult;
import tw.edu.renverel.database.TransferRecord;

public class BillTransfer extends Activity
{
	static final String CALCULATOR_MODE_KEY="TRANSFER_MODE"; 
	static final int CALCULATOR_REQUEST=10;
	/**
	 * Group positions in the expandable list; they must match the order of the arrays built in
	 * getAdapterData, since both listeners switch on groupPosition.
	 */
	private static final int FROM=0;
	private static final int TO=1;
	private static final int CATEGORY=2;
	private static final int REMARK=3;
	final int DELETE_CATEGORY=0;
	
	/**
	 * Prefix for picture names, with the record id appended: record 7 gives TRANS_RECORD_7 in both
	 * savePicture and loadPicture.
	 */
	public static final String IMG_FILE_HEAD="TRANS_RECORD_";

	ExpandableListView mView;
	ExpandableListAdapter mAdapter;
	ExpandableListView.OnGroupClickListener mGroupListener;
	ExpandableListView.OnChildClickListener mChildListener;
	
	TextView mAmount;
	PaymentResult mPayment;
	TransferCategoryResult  mCategory;
	DateSwitcher mDate;
	CameraButton mCamera;
	TransferRecord mRecord;
	/**
	 * Selected child positions within mPayment and mCategory, not database ids; they become ids
	 * through getId only when the record is written.
	 */
	int mSelFrom;
	int mSelTo;
	int mSelCategory;
	/**
	 * Id of the record being edited, taken from MainView.long_selected_item_id; null means a new
	 * record.
	 */
	String mId;
	
	/**
	 * Preferences hold payment and category names rather than ids or positions, so a saved choice
	 * is found again by name in getPreference.
	 */
	public static String PREF_KEY_FROM="TRANS_FROM";
	public static String PREF_KEY_TO="TRANS_TO";
	public static String PREF_KEY_CATEGORY="TRANS_CATEGORY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_transfer);
		// findView must run first because initRecord writes the amount text and loads the picture
		// through those views, and initExpandableView needs the positions initRecord sets.
		findView();
		initRecord();
		initExpandableView();
		setColorButton();
		
	}
	
	public void initRecord()
	{
		mSelFrom=0;
		mSelTo=0;
		mSelCategory=0;
		
		SavingMasterDatabaseService db=new SavingMasterDatabaseService();
		db.openDatabase(this);
		
	try{
		mId=MainView.long_selected_item_id;
		mPayment=db.getAllPayments();
		mCategory=db.getAllTransferCategory();
		// Defaults To to the second payment when there is one, so a new transfer does not start
		// with From and To equal; with a single payment both stay 0 and confirm refuses.
		if(mPayment.getCount()>1)mSelTo=1;
		
		if(mId==null){
			mRecord=new TransferRecord();
			getPreference();
		}
		else
		{
			// Editing path: positions come from the stored record's ids through setSelIndex rather
			// than from preferences.
			mRecord=db.getTransferRecord(Util.ParseInt(mId));
			mAmount.setText(Util.formatFloatNodot(mRecord.getAmount()));
			loadPicture(mId);
			setSelIndex();
		}
		}catch(Exception e){
			// An existing record that fails to load is not shown blank, where confirm would
			// overwrite it with defaults: the screen says so and closes.
			if(mId!=null){
				Toast.makeText(this, "讀取轉帳記錄失敗", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		finally{
			// Fallback empty results leave getCount and the adapter code working with zero entries
			// after a load failure.
			if(mRecord==null)
				mRecord=new TransferRecord();
			if(mPayment==null)
				mPayment=new PaymentResult(null,null,null,null,0);
			if(mCategory==null)
				mCategory=new TransferCategoryResult(null,null,0);
		}
		
		String normal_trans=getResources().getText(R.string.normal_category).toString();
		// Ensures at least one category exists so position 0 names a real entry; the context menu
		// delete also refuses to remove the last one.
		if(mCategory.getCount()==0)
		{
			db.insertTransferCategory(normal_trans);
			mCategory=db.getAllTransferCategory();
		}
		db.closeDatabase();
	}
	
	void setPreference()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String from=mPayment.getName(mSelFrom);
		String to=mPayment.getName(mSelTo);
		String category=mCategory.getName(mSelCategory);
		settings.edit().putString(PREF_KEY_FROM, from).commit();
		settings.edit().putString(PREF_KEY_TO, to).commit();
		settings.edit().putString(PREF_KEY_CATEGORY, category).commit();
	}
	
	void getPreference()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String from=settings.getString(PREF_KEY_FROM, "");
		String to=settings.getString(PREF_KEY_TO, "");
		String category=settings.getString(PREF_KEY_CATEGORY, "");
		// Names that match nothing leave the defaults set in initRecord (From 0, To 1 or 0); if a
		// name repeats, the last match wins.
		for(int i=0;i<mPayment.getCount();i++)
		{
			if(from.equals(mPayment.getName(i)))mSelFrom=i;
			if(to.equals(mPayment.getName(i)))mSelTo=i;
		}
		for(int i=0;i<mCategory.getCount();i++)
		{
			if(category.equals(mCategory.getName(i)))mSelCategory=i;
		}
	}
	
	
	/**
	 * Maps the record's stored database ids back to list positions; an id not found leaves that
	 * default position.
	 */
	void setSelIndex()
	{
		int from=mRecord.getIdFromPayment();
		int to=mRecord.getIdToPayment();
		int category=mRecord.getIdTransferCategory();
		for(int i=0;i<mPayment.getCount();i++)
		{
			if(mPayment.getId(i)==from)mSelFrom=i;
			if(mPayment.getId(i)==to)mSelTo=i;
		}
		for(int i=0;i<mCategory.getCount();i++)
		{
			if(mCategory.getId(i)==category)mSelCategory=i;
		}
	}
	
	void setListener()
	{
		mGroupListener = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {

			// Returning true below stops the list from expanding by itself, so this switch
			// decides: the three list groups toggle, while REMARK, which has no children, opens a
			// text dialog.
			switch(groupPosition)
			{
				case FROM:
				case TO:
				case CATEGORY:
					if(mView.isGroupExpanded(groupPosition))mView.collapseGroup(groupPosition);
					else mView.expandGroup(groupPosition);
					break;
				
				case REMARK:
					Util.editDialogListener listener = new Util.editDialogListener()
					{
						public void onOK(String string)
						{
							// The remark is written to the record and to the group's displayed
							// text so both agree without reloading.
							mRecord.setRemark(string);
							mAdapter.setGroupContent(REMARK, string);
							mAdapter.notifyDataSetChanged();
						}
						public void onCancel(){};
					};
					Util.ShowEditDialog(BillTransfer.this, 
							R.string.addnew_add_remark, mRecord.getRemark(), listener);
					break;
					
			}
            return true;
        	}
		};
		
		
		
        mChildListener = new ExpandableListView.OnChildClickListener() {

        		@Override
        		public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
        			switch(groupPosition)
        			{
        				case FROM:
        				case TO:
        					onChildFromTo(groupPosition, childPosition);
        					break;
        				case CATEGORY:
        					onChildCategory(groupPosition, childPosition);
        					break;
        			}
                return true;
            }

        };
	}
	
	void onChildFromTo(int groupPosition, int childPosition)
	{
		mRecord.setIdToPayment(mPayment.getId(childPosition));
		String content=mPayment.getName(childPosition);
		// Only the clicked group's position moves; confirm reads mSelFrom and mSelTo to build the
		// ids it saves.
		if(groupPosition==FROM)mSelFrom=childPosition;
		else mSelTo=childPosition;
		mAdapter.setGroupContent(groupPosition, content);
		mAdapter.setGroupIcon(groupPosition, ICON[mPayment.getKind(childPosition)]);
		mAdapter.notifyDataSetChanged();
		mView.collapseGroup(groupPosition);
	}
	
	void onChildCategory(final int groupPosition, int childPosition)
	{
		// The child at position getCount is the add entry appended by getCateList: with 3
		// categories, child 3 opens the new-category dialog.
		if(childPosition>=mCategory.getCount())
		{
			Util.editDialogListener listener = new Util.editDialogListener()
			{
				public void onOK(String string) 
				{
					SavingMasterDatabaseService db=new SavingMasterDatabaseService();
					db.openDatabase(BillTransfer.this);
					db.insertTransferCategory(string);
					mCategory=db.getAllTransferCategory();
					// The new category's id is taken from the last row of the reloaded result.
					int id=mCategory.getId(mCategory.getCount()-1);
					
					String[] cate=getCateList();
					int[] icon=new int[cate.length];
					mRecord.setIdTransferCategory(id);
					mAdapter.setChildContent(CATEGORY,cate,icon);
					// cate holds every category plus the add entry, so cate.length-2 is the last
					// category: with 4 categories cate has 5 entries and the position becomes 3.
					mSelCategory=cate.length-2;
					mAdapter.setGroupContent(CATEGORY, cate[mSelCategory]);

					mAdapter.notifyDataSetChanged();
					mView.collapseGroup(groupPosition);
					db.closeDatabase();
				}
				public void onCancel(){}
			};
			Util.ShowEditDialog(this, R.string.bill_add_category, "", listener);
		}	
		else
		{
			String cate;
			mSelCategory=childPosition;
			cate = mCategory.getName(mSelCategory);
			mAdapter.setGroupContent(CATEGORY, cate);

			mAdapter.notifyDataSetChanged();
			mView.collapseGroup(groupPosition);
		}
	}
	
	String[] getCateList()
	{
		
		// One slot more than the categories, for the trailing add entry.
		String[] cate_str=new String[mCategory.getCount()+1];
		for(int i=0;i<mCategory.getCount();i++)
		{
			cate_str[i]=mCategory.getName(i);
		}
		cate_str[mCategory.getCount()]=getResources().getText(R.string.add).toString()+"...";
		return cate_str;
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        ExpandableListView.ExpandableListContextMenuInfo info =
            (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

        int type =
             ExpandableListView.getPackedPositionType(info.packedPosition);
    	int group =
         ExpandableListView.getPackedPositionGroup(info.packedPosition);
    	int child =
            ExpandableListView.getPackedPositionChild(info.packedPosition);
    	
        {
        	String delStr=""+getResources().getText(R.string.addnew_delete);
            // Only create a context menu for child items of the category group, not the "add" entry
            if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD && group==CATEGORY && child<mAdapter.getChildrenCount(group)-1)
            	menu.add(0, DELETE_CATEGORY, 0,delStr);
        }

    }
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
        ExpandableListView.ExpandableListContextMenuInfo info =
            (ExpandableListView.ExpandableListContextMenuInfo) menuItem.getMenuInfo();

        int subPos = 0;
        int type =
	        ExpandableListView.getPackedPositionType(info.packedPosition);
    	if(type ==ExpandableListView.PACKED_POSITION_TYPE_CHILD)
    	{
	        // subPos stays 0 for a non-child position; the menu is built only for category
	        // children, so deletion uses this child index.
	        subPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
    	}

        switch (menuItem.getItemId()) {
        case DELETE_CATEGORY:
        	//delete category
        	if(mCategory.getCount()<=1){
				Toast.makeText(this, R.string.bill_msg_delete_failed, 
						Toast.LENGTH_SHORT).show();
				break;
			}
        	
        	SavingMasterDatabaseService db=new SavingMasterDatabaseService();
        	db.openDatabase(this);
			db.deleteTransferCategory(mCategory.getId(subPos));
			mCategory=db.getAllTransferCategory();
			// Keeps the selection on the same category after removal: deleting position 1 while 3
			// is selected moves it to 2; deleting the selected one falls back to 0.
			if(mSelCategory==subPos)mSelCategory=0;
			else if(mSelCategory>subPos)mSelCategory-=1;
			
			String[] cate=getCateList();
			int[] icon=new int[cate.length];
			mAdapter.setGroupContent(CATEGORY, mCategory.getName(mSelCategory));
			mAdapter.setChildContent(CATEGORY, cate, icon);
			
			mAdapter.notifyDataSetChanged();
			db.closeDatabase();
			Toast.makeText(this, R.string.bill_msg_delete_succeed,
					Toast.LENGTH_SHORT).show();
            break;
            
        default:
            break;

        }
        
        return true;

    }
	
	public void findView()
	{
		mAmount=(TextView)findViewById(R.id.sum);
		mDate=(DateSwitcher)findViewById(R.id.DateSwitcher);
		mCamera=(CameraButton)findViewById(R.id.camera);
	}

	private void setColorButton(){
		
		ColorButton.setButtonFocusChanged(findViewById(R.id.back));
		ColorButton.setButtonFocusChanged(findViewById(R.id.confirm));
	}
	
	public void confirm(View V)
	{
		// Compares database ids, not positions, so two entries count as the same only when their
		// ids match.
		int from=mPayment.getId(mSelFrom);
		int to=mPayment.getId(mSelTo);
		if(from==to)
		{
			String same_bill_str=getResources().getText(R.string.bill_msg_trans_same_bill).toString();
			Toast.makeText(this,same_bill_str, Toast.LENGTH_SHORT).show();
			return;
		}
		// Preferences are saved before writing, so the next new transfer starts with these
		// choices.
		setPreference();
		if(mId==null||mId.equals(""))
			insertRecord();
		else
			updateRecord();
		finish();
	}
	
	void updateRecord()
	{
		// The amount is read back from the displayed text, which the calculator result also
		// updates.
		mRecord.setAmount(Util.ParseFloat(""+mAmount.getText()));
		mRecord.setDate(mDate.getDate());
		mRecord.setIdFromPayment(mPayment.getId(mSelFrom));
		mRecord.setIdToPayment(mPayment.getId(mSelTo));
		mRecord.setIdTransferCategory(mCategory.getId(mSelCategory));
		SavingMasterDatabaseService db=new SavingMasterDatabaseService();
		db.openDatabase(this);
		db.updateTransferRecord(Util.ParseInt(mId), mRecord);
		savePicture(mId);
		db.closeDatabase();
	}
	
	void savePicture(String id)
	{
		mCamera.savePicture(IMG_FILE_HEAD+id);
	}
	
	void loadPicture(String id)
	{
		mCamera.loadPicture(IMG_FILE_HEAD+id);
	}
	
	void insertRecord()
	{
		mRecord.setAmount(Util.ParseFloat(""+mAmount.getText()));
		mRecord.setDate(mDate.getDate());
		mRecord.setIdFromPayment(mPayment.getId(mSelFrom));
		mRecord.setIdToPayment(mPayment.getId(mSelTo));
		mRecord.setIdTransferCategory(mCategory.getId(mSelCategory));
		SavingMasterDatabaseService db=new SavingMasterDatabaseService();
		db.openDatabase(this);
		// The next id is read before the insert and names the picture, since loadPicture later
		// looks up the prefix plus the record id.
		String nextId=db.getTransRecordNextId();
		db.insertTransferRecord(mRecord);
		savePicture(nextId);
		db.closeDatabase();
	}
	
	public void backToMainView(View V)
	{
		finish();
	}
	
	public void clickToCalculater(View V)
	{
		Intent it = new Intent();
		it.setClass(this, Calculator.class);
		Bundle b = new Bundle();
		// The extras carry the mode flag and the current amount text as SUM; the reply comes back
		// to onActivityResult under CALCULATOR_REQUEST.
		b.putBoolean(CALCULATOR_MODE_KEY, true);
		b.putCharSequence("SUM", mAmount.getText());
		it.putExtras(b);
		startActivityForResult(it, CALCULATOR_REQUEST);
	}
	
	void initExpandableView()
	{
		mView=(ExpandableListView)findViewById(R.id.ExpandableListView);
		ExpandableListAdapter.Data data=getAdapterData();
		mAdapter=new ExpandableListAdapter(this,data);
		mView.setAdapter(mAdapter);
		setListener();
		mView.setOnGroupClickListener(mGroupListener);
        mView.setOnChildClickListener(mChildListener);
        // Long presses on the list reach onCreateContextMenu, which offers deletion for category
        // children.
        registerForContextMenu(mView);
	}
	
	/**
	 * Icons indexed by a payment's kind value, for both group and child rows.
	 */
	final int[] ICON={
			R.drawable.cash,
			R.drawable.card,
			R.drawable.bank
		};
	
	ExpandableListAdapter.Data getAdapterData()
	{
		String remark="";
		// A null remark is replaced by an empty string on the record too, so the edit dialog and
		// later saves see empty text rather than null.
		if(mRecord.getRemark()!=null)remark=mRecord.getRemark();
		else mRecord.setRemark(remark);
		
		String[] groupContent={
				mPayment.getName(mSelFrom),
				mPayment.getName(mSelTo),
				mCategory.getName(mSelCategory),
				remark
			};
		
		int[] groupIconId={
				ICON[mPayment.getKind(mSelFrom)],
				ICON[mPayment.getKind(mSelTo)],
				0,
				0
			};
		String[] groupTitle={
				getResources().getText(R.string.bill_from).toString(),
				getResources().getText(R.string.bill_to).toString(),
				getResources().getText(R.string.bill_kind).toString(),
				getResources().getText(R.string.bill_note).toString()
			};
		String[] payment=new String[mPayment.getCount()];
		for(int i=0;i<payment.length;i++)payment[i]=mPayment.getName(i);
		
		
		String[] cate=getCateList();
		int cate_icon[]=new int[cate.length];
		
		String[][] childContent={
				payment,
				payment,
				cate,//category
				new String[]{}//note
			};
		
		int icon[]=new int[mPayment.getCount()];
		for(int i=0;i<icon.length;i++){
			int kind=mPayment.getKind(i);
			// Kinds outside the table fall back to the first icon for child rows.
			if(kind<0||kind>=ICON.length)kind=0; 
			icon[i]=ICON[kind];
		}
		
		int[][] childIconId={
				icon,
				icon,
				cate_icon,
				new int[]{0}//note
			};
			
		ExpandableListAdapter.Data data=new ExpandableListAdapter.Data();
		data.mGroupTitle=groupTitle;
		data.mGroupContent=groupContent;
		data.mGroupIconId=groupIconId;
		data.mChildContent=childContent;
		data.mChildIconId=childIconId;
		
		return data;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result is passed to the camera button first; only the calculator request is
		// handled here.
		mCamera.handleActivityResult(requestCode, resultCode, intent);
		switch(requestCode) {
		case CALCULATOR_REQUEST:
			try
			{
				// A missing intent or extras throws here and is swallowed, leaving the amount
				// unchanged.
				Bundle b = intent.getExtras();
				float sum=Util.ParseFloat(""+b.getCharSequence("RESULT"));
				mAmount.setText(b.getCharSequence("RESULT"));
				mRecord.setAmount(sum);
			}
			catch(Exception e){}
			break;
		default:break;
		}
	}
}
