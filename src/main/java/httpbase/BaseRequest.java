package httpbase;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 在线程池里运行的请求; getRequest() 给出正在进行的 HTTP 请求, 以便取消.
 */
public abstract class BaseRequest implements Runnable {

	protected HttpUriRequest request = null;

	public HttpUriRequest getRequest() {
		return request;
	}

	/**
	 * HTTP 客户端, 代理取自系统属性 http.proxyHost/http.proxyPort. 只注册 http: 默认的 SSL 部分
	 * 会用到 Android 自带的旧版 org.apache.http.conn.ssl 类而失败. 用连接池管理器: 另一线程 abort()
	 * 时, 单连接的管理器可能已随请求线程关闭而抛 IllegalStateException.
	 */
	protected static CloseableHttpClient createHttpClient() {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		return HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new PoolingHttpClientConnectionManager(registry)).build();
	}
}
