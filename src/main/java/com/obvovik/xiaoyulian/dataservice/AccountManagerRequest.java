/*
 * Wraps account operations (signup, login, password changes, verification codes, profile and a
 * heartbeat) as asynchronous requests whose results come back as Android Messages. Every public
 * method starts its own thread, makes one blocking call, packs the result into a Message tagged
 * with the caller's what code, and hands it to the listener held by BaseRequestPro. Most methods
 * go through the SDKUserManager built in the constructor. The two check-in methods instead post
 * directly with the inherited HTTP helpers. No state is shared between calls except that manager
 * and the application object.
 */
package com.obvovik.xiaoyulian.dataservice;

import android.content.Context;
import android.os.Message;

import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.SDKUserManager;
import com.obvivex.openapi2.User;
import com.obvivex.openapi2.UserSession;
import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.setting.VodConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AccountManagerRequest extends BaseRequestPro
{
	/**
	 * Read only by saveUser, which takes the current avatar value from the application settings.
	 */
	private XYApplication app=null;
	/**
	 * One manager serves every request thread this instance starts; it is created and initialised
	 * once in the constructor.
	 */
	private SDKUserManager userAuthentication = null;
	public AccountManagerRequest(Context context) {
		// The context must itself implement DataServiceListener, or this cast throws
		// ClassCastException before anything else is set up.
		super((DataServiceListener)context);
		app=(XYApplication)context.getApplicationContext();
		userAuthentication=new SDKUserManager(context);
		// Initialisation happens here, so every request method can assume the manager is ready
		// once construction returns.
		userAuthentication.init(new VodConfig());
	}
	/**
	 * 注册新账号
	 */
	public void postSignup(final int what,final String account,final String password,final String nick) {
		// A new thread per call keeps the blocking SDK call off the caller's thread. Concurrent
		// calls run independently, so their Messages can arrive in any order; the what code is how
		// the receiver tells them apart.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonResultFinal<User> jrf = userAuthentication.register(account, password, nick, "");

				Message msg = new Message();
				msg.what = what;
				// arg1 carries the HTTP status and arg2 the result status. When the call returns
				// null both stay at Message's default of 0 and obj is null, so receivers must
				// null-check obj before using it.
				if (jrf!=null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				// The listener is fetched only after the request finishes, and a null from either
				// lookup step drops the Message silently instead of throwing.
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * 手机号注册
	 */
	public void mobilesignup(final int what,final String password,final String id,final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The parameters go to the SDK in the same order they arrive: password, id, code.
				JsonResultFinal<User> jrf = userAuthentication.mobilesignup(password,id,code);

				Message msg = new Message();
				msg.what = what;
				if (jrf!=null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 登录
	 */
	public void login(final int what,final String username,final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Unlike signup, which yields a User, login yields a UserSession payload in obj,
				// so receivers for this what code must cast it accordingly.
				JsonResultFinal<UserSession> jrf = userAuthentication.loginEx(username, password);

				Message msg = new Message();
				msg.what = what;
				if (jrf!=null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * 修改密码
	 */
	public void postPassWord(final int what,final String password,final String newSecret) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The payload is only a Boolean; the status fields in arg1 and arg2 are what
				// distinguish the kinds of failure.
				JsonResultFinal<Boolean> jrf = userAuthentication.updatePassword(password, newSecret);

				Message msg = new Message();
				msg.what = what;
				if (jrf != null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 忘记密码
	 */
	public void forget(final int what,final String mobile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both forget and valid return a RandCodeEx payload, so a receiver can share
				// handling for the two what codes.
				JsonResultFinal<SDKUserManager.RandCodeEx> jrf = userAuthentication.forgetEx(mobile);

				Message msg = new Message();
				msg.what = what;
				if (jrf!=null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 获取验证码
	 */
	public void valid(final int what,final String mobile,final int validType,final int msgType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// validType and msgType are forwarded unchanged; this class gives them no meaning
				// and does no range check.
				JsonResultFinal<SDKUserManager.RandCodeEx> jrf = userAuthentication.validEx(mobile, validType, msgType);

				Message msg = new Message();
				msg.what = what;
				if (jrf!=null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 绑定手机号码
	 */
	public void bind(final int what,final String id,final String code,final String mobile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Arguments are passed in the order id, code, mobile, matching this method's own
				// parameter order.
				JsonResultFinal<Boolean> jrf = userAuthentication.updateMobile(id, code, mobile);
				Message msg = new Message();
				msg.what = what;
				if (jrf!=null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 验证验证码
	 */
	public void validCheck(final int what,final String id,final String code,final int validType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonResultFinal<Boolean> jrf = userAuthentication.valid_check(id, code, validType);
				Message msg = new Message();
				msg.what = what;
				if (jrf!=null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 用户信息
	 */
	public void getUserInfo(final int what,final long id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user id here is a primitive long, whereas postResetPassword takes a boxed
				// Long uid.
				JsonResultFinal<User> jrf = userAuthentication.getInfoEx(id);
				Message msg = new Message();
				msg.what = what;
				if (jrf!=null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 重置密码
	 */
	public void postResetPassword(final int what,final Long uid,final String id,final String code,final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonResultFinal<Boolean> jrf = userAuthentication.reset(uid, id, code, password);
				Message msg = new Message();
				msg.what = what;
				if (jrf != null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 心跳包
	 */
	public void keepLive(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The keepalive call returns a plain JsonResult with no typed payload, so
				// receivers get only the status fields and the raw result.
				JsonResult jrf = userAuthentication.keepalive();
				Message msg = new Message();
				msg.what = what;
				if (jrf!=null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 提交用户信息
	 */
	public void saveUser(final int what,final String name,final String email,final String mobile,final String nick,final String signature,final int gender) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The avatar is read from application settings when the thread runs, not when
				// saveUser is called, so a change made in between is what gets submitted. The
				// trailing 1L is passed through as a constant.
				JsonResultFinal<Boolean> jrf = userAuthentication.updateInfo(name, email, mobile, nick, signature, app.getSetting().getUseravata(), gender, 1L);
				Message msg = new Message();
				msg.what = what;
				if (jrf != null) {
					msg.arg2=jrf.status;
					msg.arg1 = jrf.statusOfHttp;
				}
				msg.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * 签到记录
	 */
	public void postAttendHistory(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This request bypasses the SDK manager and uses BaseRequestPro's own POST
				// helpers. It is sent with an empty parameter list.
				HttpPost httpRequst = getPostRequest("http://campaign.gamehub.example/report/mylianchecklog");
				ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				JsonResult json= postData(httpRequst, httpParams,what);
				Message msg = new Message();
				msg.what = what;
				if (json != null) {
					msg.arg2 = json.status;
					msg.arg1 = json.statusOfHttp;
				}
				msg.obj = json;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * 签到
	 */
	public void postAttend(final int what,final String checkFrom) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpPost httpRequst = getPostRequest("http://campaign.gamehub.example/report/lianchecklog");
				ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				// The only form field is checkfrom, taken from the caller unchanged; a null
				// checkFrom is passed through as is.
				httpParams.add(new BasicNameValuePair("checkfrom", checkFrom));
				JsonResult json= postData(httpRequst, httpParams,what);
				Message msg = new Message();
				msg.what = what;
				if (json != null) {
					msg.arg2 = json.status;
					msg.arg1 = json.statusOfHttp;
				}
				msg.obj = json;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null){
					listener.sendMessage(msg);
				}
			}
		}).start();
	}
}
