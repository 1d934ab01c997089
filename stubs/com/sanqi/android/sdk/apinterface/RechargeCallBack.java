// Stand-in for the sign-in/payment SDK's recharge callback; called members only.
package com.sanqi.android.sdk.apinterface;

public interface RechargeCallBack {
	void rechargeSuccess(UserAccount account);

	void rechargeFaile(String errorMsg);

	void backKey(String msg);
}
