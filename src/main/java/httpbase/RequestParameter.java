/*
 * A name and value pair; AsyncHttpPost turns each one into one form field.
 */
package httpbase;

/**
 * 一个表单参数: 名字和值.
 */
public class RequestParameter {

	private String name;
	private String value;

	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
