// Replacement server: the one place where each area's endpoint file is registered, one line per area.
package stubserver;

final class Routes {
	static void register() {
		UserApi.register();
		UploadApi.register();
		IpApi.register();
		BabyApi.register();
		MomentApi.register();
		NotifyApi.register();
		ShareApi.register();
		PageApi.register();
		NewsApi.register();
		MilkApi.register();
		BrewApi.register();
		GrowingApi.register();
		AppApi.register();
		FeedbackApi.register();
	}
}
