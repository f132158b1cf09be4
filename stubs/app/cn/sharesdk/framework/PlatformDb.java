// Stand-in for the sign-in and sharing SDK: the account a platform signed in with.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;

	public String getUserId() {
		return userId;
	}
}
