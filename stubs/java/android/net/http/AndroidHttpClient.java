// Stand-in for android.net.http.AndroidHttpClient (absent from android-all 15): an Apache
// httpclient 4.5 DefaultHttpClient with http/https schemes and the given User-Agent. close() and
// execute(HttpUriRequest) are inherited.
package android.net.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient(ClientConnectionManager manager) {
		super(manager);
	}

	/** 用老式Scheme注册https:android-all自带的SSLSocketFactory与httpclient 4.5的新接口不兼容 */
	public static AndroidHttpClient newInstance(String userAgent) {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// Unlike Android's AndroidHttpClient, this client sets no connection or socket timeouts
		// and does not refuse requests made on the main thread.
		AndroidHttpClient client = new AndroidHttpClient(new BasicClientConnectionManager(registry));
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
