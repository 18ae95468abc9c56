/*
 * Wraps the user account endpoints of a remote API: each call builds one HTTP request, sends it
 * through the inherited PostData or getData, and turns the JSON reply into a JsonResultFinal. init
 * must run before any call, because it supplies the app ID, the server base URL and the RSA key
 * that every request reads. Calls that carry credentials AES-encrypt a query-style plaintext,
 * RSA-wrap the AES key, and post both; that same AES key later decrypts session or password fields
 * in the reply. Calls made for a signed-in user also add an APIV3 Authorization token built from
 * the session, user ID, sid and app ID.
 */
package com.obvivex.openapi2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold no per-user state. The caller passes the session, sid and user ID on each
 * authenticated call, so one instance can serve any user once init has run.
 */
class UserAuthentication extends SDKNetworkBase {

	/**
	 * RSA key passed to EncryptUtil.RSAEncrypt to wrap each request's AES key. It stays null until
	 * init runs.
	 */
	private String secureKey = null;
	/**
	 * Set by init. It goes into the User-Agent, into several encrypted payloads, and into every
	 * Authorization token.
	 */
	private String appID = null;
	/**
	 * Base URL that each endpoint path is appended to. Before init, string concatenation turns the
	 * null into a URL that starts with "null".
	 */
	private String apiServer = null;
	private Context context = null;
	private DeviceUtil deviceUtil = null;

	/**
	 * Takes only the device helper here. The server settings arrive later through init, so
	 * creating the object and configuring it are separate steps.
	 */
	public UserAuthentication(Context context) {
		this.context = context;
		deviceUtil = DeviceUtil.getDeviceUtil(context);
	}

