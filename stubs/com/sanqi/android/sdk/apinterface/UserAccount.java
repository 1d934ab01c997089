// Stand-in for the sign-in/payment SDK's signed-in account; called members only.
package com.sanqi.android.sdk.apinterface;

public class UserAccount {
	private final long userUid;
	private final String userName;
	private final String session;
	private final long unixTime;

	public UserAccount(long userUid, String userName, String session, long unixTime) {
		this.userUid = userUid;
		this.userName = userName;
		this.session = session;
		this.unixTime = unixTime;
	}

	public long getUserUid() {
		return userUid;
	}

	public String getUserName() {
		return userName;
	}

	public String getSession() {
		return session;
	}

	public long getUnixTime() {
		return unixTime;
	}
}
