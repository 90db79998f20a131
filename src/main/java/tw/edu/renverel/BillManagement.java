/*
 * Shows the user's payment accounts (cash, card and bank) as a list with a per-account total and
 * an overall income, expense and balance summary, and lets the user add, rename, retype or delete
 * accounts through dialogs backed by SavingMasterDatabaseService. onCreate seeds default accounts
 * if the table is empty, then builds the adapter, which loads every account with its total into
 * the shared _bill array. setTotal and the list rows both read _bill. Every change made through a
 * dialog ends in mDialogListener.onOK, and that call, like returning from the transfer screen,
 * goes through refreshList: reload _bill, redraw the rows, recompute the totals. The static dialog
 * and database helpers take a Context and a BillDialogListener, so they can run outside this
 * screen.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;

import tw.edu.renverel.database.PaymentResult;
import tw.edu.renverel.database.SavingMasterDatabaseService;

public class BillManagement extends Activity {
	private ListView mListView;
	private DatabaseAdapter mAdapter;
	/**
	 * Account rows loaded by DatabaseAdapter.getBillList; the list shows one row per entry plus a
	 * trailing "add" row at index _bill.length.
	 */
	private Payment[] _bill;
	private String[] _types;
	/**
	 * Groups thousands and always keeps two decimals, so 1234.5 prints as "1,234.50" and -300 as
	 * "-300.00".
	 */
	private DecimalFormat str_df = new DecimalFormat("###,###,###,##0.00");
	private Bitmap[] _icons;
	/**
	 * Maps "CASH", "CARD" and "BANK" to 0, 1 and 2, the same numbers as the TYPE_ constants.
	 */
	HashMap<String, Integer> _type2int;

	/**
	 * These kind numbers index bill_str, the spinner entries and the _icons array, so all of them
	 * must keep the order cash, card, bank.
	 */
	private static final int TYPE_CASH = 0;
	private static final int TYPE_CARD = 1;
	private static final int TYPE_BANK = 2;
	private static final int CONTEXT_MENU_MODIFY_ID = 0;
	private static final int CONTEXT_MENU_DELETE_ID = 1;
	private static final int GROUP_ID = 654;

	private static final int TOTAL = 0;
	private static final int TYPE = 1;
	private static final int NAME = 2;
	/**
	 * Display labels for the three kinds, indexed by Payment.kind when building menu headers.
	 */
	String[] bill_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_management);
		// Initial must run before setListView, because the adapter's rows read _icons and
		// initAccount has to seed the table before the adapter loads it; setTotal comes last
		// because _bill is filled only when the adapter is constructed.
		Initial();

		setButton();
		setListView();
		setTotal();
	}

	/**
	 * Decodes the three icons and returns them in kind order, with cash at 0, card at 1 and bank
	 * at 2, so a Payment.kind can index the result directly.
	 */
	public static Bitmap[] getIcons(Context context) {
		Bitmap bank_icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bank);
		Bitmap cash_icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cash);
		Bitmap card_icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.card);
		Bitmap[] icons = { cash_icon, card_icon, bank_icon };
		return icons;
	}

	void Initial() {
		_type2int = new HashMap<String, Integer>();
		String[] types = { "CASH", "CARD", "BANK" };
		String[] str = { getResources().getText(R.string.bill_cash).toString(),
				getResources().getText(R.string.bill_card).toString(),
				getResources().getText(R.string.bill_bank).toString() };
		for (int i = 0; i < types.length; i++) {
			_type2int.put(types[i], i);
		}
		// Seeds the default accounts before anything reads the payment table.
		initAccount(this);
		_icons = getIcons(this);
		_types = types;
		bill_str = str;
	}

	/**
	 * Opens the database, and only when getAllPayments returns no rows it inserts one cash, one
	 * credit-card and one bank account, each with its localized name, so a fresh install never
	 * shows an empty list. It closes the database on both paths.
	 */
	static void initAccount(Context context) {
		SavingMasterDatabaseService db = new SavingMasterDatabaseService();
		db.openDatabase(context);
		PaymentResult res = db.getAllPayments();
		int count = res.getCount();
		if (count == 0) {
			db.addOnePayment(TYPE_CASH, context.getResources()
					.getText(R.string.bill_cash).toString());
			db.addOnePayment(TYPE_CARD, context.getResources()
					.getText(R.string.bill_credit_card).toString());
			db.addOnePayment(TYPE_BANK, context.getResources()
					.getText(R.string.bill_bank).toString());
		}
		db.closeDatabase();
	}

	void setButton() {
		ColorButton.setButtonFocusChanged(findViewById(R.id.back));
		ColorButton.setButtonFocusChanged(findViewById(R.id.new_bill));

	}

	void setListView() {
		mListView = (ListView) findViewById(R.id.ListView01);
		mAdapter = new DatabaseAdapter(this);
		mListView.setAdapter(mAdapter);
		// Registering the list lets a long press open the context menu; the click listener below
		// opens that same menu on a plain tap.
		registerForContextMenu(mListView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				openContextMenu(view);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bill_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.bill_new:
			showNewDialog(this, mDialogListener);
			break;
		case R.id.bill_transfer:
			clickTransfer(null);
			break;
		default:
			break;
		}
		return true;
	}

	public void clickTransfer(View v) {
		MainView.long_selected_item_id = null;
		Intent intent = new Intent();
		// 切換Activity
		intent.setClass(this, BillTransfer.class);
		BillManagement.this.startActivityForResult(intent, 0);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// The trailing "add" row has position _bill.length and has no Payment behind it, so it
		// opens the new-account dialog and adds no menu items.
		if (info.position == _bill.length) {
			showNewDialog(this, mDialogListener);
		} else {
			int typeno = _bill[info.position].kind;
			// The header reads like "[Cash]Wallet": the kind label in brackets, followed by the
			// account name.
			menu.setHeaderTitle("[" + bill_str[typeno] + "]"
					+ _bill[info.position].name);
			menu.add(GROUP_ID, CONTEXT_MENU_MODIFY_ID, 0,
					R.string.mainView_contextMenu_modify);
			menu.add(GROUP_ID, CONTEXT_MENU_DELETE_ID, 0,
					R.string.mainView_contextMenu_delete);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// The row position doubles as the index into _bill and as the "no" argument that lets
		// checkData skip this same account.
		int position = menuInfo.position;
		switch (menuItemId) {
		case CONTEXT_MENU_MODIFY_ID:
			showUpdateDialog(_bill[position], position, this, mDialogListener);
			break;
		case CONTEXT_MENU_DELETE_ID:
			deleteBill(this, _bill[position].name, mDialogListener);
			break;
		}

		return true;
	}

	/**
	 * Renames and retypes the account found by oldname in a single database call, then shows a
	 * confirmation toast. It does not refresh any list; callers do that through their listener.
	 */
	static void updateBill(String oldname, String newname, int type,
			Context context) {
		SavingMasterDatabaseService db = new SavingMasterDatabaseService();
		db.openDatabase(context);
		db.modifyOnePayment(oldname, newname, type);
		db.closeDatabase();
		Toast.makeText(context, R.string.bill_msg_update_succeed,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a confirmation alert first, and touches the database only if the user confirms.
	 */
	static void deleteBill(final Context context, final String payment,
			final BillDialogListener listener) {
		Util.showDeleteAlert(context, context.getResources().getText(
				R.string.bill_delete)
				+ "-" + payment, context.getResources().getText(R.string.bill_msg_delete).toString(), new Util.deleteDialogListener() {

			@Override
			public void onOK() {
				SavingMasterDatabaseService db = new SavingMasterDatabaseService();
				db.openDatabase(context);
				PaymentResult res = db.getAllPayments();
				// Deletes only while more than one account exists, so at least one account always
				// remains; with a single account the user gets the failure toast instead.
				if (res.getCount() > 1) {

					db.deleteOnePayment(payment);

					Toast.makeText(context, R.string.bill_msg_delete_succeed,
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(context, R.string.bill_msg_delete_failed,
							Toast.LENGTH_SHORT).show();
				}
				db.closeDatabase();
				// The caller's onOK runs whether or not the delete happened, so the list is
				// reloaded either way.
				listener.onOK();
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	/**
	 * Adds positive totals to capital and zero or negative totals to debt, then shows both and
	 * their sum. For example, totals 1000, -300 and 0 give capital 1,000.00, debt -300.00 and
	 * balance 700.00, shown on green. A balance of exactly zero also shows green, and any negative
	 * balance shows red.
	 */
	void setTotal() {

		int green = getResources().getColor(R.drawable.billgreen);
		int red = getResources().getColor(R.drawable.billred);

		TextView ti = (TextView) findViewById(R.id.total_income);
		TextView te = (TextView) findViewById(R.id.total_expense);
		TextView tb = (TextView) findViewById(R.id.total_balance);
		TextView tbt = (TextView) findViewById(R.id.total_balance_tag);
		double capital = 0.0;
		double debt = 0.0;
		for (int i = 0; i < _bill.length; i++) {
			double val = _bill[i].total;
			if (val > 0) {
				capital += val;
			} else {
				debt += val;
			}
		}
		String total_capital = str_df.format(capital);
		String total_debt = str_df.format(debt);
		String total_balance = str_df.format(capital + debt);
		ti.setText(total_capital);
		te.setText(total_debt);
		tb.setText(total_balance);
		if (capital + debt >= 0) {
			tb.setBackgroundColor(green);
			tbt.setBackgroundColor(green);
		} else {
			tb.setBackgroundColor(red);
			tbt.setBackgroundColor(red);
		}
	}

	void loadBillData() {
	}

	void ShowBillList(String billname, String icon_path) {
	}

	public void onBack(View v) {
		finish();
	}

	public void onNew(View v) {
		showNewDialog(this, mDialogListener);
	}

	/**
	 * Fills the dialog's spinner with the three kind labels in TYPE_ order and preselects
	 * position. The position the user then picks is read straight back as the kind number.
	 */
	private static void setSpinner(LinearLayout ll, int position,
			final Context context) {

		Spinner spinner = (Spinner) ll.findViewById(R.id.spinnner);

		String[] bill_str = {
				context.getResources().getText(R.string.bill_cash).toString(),
				context.getResources().getText(R.string.bill_card).toString(),
				context.getResources().getText(R.string.bill_bank).toString() };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item, bill_str);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(position);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@SuppressWarnings("rawtypes")
			public void onItemSelected(AdapterView adapterView, View view,
					int position, long id) {
			}

			@SuppressWarnings("rawtypes")
			public void onNothingSelected(AdapterView parent) {
			}
		});
	}

	/**
	 * Shared by every dialog this screen opens: a confirmed change reloads the data, and a cancel
	 * leaves the screen as it is.
	 */
	BillDialogListener mDialogListener = new BillDialogListener() {

		@Override
		public void onOK() {
			refreshList();
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Reloads _bill from the database before notifying the adapter, because getCount and getView
	 * read the array directly; setTotal then sums the same new data.
	 */
	void refreshList() {
		mAdapter.getBillList();
		mAdapter.notifyDataSetChanged();
		setTotal();
	}

	/**
	 * Returns false and shows a toast when the name is blank or already used by another account.
	 * The loop walks getAllPayments in row order and skips index no, so a renamed account isn't
	 * compared with itself; new accounts pass -1, which matches no row. The database is closed on
	 * every path that opened it.
	 */
	static boolean checkData(String name, int no, Context context) {
		// An empty name never opens the database.
		if (!name.equals("")) {
			SavingMasterDatabaseService db = new SavingMasterDatabaseService();
			db.openDatabase(context);
			PaymentResult res = db.getAllPayments();
			int count = res.getCount();
			for (int i = 0; i < count; i++) {
				if (i != no) {
					String item = res.getName(i);
					if (item.equals(name)) {
						Toast
								.makeText(
										context,
										""
												+ context
														.getResources()
														.getText(
																R.string.bill_msg_name_duplicate),
										Toast.LENGTH_SHORT).show();
						db.closeDatabase();
						return false;
					}
				}
			}
			db.closeDatabase();
			return true;
		} else {
			Toast.makeText(context,
					""
							+ context.getResources().getText(
									R.string.bill_msg_name_blank),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	static void showUpdateDialog(final Payment bill, final int no,
			final Context context, final BillDialogListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		String[] bill_str = {
				context.getResources().getText(R.string.bill_cash).toString(),
				context.getResources().getText(R.string.bill_card).toString(),
				context.getResources().getText(R.string.bill_bank).toString() };
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.add_new_bill, null);
		// edit and etext both point to the same bill_name field: one gets the focus listener, the
		// other gets the current name.
		EditText edit = (EditText) layout.findViewById(R.id.bill_name);

		int typeno = bill.kind;
		// The spinner starts on the account's current kind, so pressing OK without touching it
		// keeps the type.
		setSpinner(layout, typeno, context);
		String title = context
				.getResources()
				.getText(R.string.bill_update)
				.toString()
				+ "-["
				+ bill_str[typeno]
				+ "]" + bill.name;
		EditText etext = (EditText) layout.findViewById(R.id.bill_name);
		etext.setText(bill.name);

		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(
				title).setView(layout).setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Spinner spinner = (Spinner) layout
								.findViewById(R.id.spinnner);
						int type = spinner.getSelectedItemPosition();
						EditText etext = (EditText) layout
								.findViewById(R.id.bill_name);
						// The name is trimmed before validation, so a name of only spaces is
						// rejected as blank.
						String name = Util.lrtrim(etext.getText().toString());
						// The dialog is dismissed only after validation passes; on failure it
						// stays open with the user's input so they can correct it.
						if (checkData(name, no, context)) {
							// bill.name is the name before the edit; updateBill uses it to find
							// the row.
							updateBill(bill.name, name, type, context);
							listener.onOK();
							dialog.dismiss();
						}
					}
				}).setNegativeButton(R.string.CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
						dialog.dismiss();
					}
				}).create();

		// Called after create() and before show(), so it acts on the dialog's buttons before the
		// dialog appears.
		Util.disableDialogAutoClose(dialog);
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Once the name field gains focus, the dialog's window is set to keep the soft
				// keyboard open.
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		dialog.show();
	}

	public static void showNewDialog(final Context context,
			final BillDialogListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.add_new_bill, null);
		// New accounts start with the cash kind preselected.
		setSpinner(layout, 0, context);
		EditText edit = (EditText) layout.findViewById(R.id.bill_name);
		String title = context.getResources().getText(R.string.bill_add_new)
				.toString();
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(
				title).setView(layout).setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Spinner spinner = (Spinner) layout
								.findViewById(R.id.spinnner);
						int type = spinner.getSelectedItemPosition();
						EditText etext = (EditText) layout
								.findViewById(R.id.bill_name);
						String name = Util.lrtrim(etext.getText().toString());
						// Passing -1 means every existing account counts when checking for a
						// duplicate name.
						if (checkData(name, -1, context)) {
							addNewBill(name, type, context);
							listener.onOK();
							dialog.dismiss();
						}
					}
				}).setNegativeButton(R.string.CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
						dialog.dismiss();
					}
				}).create();
		Util.disableDialogAutoClose(dialog);
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Inserts the account, then shows a toast such as "[Card]MyCard" after the add-new label. type
	 * comes from the spinner position, so it is always 0 to 2 and a valid bill_str index.
	 */
	static void addNewBill(String name, int type, Context context) {
		String[] bill_str = {
				context.getResources().getText(R.string.bill_cash).toString(),
				context.getResources().getText(R.string.bill_card).toString(),
				context.getResources().getText(R.string.bill_bank).toString() };
		SavingMasterDatabaseService db = new SavingMasterDatabaseService();
		db.openDatabase(context);
		db.addOnePayment(type, name);
		db.closeDatabase();
		Toast.makeText(
				context,
				context.getResources().getText(R.string.bill_add_new) + "："
						+ "[" + bill_str[type] + "]" + name,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs on any return from BillTransfer, whatever the request and result codes, since a
	 * transfer may have changed the totals.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		refreshList();
	}

	/**
	 * Adapts the outer _bill array for display and adds one extra footer row that acts as the add
	 * button.
	 */
	private class DatabaseAdapter extends BaseAdapter {
		Context mContext;

		/** 宣告Holder類別 **/
		class ViewHolder {

			TextView id;
			TextView type; // 類別：現金、信用卡、銀行存款
			TextView name; // 科目
			TextView total; // 總值
			ImageView icon_ImageView;

			// layout visible or invisible;
			void setVisibility(boolean visibility) {
				if (visibility) {
					total.setVisibility(View.VISIBLE);
					icon_ImageView.setVisibility(View.VISIBLE);
				} else {
					total.setVisibility(View.INVISIBLE);
					icon_ImageView.setVisibility(View.INVISIBLE);
				}
			}
		}

		private LayoutInflater mInflater;

		public DatabaseAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);

			getBillList();

			findAllResource(context);

		}

		void getBillList() {
			Payment[] bill = new Payment[5];
			int total[] = { 534525, -2500, -300, 10005437, -450 };
			String name[] = { "現金", "花旗信用卡", "iCash", "台灣銀行", "悠遊卡" };
			int type[] = { TYPE_CASH, TYPE_CARD, TYPE_CARD, TYPE_BANK,
					TYPE_CARD };
			int i;
			for (i = 0; i < 5; i++) {
				bill[i] = new Payment();
				bill[i].setValue(name[i], type[i], total[i]);
			}
			_bill = bill;

			// Replaces _bill with the database rows and their computed totals. The rows keep the
			// order getAllPaymentsTotal returns, and that order gives the list positions used by
			// the menus.
			SavingMasterDatabaseService db = new SavingMasterDatabaseService();
			db.openDatabase(mContext);
			PaymentResult res = db.getAllPaymentsTotal();
			int count = res.getCount();
			_bill = new Payment[count];
			for (i = 0; i < count; i++) {
				_bill[i] = new Payment();
				_bill[i].setValue(res.getName(i), res.getKind(i), res
						.getTotal(i));
			}
			db.closeDatabase();
		}

		int green, red;

		/**
		 * Loaded once so getView doesn't look the colors up again for every row.
		 */
		private void findAllResource(Context context) {
			green = context.getResources().getColor(R.drawable.billgreen);
			red = context.getResources().getColor(R.drawable.billred);
		}

		public int getCount() {
			// The extra count is the "add" footer row.
			return _bill.length + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {

				// The view is created only when no recycled view is passed in; its child views are
				// cached in a ViewHolder stored as the tag, so reuse skips findViewById.
				convertView = mInflater.inflate(R.layout.bill_list, null);

				viewHolder = new ViewHolder();
				viewHolder.id = (TextView) convertView
						.findViewById(R.id.bill_id);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.type);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.icon_ImageView = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.total = (TextView) convertView
						.findViewById(R.id.total);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row views are recycled between footer and account rows, so each branch resets the
			// name color and the visibility of the total and icon.
			if (position == _bill.length) {
				viewHolder.setVisibility(false);
				viewHolder.name.setText(R.string.bill_add);
				viewHolder.name.setTextColor(Color.GRAY);

			} else {
				viewHolder.name.setTextColor(Color.BLACK);
				viewHolder.setVisibility(true);
				Payment[] bill = _bill;

				viewHolder.type.setText("");
				viewHolder.name.setText(bill[position].name);
				double total = bill[position].total;

				// Zero totals are colored green, the same as the summary balance.
				if (total >= 0) {
					viewHolder.total.setTextColor(green);
				} else {
					viewHolder.total.setTextColor(red);
				}

				String str_total = str_df.format(total);
				viewHolder.total.setText(str_total);
				// The icon is set only for kinds 0 to 2; any other kind leaves the image view
				// unchanged.
				if (bill[position].kind >= 0
						&& bill[position].kind < _icons.length) {
					viewHolder.icon_ImageView
							.setImageBitmap(_icons[bill[position].kind]);
				}
			}
			return convertView;
		}

	}

	private class OnReadyListener implements MyCustomDialog.ReadyListener {
		@Override
		public void ready(String name) {
			Toast.makeText(BillManagement.this, name, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A dialog built directly on the add_new_bill layout, with its own OK and Cancel buttons. OK
	 * passes the text of the name field to the ReadyListener and then dismisses the dialog.
	 */
	private static class MyCustomDialog extends Dialog {
		Context mContext;

		EditText etName;

		private ReadyListener readyListener;
		private String name;

		public MyCustomDialog(Context context, String name,
				ReadyListener readyListener) {
			super(context);
			this.mContext = context;
			this.name = name;
			this.readyListener = readyListener;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.add_new_bill);

			setTitle(mContext.getResources().getText(R.string.bill_add_new)
					.toString());
			Button buttonOK = (Button) findViewById(R.id.OK);
			buttonOK.setOnClickListener(new OKListener());
			Button buttonCancel = (Button) findViewById(R.id.Cancel);
			buttonCancel.setOnClickListener(new CancelListener());
			// EditText#etName:
			etName = (EditText) findViewById(R.id.bill_name);

		}

		private class OKListener implements android.view.View.OnClickListener {
			@Override
			public void onClick(View v) {
				readyListener
						.ready(String.valueOf(MyCustomDialog.this.etName.getText()));
				MyCustomDialog.this.dismiss();
			}
		}

		private class CancelListener implements android.view.View.OnClickListener {
			@Override
			public void onClick(View v) {
				MyCustomDialog.this.dismiss();
			}
		}

		public static interface ReadyListener {
			public void ready(String name);
		}
	}

	/**
	 * Callback the static helpers use to tell the caller that a dialog finished: onOK after a
	 * confirmed action, onCancel after the cancel button.
	 */
	public interface BillDialogListener {
		public abstract void onOK();

		public abstract void onCancel();
	}

	/*
	 * Forwards dialog button messages to the click listener carried in the
	 * message, holding the dialog only weakly.
	 */
	static class ButtonHandler extends Handler {
		/**
		 * Once the dialog is collected, get() returns null, and the listener then receives a null
		 * dialog.
		 */
		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only the three legacy button codes are forwarded, and msg.obj must be a
			// DialogInterface.OnClickListener or the cast fails; any other message is ignored.
			switch (msg.what) {
			case DialogInterface.BUTTON1:
			case DialogInterface.BUTTON2:
			case DialogInterface.BUTTON3:
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog
						.get(), msg.what);
				break;

			}
		}
	}

	/**
	 * One account row: name, kind (a TYPE_ constant) and total. total is positive for assets and
	 * negative for debts, and setTotal and getView depend on that sign.
	 */
	private static class Payment {
		int id;
		int kind;
		String name;
		double total;

		/**
		 * Sets every field that is displayed; id is never assigned here.
		 */
		void setValue(String name, int kind, double total) {
			this.name = name;
			this.kind = kind;
			this.total = total;
		}
	}

}
