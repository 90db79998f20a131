package tw.edu.renverel.database;

/**
 * 指定類別的交易紀錄結果
 */
public class CategoryResult {
	/**
	 * The arrays are kept as passed, not copied, so later changes by the caller show through;
	 * count, not array length, is the number of entries.
	 */
	private String[] category;
	private float[] amount;
	private int[] type;
	private int[] icon_path;
	private int count;

	/**
	 * 透過指定類別的交易紀錄結果初始化
	 * 
	 * @param category
	 *            每一筆交易紀錄的類別
	 * @param amount
	 *            每一筆交易類別的金額
	 * @param count
	 *            有幾筆交易類別紀錄
	 */
	public CategoryResult(String[] category, float[] amount, int count) {
		// Only category and amount are set; getType and getIconPath then read a null array and
		// throw.
		this(category, amount, null, null, count);
	}

	/**
	 * 透過指定類別的交易紀錄結果初始化
	 * 
	 * @param category
	 *            每一筆交易紀錄的類別
	 * @param type
	 *            每一筆交易紀錄的種類
	 * @param icon_path
	 *            每一筆交易類別的圖案
	 * @param count
	 *            有幾筆交易類別紀錄
	 */
	public CategoryResult(String[] category, int[] type, int[] icon_path,
			int count) {
		// amount stays null here, so getAmount must not be called on this result.
		this(category, null, type, icon_path, count);
	}

	/**
	 * 透過指定類別的交易紀錄結果初始化
	 * 
	 * @param category
	 *            每一筆交易紀錄的類別
	 * @param count
	 *            有幾筆交易類別紀錄
	 */
	public CategoryResult(String[] category, int count) {
		// Only getCategory and getCount can be used on a result built this way.
		this(category, null, null, null, count);
	}

	/**
	 * 透過指定類別的交易紀錄結果初始化
	 * 
	 * @param category
	 *            每一筆交易紀錄的類別
	 * @param amount
	 *            每一筆交易類別的金額
	 * @param type
	 *            每一筆交易紀錄的種類
	 * @param icon_path
	 *            每一筆交易類別的圖案
	 * @param count
	 *            有幾筆交易類別紀錄
	 */
	public CategoryResult(String[] category, float[] amount, int[] type,
			int[] icon_path, int count) {
		setCategory(category);
		setAmount(amount);
		setType(type);
		setIconPath(icon_path);
		setCount(count);
	}

	/**
	 * @param position
	 *            欲存取的位置
	 * @return 是否沒有超出存取範圍
	 */
	private boolean checkArraySafe(int position) {
		// Only the upper bound is tested, so a negative position passes; no getter calls this
		// method.
		if (position < count) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return 有幾筆交易類別紀錄
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 查詢指定類別
	 * 
	 * @param position
	 *            欲查詢的交易類別位置
	 * @return 指定的交易類別
	 */
	public String getCategory(int position) {
		// Unlike PaymentResult, there is no range check: a bad position throws
		// ArrayIndexOutOfBoundsException.
		return category[position];
	}

	/**
	 * 查詢指定金額
	 * 
	 * @param position
	 *            欲查詢的交易類別金額位置
	 * @return 指定交易類別的金額
	 */
	public float getAmount(int position) {
		return amount[position];
	}

	/**
	 * 查詢指定種類
	 * 
	 * @param position
	 *            欲查詢的交易種類位置
	 * @return 指定的交易類別種類
	 */
	public int getType(int position) {
		return type[position];
	}

	/**
	 * 查詢指定種類的圖案
	 * 
	 * @param position
	 *            欲查詢的交易種類位置
	 * @return 指定交易種類的圖案
	 */
	public int getIconPath(int position) {
		return icon_path[position];
	}

	private void setCount(int count) {
		this.count = count;
	}

	private void setCategory(String[] category) {
		this.category = category;
	}

	private void setAmount(float[] amount) {
		this.amount = amount;
	}

	private void setType(int[] type) {
		this.type = type;
	}

	private void setIconPath(int[] icon_path) {
		this.icon_path = icon_path;
	}
}