	/**
	 * 用户登入
	 * 
	 * @param userName
	 * @param password
	 * @return
	 */
	protected JsonResultFinal<UserSession> login(String userName, String password) {

		// The login flow is: encrypt the credentials, send them, then decrypt the returned session
		// with the same AES key. resultModel must therefore stay in scope until the reply has been
		// parsed.
		HttpPost post = getPostRequest(apiServer + "/v2/api/user/login");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		// User-Agent layout is appID/versionName;Android/release;manufacturer/model;lang. For
		// example appID "demo", version "1.2", release "9", maker "M", model "X1" and lang "zh"
		// give "demo/1.2;Android/9;M/X1;zh". Every method in this class repeats this exact format.
		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		// The current time in milliseconds is sent as the nonce. Two logins within the same
		// millisecond would carry the same value.
		long nonce = System.currentTimeMillis();
		Log.d("UserAuthentication", String.valueOf(nonce));

		// Values are formatted in as they are, with no URL encoding. A name or password containing
		// & or = therefore changes how the plaintext splits into pairs.
		String data = String.format("name=%s&password=%s&device=8&nonce=%d&app=%s", userName, password,
				nonce, appID);

		// The result carries both the ciphertext (EnCryptResult) and the AES key it used (Skey).
		// The key is needed twice: wrapped here for the server, and reused below to decrypt the
		// reply.
		EncryptUtil.AESResultModel resultModel = EncryptUtil.AESEncryptECB(data);

		String ciphertext = resultModel.EnCryptResult;
		// The AES key is wrapped with the configured RSA key, so only the holder of the matching
		// private key can recover it and read the data field.
		String cipherkey = EncryptUtil.RSAEncrypt(secureKey, resultModel.Skey);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", ciphertext));
		params.add(new BasicNameValuePair("encryptkey", cipherkey));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<UserSession> jrf = new JsonResultFinal<UserSession>(jr);

		// Only a 200 status is parsed. Any other status returns jrf exactly as the JsonResultFinal
		// constructor built it from jr, with oData left untouched.
		if (jr.status == 200) {

			// The cast expects the success payload to be a JSON object.
			JSONObject jo = (JSONObject) jr.data;
			try {

				UserSession userSession = JSONHelper.parseObject(jo, UserSession.class, true);
				// The server returns the session encrypted under this request's AES key. It is
				// decrypted in place, so callers receive a usable session string. A missing
				// session is left as null.
				if (userSession != null && userSession.getSession() != null) {
					String sesstion = EncryptUtil.AESDEcryptECB(resultModel.Skey, userSession.getSession());
					userSession.setSession(sesstion);
				}

				jrf.oData = userSession;
			} catch (JSONException e) {
				// 10001 is this class's own code for a reply that arrived with status 200 but
				// could not be mapped onto the model class. The same code and message appear in
				// every parsing method below.
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	/**
	 * 用户SSO登出
	 * 
	 * @param currentUserID
	 * @param sid
	 * @param session
	 * @return
	 */
	protected JsonResultFinal<Boolean> logout(long currentUserID, String sid, String session) {

		// The logout request has an empty form body. The user is identified only by the
		// Authorization token built from session, currentUserID, sid and appID.
		HttpPost post = getPostRequest(apiServer + "/v2/api/user/logout");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		post.addHeader("Authorization", "APIV3 " + BaseUtil.createrToken(session, currentUserID, sid, appID));

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<Boolean> jrf = new JsonResultFinal<Boolean>(jr);

		if (jr.status == 200) {

			// A 200 reply whose data is not a Boolean leaves oData null. Callers must therefore
			// treat null as "no answer", not as false.
			if (jr.data instanceof Boolean) {
				jrf.oData = (Boolean) jr.data;
			} else {
				jrf.oData = null;
			}
		}

		return jrf;
	}

	/**
	 * 用户注册
	 * 
	 * @param name
	 * @param password
	 * @param nick
	 * @param mobile
	 * @return
	 */
	public JsonResultFinal<User> register(String name, String password, String nick, String mobile) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/signup");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		// Unlike login, this payload includes neither the app ID nor a nonce. The reply is a User
		// with no session to decrypt, so the AES key is used only for the request.
		String data = String.format("name=%s&password=%s&nick=%s&mobile=%s", name, password, nick, mobile);

		EncryptUtil.AESResultModel resultModel = EncryptUtil.AESEncryptECB(data);

		String ciphertext = resultModel.EnCryptResult;
		String cipherkey = EncryptUtil.RSAEncrypt(secureKey, resultModel.Skey);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", ciphertext));
		params.add(new BasicNameValuePair("encryptkey", cipherkey));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<User> jrf = new JsonResultFinal<User>(jr);

		if (jr.status == 200) {

			JSONObject jo = (JSONObject) jr.data;
			try {

				User user = JSONHelper.parseObject(jo, User.class, true);

				jrf.oData = user;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	/**
	 * 用户快注册
	 * 
	 * @param password
	 * @param id
	 * @param code
	 * @return
	 */
	public JsonResultFinal<User> mobilesignup(String password, String id, String code) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/mobile_signup");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		// The id and code are assumed to come from an earlier verification-code request. They
		// travel inside the encrypted payload together with the app ID.
		String data = String.format("password=%s&id=%s&code=%s&app=%s", password, id, code, appID);

		EncryptUtil.AESResultModel resultModel = EncryptUtil.AESEncryptECB(data);

		String ciphertext = resultModel.EnCryptResult;
		String cipherkey = EncryptUtil.RSAEncrypt(secureKey, resultModel.Skey);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", ciphertext));
		params.add(new BasicNameValuePair("encryptkey", cipherkey));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<User> jrf = new JsonResultFinal<User>(jr);

		if (jr.status == 200) {

			JSONObject jo = (JSONObject) jr.data;
			try {

				User user = JSONHelper.parseObject(jo, User.class, true);

				jrf.oData = user;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	/**
	 * 匿名用户
	 * 
	 * @return
	 */
	public JsonResultFinal<UserSession> generate() {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/generate");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		// Device 8 is the same constant that login and appsso send in their payloads.
		String data = String.format("device=%d&app=%s", 8, appID);

		EncryptUtil.AESResultModel resultModel = EncryptUtil.AESEncryptECB(data);

		String ciphertext = resultModel.EnCryptResult;
		String cipherkey = EncryptUtil.RSAEncrypt(secureKey, resultModel.Skey);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", ciphertext));
		params.add(new BasicNameValuePair("encryptkey", cipherkey));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<UserSession> jrf = new JsonResultFinal<UserSession>(jr);

		if (jr.status == 200) {

			JSONObject jo = (JSONObject) jr.data;
			try {

				// An anonymous account comes back with two fields encrypted under this request's
				// AES key. Both must be decrypted here, because the key is lost once this method
				// returns.
				UserSession userSession = JSONHelper.parseObject(jo, UserSession.class, true);
				if (userSession != null && userSession.getSession() != null) {
					String sesstion = EncryptUtil.AESDEcryptECB(resultModel.Skey, userSession.getSession());
					userSession.setSession(sesstion);
				}

				// decrypt user password
				if (userSession != null && userSession.getUser() != null && userSession.getUser().getPassword() != null) {
					String password = EncryptUtil.AESDEcryptECB(resultModel.Skey, userSession.getUser().getPassword());
					userSession.getUser().setPassword(password);
				}

				jrf.oData = userSession;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userID
	 * @return
	 */
	protected JsonResultFinal<User> getInfo(long userID) {

		// The user ID goes into the query string, and no Authorization header is sent. This is a
		// public lookup.
		HttpGet get = getGetRequest(apiServer + "/v2/api/user/info?uid=" + userID);
		get.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		get.addHeader("User-Agent", ua);

		JsonResult jr = getData(get, 1);

		JsonResultFinal<User> jrf = new JsonResultFinal<User>(jr);

		if (jr.status == 200) {

			JSONObject jo = (JSONObject) jr.data;
			try {

				User user = JSONHelper.parseObject(jo, User.class, true);

				jrf.oData = user;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	/**
	 * Differs from getInfo in two ways: it hits the infoex endpoint and it adds the caller's
	 * Authorization token. The result is parsed into the same User model.
	 */
	protected JsonResultFinal<User> getInfoEx(long userID, long currentUserID, String sid, String session) {

		HttpGet get = getGetRequest(apiServer + "/v2/api/user/infoex?uid=" + userID);
		get.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		get.addHeader("Authorization", "APIV3 " + BaseUtil.createrToken(session, currentUserID, sid, appID));

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		get.addHeader("User-Agent", ua);

		JsonResult jr = getData(get, 1);

		JsonResultFinal<User> jrf = new JsonResultFinal<User>(jr);

		if (jr.status == 200) {

			JSONObject jo = (JSONObject) jr.data;
			try {

				User user = JSONHelper.parseObject(jo, User.class, true);

				jrf.oData = user;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	/**
	 * 修改手机号
	 * 
	 * @param currentUserID
	 * @param sid
	 * @param session
	 * @param id
	 * @param code
	 * @param mobile
	 * @return
	 */
	protected JsonResultFinal<Boolean> updateMobile(long currentUserID, String sid, String session, String id,
			String code, String mobile) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/updatemobile");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		post.addHeader("Authorization", "APIV3 " + BaseUtil.createrToken(session, currentUserID, sid, appID));

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Empty or null strings are skipped, so only the supplied fields are posted as plain form
		// values, without encryption.
		if (!TextUtils.isEmpty(mobile)) {
			params.add(new BasicNameValuePair("mobile", mobile));
		}

		if (!TextUtils.isEmpty(id)) {
			params.add(new BasicNameValuePair("id", id));
		}

		if (!TextUtils.isEmpty(code)) {
			params.add(new BasicNameValuePair("code", code));
		}

		// If mobile, id and code are all empty, the method returns null without making any
		// request. Callers must handle a null result as well as a JsonResultFinal.
		if (params.size() == 0) {
			return null;
		}

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<Boolean> jrf = new JsonResultFinal<Boolean>(jr);

		if (jr.status == 200) {

			if (jr.data instanceof Boolean) {
				jrf.oData = (Boolean) jr.data;
			} else {
				jrf.oData = null;
			}
		}

		return jrf;
	}

	/**
	 * 修改密码
	 * 
	 * @param password
	 * @param newpassword
	 * @param currentUserID
	 * @param sid
	 * @param session
	 * @return
	 */
	protected JsonResultFinal<Boolean> updatePassword(String password, String newpassword, long currentUserID,
			String sid, String session) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/passwd");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		post.addHeader("Authorization", "APIV3 " + BaseUtil.createrToken(session, currentUserID, sid, appID));

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		// Both the old and the new password go inside the encrypted payload, under the keys
		// password and n. This call requires an Authorization header as well.
		String data = String.format("password=%s&n=%s", password, newpassword);

		EncryptUtil.AESResultModel resultModel = EncryptUtil.AESEncryptECB(data);

		String ciphertext = resultModel.EnCryptResult;
		String cipherkey = EncryptUtil.RSAEncrypt(secureKey, resultModel.Skey);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", ciphertext));
		params.add(new BasicNameValuePair("encryptkey", cipherkey));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<Boolean> jrf = new JsonResultFinal<Boolean>(jr);

		if (jr.status == 200) {

			if (jr.data instanceof Boolean) {
				jrf.oData = (Boolean) jr.data;
			} else {
				jrf.oData = null;
			}
		}

		return jrf;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param currentUserID
	 * @param sid
	 * @param session
	 * @param name
	 * @param email
	 * @param mobile
	 * @param nick
	 * @param signature
	 * @param avatar
	 * @param gender
	 * @param birthday
	 * @return
	 */
	protected JsonResultFinal<Boolean> updateInfo(long currentUserID, String sid, String session, String name,
			String email, String mobile, String nick, String signature, String avatar, int gender, long birthday) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/update");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		post.addHeader("Authorization", "APIV3 " + BaseUtil.createrToken(session, currentUserID, sid, appID));

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each field is sent only when it is set. An empty string therefore means "leave
		// unchanged", and a field cannot be cleared through this method.
		if (!TextUtils.isEmpty(name)) {
			params.add(new BasicNameValuePair("name", name));
		}

		if (!TextUtils.isEmpty(email)) {
			params.add(new BasicNameValuePair("email", email));
		}

		if (!TextUtils.isEmpty(mobile)) {
			params.add(new BasicNameValuePair("mobile", mobile));
		}

		if (!TextUtils.isEmpty(nick)) {
			params.add(new BasicNameValuePair("nick", nick));
		}

		if (!TextUtils.isEmpty(signature)) {
			params.add(new BasicNameValuePair("signature", signature));
		}

		if (!TextUtils.isEmpty(avatar)) {
			params.add(new BasicNameValuePair("avatar", avatar));
		}

		// For numeric fields, zero means "not supplied". For example gender 0 and birthday 0 add
		// no pair, while gender 2 adds gender=2.
		if (gender != 0) {
			params.add(new BasicNameValuePair("gender", String.valueOf(gender)));
		}

		if (birthday != 0) {
			params.add(new BasicNameValuePair("birthday", String.valueOf(birthday)));
		}

		// When no field is set at all, the method returns null and sends no request.
		if (params.size() == 0) {
			return null;
		}

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<Boolean> jrf = new JsonResultFinal<Boolean>(jr);

		if (jr.status == 200) {

			if (jr.data instanceof Boolean) {
				jrf.oData = (Boolean) jr.data;
			} else {
				jrf.oData = null;
			}
		}

		return jrf;
	}

	/**
	 * 批量获取用户信息,格式：uids=1,2,3,4,5
	 * 
	 * @param userIDString
	 * @return
	 */
	public JsonResultFinal<List<User>> getInfoBatch(String userIDString) {

		// userIDString is appended unchanged, so the caller must pass a comma-separated list such
		// as "1,2,3".
		HttpGet get = getGetRequest(apiServer + "/v2/api/user/users?uids=" + userIDString);
		get.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		get.addHeader("User-Agent", ua);

		JsonResult jr = getData(get, 1);

		JsonResultFinal<List<User>> jrf = new JsonResultFinal<List<User>>(jr);

		if (jr.status == 200) {

			// This endpoint is the only one that expects a JSON array as its payload. Each element
			// is mapped to a User through JSONHelper.parseCollection.
			JSONArray ja = (JSONArray) jr.data;
			try {

				// parseCollection returns a raw collection, and it is cast to List of User here.
				// The element type is trusted from the User.class argument.
				@SuppressWarnings("rawtypes")
				List<User> users = (List) JSONHelper.parseCollection(ja, List.class, User.class);

				jrf.oData = users;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	protected JsonResultFinal<UserSession> appsso(String app, long currentUserID, String sid, String session) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/appsso");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		// The token is built from this instance's appID. The target app passed as the app
		// parameter goes only into the encrypted payload.
		post.addHeader("Authorization", "APIV3 " + BaseUtil.createrToken(session, currentUserID, sid, appID));

		// The payload names the other app, not appID. The returned session is decrypted with this
		// request's AES key, exactly as in login.
		String data = String.format("device=8&app=%s", app);

		EncryptUtil.AESResultModel resultModel = EncryptUtil.AESEncryptECB(data);

		String ciphertext = resultModel.EnCryptResult;
		String cipherkey = EncryptUtil.RSAEncrypt(secureKey, resultModel.Skey);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", ciphertext));
		params.add(new BasicNameValuePair("encryptkey", cipherkey));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<UserSession> jrf = new JsonResultFinal<UserSession>(jr);

		if (jr.status == 200) {

			JSONObject jo = (JSONObject) jr.data;
			try {

				UserSession userSession = JSONHelper.parseObject(jo, UserSession.class, true);
				if (userSession != null && userSession.getSession() != null) {
					String sesstion = EncryptUtil.AESDEcryptECB(resultModel.Skey, userSession.getSession());
					userSession.setSession(sesstion);
				}

				jrf.oData = userSession;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	/**
	 * Only this method returns the raw JsonResult. The data is not mapped to any model, so the
	 * caller interprets the reply itself.
	 */
	protected JsonResult keepalive(long currentUserID, String sid, String session) {

		HttpGet get = getGetRequest(apiServer + "/v2/api/user/keepalive");
		get.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		get.addHeader("User-Agent", ua);
		get.addHeader("Authorization", "APIV3 " + BaseUtil.createrToken(session, currentUserID, sid, appID));

		JsonResult jr = getData(get, 1);

		return jr;
	}

	/**
	 * 获取用户验证码
	 * 
	 * @param mobile
	 * @return
	 */
	protected JsonResultFinal<RandCode> forget(String mobile) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/forget");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The mobile number is sent as a plain form field, without encryption or an Authorization
		// header. The reply is mapped to a RandCode.
		params.add(new BasicNameValuePair("mobile", mobile));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<RandCode> jrf = new JsonResultFinal<RandCode>(jr);

		if (jr.status == 200) {

			JSONObject jo = (JSONObject) jr.data;
			try {

				RandCode randCode = JSONHelper.parseObject(jo, RandCode.class, true);

				jrf.oData = randCode;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	/**
	 * 获取用户验证码
	 * 
	 * @param mobile
	 * @return
	 */
	protected JsonResultFinal<RandCode> valid(long currentUserID, String sid, String session, String mobile,
			int type, int msgtype) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/valid");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);
		// Unlike forget, this request is authenticated. It sends the type and, under the key msg,
		// the msgtype as decimal strings.
		post.addHeader("Authorization", "APIV3 " + BaseUtil.createrToken(session, currentUserID, sid, appID));

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("msg", String.valueOf(msgtype)));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<RandCode> jrf = new JsonResultFinal<RandCode>(jr);

		if (jr.status == 200) {

			JSONObject jo = (JSONObject) jr.data;
			try {

				RandCode randCode = JSONHelper.parseObject(jo, RandCode.class, true);

				jrf.oData = randCode;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef";
			}
		}

		return jrf;
	}

	/**
	 * Checks an id and code pair without a session. The Boolean reply follows the same rule as
	 * logout: a non-Boolean payload leaves oData null.
	 */
	public JsonResultFinal<Boolean> valid_check(String id, String code, int type) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/valid_check");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<Boolean> jrf = new JsonResultFinal<Boolean>(jr);

		if (jr.status == 200) {

			if (jr.data instanceof Boolean) {
				jrf.oData = (Boolean) jr.data;
			} else {
				jrf.oData = null;
			}
		}

		return jrf;
	}

	/**
	 * 找回密码，重置密码
	 * 
	 * @param uid
	 * @param id
	 * @param code
	 * @param password
	 * @return
	 */
	protected JsonResultFinal<Boolean> reset(long uid, String id, String code, String password) {

		HttpPost post = getPostRequest(apiServer + "/v2/api/user/reset");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());

		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID, deviceUtil.getVersionName(),
				deviceUtil.getVersionRelease(), deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());

		post.addHeader("User-Agent", ua);

		// The uid is formatted with %d, and the other values go in unescaped. The id and code are
		// expected to match a code issued by forget.
		String data = String.format("uid=%d&id=%s&code=%s&password=%s", uid, id, code, password);

		EncryptUtil.AESResultModel resultModel = EncryptUtil.AESEncryptECB(data);

		String ciphertext = resultModel.EnCryptResult;
		String cipherkey = EncryptUtil.RSAEncrypt(secureKey, resultModel.Skey);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", ciphertext));
		params.add(new BasicNameValuePair("encryptkey", cipherkey));

		JsonResult jr = PostData(post, params, 1);

		JsonResultFinal<Boolean> jrf = new JsonResultFinal<Boolean>(jr);

		if (jr.status == 200) {

			if (jr.data instanceof Boolean) {
				jrf.oData = (Boolean) jr.data;
			} else {
				jrf.oData = null;
			}
		}

		return jrf;
	}

	/**
	 * Must be called before any request method, because every URL, header and encrypted payload
	 * reads the three fields it sets. Calling it again replaces them for all later calls.
	 */
	public void init(SDKConfig config) {

		this.appID = config.getAppID();
		this.apiServer = config.getApiServer();
		this.secureKey = config.getSecureKey();
	}
}
