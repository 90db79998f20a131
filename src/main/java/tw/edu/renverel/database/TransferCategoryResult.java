package tw.edu.renverel.database;

/**
 * 轉帳種類結果
 */
public class TransferCategoryResult {
	/**
	 * count is set before the arrays, but the arrays are kept by reference and may be longer than
	 * count.
	 */
	private int count;
	private int[] id;
	private String[] name;

	/**
	 * 透過轉帳種類結果初始化
	 * 
	 * @param id
	 *            每一筆轉帳種類結果的 id
	 * @param name
	 *            每一筆轉帳種類結果的名稱
	 * @param count
	 *            有幾筆轉帳種類結果
	 */
	public TransferCategoryResult(int[] id, String[] name, int count) {
		setCount(count);
		setId(id);
		setName(name);
	}

	/**
	 * @return 有幾筆轉帳種類結果
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 查詢指定轉帳種類結果的 id
	 * 
	 * @param position
	 *            欲查詢的轉帳種類位置
	 * @return 指定的轉帳種類 id
	 */
	public int getId(int position) {
		// Out of range positions return 0 for id.
		return checkArraySafe(position) ? id[position] : 0;
	}

	/**
	 * 查詢指定轉帳種類結果的名稱
	 * 
	 * @param position
	 *            欲查詢的轉帳種類位置
	 * @return 指定的轉帳種類名稱
	 */
	public String getName(int position) {
		// A bad position returns null here, unlike PaymentResult.getName which returns an empty
		// string.
		return checkArraySafe(position) ? name[position] : null;
	}

	/**
	 * @param position
	 *            欲存取的位置
	 * @return 是否沒有超出存取範圍
	 */
	private boolean checkArraySafe(int position) {
		// Both bounds are checked, unlike CategoryResult.checkArraySafe, which only checks the
		// upper one.
		return position < count && position >= 0 ? true : false;
	}

	private void setCount(int count) {
		this.count = count;
	}

	private void setId(int[] id) {
		this.id = id;
	}

	private void setName(String[] name) {
		this.name = name;
	}
}
