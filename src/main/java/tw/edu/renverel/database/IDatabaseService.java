package tw.edu.renverel.database;

import android.content.Context;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * DatabaseService的Interface
 */
public interface IDatabaseService {
	/**
	 * 開啟 database
	 * 
	 * @param context
	 */
	public void openDatabase(Context context);

	/**************************************************************************************
	 * 此Class與docs更新/下載有關，與SAX解析有關
	 *************************************************************************************/
	public void downloadFromGoogleDocuments(String documentId,
			CommonsHttpOAuthConsumer consumer);

	/**
	 * The handler is passed in so its parsed resourceId and file state can be read during the
	 * upload. Returns false when the upload failed.
	 */
	public boolean uploadToGoogleDocuments(CommonsHttpOAuthConsumer consumer,
			GoogleDocsParseHandler handler);

	/**************************************************************************************
	 * 此Class與csv的輸出/輸入有關
	 *************************************************************************************/
	/**
	 * 輸進備份csv下來的檔案
	 */
	public void inputFromCsv();

	/**
	 * 輸出成csv檔案
	 */
	public void outputToCsv(int type);

	/**
	 * 備份Database下來
	 * 
	 * @return false when the backup failed
	 */
	public boolean backupDatabase();

	/**
	 * 回復備份Database
	 * 
	 * @param context
	 */
	public void restoreDatabase(Context context);

	/**
	 * 關閉db
	 */
	public void closeDatabase();

	/**************************************************************************************
	 * 此Class與record有關
	 *************************************************************************************/
	/**
	 * 新增一筆記錄
	 * 
	 * @param record
	 */
	public void insertOneRecord(Record record);

	/**
	 * 刪除一筆記錄
	 * 
	 * @param id_row_deleted
	 *            要刪除的id
	 */
	public void delete(int id_row_deleted);

	/**
	 * 依照record的其他值修改一筆記錄
	 * 
	 * @param record
	 */
	public void modifyOneRecord(Record record);

	/**
	 * 藉由id取得一筆record
	 * 
	 * @param id
	 *            物件id
	 * @return 回傳一筆record
	 */
	public Record getRecordById(int id);

	/**
	 * 以date來抓出date的所有record
	 * 
	 * @param date
	 *            日期
	 * @return 回傳一筆record的陣列
	 */
	public Record[] getRecordByDate(String date);

	/**
	 * 取得下一筆record的id
	 * 
	 * @return 下一筆record的id
	 */
	public String getNextId();

	/**
	 * 傳回category record
	 * 
	 * @return 傳回一整筆categoryResult
	 */
	public CategoryResult getCategory();

	/**
	 * 傳回名為category的子類別
	 * 
	 * @param category
	 *            類別之名稱
	 * @return 傳回一整筆subcategory
	 */
	public CategoryResult getSubcategoryForOneCategory(String category,
			int type);

	/**
	 * 取得payment record
	 * 
	 * @return 傳回一整筆payment
	 */
	public PaymentResult getAllPayments();

	/**
	 * 藉由id取得payment record
	 * 
	 * @param id
	 * @return 傳回一整筆payment
	 */
	public PaymentResult getPaymentById(int id);

	/**************************************************************************************
	 * 此Class與category有關
	 *************************************************************************************/
	/**
	 * 刪除名為categoryName且種類為type的類別
	 * 
	 * @param categoryName
	 *            不可為空白
	 * @param type
	 *            支出或收入之別
	 */
	public void deleteOneCategory(String categoryName, int type);

	/**
	 * Names and type together identify the category whose subcategory is removed.
	 */
	public void deleteOneSubcategory(String category, int type,
			String subcategoryName);

	/**
	 * 修改名為category且種類為type的類別，以newCategory與newType取代
	 * 
	 * @param category
	 *            類別名稱
	 * @param type
	 *            原種類別
	 * @param newCategory
	 *            新類別名稱
	 * @param newType
	 *            新類別種類
	 */
	public void modifyOneCategory(String newCategory, int newType,
			String category, int type);

	/**
	 * Note that iconPath comes first here, before category and type.
	 */
	public void modifyOneCategoryIconPath(int iconPath, String category, int type);

	/**
	 * The subcategory can be moved to a new category and type as well as renamed in one call.
	 */
	public void modifyOneSubcategory(String newCategory, int newType,
			String newSubcategoryName, String category, int type,
			String subcategory);

	/**
	 * 新增名為categoryName且種類為type的類別
	 * 
	 * @param categoryName
	 *            不可為空白
	 * @param icon
	 *            不可沒圖案
	 */
	public void addOneCategory(String categoryName, int type, int icon);

	/**
	 * The parent category is named with its type, since the same name may exist for both.
	 */
	public void addOneSubcategory(String category, int type,
			String subcategoryName);

	/**
	 * 回復為預設類別設定
	 */
	public void restoreToDefaultCategoriesSettings();

	/**
	 * 透過指定類別種類查詢類別
	 * 
	 * @param type
	 *            類別種類
	 * @return 類別結果
	 */
	public CategoryResult getCategory(String type);

	/**************************************************************************************
	 * 此Class與payment有關
	 *************************************************************************************/
	/**
	 * 新增名為paymentName且種類為paymentType的私房錢
	 * 
	 * @param paymentType
	 *            私房錢種類
	 * @param paymentName
	 *            私房錢名稱
	 */
	public void addOnePayment(int paymentType, String paymentName);

	/**
	 * 刪除名為paymentName的私房錢
	 * 
	 * @param paymentName
	 *            私房錢名稱
	 */
	public void deleteOnePayment(String paymentName);

