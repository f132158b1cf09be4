// Replacement server, the upload server (203.0.113.2:800): /api.php stores the upfile part and answers its address, where the file is then served.
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UploadApi {
	private static final String HOST = "203.0.113.2";
	private static final Map<String, Req.Part> files = new HashMap<String, Req.Part>();

	static void register() {
		StubServer.on(HOST, "/api.php", UploadApi::upload);
		StubServer.on(HOST, "/upload/", UploadApi::file);
	}

	private static JSONObject upload(Req r) throws Exception {
		Req.Part p = r.files.get("upfile");
		if (p == null)
			return new JSONObject().put("state", "No file was uploaded");
		String name = p.filename.replaceFirst(".*?(\\.\\w+)?$", "/upload/" + (files.size() + 1) + "$1");
		files.put(name, p);
		return new JSONObject().put("state", "SUCCESS").put("url", "http://" + HOST + ":800" + name).put("original", p.filename)
				.put("size", p.data.length);
	}

	private static JSONObject file(Req r) throws Exception {
		Req.Part p = files.get(r.path);
		if (p == null)
			r.send(404, "text/plain", new byte[0]);
		else
			r.send(200, p.type == null ? "application/octet-stream" : p.type, p.data);
		return null;
	}
}
