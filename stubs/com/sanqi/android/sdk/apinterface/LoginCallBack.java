// Stand-in for the sign-in/payment SDK's login callback; called members only.
package com.sanqi.android.sdk.apinterface;

public interface LoginCallBack {
	void loginSuccess(UserAccount account);

	void loginFaile(String errorMsg);

	void backKey(String msg);
}
