package httpbase;

import java.util.ArrayList;

/**
 * 各个 *Api 的父类: 把接口名和 JSON 请求体绑成 POST 的表单参数.
 */
public class BindParam {

	// 两个参数: do=接口名, json=请求体
	public static ArrayList<RequestParameter> bindParams(String action, String json) {
		ArrayList<RequestParameter> params = new ArrayList<RequestParameter>();
		params.add(new RequestParameter("do", action));
		params.add(new RequestParameter("json", json));
		return params;
	}
}
