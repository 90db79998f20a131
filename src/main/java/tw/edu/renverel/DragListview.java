/*
 * An Activity showing a grid of seven category icons, one class serving two levels. Started
 * without the extra it shows the top level, where tapping an icon starts a new instance with
 * subCategoryFlag set to true. In that instance the header reads sub_category, and tapping an icon
 * opens a "類別管理" (category management) dialog offering edit and delete. A long press at either
 * level opens the same dialog with a sub-category option added.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class DragListview extends Activity {
	GridView mGrid;
	/**
	 * False means the top level; only the "subCategoryFlag" extra sets it to true.
	 */
	boolean subCategoryFlag = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_management_list_layout);
		
		// Started without extras, getExtras returns null; the exception is caught and the flag
		// stays false.
		try{
			subCategoryFlag = getIntent().getExtras().getBoolean("subCategoryFlag");
		}catch(Exception e){
			
		}
		if(subCategoryFlag){
			TextView category = (TextView)findViewById(R.id.categoryName);
			category.setText(getResources().getText(R.string.sub_category).toString());
		}

		GridView grid = (GridView) findViewById(R.id.myGrid);
		grid.setAdapter(new AppsAdapter(this));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	       		@Override
	       		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	       			// Pushes another instance of this activity, so Back returns to the top grid.
	       			// The tapped position is not passed along, so every icon opens the same
	       			// sub-level.
	       			if(!subCategoryFlag){
	       				Intent intent=new Intent();
						intent.setClass(DragListview.this, DragListview.class);
						intent.putExtra("subCategoryFlag", true);
						DragListview.this.startActivity(intent);
	       			}else{
	       				// The inflated layout holds a ListView that is filled with the option
	       				// strings, "修改" (edit) and "刪除" (delete), through an ArrayAdapter.
	       				final View alertView = LayoutInflater.from(DragListview.this).inflate(R.layout.category_management_list_item, null);
	       				final String[] listStr =  { "修改","刪除"};
	       				
	       				ListView mlistview = (ListView)alertView.findViewById(R.id.ListView01);
	       				mlistview.setAdapter(new ArrayAdapter(DragListview.this,android.R.layout.simple_list_item_1,listStr));
	       				
	       				AlertDialog.Builder builder = new AlertDialog.Builder(DragListview.this);
	       				builder.setTitle("類別管理");
	       				builder.setView(alertView);
	       				builder.setNegativeButton(R.string.CANCEL, null);
	       				builder.create().show();
	       			}
	       		}
		});
		
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	       		@Override
	       		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	       			final View alertView = LayoutInflater.from(DragListview.this).inflate(R.layout.category_management_list_item, null);
	       			// Options here are "子類別" (sub-category), edit and delete.
	       			final String[] listStr =  { "子類別","修改", "刪除"};
	       				
	       			ListView mlistview = (ListView)alertView.findViewById(R.id.ListView01);
	       			mlistview.setAdapter(new ArrayAdapter(DragListview.this,android.R.layout.simple_list_item_1,listStr));
	       				
	       			AlertDialog.Builder builder = new AlertDialog.Builder(DragListview.this);
	       			builder.setTitle("類別管理");
	       			builder.setView(alertView);
	       			builder.setNegativeButton(R.string.CANCEL, null);
	       			builder.create().show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
	       		}
		});
	}

	/**
	 * Supplies one icon per entry in mThumbIds, seven in all; getItem and getItemId both return
	 * the position itself.
	 */
	public class AppsAdapter extends BaseAdapter {
		private Integer[] mThumbIds = { R.drawable.cat_food, R.drawable.cat_cloth, R.drawable.cat_live,
				R.drawable.cat_travel, R.drawable.cat_edu, R.drawable.cat_game, R.drawable.cat_other };
		private Context mContext;

		public AppsAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled view is reused as is; a new one gets 50 by 50 pixel layout params.
			if (convertView == null) { // if it's not recycled, initialize some
				// attributes
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new AbsListView.LayoutParams(50, 50));
			} else {
				imageView = (ImageView) convertView;
			}

			// Set on every call, because a recycled view may still show another position's icon.
			imageView.setImageResource(mThumbIds[position]);
			return imageView;
		}
	}
}
