package app.util;

/**
 * Exception carrying a detail message.
 */
public class DataException extends Exception {

	private String detail;

	public DataException(String detail) {
		super(detail);
		this.detail = detail;
	}

	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}
}
