// Stand-in for the sign-in and sharing SDK: hands out its platforms; nothing leaves the machine.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	// A start of the app begins with no platform signed in.
	public static void initSDK(Context context) {
		for (Platform p : new Platform[] { new Wechat(), new WechatMoments(), new SinaWeibo(), new QQ(), new Facebook(), new Twitter() })
			platforms.put(p.getName(), p);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static Platform getPlatform(String name) {
		return platforms.get(name);
	}
}
