/*
 * Hosts the Cocos2d-x game in a landscape, keep-screen-on activity. It stacks two full-screen
 * LinearLayouts over the game view: one that can hold a WebView, and a white logo splash on top.
 * It reads a source id and an exit message from assets, then starts the PayManager SDK. Static
 * helpers reach the activity through actInstance, so they need onCreate to have run first. UI work
 * is posted with runOnUiThread, while SDK login and logout results are forwarded to native code on
 * the GL thread.
 */
package org.cocos2dx.qdhssg;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sanqi.android.sdk.apinterface.InitCallBack;
import com.sanqi.android.sdk.apinterface.LoginCallBack;
import com.sanqi.android.sdk.apinterface.LogoutCallBack;
import com.sanqi.android.sdk.apinterface.RechargeCallBack;
import com.sanqi.android.sdk.apinterface.UserAccount;
import com.sanqi.android.sdk.ui.PayManager;
import com.yxxinglin.xzid7286.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class game extends Cocos2dxActivity {
	/**
	 * Set in onCreate; every static helper dereferences it, so calling one before onCreate throws
	 * NullPointerException.
	 */
	public static game actInstance;
	/**
	 * True during the two-second window after the first back press; mExitHandler clears it when
	 * the delayed message arrives.
	 */
	boolean	isExit;
	/**
	 * Toast text taken from the exit_text line of gameconf.txt; stays empty when the asset or key
	 * is missing.
	 */
	private String m_exittext="";
	/**
	 * White splash overlay holding the logo; closeLogo's delayed step sets it to null once the
	 * view is removed.
	 */
	private LinearLayout m_loading;
	private static String m_serverid="";
	private LinearLayout m_webLayout;
	private WebView m_webView;
	/**
	 * First line of sourceid.dat, appended to the login session and returned by getSDKCode; stays
	 * "" if the asset cannot be opened, and becomes null if the file is empty because readLine
	 * returns null.
	 */
	private static String m_fromid="";
	
	/**
	 * Created while the activity is constructed, so it is bound to the main looper; any message,
	 * including the delayed one sent by exit, ends the double-press window.
	 */
	Handler mExitHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,     
        		   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists from Gingerbread on, so older systems fall
    	// back to fixed landscape.
    	int nSDKVersion = Integer.parseInt(Build.VERSION.SDK);
    	if ( nSDKVersion >= Build.VERSION_CODES.GINGERBREAD) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    	actInstance = this;   
    	// Added before m_loading, so the splash added later sits above any WebView placed in this
    	// layout.
    	m_webLayout = new LinearLayout(this);
    	actInstance.addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	getGameConfig();
    	m_loading = new LinearLayout(this);
    	actInstance.addContentView(m_loading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        m_loading.setBackgroundColor(Color.parseColor("#ffffff"));
        ImageView iv = new ImageView(this);
        m_loading.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);    
		iv.setImageResource(R.drawable.logo);
		initSDK();

    }
    /**
     * The two assets are read in separate try blocks, so a missing sourceid.dat does not stop
     * gameconf.txt from being read, and the reverse.
     */
    private void getGameConfig(){
    	try{
    		InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("sourceid.dat"));
    		BufferedReader bufReader = new BufferedReader(inputReader);
    		LineNumberReader reader=new LineNumberReader(bufReader);    		
    		String s=reader.readLine();
    		m_fromid = s;
    		reader.close();
    		bufReader.close();
    	}catch(Exception e){e.printStackTrace();}
    	try {
   		 	InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("gameconf.txt"));
   		 	BufferedReader bufReader = new BufferedReader(inputReader);
   		 	LineNumberReader reader=new LineNumberReader(bufReader);
   		 	while(true){
   		 		String s=reader.readLine();
   		 		if(s==null)break;
   		 		// "exit_text=Press again" splits into ["exit_text","Press again"]; text after a
   		 		// second '=' is dropped, and a line with no '=' throws, which the catch below
   		 		// handles and which ends the loop.
   		 		String[] strArray=s.split("=");
   		 		if("exit_text".equals(strArray[0])){
   		 			m_exittext = strArray[1];
   		 		}
   		 	}
   		 	reader.close();
   		 	bufReader.close();
    	}catch (Exception e) {e.printStackTrace();}
    }
 	private void initSDK()
    {        
            // APPID is only logged; APPKEY is what PayManager.init receives.
            String newappid = getMetaData("APPID");
            String newappkey = getMetaData("APPKEY");
            Log.d("INIT", "APPID="+newappid);
            PayManager.getInstance().init(this, newappkey, mInitCallBackImp, true, 2); 
            PayManager.getInstance().setLogoutCallBackImp(mLogoutCallBackImp);
    }
 	/**
 	 * Returns "" when the key or the whole metadata bundle is absent, and converts non-string
 	 * values with toString, so integer metadata 6 comes back as "6"; a package-lookup failure
 	 * becomes a RuntimeException.
 	 */
 	public String getMetaData(String key) {
        PackageManager packageManager = getPackageManager();
        Object value = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) { throw new RuntimeException(
                "Could not read the name in the manifest file.", e); }
        if (value == null) { value = ""; }
        return value.toString();
    }
	/**
	 * Returns "" when the lookup throws, because versionName keeps its initial value, and also
	 * when the package reports a null or empty name.
	 */
	public String getAppVersionName() {
	       String versionName = "";
	       try {
	        PackageManager pm = getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
	        versionName = pi.versionName;
	        if (versionName == null || versionName.length() <= 0) {
	         return "";
	        }
	       } catch (Exception e) {
	        Log.e("VersionInfo", "Exception", e);
	       }
	       return versionName;
	 }
	/**
	 * Only the first ACTION_DOWN of a back press, with repeat count 0, calls exit; key-up and
	 * repeated back events are consumed here and never reach super. Other keys go to the default
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result=true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					exit();
				}
			}
		}else if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN){
			result=super.dispatchKeyEvent(event);
		}else if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP){
			result=super.dispatchKeyEvent(event);
		}else{
			result=super.dispatchKeyEvent(event);
		}
		return result;
	}
    
	/**
	 * First press shows the toast and schedules the reset after 2000 ms; a second press inside
	 * that window exits the game.
	 */
	public void exit(){
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), m_exittext,
                    Toast.LENGTH_SHORT).show();
            mExitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            exitGame();
        }
	}
	public static void showExitPage() {
		  actInstance.runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
              }
          });
	}
	/**
	 * Lets the SDK shut down first, then kills the process outright, so no further activity
	 * lifecycle callbacks run.
	 */
	public static void exitGame(){
		 beforeDestory();
		 android.os.Process.killProcess(android.os.Process.myPid());
	}
	public static Object getJavaActivity(){
		return actInstance;
	}
	
	/**
	 * availMem is in bytes, and dividing by 1024*1024 gives whole megabytes; for example,
	 * 1,610,612,736 bytes becomes 1536.
	 */
	public static int getAvailMemory() {
		 ActivityManager am = (ActivityManager) actInstance.getSystemService(Context.ACTIVITY_SERVICE);
		 ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		 am.getMemoryInfo(mi);
		 return (int) (mi.availMem/(1024*1024));
	}
	/**
	 * removeWebView and the creation runnable both go through runOnUiThread in that order, so any
	 * old view is destroyed before the new one is created, whether or not the caller is on the UI
	 * thread.
	 */
	public void displayWebView(final int x,final int y,final int width,final int height){  
        removeWebView();
        this.runOnUiThread(new Runnable() {  
            @Override  
            public void run() 
            {  
                m_webView = new WebView((Cocos2dxActivity) getJavaActivity());
                m_webLayout.addView(m_webView);
                // addView without explicit params gives the view default LinearLayout params,
                // which is why this cast holds. The margins then place it x, y pixels from the
                // top-left of the full-screen layout.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();  
                linearParams.leftMargin=x;  
                linearParams.topMargin=y; 
                linearParams.width=width;
                linearParams.height=height;
                m_webView.setLayoutParams(linearParams);  
                // Fully transparent, so the game stays visible behind the page.
                m_webView.setBackgroundColor(Color.TRANSPARENT);
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setAppCacheEnabled(false);
                m_webView.setWebViewClient(new WebViewClient()
				{
					@Override 
					public boolean shouldOverrideUrlLoading(WebView view, String url) 
					{			        	
					    // Returning false lets the WebView load followed links itself instead of
					    // handing them to another app.
					    return false;
					}
				});
            }  
        });  
    }  
	/**
	 * Posted after displayWebView's runnable, so a call made right after displayWebView loads into
	 * the new view; if no view exists when it runs, the URL is ignored.
	 */
	public void updateURL(final String url){
		this.runOnUiThread(new Runnable(){
			@Override  
			public void run(){  
				if(m_webView!=null) m_webView.loadUrl(url);
			}
		});
	}
	public void removeWebView(){  
	    this.runOnUiThread(new Runnable(){  
	        @Override  
	        public void run(){   
	        	// The null check makes a repeated removal, or a removal with nothing shown, do
	        	// nothing.
	        	if( m_webView != null ){
	        		m_webLayout.removeView(m_webView);  
	                m_webView.destroy();
	                m_webView = null;
	        	}
	        }  
	    });
	}
	public static void setLocalNotification(int hours,String msg,boolean isAppStart){
		
	}
	/**
	 * The SDK reports the result through mLoginCallBackImp, which forwards it to native code.
	 */
	public static void showLoginView(){
		actInstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				PayManager.getInstance().login(actInstance,mLoginCallBackImp);
			}
		});
	}
	public static void showUserCenter(){
		actInstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				PayManager.getInstance().enterUserCenter(actInstance,mLogoutCallBackImp);
			}
		});
	}
	public static void gameLogout(){
		PayManager.getInstance().logout(mLogoutCallBackImp);
	}
	/**
	 * Runs the logout and a fresh login prompt back to back on the UI thread.
	 */
	public static void switchLoginView(){
		actInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				gameLogout();
			    showLoginView();
			}
		});
	}

	
	public static void setRoleInfo(String roleName,String gameLevel,String serverName,String xuyuan,String viplevel,String productID,String rolecash){

	}
	public static void beforeDestory() {
		PayManager.getInstance().exitSDK();
	}
	/**
	 * Native code runs on the GL thread, so the result is posted there rather than called from the
	 * SDK's thread; the activity comes from Cocos2dxActivity.singleAcitivy, not actInstance.
	 */
	public static void onLoginRet(String uid,String extra,String code,String account) {
        Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.singleAcitivy;
        activity.runOnGLThread(new Runnable(){
            @Override
            public void run(){
                nativeLoginRet(uid, extra,code,account);   
            }
        });
    }
	public static void onLogoutRet()
    {
        Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.singleAcitivy;
        activity.runOnGLThread(new Runnable(){
            @Override
            public void run(){
                nativeLogoutRet();
            }
        });
    }
	public static void userRegisterRet(String username,String password){

	}
	public static void userCoinCenter(){

	}
	
	/**
	 * Codes returned by getSDKType; androidNone (0) is the fallback when SDK_TYPE metadata is
	 * absent.
	 */
	enum TargetSDK 
	{
	    android3K(10001),
	    androidDJ(10006),
	    androidMP(10016),
	    androidYD(10017),
	    androidZD(10018),
	    android5G(10019),
	    androidJD(10021),
	    androidXL(10026),
	    androidJF(10030),
	    androidLY(10034),
	    androidE7(10037),
	    androidAY(10039),
	    androidYX(10040),
	    android3G(10042),
	    androidCG(10045),
	    androidNone(0);


	    private int value = 0;

	    TargetSDK(int value) {
	        this.value = value;
	    }
	    public int value() {
	        return this.value;
	    }
	};

	public static String getSDKCode(){
		return m_fromid;
	}
	/**
	 * Adds 10000 to the SDK_TYPE metadata, so "6" yields 10006; an absent key yields 0, and a
	 * non-numeric value throws NumberFormatException.
	 */
	public static int getSDKType(){
		String v = actInstance.getMetaData("SDK_TYPE");
		if(v !="")
			return 10000 + Integer.parseInt(v);
		else
			return TargetSDK.androidNone.value();
	}
	
	/**
	 * Defaults to 1 when SDK_LANGUAGE is absent.
	 */
	public static int getAeraLanguage(){
		String v = actInstance.getMetaData("SDK_LANGUAGE");
		if(v !="")
			return Integer.parseInt(v);
		else
			return 1;
	}
	public static String getSDKChargeExtra(){
		return actInstance.getMetaData("SDK_CHARGE_EXTRA");
	}
	/**
	 * Keeps the id as a string in m_serverid and reports it to the SDK on the UI thread.
	 */
	public static void setServerAeraID(int id){
		final String sid = ""+id;
		m_serverid = sid; 
		Log.d("LOGINFO","serverid="+sid);
		actInstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				PayManager.getInstance().sendServerStatics(actInstance,sid);
			}
		});
	}
	/**
	 * Defaults to 0 when SDK_STATUS is absent.
	 */
	public static int getSDKStatus(){
		String v = actInstance.getMetaData("SDK_STATUS");
		if(v !="")
			return Integer.parseInt(v);
		else
			return 0;
	}
	
	/**
	 * Arguments are passed positionally: aeraid becomes areaId, userserverid areaName, roleid
	 * roleId, serialnumber callbackInfo and productName cpRechargeText. The SDK order number is a
	 * fresh makeSerial value on each run, not serialnumber.
	 */
	public static void showPayView(String aeraid,String userserverid,String roleid,String serialnumber,String productName,float price)
	{
		class  MyRunnable implements Runnable
		{
		    protected String areaId; 
		    protected String areaName;
		    protected String roleId;
		    protected String cpRechargeText;
		    protected String callbackInfo;
		    protected float money;
		    protected String exInfo;
		    protected String exInfo2;
		  
		    public MyRunnable(String areaId,String areaName,String roleId,String callbackInfo,String cpRechargeText,float money) {
		        this.areaId = areaId;
		        this.areaName = areaName;
		        this.roleId = roleId;
		        this.callbackInfo = callbackInfo;
		        this.cpRechargeText = cpRechargeText;
		        this.exInfo = areaId + " " + callbackInfo+ " " + getSDKType();
		        // Joins area, callback info and SDK type with '|'; for example, "3", "abc" and
		        // type 10006 give "3|abc|10006", which is sent as the order's extra data.
		        this.exInfo2 = areaId + "|" + callbackInfo+ "|" + getSDKType();
		        this.money = money;
		    }
		    
		    @Override
		    public void run(){
	    		// a positive amount charges a fixed quota, otherwise the SDK lets the user choose
	    		if(money>0.0f){
	    			PayManager.getInstance().rechargeByQuota(actInstance,areaId,roleId,makeSerial(),exInfo2,money,mRechargeCallBackImp);
	    		}else{
	    			PayManager.getInstance().recharge(actInstance,areaId,roleId,makeSerial(),exInfo2,mRechargeCallBackImp);	 
	    		}
	    		
	    		
	    	}
		}
		actInstance.runOnUiThread(new MyRunnable(aeraid,userserverid,roleid,serialnumber,productName,price));
	}
	
	/**
	 * The outer check skips posting once the splash has been removed.
	 */
	public void closeLogo(){
		if(m_loading!=null){
			 this.runOnUiThread(new Runnable(){  
				 @Override  
				 public void run(){
					 // Checked again because an earlier posted closeLogo may have cleared the
					 // field before this runnable runs.
					 if(m_loading==null) return;
					 final int fadetime = 300;
					 AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f,0.0f); 
				     alphaAnimation.setDuration (fadetime);
				     m_loading.startAnimation(alphaAnimation);
					 // Removal waits the same 300 ms so the fade can finish. Clearing m_loading
					 // makes later calls skip the fade, and the removal of a second call made
					 // during the fade finds it already cleared and does nothing.
					 new Handler().postDelayed(new Runnable(){ 
				         @Override
				         public void run(){
				        	  if(m_loading==null) return;
				        	  m_loading.removeAllViews();
				        	  m_loading.setVisibility(View.GONE);
				        	  m_loading = null;
				         }
				     }, fadetime);
				 }
			});
		}
	}
	@Override 
    protected void onStop() {
        super.onStop();
    }

    @Override 
    protected void onResume() {
        super.onResume();
    }

    @Override 
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
    public void onRestart() {
    	super.onRestart();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    public static InitCallBack mInitCallBackImp = new InitCallBack() {
    	@Override
    	public void initSuccess(String appcode,String onlineid) {
        }
        @Override
    	public void initFaile(String error){
        }
    };
    /**
     * Maps the account into onLoginRet's order: uid, user name as extra, session as code and
     * timestamp as account. For example, session "s1" with m_fromid "7" gives code "s1 code=7".
     */
    public static LoginCallBack mLoginCallBackImp = new LoginCallBack() {
        @Override
        public void loginSuccess(UserAccount userAccount) {
        	final String name = userAccount.getUserName();
    		final String stamp = ""+userAccount.getUnixTime();
    		final String uid = ""+userAccount.getUserUid();
    		final String session = userAccount.getSession()+" code="+m_fromid;
    		onLoginRet(uid,name,session,stamp);
        }

        @Override
        public void loginFaile(String errorMsg) {
        }
        
        @Override
    	public void backKey(String msg) {
    	}
    };
    
    public static RechargeCallBack mRechargeCallBackImp = new RechargeCallBack() {
        @Override
        public void rechargeSuccess(UserAccount userAccount) {
        }

        @Override
        public void rechargeFaile(String errorMsg) {
        }
        
        @Override
        public void backKey(String msg) {
        }
    };
    /**
     * Also passed to enterUserCenter and logout, so every SDK logout reaches native code through
     * onLogoutRet.
     */
    public static LogoutCallBack mLogoutCallBackImp = new LogoutCallBack() {
        @Override
    	public void logoutCallBack() {
    		onLogoutRet();
    	}
    };
    /**
     * Reads the label from the application context's PackageManager.
     */
    public static String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = actInstance.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(actInstance.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}
   /**
    * A UUID string is 36 characters including 4 hyphens, so removing them leaves 32 hex
    * characters.
    */
   public static String makeSerial() {
		UUID  guid = UUID.randomUUID();
		String text = guid.toString();
		return(text.replace("-", ""));
   }
    public static String staticGetPackageName() {
        return actInstance.getPackageName();
    }

    /**
     * Renders the 16-byte digest as 32 lowercase hex characters. Each signed byte is shifted into
     * 0..255, so -1 becomes 255 and "ff", and values under 16 get a leading zero, so 10 becomes
     * "0a". Input bytes use the platform default charset, and "" is returned if MD5 is
     * unavailable.
     */
    public static String getMd5Value(String sSecret) { //32
        try {
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            bmd5.update(sSecret.getBytes());
            int i;
            StringBuffer buf = new StringBuffer();
            byte[] b = bmd5.digest();
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Implemented in the game native library, which the static block loads.
     */
    private static native void nativeLoginRet(final String inuid,final String inextra,final String incode,final String inacc);
    private static native void nativeLogoutRet();
    static {
        // Runs when the class is initialized, so the library is loaded before any native method
        // can be called.
        System.loadLibrary("game");
    }
    public static void setAccessToken(String open_id, String pf, String openkey) {

    }

}
