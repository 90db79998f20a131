/*
 * Manages the income and expense categories stored through SavingMasterDatabaseService on a
 * two-level screen: a grid of main categories, and after a tap, a list of that main category's
 * subcategories. Every read or write opens its own database connection and copies the results into
 * resultOfMain or resultOfSub. It then rebuilds the matching adapter, so the views always reflect
 * the latest query. cashflowModeSwitcher picks the type code passed to every query (1 for income,
 * 0 for expense). layoutSwitcher records which level is showing, and the back key, the delayed
 * handler and the modify dialog all branch on it. Context menus on the grid and on list rows open
 * dialogs that add, rename, delete or re-icon categories.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tw.edu.renverel.database.CategoryResult;
import tw.edu.renverel.database.SavingMasterDatabaseService;

public class CategoryManagement extends Activity {

    private final String tag = "Crazyma";
    /**
     * Start offset in milliseconds for the second base layout after a grid tap; backToGridView
     * starts the grid fade-in at this value minus 100, so 400 ms.
     */
    final private int ANIM_DURATION_TIME = 500;
    /**
     * How long runDelayAnim's worker thread sleeps before posting to handler, so the subcategory
     * list appears 500 ms after a grid tap, once the icon has reached its corner.
     */
    final private int ANIM_DELAY_TIME = 500;


    /**
     * Keys for hideView and appearView; each names one view or layout whose visibility those
     * methods set.
     */
    public interface ViewVisibility {
        int GRID_VIEW = 0;
        int LIST_VIEW = 1;
        int IMAGE_VIEW = 2;
        int BASE_TYPE1 = 3;
        int BASE_TYPE2 = 4;
    }

    /**
     * Keys for runAnim; runDelayAnim also sends one as the message code, but handler ignores the
     * code and decides from layoutSwitcher.
     */
    public interface ViewAnimation {
        int GRID_VIEW_HIDING = 0;
        int GRID_VIEW_APPEAR = 1;
        int LIST_VIEW_HIDING = 2;
        int LIST_VIEW_APPEAR = 3;
        int IMAGE_VIEW_GO_TO_CORNER = 4;
        int IMAGE_VIEW_GO_BACK = 5;
        int BASE_TYPE1_SELECTED = 6;
        int BASE_TYPE2_SELECTED = 7;
    }

    /**
     * Values of layoutSwitcher: Main while the grid of main categories shows, Sub while the
     * subcategory list of one main category shows.
     */
    public interface LayoutSwitcher {
        int Main = 0;
        int Sub = 1;
    }

    /**
     * Item ids given to context menu entries and read back in onContextItemSelected; grid entries
     * act on a main category, list entries on a subcategory.
     */
    public interface Contextmenu {
        int GRID_MODIFY = 0;
        int GRID_DELETE = 1;
        int LIST_MODIFY = 2;
        int LIST_DELETE = 3;
        int ADD_SUB_CATEGORY = 4;
        int CHANGE_MAIN_ICON = 5;
    }

    private final Context ctx = this;
    private int layoutSwitcher = LayoutSwitcher.Main; //0=mainCate,1=subCate
    /**
     * Drawable id chosen in the add-main gallery and stored as the new category's icon; it stays 0
     * until the gallery reports a selection.
     */
    private int prepareAddNewMainIcon = 0;

    //UI
    private Button barTitle;
    private TextView mainTitle;
    private GridView gridView;
    private ListView listView;
    private ImageView[] imageList;
    private LinearLayout gridBaseLayout;
    private LinearLayout baseLayoutType1;
    private LinearLayout baseLayoutType2;
    /**
     * Copy of the tapped category's icon, which getClickImage adds to gridBaseLayout and runAnim
     * moves between the grid cell and its own place in the layout.
     */
    private ImageView clickedImageView;
    /**
     * Created in the constructor, so it is bound to the thread that builds the activity;
     * runDelayAnim posts to it from a worker thread so the view changes still run on that thread.
     */
    private Handler handler;

    // Category
    private CategoryResult resultOfMain;
    /**
     * Subcategories of the tapped main category; ListAdapter shows one row per entry plus a final
     * add row.
     */
    private CategoryResult resultOfSub;
    /**
     * Icon ids and names copied from resultOfMain by setAlbumAndTitle; these are parallel arrays
     * read by GridAdapter, so index i in each belongs to the same category.
     */
    private int[] categoryAlbum;
    private String[] categoryTitle;
    private GridAdapter gridAdapter;
    private ListAdapter listAdapter;

    //Flag
    private boolean cashflowModeSwitcher; //statues,income: true,expenses: false
    /**
     * Grid position last tapped or long-pressed; it names the main category for subcategory
     * operations, icon changes and the grid context menu title.
     */
    private int gridViewClickItemPosition;
    /**
     * List position last tapped; it equals resultOfSub's count when the trailing add row was
     * tapped.
     */
    private int listViewClickItemPosition;
    /**
     * Left plus one and top of the tapped grid cell in pixels, used as the start offset of the
     * icon's move to the corner and the end offset of its return.
     */
    private int[] originalCoordinate = new int[2];

    public CategoryManagement() {
        super();
        // Runs once the delay in runDelayAnim has passed. If the user is still on the sub level,
        // it shows the list and hides the first base layout; otherwise it keeps the list hidden,
        // so a back press during the delay does not leave the list visible.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (layoutSwitcher == LayoutSwitcher.Sub) {
                    runAnim(ViewAnimation.LIST_VIEW_APPEAR, 0);
                    hideView(ViewVisibility.BASE_TYPE1);
                } else {
                    hideView(ViewVisibility.LIST_VIEW);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(tag, "-------onCreste--------");
        setContentView(R.layout.category_management);
        findView();
        // Every visit starts in expense mode; only switchCashflowMode flips the flag.
        cashflowModeSwitcher = false;
        barTitle.setText(R.string.cateManag_expense_category);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters here: the query fills resultOfMain, setAlbumAndTitle copies it into the
        // arrays, and only then can the grid adapter read them.
        getMainCategory();
        setAlbumAndTitle();
        // initialize sets layoutSwitcher to Main, so the screen comes back on the grid level.
        initialize();
        setGridAdapter();
        setGridListener();
        setListListener();
        // Registering the grid lets a long press open the context menu; list rows are registered
        // one by one as they are tapped.
        registerForContextMenu(gridView);
        if (layoutSwitcher == LayoutSwitcher.Main)
            runAnim(ViewAnimation.GRID_VIEW_APPEAR, 0);
        else
            appearView(ViewVisibility.LIST_VIEW);
        Util.showTipOfType(this,
                Util.UsageTipType.TIP_CATEGORY_MANAGEMENT, false);
    }


    /**
     * Leaving the screen always ends the activity, so the open subcategory level is not kept.
     * switchCashflowMode calls onResume directly to reload instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Icons offered by the gallery and icon-grid dialogs; an item's position in those adapters is
     * its index here, and the chosen entry is stored as the category's icon.
     */
    Integer[] iconList =
            {R.drawable.cat_cloth, R.drawable.cat_cloth2, R.drawable.cat_edu, R.drawable.cat_edus,
                    R.drawable.cat_food, R.drawable.cat_foods, R.drawable.cat_foodx, R.drawable.cat_foodz,
                    R.drawable.cat_game, R.drawable.cat_gamez, R.drawable.cat_income, R.drawable.cat_live,
                    R.drawable.cat_other, R.drawable.cat_travel, R.drawable.cat_travel1, R.drawable.cat_travel2,
                    R.drawable.cat_travelbak, R.drawable.cat_unknown};

    /*---------------------private method----------------------*/

    private void findView() {
        gridBaseLayout = (LinearLayout) findViewById(R.id.grid_base_layout);
        gridView = (GridView) findViewById(R.id.gridview);
        barTitle = (Button) findViewById(R.id.bar_title);
        mainTitle = (TextView) findViewById(R.id.main_title);
        listView = (ListView) findViewById(R.id.list_view);
        baseLayoutType1 = (LinearLayout) findViewById(R.id.baseLayoutType1);
        baseLayoutType2 = (LinearLayout) findViewById(R.id.baseLayoutType2);
    }


    /**
     * Resets to the grid level: hides any moving icon copy, then hides the title and the list.
     */
    private void initialize() {
        Log.v(tag, "-------initialize--------");
        layoutSwitcher = LayoutSwitcher.Main; //0=mainCate;1=subCate;
        if (clickedImageView != null)
            clickedImageView.setVisibility(View.GONE);
        hideView(ViewVisibility.LIST_VIEW);
    }


    private void setGridListener() {
        Log.v(tag, "-------setListener--------");
        // Tapping a main category enters the sub level. The tapped icon is copied and moves from
        // the cell to the corner while the grid fades out, and the second base layout shows. After
        // ANIM_DELAY_TIME the handler reveals the list.
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                layoutSwitcher = LayoutSwitcher.Sub;
                // These are cell offsets inside the grid; a cell at left 120, top 80 gives a start
                // offset of (121, 80), and the copied icon slides from there to its own place.
                originalCoordinate[0] = v.getLeft() + 1;
                originalCoordinate[1] = v.getTop();
                getClickImage(position);
                runAnim(ViewAnimation.GRID_VIEW_HIDING, 0);
                runAnim(ViewAnimation.IMAGE_VIEW_GO_TO_CORNER, 0);
                runAnim(ViewAnimation.BASE_TYPE2_SELECTED, ANIM_DURATION_TIME);

                // The list is loaded and its adapter set below right away; only its appearance
                // waits for the delayed message.
                runDelayAnim(ViewAnimation.LIST_VIEW_APPEAR);
                layoutSwitcher = LayoutSwitcher.Sub;
                // Income mode asks for type 1 subcategories, expense mode for type 0.
                if (cashflowModeSwitcher)
                    getSubCategory(resultOfMain.getCategory(position), 1);
                else
                    getSubCategory(resultOfMain.getCategory(position), 0);

                // The title reads the main label, a colon and the tapped main category's name.
                mainTitle.setText(getResources().getString(R.string.cateManag_main) + ":" +
                        resultOfMain.getCategory(position));
                setListAdapter();
                gridViewClickItemPosition = position;
            }
        });

        // A long press only records the position. Returning false lets the press go on to open the
        // registered context menu, whose title and icon change use this position.
        gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewClickItemPosition = position;
                return false;
            }
        });
    }


    private void setGridForIconDialogListener(GridView gridView, final Dialog dialog) {
        Log.v(tag, "-------setGridForIconDialogListener--------");
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Writes the picked icon for the main category last long-pressed, then reloads and
                // redraws the grid before closing the picker.
                SavingMasterDatabaseService usingDatabase = new SavingMasterDatabaseService();
                usingDatabase.openDatabase(ctx);
                usingDatabase.modifyOneCategoryIconPath(iconList[position],
                        resultOfMain.getCategory(gridViewClickItemPosition),
                        resultOfMain.getType(gridViewClickItemPosition));
                usingDatabase.closeDatabase();

                getMainCategory();
                setAlbumAndTitle();
                setGridAdapter();
                dialog.dismiss();
            }
        });
    }


    private void setListListener() {
        // A tap on a row opens that row's context menu; onCreateContextMenu either offers modify
        // and delete, or for the last row opens the add dialog.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(tag, "the view be clicked belonged listView | id: " + view);
                listViewClickItemPosition = position;
                registerForContextMenu(view);
                openContextMenu(view);
                // Rebuilding the adapter redraws the rows from the current resultOfSub.
                setListAdapter();
            }
        });
    }


    private void setGalleryListener(Gallery gallery) {
        // The icon is taken from the gallery's selection callback, so plain clicks do nothing.
        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prepareAddNewMainIcon = iconList[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gallery.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                return;
            }
        });
    }


    /**
     * A new adapter is built each time, so the grid reads the arrays filled by the latest
     * setAlbumAndTitle.
     */
    private void setGridAdapter() {
        gridAdapter = new GridAdapter(ctx);
        gridView.setAdapter(gridAdapter);
    }


    private void setListAdapter() {
        listAdapter = new ListAdapter(ctx);
        listView.setAdapter(listAdapter);
    }


    /**
     * The type code is passed as text: "1" in income mode and "0" in expense mode.
     */
    private void getMainCategory() {
        Log.v(tag, "-------getMainCategory--------");
        SavingMasterDatabaseService usingDatabase = new SavingMasterDatabaseService();
        usingDatabase.openDatabase(ctx);
        if (cashflowModeSwitcher)
            resultOfMain = usingDatabase.getCategory(String.valueOf(1));
        else
            resultOfMain = usingDatabase.getCategory(String.valueOf(0));
        usingDatabase.closeDatabase();
    }

    /**
     * Loads the subcategories of main with the given type code into resultOfSub; callers call
     * setListAdapter afterwards to show them.
     */
    private void getSubCategory(String main, int type) {
        Log.v(tag, "-------getSubCategory--------");
        SavingMasterDatabaseService usingDatabase;
        usingDatabase = new SavingMasterDatabaseService();
        usingDatabase.openDatabase(ctx);
        resultOfSub = usingDatabase.getSubcategoryForOneCategory(main, type);
        usingDatabase.closeDatabase();
    }

    /**
     * Must run after getMainCategory and before setGridAdapter; a result with zero categories
     * gives empty arrays and an empty grid.
     */
    private void setAlbumAndTitle() {
        Log.v(tag, "-------setAlbumAndTitle--------");
        categoryAlbum = new int[resultOfMain.getCount()];
        int i;
        for (i = 0; i < resultOfMain.getCount(); i++)
            categoryAlbum[i] = resultOfMain.getIconPath(i);

        categoryTitle = new String[resultOfMain.getCount()];
        for (i = 0; i < resultOfMain.getCount(); i++)
            categoryTitle[i] = resultOfMain.getCategory(i);
    }

    /**
     * Starts one view animation by key, using delayTime as the start offset in the cases that read
     * it. Visibility changes are made right away as the animation starts, not when it ends.
     */
    private void runAnim(int flag, int delayTime) {
        Log.v(tag, "-------runAnim--------");
        switch (flag) {
            case ViewAnimation.GRID_VIEW_HIDING: {
                hideView(ViewVisibility.GRID_VIEW);
                Animation gridAnim = AnimationUtils.loadAnimation(ctx, R.anim.fade_out);
                gridAnim.setStartOffset(delayTime);
                gridView.startAnimation(gridAnim);
                break;
            }

            case ViewAnimation.GRID_VIEW_APPEAR: {
                Animation gridAnim = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
                gridAnim.setStartOffset(delayTime);
                gridView.startAnimation(gridAnim);
                appearView(ViewVisibility.GRID_VIEW);
                hideView(ViewVisibility.LIST_VIEW);
                break;
            }

            case ViewAnimation.LIST_VIEW_HIDING: {
                Animation listAnim = AnimationUtils.loadAnimation(ctx, R.anim.fade_out);
                listAnim.setStartOffset(delayTime);
                mainTitle.startAnimation(listAnim);
                listView.startAnimation(listAnim);
                hideView(ViewVisibility.LIST_VIEW);
                break;
            }

            case ViewAnimation.LIST_VIEW_APPEAR: {
                Animation listAnim = AnimationUtils.loadAnimation(ctx, R.anim.fade_left_in);
                mainTitle.startAnimation(listAnim);
                mainTitle.setVisibility(View.VISIBLE);
                Animation aniListView = AnimationUtils.loadAnimation(ctx, R.anim.fade_top_in);
                // Each list row plays the top fade-in, with each row's start delayed by 0.2 of the
                // animation's duration after the previous row.
                LayoutAnimationController animController =
                        new LayoutAnimationController(aniListView, 0.2f);
                listView.setLayoutAnimation(animController);
                listView.setVisibility(View.VISIBLE);
                break;
            }

            case ViewAnimation.IMAGE_VIEW_GO_TO_CORNER: {
                // Offsets are in pixels from the view's laid-out place. The icon starts shifted by
                // the cell's coordinates and ends at zero, so over 500 ms it seems to travel from
                // the cell to the corner.
                TranslateAnimation transAnimation = new TranslateAnimation
                        (originalCoordinate[0], 0, originalCoordinate[1], 0);
                transAnimation.setDuration(500);
                transAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                clickedImageView.startAnimation(transAnimation);
                break;
            }

            case ViewAnimation.IMAGE_VIEW_GO_BACK: {
                // The reverse path, from the corner back to the cell; the icon is then hidden
                // straight away.
                TranslateAnimation transAnimation = new TranslateAnimation
                        (0, originalCoordinate[0], 0, originalCoordinate[1]);
                transAnimation.setDuration(500);
                transAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                clickedImageView.startAnimation(transAnimation);
                hideView(ViewVisibility.IMAGE_VIEW);
                break;
            }

            // Shows the first base layout and hides the second; this runs on returning to the grid
            // and on a mode switch.
            case ViewAnimation.BASE_TYPE1_SELECTED: {
                appearView(ViewVisibility.BASE_TYPE1);
                hideView(ViewVisibility.BASE_TYPE2);
                break;
            }

            // Shows the second base layout; the first one is hidden later by the handler once the
            // list appears.
            case ViewAnimation.BASE_TYPE2_SELECTED: {
                Animation fadeIn = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
                fadeIn.setStartOffset(delayTime);
                Animation fadeOut = AnimationUtils.loadAnimation(ctx, R.anim.fade_out);
                fadeOut.setStartOffset(delayTime);
                appearView(ViewVisibility.BASE_TYPE2);
                break;
            }
        }
    }

    /**
     * Waits ANIM_DELAY_TIME on a worker thread, then sends flag to handler so the view work runs
     * back on handler's thread; an interrupt only cuts the wait short.
     */
    private void runDelayAnim(final int flag) {
        Log.v(tag, "-------runDelayAnim--------");
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ANIM_DELAY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(flag);
            }
        }.start();
    }

    /**
     * Sets the keyed view or layout to GONE; the LIST_VIEW key covers both the title and the list.
     */
    public void hideView(int flag) {
        Log.v(tag, "-------hideView--------");
        switch (flag) {
            case ViewVisibility.GRID_VIEW: {
                gridView.setVisibility(View.GONE);
                break;
            }
            case ViewVisibility.LIST_VIEW: {
                mainTitle.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                break;
            }
            case ViewVisibility.IMAGE_VIEW: {
                clickedImageView.setVisibility(View.GONE);
            }
            case ViewVisibility.BASE_TYPE1: {
                baseLayoutType1.setVisibility(View.GONE);
                break;
            }
            case ViewVisibility.BASE_TYPE2: {
                baseLayoutType2.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Sets the keyed view to VISIBLE; there is no IMAGE_VIEW case, because the icon copy is shown
     * by being newly added.
     */
    public void appearView(int flag) {
        Log.v(tag, "-------appearView--------");
        switch (flag) {
            case ViewVisibility.GRID_VIEW: {
                gridView.setVisibility(View.VISIBLE);
                break;
            }
            case ViewVisibility.LIST_VIEW: {
                mainTitle.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                break;
            }
            case ViewVisibility.BASE_TYPE1: {
                baseLayoutType1.setVisibility(View.VISIBLE);
                break;
            }
            case ViewVisibility.BASE_TYPE2: {
                baseLayoutType2.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Builds a 60x60 copy of the tapped icon with a 15 left and 10 top margin and appends it to
     * gridBaseLayout. An earlier copy is only set to gone, not removed from the layout.
     */
    public void getClickImage(int index) {
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(60, 60);
        para.leftMargin = 15;
        para.topMargin = 10;
        if (clickedImageView != null) {
            clickedImageView.setVisibility(View.GONE);
            clickedImageView = null;
        }
        clickedImageView = new ImageView(ctx);
        clickedImageView.setImageResource(categoryAlbum[index]);
        gridBaseLayout.addView(clickedImageView, para);
    }

    /**
     * Flips between income and expense, then updates the bar title and shows the first base
     * layout. It reruns onResume so the grid reloads with the other type code and returns to the
     * main level.
     */
    public void switchCashflowMode() {
        cashflowModeSwitcher = !cashflowModeSwitcher;
        if (cashflowModeSwitcher)
            barTitle.setText(R.string.cateManag_income_category);
        else
            barTitle.setText(R.string.cateManag_expense_category);
        runAnim(ViewAnimation.BASE_TYPE1_SELECTED, 0);
        onResume();
    }

    /**
     * Writes 0 to four int keys in the SAVING_MASTER_PREF preferences, each in its own commit;
     * called after every successful delete.
     */
    public void refreshGroupsAccessInANA() {
        SharedPreferences settings = getSharedPreferences("SAVING_MASTER_PREF", MODE_PRIVATE);
        settings.edit().putInt("MAIN_CATEGORY_INCOME", 0).commit();
        settings.edit().putInt("SUB_CATEGORY_COME", 0).commit();
        settings.edit().putInt("MAIN_CATEGORY", 0).commit();
        settings.edit().putInt("SUB_CATEGORY", 0).commit();
    }

    /*---------------------public method----------------------*/

    public void switchButton(View v) {
        // The View argument is ignored; this does the same as the option menu's mode switch.
        switchCashflowMode();
    }

    /**
     * From the sub level this returns to the grid; from the grid it ends the activity.
     */
    public void backButton(View v) {
        if (layoutSwitcher == LayoutSwitcher.Sub) {
            backToGridView();
        } else
            finish();
    }


    public void addNewMain(View v) {
        buildAddMainDialog();
    }

    /**
     * Reverses a grid tap: the icon slides back and is hidden, the list fades out, the grid fades
     * in after 400 ms, the base layouts swap back, and the level returns to Main.
     */
    public void backToGridView() {
        runAnim(ViewAnimation.IMAGE_VIEW_GO_BACK, 0);
        runAnim(ViewAnimation.LIST_VIEW_HIDING, 0);
        runAnim(ViewAnimation.GRID_VIEW_APPEAR, ANIM_DURATION_TIME - 100);
        runAnim(ViewAnimation.BASE_TYPE1_SELECTED, 0);
        layoutSwitcher = LayoutSwitcher.Main;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (layoutSwitcher == LayoutSwitcher.Sub) {
                    backToGridView();
                    return false;
                } else
                    break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Rows are the subcategories followed by one add row, so with 2 subcategories there are 3 rows
     * and position 2 is the add row.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private Context ctx;

        class ViewContainer {
            public ImageView image;
            public TextView text;
        }

        public ListAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return (resultOfSub.getCount() + 1);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewContainer tag; both branches below set both text and
         * image, so a recycled row never keeps another row's content.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewContainer vc = new ViewContainer();
            if (convertView == null) {
                convertView = myInflater.inflate(
                        R.layout.category_management_listview_item, null);
                vc.image = (ImageView) convertView.findViewById(R.id.cate_manag_list_image);
                vc.text = (TextView) convertView.findViewById(R.id.cate_manag_list_text);
                convertView.setTag(vc);
            } else {
                vc = (ViewContainer) convertView.getTag();
            }

            // the last row is the "add new sub category" entry
            if (position < resultOfSub.getCount()) {
                vc.text.setText("            " + resultOfSub.getCategory(position));
                vc.image.setImageResource(R.drawable.arrow);
            } else {
                vc.text.setText("            " + getResources().getString(R.string.cateManag_add_msg));
                vc.image.setImageResource(R.drawable.add2);
            }
            return convertView;
        }
    }


    /**
     * Adapter for the add-main gallery; each item is an 80x80 white-backed layout with one icon
     * from iconList centered in it.
     */
    public class GalleryForIconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return iconList.length;
        }

        @Override
        public Object getItem(int position) {
            return iconList[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            LinearLayout linearLayout;
            if (convertView == null) {
                linearLayout = new LinearLayout(ctx);
                imageView = new ImageView(ctx);
            } else {
                linearLayout = (LinearLayout) convertView;
            }

            imageView.setImageResource(iconList[position]);
            imageView.setPadding(3, 3, 3, 3);
            linearLayout.setLayoutParams(new Gallery.LayoutParams(80, 80));
            linearLayout.setBackgroundResource(R.drawable.white);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(imageView);
            return linearLayout;
        }
    }

    /**
     * Adapter for the change-icon dialog's grid; each cell holds a 45x45 copy of one icon from
     * iconList, centered horizontally.
     */
    public class GridViewForIconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return iconList.length;
        }

        @Override
        public Integer getItem(int position) {
            return iconList[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(45, 45);
            ImageView imageView = new ImageView(ctx);
            LinearLayout linearLayout;
            if (convertView == null)
                linearLayout = new LinearLayout(ctx);
            else
                linearLayout = (LinearLayout) convertView;

            imageView.setImageResource(iconList[position]);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.removeAllViews();
            linearLayout.addView(imageView, para);
            return linearLayout;
        }
    }


    /**
     * Cells for the main-category grid, read from categoryAlbum and categoryTitle; item ids are
     * the icon's drawable id rather than the position.
     */
    public class GridAdapter extends BaseAdapter {
        LayoutInflater myInflater;

        public GridAdapter(Context c) {
            Log.v(tag, "-------GridAdapter--------");
            myInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return categoryAlbum.length;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return categoryAlbum[i];
        }

        public int getImageId(int i) {
            return categoryAlbum[i];
        }

        /**
         * Recycled cells keep their ViewContainer in the tag, so the image and text views are
         * looked up once per inflated cell.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.v(tag, "getView");
            ViewContainer vc = new ViewContainer();
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.category_management_icon, null);
                vc.image = (ImageView) convertView.findViewById(R.id.CM_image);
                vc.text = (TextView) convertView.findViewById(R.id.CM_text);
                convertView.setTag(vc);
            } else {
                vc = (ViewContainer) convertView.getTag();
            }
            vc.image.setImageResource(categoryAlbum[position]);
            vc.text.setText(categoryTitle[position]);
            return convertView;
        }

        class ViewContainer {
            public ImageView image;
            public TextView text;
        }

    }

    /*---------------------Dialog----------------------*/

    private Dialog buildAddMainDialog() {
        // Dialog for a new main category. It reads a main name and a first subcategory name from
        // its edit fields and an icon from the gallery, so a main category is always created
        // together with one subcategory.
        FrameLayout baseLayout = (FrameLayout)
                LayoutInflater.from(ctx).inflate(R.layout.category_management_add_main_dialog,
                        null);
        final EditText mainEdit =
                (EditText) baseLayout.findViewById(R.id.cate_manag_addmain_edit1);
        final EditText subEdit =
                (EditText) baseLayout.findViewById(R.id.cate_manag_addmain_edit2);

        Gallery gallery = (Gallery) baseLayout.findViewById(R.id.cate_manag_gallery);
        GalleryForIconAdapter galleryAdapter = new GalleryForIconAdapter();
        gallery.setAdapter(galleryAdapter);
        setGalleryListener(gallery);

        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.cateManag_main)
                .setView(baseLayout)
                .setPositiveButton(R.string.addnew_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // If either text is empty, the failure toast shows and nothing is
                                // written; the dialog closes either way.
                                if (String.valueOf(mainEdit.getText()).equals("")
                                        || String.valueOf(subEdit.getText()).equals("")) {
                                    Toast.makeText(ctx, getResources().getString(R.string.cateManag_add_fail),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    SavingMasterDatabaseService usingDatabase =
                                            new SavingMasterDatabaseService();
                                    usingDatabase.openDatabase(ctx);
                                    String newMain = String.valueOf(mainEdit.getText()).trim();
                                    String newSub = String.valueOf(subEdit.getText()).trim();
                                    // The category and its first subcategory get the same type
                                    // code, 1 for income and 0 for expense, and the category takes
                                    // the gallery's last selected icon.
                                    if (cashflowModeSwitcher) {
                                        usingDatabase.addOneCategory(newMain, 1,
                                                prepareAddNewMainIcon);
                                        usingDatabase.addOneSubcategory(newMain, 1, newSub);
                                    } else {
                                        usingDatabase.addOneCategory(newMain, 0,
                                                prepareAddNewMainIcon);
                                        usingDatabase.addOneSubcategory(newMain, 0, newSub);
                                    }
                                    usingDatabase.closeDatabase();

                                    // Reloads in the same order as onResume so the grid shows the
                                    // new category.
                                    getMainCategory();
                                    setAlbumAndTitle();
                                    setGridAdapter();
                                }
                            }
                        })
                .setNegativeButton(R.string.addnew_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
        // Once the name field gains focus, the soft keyboard is kept visible for the dialog's
        // window.
        mainEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        return dialog;
    }


    /**
     * Dialog that adds one subcategory under mainCategory with the current type code, then reloads
     * resultOfSub and redraws the list; empty text only shows the failure toast.
     */
    private Dialog buildAddSubDialog(final String mainCategory) {
        final EditText edit = new EditText(ctx);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(edit);
        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.cateManag_addSub)
                .setView(layout)
                .setPositiveButton(R.string.addnew_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (String.valueOf(edit.getText()).equals("")) {
                                    Toast.makeText(ctx, getResources().getString(R.string.cateManag_add_fail),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    SavingMasterDatabaseService usingDatabase =
                                            new SavingMasterDatabaseService();
                                    usingDatabase.openDatabase(ctx);
                                    String newSub = String.valueOf(edit.getText()).trim();
                                    if (cashflowModeSwitcher)
                                        usingDatabase.addOneSubcategory(mainCategory, 1, newSub);
                                    else
                                        usingDatabase.addOneSubcategory(mainCategory, 0, newSub);
                                    usingDatabase.closeDatabase();

                                    if (cashflowModeSwitcher)
                                        getSubCategory(mainCategory, 1);
                                    else
                                        getSubCategory(mainCategory, 0);
                                    setListAdapter();
                                }

                            }
                        })
                .setNegativeButton(R.string.addnew_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();

        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        return dialog;
    }


    /**
     * Renames a main category when oldSubCategory is empty, otherwise renames that subcategory
     * under oldMainCategory; the field starts out holding the current name.
     */
    private Dialog buildModifyDialog(final String oldMainCategory,
                                     final String oldSubCategory, final int oldType) {
        Log.d(tag, oldMainCategory);
        Log.d(tag, oldSubCategory);
        final EditText edit = new EditText(ctx);
        if (oldSubCategory.equals(""))
            edit.setText(oldMainCategory);
        else
            edit.setText(oldSubCategory);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(edit);
        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(getResources().getString(R.string.cateManag_modify))
                .setView(layout)
                .setPositiveButton(R.string.addnew_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (String.valueOf(edit.getText()).equals("")) {
                                    Toast.makeText(ctx, R.string.cateManag_add_fail,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    SavingMasterDatabaseService usingDatabase =
                                            new SavingMasterDatabaseService();
                                    usingDatabase.openDatabase(ctx);
                                    String newCate = String.valueOf(edit.getText()).trim();
                                    // For a main rename, the type code is passed as both the new
                                    // and the old type. For a sub rename, the main name and type
                                    // are passed twice, as new and old parent, so only the
                                    // subcategory name changes.
                                    if (cashflowModeSwitcher) {
                                        if (oldSubCategory.equals(""))
                                            usingDatabase.modifyOneCategory(newCate,
                                                    1,
                                                    oldMainCategory, 1);
                                        else
                                            usingDatabase.modifyOneSubcategory(oldMainCategory,
                                                    1, newCate,
                                                    oldMainCategory, 1, oldSubCategory);
                                    } else {
                                        if (oldSubCategory.equals(""))
                                            usingDatabase.modifyOneCategory(newCate,
                                                    0,
                                                    oldMainCategory, 0);
                                        else
                                            usingDatabase.modifyOneSubcategory(oldMainCategory,
                                                    0, newCate,
                                                    oldMainCategory, 0, oldSubCategory);
                                    }
                                    usingDatabase.closeDatabase();

                                    // Refreshes whichever level is showing: the list on the sub
                                    // level, the grid otherwise.
                                    if (layoutSwitcher == LayoutSwitcher.Sub) {
                                        if (cashflowModeSwitcher)
                                            getSubCategory(oldMainCategory, 1);
                                        else
                                            getSubCategory(oldMainCategory, 0);
                                        setListAdapter();
                                    } else {
                                        getMainCategory();
                                        setAlbumAndTitle();
                                        setGridAdapter();
                                    }
                                }
                            }
                        })
                .setNegativeButton(R.string.addnew_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();

        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        return dialog;
    }


    /**
     * Icon picker for the main category at gridViewClickItemPosition. It calls create rather than
     * show first, so the dialog can be handed to the grid listener, which dismisses it after
     * saving.
     */
    private Dialog buildChangeMainIconDialog() {
        View layout = LayoutInflater.from(ctx).
                inflate(R.layout.cate_manag_icon_choice_dialog, null);
        GridView gridViewInDialog = (GridView) layout.findViewById(R.id.gridView_for_icon);
        GridViewForIconAdapter adapter = new GridViewForIconAdapter();
        gridViewInDialog.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle("選擇圖片")
                .setView(layout)
                .setNegativeButton(R.string.addnew_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        setGridForIconDialogListener(gridViewInDialog, dialog);
        dialog.show();
        return dialog;
    }
    /*---------------------Menu----------------------*/

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Log.i(tag, "the view called the ContextMenu | id:" + v);
        // The grid menu offers modify, delete and icon change for the pressed main category, named
        // in the header.
        if (v == gridView) {
            menu.setHeaderTitle(getResources().getString(R.string.cateManag_advanced_behavior)
                    + ": \"" + resultOfMain.getCategory(gridViewClickItemPosition) + "\"");
            menu.add(Menu.NONE, Contextmenu.GRID_MODIFY, Menu.NONE, R.string.cateManag_modify_main);
            menu.add(Menu.NONE, Contextmenu.GRID_DELETE, Menu.NONE, R.string.cateManag_delete_main);
            menu.add(Menu.NONE, Contextmenu.CHANGE_MAIN_ICON, Menu.NONE, R.string.cateManag_modify_icon);
        } else {
            // For any row but the add row, modify and delete are offered; for the add row, no
            // items are added and the add-subcategory dialog opens for the current main category
            // instead.
            if (listViewClickItemPosition != resultOfSub.getCount()) {
                menu.setHeaderTitle(getResources().getString(R.string.cateManag_advanced_behavior)
                        + ": \"" + resultOfSub.getCategory(listViewClickItemPosition) + "\"");
                menu.add(Menu.NONE, Contextmenu.LIST_MODIFY, Menu.NONE, R.string.cateManag_modify_sub);
                menu.add(Menu.NONE, Contextmenu.LIST_DELETE, Menu.NONE, R.string.cateManag_delete_sub);
            } else
                buildAddSubDialog(resultOfMain.getCategory(gridViewClickItemPosition));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // One connection serves the delete cases and is closed after the switch; the dialogs
        // opened by the other cases write through their own connections later.
        SavingMasterDatabaseService usingDatabase = new SavingMasterDatabaseService();
        usingDatabase.openDatabase(ctx);
        AdapterContextMenuInfo info;
        switch (item.getItemId()) {
            case Contextmenu.GRID_DELETE:
                // At least two main categories must exist, so a delete never leaves the grid
                // empty; the position comes from the menu info of the long-pressed cell.
                if (gridAdapter.getCount() >= 2) {
                    info = (AdapterContextMenuInfo) item.getMenuInfo();
                    if (cashflowModeSwitcher)
                        usingDatabase.deleteOneCategory(resultOfMain.getCategory(info.position), 1);
                    else
                        usingDatabase.deleteOneCategory(resultOfMain.getCategory(info.position), 0);
                    getMainCategory();
                    setAlbumAndTitle();
                    setGridAdapter();
                    refreshGroupsAccessInANA();
                } else {
                    Toast.makeText(ctx, "僅剩一個主類別，不得刪除", Toast.LENGTH_SHORT).show();
                }
                break;


            // Passes an empty subcategory name, which buildModifyDialog takes as a main-category
            // rename.
            case Contextmenu.GRID_MODIFY:
                info = (AdapterContextMenuInfo) item.getMenuInfo();
                if (cashflowModeSwitcher)
                    buildModifyDialog(resultOfMain.getCategory(info.position), "", 1);
                else
                    buildModifyDialog(resultOfMain.getCategory(info.position), "", 0);
                break;


            case Contextmenu.LIST_DELETE:
                // The count includes the add row, so 3 means at least two subcategories; with only
                // one left, the delete is refused with a toast.
                if (listAdapter.getCount() >= 3) {
                    if (cashflowModeSwitcher) {
                        usingDatabase.deleteOneSubcategory(resultOfMain.getCategory(gridViewClickItemPosition),
                                1,
                                resultOfSub.getCategory(listViewClickItemPosition));
                        getSubCategory(resultOfMain.getCategory(gridViewClickItemPosition), 1);
                    } else {
                        usingDatabase.deleteOneSubcategory(resultOfMain.getCategory(gridViewClickItemPosition),
                                0,
                                resultOfSub.getCategory(listViewClickItemPosition));
                        getSubCategory(resultOfMain.getCategory(gridViewClickItemPosition), 0);
                    }
                    setListAdapter();
                    refreshGroupsAccessInANA();
                } else {
                    Toast.makeText(ctx, "僅剩一個子類別，不得刪除。", Toast.LENGTH_SHORT).show();
                }
                break;

            // Takes the main category from the grid tap and the subcategory from the list tap.
            case Contextmenu.LIST_MODIFY:
                if (cashflowModeSwitcher)
                    buildModifyDialog(resultOfMain.getCategory(gridViewClickItemPosition),
                            resultOfSub.getCategory(listViewClickItemPosition),
                            1);
                else
                    buildModifyDialog(resultOfMain.getCategory(gridViewClickItemPosition),
                            resultOfSub.getCategory(listViewClickItemPosition),
                            0);
                break;

            case Contextmenu.CHANGE_MAIN_ICON:
                buildChangeMainIconDialog();
                break;
        }
        usingDatabase.closeDatabase();
        return super.onContextItemSelected(item);
    }


    @Override
    public void onContextMenuClosed(Menu menu) {
        // The list listener is installed again whenever a context menu closes.
        super.onContextMenuClosed(menu);
        setListListener();
    }

    /*---------------------OptionMenu----------------------*/

    @Override // Add OptionMenu
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt before every display so the second item's label matches the current mode; item 0
        // adds a main category, item 1 switches mode.
        menu.clear();
        menu.add(0, 0, 0, "新增主類別");
        if (cashflowModeSwitcher)
            menu.add(0, 1, 0, "切換至支出");
        else
            menu.add(0, 1, 0, "切換至收入");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These ids match those set in onPrepareOptionsMenu.
        switch (item.getItemId()) {
            case 0:
                buildAddMainDialog();
                break;
            case 1:
                switchCashflowMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
