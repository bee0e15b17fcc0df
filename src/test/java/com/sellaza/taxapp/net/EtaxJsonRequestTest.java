/*
 * Runs the app's Volley requests against an HttpServer on a local port and checks what both sides
 * see. The handler records each request's Cookie header, content type and body in received. It
 * always answers with the same JSON, a Set-Cookie session and no charset. Tests enqueue through
 * RequestManager, wait in await for a listener to fill its field, then poll the queue. This takes
 * one request's record before the next request is sent.
 */
package com.sellaza.taxapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.StandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The requests of the app against a local server: form fields, UTF-8 replies, the session cookie, uploads. */
@RunWith(RobolectricTestRunner.class)
public class EtaxJsonRequestTest {
	private HttpServer server;
	private String base;
	/**
	 * A random id per test instance, so a matching cookie in a later request can only have come
	 * from this server's reply.
	 */
	private final String session = "JSESSIONID=" + UUID.randomUUID();
	/** One entry per request: the Cookie header, the content type and the raw body. */
	private final LinkedBlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
	private JSONObject reply;
	private VolleyError error;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which base reads back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The body is read to the end before answering, so the whole form or multipart payload
			// is recorded.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			received.add(new String[] { ex.getRequestHeaders().getFirst("Cookie"),
					ex.getRequestHeaders().getFirst("Content-Type"), body.toString("UTF-8") });
			byte[] out = "{\"code\":0,\"user_name\":\"张三\",\"taxstation_name\":\"南昌市税务局\"}".getBytes("UTF-8");
			// no charset here: the app must still read UTF-8
			ex.getResponseHeaders().add("Content-Type", "application/json");
			// The cookie's Path /Itaxer matches the path of base, so a client that follows cookie
			// paths sends it on later requests to that base.
			ex.getResponseHeaders().add("Set-Cookie", session + "; Path=/Itaxer");
			// Giving the exact byte length sends a fixed-length reply rather than a chunked one.
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/Itaxer";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Response.Listener<JSONObject> ok() {
		// Each listener only stores its result in a field, and await reads and clears it.
		return jsonObj -> reply = jsonObj;
	}

	private Response.ErrorListener failed() {
		return volleyError -> error = volleyError;
	}

	/** Idles the main looper until Volley delivers the answer. */
	private JSONObject await() throws Exception {
		StandIn.idleUntil(() -> reply != null || error != null);
		// Any VolleyError fails the test here. reply is reset to null so the next await waits for
		// a fresh answer.
		assertNull(error);
		JSONObject result = reply;
		reply = null;
		return result;
	}

	/**
	 * Splits a URL-encoded form body into decoded fields. A pair without '=' maps to "", and an
	 * empty body gives a single "" key with value "".
	 */
	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return fields;
	}

	@Test
	public void postsFormReadsUtf8AndCarriesTheSessionCookie() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_name", "张三");
		// A null value is still sent; the check below expects it to arrive as an empty field.
		map.put("device_token", null);
		RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(base, "/v2/console/sysuser_login"), ok(), failed(), map));
		JSONObject first = await();
		assertEquals("张三", first.optString("user_name"));
		assertEquals("南昌市税务局", first.optString("taxstation_name"));
		// poll waits up to five seconds and returns null if no request was recorded.
		String[] request = received.poll(5, TimeUnit.SECONDS);
		Map<String, String> fields = form(request[2]);
		assertEquals("张三", fields.get("user_name"));
		assertEquals("", fields.get("device_token"));

		// The second request sends no fields. Only its Cookie header matters, and it must equal
		// the session from the first reply.
		RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(base, "/v2/console/index"), ok(), failed(), new HashMap<String, String>()));
		await();
		assertEquals(session, received.poll(5, TimeUnit.SECONDS)[0]);
	}

	@Test
	public void multipartUploadSendsFieldsAndFile() throws Exception {
		File file = File.createTempFile("avatar", ".jpg");
		file.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write("JPEGDATA".getBytes("UTF-8"));
		fos.close();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", "1001");
		map.put("category", "咨询");
		RequestManager.addRequest(new MultipartRequest(URLs.getURL(base, "/jsp/upload/file_upload_for_e_app.jsp"), ok(), failed(), file, map));
		assertEquals(0, await().optInt("code", -1));
		String[] request = received.poll(5, TimeUnit.SECONDS);
		// The boundary is everything after "boundary=", nine characters, to the end of the content
		// type.
		String boundary = request[1].substring(request[1].indexOf("boundary=") + 9);
		assertTrue(request[1].startsWith("multipart/form-data"));
		String body = request[2];
		// Each part's value is followed by CRLF and the next boundary line. The file part comes
		// last, closed by the boundary with a trailing "--".
		assertTrue(body.contains("name=\"user_id\"\r\n") && body.contains("\r\n\r\n1001\r\n--" + boundary));
		assertTrue(body.contains("\r\n\r\n咨询\r\n--" + boundary));
		// The body was decoded as UTF-8, and the file holds only ASCII bytes, so its content can
		// be matched as text.
		assertTrue(body.contains("filename=\"" + file.getName() + "\"") && body.contains("\r\n\r\nJPEGDATA\r\n--" + boundary + "--"));
	}
}
