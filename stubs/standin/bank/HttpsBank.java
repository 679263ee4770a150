/*
 * Stand-in for the bank's HTTPS server (not part of the app): a local HttpsServer on 127.0.0.1
 * at path /android that reads the app's POST body (mobile=..&user=..&msg=.., not URL-encoded),
 * hands msg to StandInBank and answers with the encrypted reply (status 200), or status 500 with
 * "noservice" when the request cannot be handled.
 */
package standin.bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpsBank {

	private final HttpsServer server;

	/** Starts the server with the key pair in a PKCS#12 file (the certificate for localhost). */
	public HttpsBank(final StandInBank bank, String keyStoreFile, char[] password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keyStoreFile);
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/android", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = read(exchange.getRequestBody());
				int user = body.indexOf("&user=");
				int msg = body.indexOf("&msg=");
				String reply = null;
				if (body.startsWith("mobile=") && user > 0 && msg > user
						&& body.substring("mobile=".length(), user).equals(bank.mobile)) {
					reply = bank.receive(body.substring(msg + "&msg=".length()));
				}
				int status = 200;
				if (reply == null) {
					status = 500;
					reply = "noservice";
				}
				byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
				exchange.sendResponseHeaders(status, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	/** The address to give the app (system property bank.baseUrl). */
	public String baseUrl() {
		return "https://localhost:" + server.getAddress().getPort() + "/android";
	}

	public void stop() {
		server.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
