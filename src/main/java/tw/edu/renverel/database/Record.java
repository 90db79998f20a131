package tw.edu.renverel.database;

/**
 * 記帳的completerObject
 */
public class Record {
	/**
	 * A plain mutable value object; id has no setter, so it is fixed at construction.
	 */
	private int id;
	private float amount;
	private String category;
	private String subcategory;
	private String date;
	private String in_payment;
	private String out_payment;
	private String remark;
	private String currency;
	private String receipt_num;
	private float location_longitude;
	private float location_latitude;
	private String location_name;
	private int type;
	private int icon_path;

	/**
	 * 創造一個原始的Record及物件
	 */
	public Record() {
		// Strings default to empty, not null, and type and icon_path to -1, so callers can tell
		// those two were never set.
		this(0, 0, "", "", "", "", "", "", "", "", 0, 0, "", -1, -1);
	}

	/**
	 * 透過id創造一個Record
	 * 
	 * @param id
	 */
	public Record(int id) {
		// Same defaults as the empty constructor, with only id filled in.
		this(id, 0, "", "", "", "", "", "", "", "", 0, 0, "", -1, -1);
	}

	/**
	 * 以完整資料創造一個Record
	 * 
	 * @param id
	 *            記錄 id
	 * @param amount
	 *            金額
	 * @param category
	 *            主類別
	 * @param subcategory
	 *            子類別
	 * @param date
	 *            支出日
	 * @param in_payment
	 * @param out_payment
	 * @param remark
	 *            備註
	 * @param currency
	 *            台幣/美金/日圓
	 * @param receipt_num
	 *            發票號碼
	 * @param location_longitude
	 *            座標經度
	 * @param location_latitude
	 *            座標緯度
	 * @param location_name
	 *            地點名稱
	 * @param type
	 *            類別種類
	 * @param icon_path
	 *            類別圖示路徑
	 */
	public Record(int id, float amount, String category, String subcategory,
			String date, String in_payment, String out_payment, String remark,
			String currency, String receipt_num, float location_longitude,
			float location_latitude, String location_name, int type,
			int icon_path) {
		this.id = id;
		this.amount = amount;
		this.category = category;
		this.subcategory = subcategory;
		this.date = date;
		this.in_payment = in_payment;
		this.out_payment = out_payment;
		this.remark = remark;
		this.currency = currency;
		this.receipt_num = receipt_num;
		this.location_longitude = location_longitude;
		this.location_latitude = location_latitude;
		this.location_name = location_name;
		this.type = type;
		this.icon_path = icon_path;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the amount
	 */
	public float getAmount() {
		return amount;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @return the subcategory
	 */
	public String getSubcategory() {
		return subcategory;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the InPayment
	 */
	public String getInPayment() {
		return in_payment;
	}

	/**
	 * @return the OutPayment
	 */
	public String getOutPayment() {
		return out_payment;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @return the Currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @return the Receipt number
	 */
	public String getReceiptNumber() {
		return receipt_num;
	}

	/**
	 * @return the location_longitude
	 */
	public float getLocationLong() {
		return location_longitude;
	}

	/**
	 * @return the location_latitude
	 */
	public float getLocationLatitude() {
		return location_latitude;
	}

	/**
	 * @return the location_name
	 */
	public String getLocationName() {
		return location_name;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the icon_path
	 */
	public int getIconPath() {
		return icon_path;
	}

	/**
	 * @param amount
	 *            the amount to set
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @param subcategory
	 *            the subcategory to set
	 */
	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @param in_payment
	 *            the InPayment to set
	 */
	public void setInPayment(String in_payment) {
		this.in_payment = in_payment;
	}

	/**
	 * @param out_payment
	 *            the OutPayment to set
	 */
	public void setOutPayment(String out_payment) {
		this.out_payment = out_payment;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @param currency
	 *            the Currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * @param receipt_num
	 *            the Receipt number to set
	 */
	public void setReceiptNumber(String receipt_num) {
		this.receipt_num = receipt_num;
	}

	/**
	 * @param location_longitude
	 *            the location_longitude to set
	 */
	public void setLocationLong(float location_longitude) {
		this.location_longitude = location_longitude;
	}

	/**
	 * @param location_latitude
	 *            the location_latitude to set
	 */
	public void setLocationLatitude(float location_latitude) {
		this.location_latitude = location_latitude;
	}

	/**
	 * @param location_name
	 *            the location_name to set
	 */
	public void setLocationName(String location_name) {
		this.location_name = location_name;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param icon_path
	 *            the icon_path to set
	 */
	public void setIconPath(int icon_path) {
		this.icon_path = icon_path;
	}

	@Override
	public String toString() {
		// Every field is listed, including location and receipt, so this text is fit for logs of
		// whole records.
		return "Record [amount=" + amount + ", category=" + category
				+ ", currency=" + currency + ", date=" + date + ", icon_path="
				+ icon_path + ", id=" + id + ", in_payment=" + in_payment
				+ ", location_latitude=" + location_latitude
				+ ", location_longitude=" + location_longitude
				+ ", location_name=" + location_name + ", out_payment="
				+ out_payment + ", receipt_num=" + receipt_num + ", remark="
				+ remark + ", subcategory=" + subcategory + ", type=" + type
				+ "]";
	}

}
