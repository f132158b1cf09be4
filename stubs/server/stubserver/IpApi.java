// Replacement server, the IP look-up (ip.taobao.com): loopback's country (the caller's own address when asked for "myip") from system property stubserver.loopbackCountry; any other address, or loopback with none set, gets code 1.
package stubserver;

import org.json.JSONObject;

public final class IpApi {
	static void register() {
		StubServer.on("ip.taobao.com", "/service/getIpInfo2.php", IpApi::lookup);
	}

	private static JSONObject lookup(Req r) throws Exception {
		String ip = "myip".equals(r.param("ip")) ? r.remote : r.param("ip");
		String country = ip.equals("127.0.0.1") || ip.equals("0:0:0:0:0:0:0:1") ? System.getProperty("stubserver.loopbackCountry") : null;
		if (country == null || country.isEmpty())
			return new JSONObject().put("code", 1).put("data", "invalid ip");
		return new JSONObject().put("code", 0).put("data", new JSONObject().put("ip", ip).put("country", country));
	}
}
