package tw.edu.renverel.database;

/**
 * 私房錢結果
 */
public class PaymentResult {
	/**
	 * All arrays are held by reference and are indexed by the same position; count bounds them.
	 */
	private int[] id;
	private int[] kind;
	private String[] name;
	private float[] total;
	private int count;

	/**
	 * 透過私房錢結果初始化
	 * 
	 * @param id
	 *            每一筆私房錢的 id
	 * @param kind
	 *            每一筆私房錢的種類
	 * @param name
	 *            每一筆私房錢的名稱
	 * @param total
	 *            每一筆私房錢的總值
	 * @param count
	 *            有幾筆私房錢紀錄
	 */
	public PaymentResult(int[] id, int[] kind, String[] name, float[] total,
			int count) {
		setId(id);
		setKind(kind);
		setName(name);
		setTotal(total);
		setCount(count);
	}

	private void setId(int[] id) {
		this.id = id;
	}

	private void setCount(int count) {
		this.count = count;
	}

	private void setKind(int[] kind) {
		this.kind = kind;
	}

	private void setName(String[] name) {
		this.name = name;
	}

	private void setTotal(float[] total) {
		this.total = total;
	}

	/**
	 * @return 有幾筆私房錢紀錄
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 查詢指定私房錢 id
	 * 
	 * @param position
	 *            欲查詢的私房錢位置
	 * @return 指定的私房錢 id
	 */
	public int getId(int position) {
		// Out of range positions give 0 rather than throwing, so 0 can mean either a stored 0 or a
		// bad position.
		return checkPosition(position) ? id[position] : 0;
	}

	/**
	 * 查詢指定私房錢種類
	 * 
	 * @param position
	 *            欲查詢的私房錢位置
	 * @return 指定私房錢種類
	 */
	public int getKind(int position) {
		return checkPosition(position) ? kind[position] : 0;
	}

	/**
	 * 查詢指定私房錢名稱
	 * 
	 * @param position
	 *            欲查詢的私房錢位置
	 * @return 指定的私房錢名稱
	 */
	public String getName(int position) {
		// An empty string, not null, is returned for a bad position.
		return checkPosition(position) ? name[position] : "";
	}

	/**
	 * 改變指定私房錢的總值
	 * 
	 * @param position
	 *            欲改變的私房錢位置
	 * @param value
	 *            欲改變的私房錢金額
	 */
	public void setTotal(int position, float value) {
		// Writes to a bad position are silently ignored.
		if (checkPosition(position)) {
			total[position] = value;
		}
	}

	/**
	 * 指定私房錢的總值進行查詢
	 * 
	 * @param position
	 *            欲查詢的私房錢位置
	 * @return 指定私房錢的總值
	 */
	public float getTotal(int position) {
		return checkPosition(position) ? total[position] : 0.0f;
	}

	/**
	 * 增加指定私房錢的總值
	 * 
	 * @param position
	 *            欲改變的私房錢位置
	 * @param value
	 *            欲改變的私房錢金額
	 */
	public void addTotal(int position, float value) {
		if (checkPosition(position)) {
			// This changes the caller's array too, since it is not copied.
			total[position] += value;
		}
	}

	private boolean checkPosition(int position) {
		// Positions from 0 to count minus 1 are valid; count larger than the arrays would still
		// let an access throw.
		return position >= 0 && position < count ? true : false;
	}
}
