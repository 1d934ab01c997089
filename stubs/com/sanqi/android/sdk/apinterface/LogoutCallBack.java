// Stand-in for the sign-in/payment SDK's logout callback; called members only.
package com.sanqi.android.sdk.apinterface;

public interface LogoutCallBack {
	void logoutCallBack();
}
