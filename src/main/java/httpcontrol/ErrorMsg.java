/*
 * Maps an error code string to a Chinese message for display. The table is rebuilt on each call
 * and looked up once, so a code that is not listed, or null, yields null rather than a default
 * text.
 */
package httpcontrol;

import java.util.HashMap;

public class ErrorMsg {
	public static String getErrorMessage(String errCode) {
		// Codes are grouped by prefix: APP and NET cover connection and data-reading failures, MT
		// covers server-wide states such as maintenance, expired login or an outdated version, and
		// UC, FC, TC, STAM and SC cover specific features.
		HashMap<String, String> errors = new HashMap<String, String>();

		errors.put("APP001", "无法连接网络");
		errors.put("APP002", "读取数据失败，请访问官网手动更新");
		errors.put("MT001", "无效的接口，您在做什么？");
		errors.put("MT002", "服务器程序初始化错误");
		errors.put("MT003", "服务器正在维护，请稍后再来");
		errors.put("MT004", "登陆超时，令牌失效，请重新登陆");
		errors.put("MT005", "您的软件版本太低了，请升级到最新版本哦");
		errors.put("MT006", "签名错误，请确认您下载的是正规渠道版本");
		errors.put("MT007", "参数错误，请联系开发者");
		errors.put("MT008", "此功能正在维护中");
		errors.put("MT013", "请输入管理员验证码");

		errors.put("404", "错误链接，神马情况");
		errors.put("UP001", "图片空间错误");
		errors.put("UP002", "图片上传失败");

		// Some codes share the same text, such as NET001 and NET003, SC004 and SC005, and FC001
		// and SC001, so the code cannot be recovered from the message.
		errors.put("NET001", "连接错误");
		errors.put("NET002", "异常响应码");
		errors.put("NET003", "连接错误");
		errors.put("NET004", "连接超时");
		errors.put("NET005", "读取超时");
		errors.put("NET006", "编码错误");
		errors.put("NET008", "客户端协议异常");
		errors.put("NET009", "数据读取异常");
		errors.put("NET010", "资源解析错误");

		errors.put("UC001", "手机号和密码不能为空");
		errors.put("UC002", "被封禁的设备，请联络开发者");
		errors.put("UC003", "该手机号已经被注册过了");
		errors.put("UC004", "注册帐号失败");
		errors.put("UC005", "初始化登陆信息出错");
		errors.put("UC006", "初始化用户基本信息出错");
		errors.put("UC007", "初始化用户数据出错");
		errors.put("UC008", "账号不存在");
		errors.put("UC009", "重置密码发送到邮箱出错");
		errors.put("UC010", "更改密码出错了，请重试");
		errors.put("UC011", "更新用户信息出错");
		errors.put("UC012", "目标用户不存在");
		errors.put("UC014", "缺少帮客申请资料");
		errors.put("UC015", "申请帮客出错，请联系开发者");
		errors.put("UC016", "您已被禁言，请联络开发者");
		errors.put("UC017", "昵称为空");
		errors.put("UC018", "昵称已经被别人占用了");
		errors.put("UC019", "您的手机设备已被封禁，请联络开发者");
		errors.put("UC020", "密码不对哦");
		errors.put("UC022", "您的账号已被封禁，请联络开发者");
		errors.put("UC023", "该账号存在违规操作，请联系开发者");
		errors.put("UC024", "缺少类型，您是哪个开放平台呢");
		errors.put("UC025", "缺少开放平台ID值");
		errors.put("UC026", "邀请码无效，邀请码是和您的土猴ID一样的数字");
		errors.put("UC027", "未输入手机号");
		errors.put("UC028", "未输入新密码");
		errors.put("UC029", "手机号不存在");
		errors.put("UC030", "更新密码出错了，请联系开发者");

		errors.put("FC001", "缺少相应的用户参数");
		errors.put("FC002", "操作出错啦");
		errors.put("FC003", "不能关注自己哦");

		errors.put("TC005", "缺少索引参数");

		errors.put("STAM001", "缺少晒晒参数");
		errors.put("STAM002", "缺少标签参数");

		errors.put("SC001", "缺少相应的用户参数");
		errors.put("SC002", "缺少封面图片");
		errors.put("SC004", "缺少晒晒参数");
		errors.put("SC005", "缺少晒晒参数");
		errors.put("SC011", "缺少地理坐标值");
		errors.put("SC016", "这不是我的晒晒");

		// Codes skipped in the numbering, such as MT009 to MT012, NET007, UC013 or UC021, have no
		// entry and give null.
		return errors.get(errCode);
	}
}
