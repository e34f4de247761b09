/*
 * Keeps one lazily created, shared executor. Its cached pool runs each request at once on an idle
 * or new thread, with no cap on the thread count. getInstance is synchronized so two threads
 * cannot each create an instance.
 */
package httpbase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行网络请求的线程池(单例).
 */
public class DefaultThreadPool {

	private static DefaultThreadPool instance = null;

	private ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized DefaultThreadPool getInstance() {
		if (instance == null) {
			instance = new DefaultThreadPool();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
