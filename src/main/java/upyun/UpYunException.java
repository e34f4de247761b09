/*
 * Checked exception holding a numeric code and message; the url, time, sign string and signed flag
 * are public fields filled in after construction and shown by toString.
 */
package upyun;

public class UpYunException extends Exception {
	private static final long serialVersionUID = 3854772125385537971L;

	public int code;
	public String message;
	
	public String url;
	public long time;
	public String signString;
	public boolean isSigned;

	public UpYunException(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}
	
	@Override
	public String toString() {
		// Null text fields are left out, but time and isSigned always print.
		return "UpYunException [code=" + code + ", "
				+ (message != null ? "message=" + message + ", " : "")
				+ (url != null ? "url=" + url + ", " : "") + "time=" + time
				+ ", "
				+ (signString != null ? "signString=" + signString + ", " : "")
				+ "isSigned=" + isSigned + "]";
	}
	
}
