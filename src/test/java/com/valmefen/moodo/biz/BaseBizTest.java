package com.valmefen.moodo.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valmefen.moodo.bean.ResponseBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseBizTest {

	private String proxyHost;
	private ServerSocket server;

	@Before
	public void directConnections() throws Exception {
		// clearProperty returns the previous value, which restore puts back.
		proxyHost = System.clearProperty("http.proxyHost");
		// Port 0 lets the system pick a free port, which post reads from getLocalPort.
		server = new ServerSocket(0);
	}

	@After
	public void restore() throws Exception {
		server.close();
		if (proxyHost != null)
			System.setProperty("http.proxyHost", proxyHost);
	}

	/** Answers one request with the body, or holds it unanswered when body is null. */
	private void serve(final String body) {
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				int length = 0;
				// Reads header lines up to the blank line; if the client closes first, readLine
				// gives null, isEmpty throws, and the catch below ends the thread.
				for (String line; !(line = in.readLine()).isEmpty();)
					if (line.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(line.substring(15).trim());
				// The body is read past before the answer is written, so the whole request has
				// been consumed first.
				in.skip(length);
				if (body == null) {
					// Holding for 3000 ms outlasts the 300 ms timeout used in
					// failuresMapToTheirCodes, so the client times out first.
					Thread.sleep(3000);
					return;
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				OutputStream out = socket.getOutputStream();
				// Content-Length together with Connection: close tells the client where the body
				// ends.
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(bytes);
				out.flush();
			} catch (Exception e) {
				// the client has gone
			}
		}).start();
	}

	private ResponseBean post(int timeOut) {
		return BaseBiz.sendPost("http://127.0.0.1:" + server.getLocalPort() + "/api/user/login", timeOut, new HashMap<String, String>());
	}

	@Test
	public void successIsStatus10000Or1OrSUCCESS() {
		for (String status : new String[] { "10000", "1", "SUCCESS" }) {
			ResponseBean bean = new ResponseBean();
			bean.setStatus(status);
			assertTrue(status, BaseBiz.checkSuccess(bean));
		}
		// "success" in lower case fails, so the match on "SUCCESS" is case-sensitive.
		for (String status : new String[] { "0", "801", "success" }) {
			ResponseBean bean = new ResponseBean();
			bean.setStatus(status);
			assertFalse(status, BaseBiz.checkSuccess(bean));
		}
	}

	@Test
	public void replyGivesStatusInfoAndDataText() {
		serve("{\"status\":\"1\",\"message\":\"ok\",\"data\":{\"id\":\"7\"}}");
		ResponseBean bean = post(5000);
		assertEquals("1", bean.getStatus());
		assertEquals("ok", bean.getInfo());
		// The data comes back as raw JSON text; converting it is left to BaseBean.
		assertEquals("{\"id\":\"7\"}", bean.getObject());
	}

	@Test
	public void failuresMapToTheirCodes() throws Exception {
		serve("<html>not json</html>");
		assertEquals("803", post(5000).getStatus());

		serve(null);
		ResponseBean timedOut = post(300);
		assertEquals("802", timedOut.getStatus());
		assertEquals("The network timed out", timedOut.getInfo());

		// With the socket closed the connection is refused, which maps to 801.
		server.close();
		ResponseBean refused = post(5000);
		assertEquals("801", refused.getStatus());
		assertFalse(BaseBiz.checkSuccess(refused));
	}
}
