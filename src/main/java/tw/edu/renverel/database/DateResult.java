package tw.edu.renverel.database;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期結果，顯示日期與相對應的金額
 */
public class DateResult {
	private String[] date;
	private int[] amount;
	private int count;

	/**
	 * 透過日期占的天數初始化，和與日期相對應的欄位直
	 * 
	 * @param durationDay
	 *            日期占的天數
	 */
	public DateResult(int durationDay) {
		// count, date and amount all share the same length, durationDay; a negative value makes
		// array creation throw.
		count = durationDay;
		date = new String[durationDay];
		amount = new int[durationDay];
	}

	/**
	 * 查詢開始與結束日期之間共有幾天（含頭尾）
	 * @param fromDate 開始日期 (yyyyMMdd)
	 * @param toDate 結束日期 (yyyyMMdd)
	 * @return 開始與結束日期之間的天數
	 */
	public static long getDayDuration(String fromDate, String toDate) {
		// Parsing is lenient by default, so a value like month 13 rolls into the next year instead
		// of failing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		ParsePosition pos1 = new ParsePosition(0);
		ParsePosition pos2 = new ParsePosition(0);
		// This parse returns null on text it cannot read, and the next line then throws
		// NullPointerException.
		Date date1 = sdf.parse(fromDate, pos1);
		Date date2 = sdf.parse(toDate, pos2);
		// Order of dates does not matter and both ends count: 20240101 to 20240103 gives 2 days
		// apart plus 1, so 3. The days are rounded, so an hour gained or lost by a clock change
		// does not change the count.
		return Math.abs(Math.round((date1.getTime() - date2.getTime()) / 86400000.0)) + 1;
	}

	/**
	 * 查詢一共有多少天
	 * 
	 * @return 有幾天
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 設定此日期的位置日期
	 * 
	 * @param value
	 *            指定的日期
	 * @param position
	 *            指定的位置
	 */
	public void setDate(String value, int position) {
		date[position] = value;
	}

	/**
	 * 設定此位置的金額
	 * 
	 * @param value
	 *            此位置的金額
	 * @param position
	 *            指定的位置
	 */
	public void setAmount(int value, int position) {
		amount[position] = value;
	}

	/**
	 * 查詢指定位置的日期
	 * 
	 * @param position
	 *            指定的位置
	 * @return 指定位置的日期
	 */
	public String getDate(int position) {
		return date[position];
	}

	/**
	 * 查詢指定位置的金額
	 * 
	 * @param position
	 *            指定的位置
	 * @return 指定位置的金額
	 */
	public int getAmount(int position) {
		return amount[position];
	}
}
