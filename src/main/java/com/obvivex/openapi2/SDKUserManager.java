/*
 * Wraps UserAuthentication and keeps the logged-in user's account, user id, sid and session in
 * Setting. loginEx fills those values on a 200 response. logout, the profile updates, appsso,
 * keepalive and validEx then read them back instead of taking them as arguments. init must run
 * first to store the app id, while forgetEx and reset work without stored credentials. The Ex
 * methods return envelopes whose RandCode payload is replaced by a RandCodeEx copy.
 */
package com.obvivex.openapi2;

import android.content.Context;

/**
 * 用户认证
 */

public class SDKUserManager extends UserAuthentication {
	private Setting setting = null;
	public SDKUserManager(Context context) {
		super(context);
		this.setting=new Setting(context);
	}
	public abstract class ValidType{
	    //未知
		public final static int Unknown = 0;
	    //注册
		public final static int SignupValid = 1;
	    //忘记
		public final static int ForgetValid = 2;
	    //变更
		public final static int UpdateValid = 3;
    }
	public abstract class MsgType
    {
		//未知
		public final static int Unknown = 0;
	    //短信
		public static final int SMS = 1;
	    //语音
		public static final int Voice = 2;
    }
	
	@Override
	public void init(SDKConfig config){
		super.init(config);
		if(setting!=null){
			setting.setAppId(config.getAppID());
		}
	}
	
	public JsonResultFinal<UserSession> loginEx(final String account,final String pwd){
		JsonResultFinal<UserSession> jrFinal=null;
		jrFinal = super.login(account, pwd);
		// Credentials are saved only for status 200; any other status or a null result leaves the
		// previously stored user in place for later calls.
		if(jrFinal!=null&&jrFinal.status==200&&setting!=null){
			setting.setAccount(account);
			setting.setSession(jrFinal.oData.getSession());
			setting.setUserId(jrFinal.oData.getUid());
			setting.setSid(jrFinal.oData.getSid());
		}
		return jrFinal;
	}
	
	public JsonResultFinal<Boolean> logout(){
		if(setting!=null){
			// Setting.loginout is not called here, so the stored account, id and session remain
			// after this returns.
			return super.logout(setting.getUserId(), setting.getSid(), setting.getUserSession());
		}
		return null;
	}

	@Override
	public JsonResultFinal<User> getInfo(long userid){
		if(setting!=null){
			return super.getInfo(userid);
		}
		return null;
	}
	
	public JsonResultFinal<User> getInfoEx(long userid){
		if(setting!=null){
			// Sends the stored identity along with the requested id, unlike getInfo, which sends
			// only the user id.
			return super.getInfoEx(userid, setting.getUserId(), setting.getSid(), setting.getUserSession());
		}
		return null;
	}
    public JsonResultFinal<Boolean>  updatePassword(String pwd, String newpwd){
    	if(setting!=null){
			return super.updatePassword(pwd, newpwd, setting.getUserId(), setting.getSid(), setting.getUserSession());
		}
		return null;
    }

    public JsonResultFinal<Boolean>  updateInfo(String name,
            String email,
            String mobile,
            String nick,
            String signature,
            String avatar,
            int gender,
            long birthday){
    	if(setting!=null){
			return super.updateInfo(setting.getUserId(), setting.getSid(), setting.getUserSession(), name, email, mobile, nick, signature, avatar, gender, birthday);
		}
		return null;
    }

    public JsonResultFinal<Boolean>  updateMobile(String id,
            String code,
            String mobile){
    	if(setting!=null){
			return super.updateMobile(setting.getUserId(), setting.getSid(), setting.getUserSession(), id, code, mobile);
		}
		return null;
    }

    public JsonResultFinal<UserSession>  appsso(String appname){
    	
    	JsonResultFinal<UserSession> jrf=null;
    	if(setting!= null){
    		jrf = super.appsso(appname,setting.getUserId(),setting.getSid(),setting.getUserSession());
    		if(jrf!=null&&jrf.status==200){
    			// On a 200 response the returned session is rewritten as the uid, a colon and
    			// EncryptUtil.makeMD5Str of the raw session. For example, uid 42 gives "42:"
    			// followed by that digest string. The raw session is neither kept in the result
    			// nor saved to Setting.
    			String sid = new StringBuilder().append(jrf.oData.getUid()).append(":").append(EncryptUtil.makeMD5Str(jrf.oData.getSession())).toString();
    			jrf.oData.setSession(sid);
    		}
    	}

		return jrf;
    }

    public JsonResult keepalive(){
    	if(setting!=null){
			return super.keepalive(setting.getUserId(),setting.getSid(),setting.getUserSession());
		}
		return null;
    }
    
    public class RandCodeEx extends RandCode {
    	/**
    	 * Copies four fields through setters; a null source leaves each at its default.
    	 */
    	public RandCodeEx(RandCode r){
    		if(null!=r){
    			this.setExpire(r.getExpire());
    			this.setId(r.getId());
    			this.setType(r.getType());
    			this.setUid(r.getUid());
    		}
    	}
    }
    
    /**
     * 忘记密码
     */
    public JsonResultFinal<RandCodeEx>  forgetEx(String mobile){
    	// Needs no stored login; the envelope is rebuilt from the forget result, and only a
    	// non-null payload is converted.
    	JsonResultFinal<RandCode> jrfRandCode = super.forget(mobile);
    	JsonResultFinal<RandCodeEx> jsonResult = new JsonResultFinal<RandCodeEx>(jrfRandCode);
    	
    	if(jrfRandCode.oData != null){
    		jsonResult.oData = new RandCodeEx(jrfRandCode.oData);
    	}
    	return jsonResult;
    }
    
    public JsonResultFinal<RandCodeEx>  validEx(String mobile,int type){
    	// Passes 1, the MsgType.SMS value, so this overload always asks for an SMS code; type is
    	// meant to be one of the ValidType constants.
    	JsonResultFinal<RandCode> jrfRandCode = super.valid(setting.getUserId(),
    			setting.getSid(),setting.getUserSession(),
    			mobile, type, 1);
    	JsonResultFinal<RandCodeEx> jsonResult = new JsonResultFinal<RandCodeEx>(jrfRandCode);
    	
    	if(jrfRandCode.oData != null){
    		jsonResult.oData = new RandCodeEx(jrfRandCode.oData);
    	}
    	return jsonResult;
    }
    
    public JsonResultFinal<RandCodeEx>  validEx(String mobile,int validType,int msgType){
    	// Same as the overload above, but the caller picks the delivery channel from MsgType.
    	JsonResultFinal<RandCode> jrfRandCode = super.valid(setting.getUserId(),
    			setting.getSid(),setting.getUserSession(),
    			mobile, validType, msgType);
    	JsonResultFinal<RandCodeEx> jsonResult = new JsonResultFinal<RandCodeEx>(jrfRandCode);
    	
    	if(jrfRandCode.oData != null){
    		jsonResult.oData = new RandCodeEx(jrfRandCode.oData);
    	}
    	return jsonResult;
    }
    @Override
    public JsonResultFinal<Boolean>  reset(long uid,
            String id,
            String code,
            String password){
    	// Pure pass-through with the uid given by the caller, so a password reset does not depend
    	// on stored credentials.
    	return super.reset(uid, id, code, password);
    }
}
