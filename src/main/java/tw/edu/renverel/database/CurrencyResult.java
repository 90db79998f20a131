package tw.edu.renverel.database;

/**
 * 貨幣交易結果
 */
public class CurrencyResult {
	/**
	 * Arrays are stored by reference; count is the number of valid entries.
	 */
	private String[] currency_name;
	private float[] rate;
	private String[] remark;
	private int count;

	/**
	 * 透過貨幣交易結果初始化，不含貨幣名稱
	 * 
	 * @param rate
	 *            每一筆貨幣交易紀錄的匯率
	 * @param remark
	 *            每一筆貨幣交易紀錄的備註
	 * @param count
	 *            有幾筆貨幣交易紀錄
	 */
	public CurrencyResult(float[] rate, String[] remark, int count) {
		// currency_name stays null, so getCurrencyName throws on a result built this way.
		this(null, rate, remark, count);
	}

	/**
	 * 透過貨幣交易結果初始化
	 * 
	 * @param currency_name
	 *            每一筆貨幣交易紀錄的名稱
	 * @param rate
	 *            每一筆貨幣交易紀錄的匯率
	 * @param remark
	 *            每一筆貨幣交易紀錄的備註
	 * @param count
	 *            有幾筆貨幣交易紀錄
	 */
	public CurrencyResult(String[] currency_name, float[] rate, String[] remark,
			int count) {
		setCurrencyName(currency_name);
		setRate(rate);
		setRemark(remark);
		setCount(count);
	}

	private void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return 有幾筆貨幣交易紀錄
	 */
	public int getCount() {
		return count;
	}

	private void setCurrencyName(String[] currency_name) {
		this.currency_name = currency_name;
	}

	/**
	 * 查詢指定交易紀錄名稱
	 * 
	 * @param position
	 *            欲查詢的交易紀錄位置
	 * @return 指定的交易紀錄名稱
	 */
	public String getCurrencyName(int position) {
		// No range check is made; a position outside the array throws.
		return currency_name[position];
	}

	private void setRate(float[] rate) {
		this.rate = rate;
	}

	/**
	 * 查詢指定交易紀錄匯率
	 * 
	 * @param position
	 *            欲查詢的交易紀錄位置
	 * @return 指定的交易紀錄匯率
	 */
	public float getRate(int position) {
		return rate[position];
	}

	private void setRemark(String[] remark) {
		this.remark = remark;
	}

	/**
	 * 查詢指定交易紀錄備註
	 * 
	 * @param position
	 *            欲查詢的交易紀錄位置
	 * @return 指定的交易紀錄備註
	 */
	public String getRemark(int position) {
		return remark[position];
	}
}
