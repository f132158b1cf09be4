// Stand-in for the sign-in and sharing SDK: a platform signs in with the account that system property sharesdk.<NAME>.account names (and fails without one) and shares at once; nothing leaves the machine.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8, ACTION_SHARE = 9;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public static class ShareParams {
		String title, text, imageUrl, url;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	// The platform's own app is taken to be installed.
	public boolean isClientValid() {
		return true;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		final String id = System.getProperty("sharesdk." + name + ".account");
		db.userId = id;
		post(() -> {
			if (id == null || id.isEmpty())
				listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no " + name + " account"));
			else {
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", id);
				res.put("nickname", id);
				listener.onComplete(this, ACTION_USER_INFOR, res);
			}
		});
	}

	public void share(ShareParams params) {
		post(() -> listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>()));
	}

	private void post(final Runnable r) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				r.run();
		});
	}
}
