// Replacement server: one request, with its form-encoded or multipart fields and files parsed.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Req {
	/** An uploaded file. */
	public static final class Part {
		public final String filename, type;
		public final byte[] data;

		Part(String filename, String type, byte[] data) {
			this.filename = filename;
			this.type = type;
			this.data = data;
		}
	}

	public final HttpExchange ex;
	/** The host the app addressed (without port), the path, and the caller's address. */
	public final String host, path, remote;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Part> files = new HashMap<String, Part>();

	Req(HttpExchange ex) throws IOException {
		this.ex = ex;
		String h = ex.getRequestURI().getHost();
		if (h == null)
			h = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		host = h;
		path = ex.getRequestURI().getPath();
		remote = ex.getRemoteAddress().getAddress().getHostAddress();
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && m.find())
			multipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		else
			form(new String(body, StandardCharsets.UTF_8));
	}

	/** The page of list that pid (from 1) and page_size (10 when absent) name; other numbers are refused. */
	public JSONArray page(List<JSONObject> list) throws StubServer.Fail {
		int size = number("page_size", 10);
		long from = Math.min((long) (number("pid", 1) - 1) * size, list.size());
		return new JSONArray(list.subList((int) from, (int) Math.min(from + size, list.size())));
	}

	private int number(String name, int otherwise) throws StubServer.Fail {
		if (param(name).isEmpty())
			return otherwise;
		if (!param(name).matches("[1-9]\\d{0,5}"))
			throw new StubServer.Fail("Wrong " + name);
		return Integer.parseInt(param(name));
	}

	/** The field's value, or "" when it was not sent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public void send(int code, String type, byte[] body) throws IOException {
		StubServer.send(ex, code, type, body);
	}

	private void form(String s) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private void multipart(byte[] body, byte[] delim) {
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		for (int i = indexOf(body, delim, 0); i >= 0;) {
			int start = i + delim.length + 2, next = indexOf(body, delim, start);
			if (next < 0)
				return;
			int head = indexOf(body, blank, start);
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
			String name = header(headers, "(?:^|[;\\s])name=\"([^\"]*)\""), file = header(headers, "filename=\"([^\"]*)\"");
			if (file == null)
				params.put(name, new String(data, StandardCharsets.UTF_8));
			else
				files.put(name, new Part(file, header(headers, "(?i)content-type:\\s*(\\S+)"), data));
			i = next;
		}
	}

	private static String header(String headers, String regex) {
		Matcher m = Pattern.compile(regex).matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