	/**
	 * 更改名為paymentName的私房錢，
	 * 
	 * @param paymentName
	 *            私房錢更改名稱
	 * @param newPaymentName
	 *            新私房錢名稱
	 * @param newPaymentType
	 *            更改後的私房錢種類
	 */
	public void modifyOnePayment(String paymentName, String newPaymentName,
			int newPaymentType);

	/**************************************************************************************
	 * 此Class與currency有關
	 *************************************************************************************/
	/**
	 * 取得currency record
	 * 
	 * @return 傳回一整筆Currency
	 */
	public CurrencyResult getAllCurrency();

	/**
	 * Returns a CurrencyResult, so a missing currency must be read from getCount.
	 */
	public CurrencyResult getCurrencyByName(String currencyName);

	/**
	 * 新增一筆Currency
	 * 
	 * @param currencyName
	 *            貨幣名稱
	 * @param rate
	 *            匯率
	 * @param remark
	 *            描述
	 */
	public void addOneCurrency(String currencyName, float rate, String remark);

	/**
	 * 刪除名為currencyName之Currency
	 * 
	 * @param currencyName
	 *            貨幣名稱
	 */
	public void deleteOneCurrency(String currencyName);

	/**
	 * 更改名為currencyName之Currency
	 * 
	 * @param currencyName
	 *            貨幣名稱
	 * @param rate
	 *            匯率
	 * @param remark
	 *            描述
	 * @param newCurrencyName
	 *            新貨幣名稱
	 */
	public void modifyOneCurrency(String newCurrencyName, float rate,
			String remark, String currencyName);

	/**************************************************************************************
	 * 此Class與checkup DataBase Structure有關
	 *************************************************************************************/
	public void checkRecordColumnsInEveryTable(Record record);

	/**
	 * Declared with no description; what it removes depends on the implementing class.
	 */
	public void cleanDatabase();

	/**
	 * 查詢從fromDate到toDate，依照日期每天的花費
	 * 
	 * @param fromDate
	 *            起始日
	 * @param toDate
	 *            結束日
	 */
	public DateResult getAmountByDate(String fromDate, String toDate,
			int category_type);

	/**
	 * month and date arguments are plain strings; their format is set by the implementing class.
	 */
	public String[] topExpenseByMonth(String month);

	public int totalSpendingCountByMonth(String month);

	/**
	 * from_date and to_date are passed in that order as strings, like getAmountByDate.
	 */
	public int totalSpendingCountDuringDate(String from_date, String to_date);

	public float totalAmountDuringDate(String from_date, String to_date,
			int type);

	public float totalExpenseByMonth(String month);

	public float totalIncomeByMonth(String month);

	public float totalExpenseByDate(String date);

	/**
	 * Results come back as CategoryResult, so callers should check which arrays are filled before
	 * calling its getters.
	 */
	public CategoryResult getEachIncomeCategoryTotalAmountDuringDate(
			String beginDate, String endDate);

	public CategoryResult getEachCategoryTotalAmountDuringDate(
			String beginDate, String endDate);

	public CategoryResult getEachSubcategoryTotalAmountDuringDate(
			String beginDate, String endDate, String category);

	/**
	 * 透過指定轉帳記錄來更新資料庫
	 * 
	 * @param id
	 *            轉帳記錄 id
	 * @param transfer_record
	 *            新的轉帳記錄
	 * @return 回傳是否更新成功
	 */
	public boolean updateTransferRecord(int id,
			TransferRecord transfer_record);

	/**
	 * 透過指定 id 來刪除轉帳記錄
	 * 
	 * @param id
	 *            欲刪除轉帳記錄 id
	 * @return 回傳是否已刪除成功
	 */
	public boolean deleteTransferRecord(int id);

	/**
	 * 新增一筆轉帳記錄到資料庫
	 * 
	 * @param transfer_record
	 *            新增的轉帳記錄
	 * @return 回傳是否新增成功
	 */
	public boolean insertTransferRecord(TransferRecord transfer_record);

	/**
	 * 透過指定轉帳記錄 id 來取得轉帳記錄資料
	 * 
	 * @param id
	 *            轉帳記錄 id
	 * @return 轉帳記錄資料
	 */
	public TransferRecord getTransferRecord(int id);

	/**
	 * 透過指定轉帳種類的 id 來更新資料庫
	 * 
	 * @param id
	 *            轉帳種類 id
	 * @param category_name
	 *            新的轉帳種類名稱
	 * @return 回傳是否更新成功
	 */
	public boolean updateTransferCategory(int id, String category_name);

	/**
	 * 透過指定轉帳種類 id 來刪除轉帳種類
	 * 
	 * @param id
	 *            轉帳種類 id
	 * @return 回傳是否刪除成功
	 */
	public boolean deleteTransferCategory(int id);

	/**
	 * 新增一筆轉帳種類到資料庫中
	 * 
	 * @param transfer_category_name
	 *            新增的轉帳種類名稱
	 * @return 回傳新增轉帳種類的 id
	 */
	public int insertTransferCategory(String transfer_category_name);

	/**
	 * 取得所有的轉帳種類
	 * 
	 * @return 所有的轉帳種類
	 */
	public TransferCategoryResult getAllTransferCategory();

	/**
	 * 產生新的轉帳記錄 id
	 * 
	 * @return 新的轉帳記錄 id
	 */
	public String getTransRecordNextId();

	/**
	 * 透過指定轉帳種類 id 來取得種類名稱
	 * 
	 * @param id
	 *            轉帳種類 id
	 * @return 種類名稱
	 */
	public String getTransferCategory(int id);
}
