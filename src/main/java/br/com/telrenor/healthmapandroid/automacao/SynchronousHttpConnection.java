/*
 * Sends one blocking request per call, a POST of JSON text or a GET, and returns the reply decoded
 * as UTF-8. Both verbs go through open, which sets the timeouts and the JSON Accept header, and
 * then through read, which picks the stream by status code and disconnects when it is done.
 */
package br.com.telrenor.healthmapandroid.automacao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls for worker threads. Both return the response body, also for an error status
 * (the callers read the server's message from it), and throw IOException when the server can't be
 * reached.
 */
public class SynchronousHttpConnection {

	/**
	 * Milliseconds, used as both the connect and the read timeout of every connection.
	 */
	private static final int TIMEOUT = 30000;

	public SynchronousHttpConnection() {
	}

	public String post(String url, String json) throws IOException {
		HttpURLConnection con = open(url);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		// The body must be written and the stream closed before read asks for the response code; a
		// null json is sent as an empty body.
		try (OutputStream os = con.getOutputStream()) {
			os.write(Util.verifyNull(json).getBytes(StandardCharsets.UTF_8));
		}
		return read(con);
	}

	public String get(String url) throws IOException {
		HttpURLConnection con = open(url);
		con.setRequestMethod("GET");
		return read(con);
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setRequestProperty("Accept", "application/json");
		return con;
	}

	private String read(HttpURLConnection con) throws IOException {
		try {
			int status = con.getResponseCode();
			// Reading getInputStream on a 4xx or 5xx reply would throw, so those replies read the
			// error stream and still return the server's body.
			InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
			// getErrorStream can be null when the error reply has no body; the result is then an
			// empty string.
			if (in == null) return "";
			try (InputStream is = in) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
				return new String(bos.toByteArray(), StandardCharsets.UTF_8);
			}
		} finally {
			con.disconnect();
		}
	}
}
