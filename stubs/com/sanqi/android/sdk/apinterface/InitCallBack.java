// Stand-in for the sign-in/payment SDK's init callback; called members only.
package com.sanqi.android.sdk.apinterface;

public interface InitCallBack {
	void initSuccess(String appcode, String onlineid);

	void initFaile(String error);
}
