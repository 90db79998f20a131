package tw.edu.renverel.database;

/**
 * 轉帳記錄
 */
public class TransferRecord {
	/**
	 * Fields have package access, so classes in this package can change them directly, bypassing
	 * the setters.
	 */
	int id;
	float amount;
	int id_from_payment;
	int id_to_payment;
	int id_transfer_category;
	String date;
	String remark;

	/**
	 * 空資料初始化 Transfer 資料
	 */
	public TransferRecord() {
	}

	/**
	 * 透過完整資料初始化 Transfer 資料
	 * 
	 * @param id
	 *            轉帳結果的 id
	 * @param amount
	 *            轉帳金額
	 * @param id_from_payment
	 *            私房錢轉出類別之 id
	 * @param id_to_payment
	 *            私房錢轉入類別之 id
	 * @param id_transfer_category
	 *            轉帳種類之 id
	 * @param date
	 *            轉帳紀錄日期
	 * @param remark
	 *            轉帳備註
	 */
	public TransferRecord(int id, float amount, int id_from_payment,
			int id_to_payment, int id_transfer_category, String date,
			String remark) {
		setId(id);
		setAmount(amount);
		setIdFromPayment(id_from_payment);
		setIdToPayment(id_to_payment);
		setIdTransferCategory(id_transfer_category);
		setDate(date);
		setRemark(remark);
	}

	/**
	 * 取得轉帳 id
	 * 
	 * @return 轉帳 id
	 */
	public int getId() {
		return id;
	}

	/**
	 * 取得轉帳金額
	 * 
	 * @return 轉帳金額
	 */
	public float getAmount() {
		return amount;
	}

	/**
	 * 私房錢轉出類別之 id
	 * 
	 * @return 私房錢轉出類別之 id
	 */
	public int getIdFromPayment() {
		return id_from_payment;
	}

	/**
	 * 私房錢轉入類別之 id
	 * 
	 * @return 私房錢轉入類別之 id
	 */
	public int getIdToPayment() {
		return id_to_payment;
	}

	/**
	 * 取得轉帳種類 id
	 * 
	 * @return 轉帳種類 id
	 */
	public int getIdTransferCategory() {
		return id_transfer_category;
	}

	/**
	 * 取得轉帳紀錄日期
	 * 
	 * @return 轉帳紀錄日期
	 */
	public String getDate() {
		return date;
	}

	/**
	 * 取得轉帳備註
	 * 
	 * @return 轉帳備註
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * id is only set through the full constructor; other code outside this package cannot change
	 * it later.
	 */
	private void setId(int id) {
		this.id = id;
	}

	/**
	 * 將轉帳金額改為指定值
	 * 
	 * @param amount
	 *            新的轉帳金額
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}

	/**
	 * 將私房錢轉出類別之 id 改為指定值
	 * 
	 * @param id_from_payment
	 *            新的私房錢轉出類別之 id
	 */
	public void setIdFromPayment(int id_from_payment) {
		this.id_from_payment = id_from_payment;
	}

	/**
	 * 將私房錢轉入類別之 id 改為指定值
	 * 
	 * @param id_to_payment
	 *            新的私房錢轉入類別之 id
	 */
	public void setIdToPayment(int id_to_payment) {
		this.id_to_payment = id_to_payment;
	}

	/**
	 * 將轉帳種類的 id 改為指定之 id
	 * 
	 * @param id_transfer_category
	 *            新的轉帳種類 id
	 */
	public void setIdTransferCategory(int id_transfer_category) {
		this.id_transfer_category = id_transfer_category;
	}

	/**
	 * 將轉帳紀錄日期改為指定之日期
	 * 
	 * @param date
	 *            新的轉帳紀錄日期
	 */
	public void setDate(String date) {
		// date is stored as given; nothing here checks its format.
		this.date = date;
	}

	/**
	 * 將轉帳備註改為指定之備註
	 * 
	 * @param remark
	 *            新的轉帳備註
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
