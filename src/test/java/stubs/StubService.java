// Stand-in service for the tests and the example: on 127.0.0.1, a Hessian service at /hessian
// and the query as a JSON object at /json
package stubs;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.json.JSONObject;

public class StubService {
	
	public interface Api {
		int add(int a, int b);
		
		ServerUser findUser(String name);
	}
	
	public static String start() throws IOException {
		// Port 0 lets the OS pick a free port, which is read back into the returned URL, so each
		// call gets its own server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final HessianSkeleton skeleton = new HessianSkeleton(new Api() {
			public int add(int a, int b) {
				return a + b;
			}
			
			public ServerUser findUser(String name) {
				// The skeleton returns this exception as a Hessian fault, and the client reports
				// its message "name is empty".
				if (name.isEmpty())
					throw new IllegalArgumentException("name is empty");
				ServerUser user = new ServerUser();
				user.name = name;
				user.length = name.length();
				return user;
			}
		}, Api.class);
		server.createContext("/hessian", exchange -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// The reply is buffered first because reply must know its length before it sends
				// the headers.
				skeleton.invoke(exchange.getRequestBody(), out);
			} catch (Exception e) {
				// Wrapped because the exchange handler may only throw IOException.
				throw new IOException(e);
			}
			reply(exchange, out.toByteArray());
		});
		server.createContext("/json", exchange -> {
			// Expects a single key=value query; for example, city=Oslo gives {"city":"Oslo"}.
			String[] pair = exchange.getRequestURI().getQuery().split("=");
			reply(exchange, new JSONObject(Collections.singletonMap(pair[0], pair[1])).toString().getBytes("UTF-8"));
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		// Always status 200; a Hessian fault travels inside a 200 body.
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}

/**
 * Return type of findUser; Serializable so Hessian's default serializers can write it.
 */
class ServerUser implements Serializable {
	String name;
	int length;
}
