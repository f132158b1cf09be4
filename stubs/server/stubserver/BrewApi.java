// Replacement server, the machine's brews: the machine's cloud reports each finished brew of milk or water, kept for the baby bound to that machine.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class BrewApi {
	private static final Map<String, List<JSONObject>> brews = new HashMap<String, List<JSONObject>>();

	static void register() {
		StubServer.on("/api/device/brew", BrewApi::brew);
	}

	/** The brews (kind "milk" or "water", ml, time in epoch ms) made for the baby, newest first. */
	public static synchronized List<JSONObject> brews(String babyId) {
		List<JSONObject> list = brews.get(babyId);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	private static synchronized JSONObject brew(Req r) throws Exception {
		String baby = BabyApi.babyOfDevice(r.param("did")), kind = r.param("kind");
		if (baby == null)
			throw new StubServer.Fail("No baby is bound to this machine");
		if (!kind.equals("milk") && !kind.equals("water") || !r.param("ml").matches("\\d+"))
			throw new StubServer.Fail("Unknown brew");
		if (!brews.containsKey(baby))
			brews.put(baby, new ArrayList<JSONObject>());
		brews.get(baby).add(0, new JSONObject().put("kind", kind).put("ml", Integer.parseInt(r.param("ml")))
				.put("time", System.currentTimeMillis()));
		return StubServer.ok(null);
	}
}
