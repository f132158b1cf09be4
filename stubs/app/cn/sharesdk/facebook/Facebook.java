// Stand-in for the sign-in and sharing SDK: the Facebook platform.
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
	public static final String NAME = "Facebook";

	public Facebook() {
		super(NAME);
	}
}
