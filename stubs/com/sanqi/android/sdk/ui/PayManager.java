// Stand-in for the sign-in/payment SDK's entry point (a sign-in and billing service that can't
// be had here). It signs in a local guest account, takes orders and answers every one unpaid,
// and logs each call with what it got (tag "SDK"). Only the members game.java calls.
package com.sanqi.android.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.sanqi.android.sdk.apinterface.InitCallBack;
import com.sanqi.android.sdk.apinterface.LoginCallBack;
import com.sanqi.android.sdk.apinterface.LogoutCallBack;
import com.sanqi.android.sdk.apinterface.RechargeCallBack;
import com.sanqi.android.sdk.apinterface.UserAccount;

import java.util.UUID;

public class PayManager {
	private static final String TAG = "SDK";
	private static PayManager instance;
	private long lastUid;
	private UserAccount account;
	private LogoutCallBack logoutCallBack;

	public static synchronized PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	public void init(Context context, String appKey, InitCallBack callBack, boolean option, int mode) {
		Log.d(TAG, "init appkey=" + appKey + " option=" + option + " mode=" + mode);
		if (appKey == null || appKey.length() == 0) {
			callBack.initFaile("no APPKEY");
		} else {
			callBack.initSuccess(appKey, context.getPackageName());
		}
	}

	public void setLogoutCallBackImp(LogoutCallBack callBack) {
		logoutCallBack = callBack;
	}

	public void login(Activity activity, LoginCallBack callBack) {
		if (account == null) {
			lastUid++;
			account = new UserAccount(lastUid, "guest" + lastUid,
					UUID.randomUUID().toString().replace("-", ""), System.currentTimeMillis() / 1000);
		}
		Log.d(TAG, "login uid=" + account.getUserUid() + " name=" + account.getUserName());
		callBack.loginSuccess(account);
	}

	public void logout(LogoutCallBack callBack) {
		Log.d(TAG, "logout");
		account = null;
		callBack.logoutCallBack();
	}

	public void enterUserCenter(Activity activity, final LogoutCallBack callBack) {
		Log.d(TAG, "enterUserCenter");
		new AlertDialog.Builder(activity)
				.setTitle("User centre")
				.setMessage(account == null ? "Not signed in" : account.getUserName() + " (uid " + account.getUserUid() + ")")
				.setPositiveButton("Sign out", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout(callBack);
					}
				})
				.setNegativeButton("Close", null)
				.show();
	}

	public void recharge(Activity activity, String areaId, String roleId, String orderNo, String extra,
			RechargeCallBack callBack) {
		Log.d(TAG, "recharge area=" + areaId + " role=" + roleId + " order=" + orderNo + " extra=" + extra);
		callBack.rechargeFaile("unpaid: order " + orderNo);
	}

	public void rechargeByQuota(Activity activity, String areaId, String roleId, String orderNo, String extra,
			float money, RechargeCallBack callBack) {
		Log.d(TAG, "rechargeByQuota area=" + areaId + " role=" + roleId + " order=" + orderNo + " extra=" + extra
				+ " money=" + money);
		callBack.rechargeFaile("unpaid: order " + orderNo);
	}

	public void sendServerStatics(Activity activity, String serverId) {
		Log.d(TAG, "sendServerStatics server=" + serverId);
	}

	public void exitSDK() {
		Log.d(TAG, "exitSDK");
	}
}
