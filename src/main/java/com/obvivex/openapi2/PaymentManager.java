/*
 * Sends signed payment API requests and turns the replies into typed results. Each request method
 * builds a GET or POST to apiServer with the same X-CLIENT-ID, Authorization and User-Agent
 * headers and sends it through the inherited getData or PostData. It then wraps the reply in
 * JsonResultFinal and parses data into a model only when status is 200. deposit and pay encrypt
 * their form payload and pick the Trade subclass by way. init must run before any request, because
 * it fills appID, apiServer and secureKey from the SDKConfig.
 */
package com.obvivex.openapi2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class PaymentManager extends SDKNetworkBase {
	/**
	 * These are set only by init, so each new instance needs init before it is used.
	 */
	private String secureKey = null;
	private String appID = null;
	private String apiServer = null;
	private Context context = null;
	private DeviceUtil deviceUtil = null;

	/**
	 * Way codes go into the encrypted payload and choose the class parsed from the reply.
	 * TransferWay_Unkown matches no case, so its oData stays null.
	 */
	public static final class TransferWay {
		public static final int TransferWay_Unkown = 0;
		public static final int TransferWay_ObvivexDeposit = 1;
		public static final int TransferWay_ObvivexCard = 2;
		public static final int TransferWay_Alipay = 3;
		public static final int TransferWay_Shenzhou = 4;
	}

	public PaymentManager(Context context) {
		this.context = context;
		// deviceUtil supplies the client id and the User-Agent parts for every request.
		this.deviceUtil = DeviceUtil.getDeviceUtil(context);
	}

	public void init(SDKConfig config) {
		appID = config.getAppID();
		apiServer = config.getApiServer();
		secureKey = config.getSecureKey();
	}

	protected JsonResultFinal<UserDeposit> getMy(long currentUserID, String sid,
			String session) {
		HttpGet get = getGetRequest(apiServer + "/v2/api/payment/my");
		get.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		// The token is built from session, user id, sid and appID and sent under the "APIV3 "
		// scheme.
		get.addHeader("Authorization", "APIV3 "
				+ BaseUtil.createrToken(session, currentUserID, sid, appID));
		// Produces appID/versionName;Android/release;manufacturer/model;lang, for example
		// "A/1.0;Android/9;M/X;zh".
		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID,
				deviceUtil.getVersionName(), deviceUtil.getVersionRelease(),
				deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());
		get.addHeader("User-Agent", ua);
		JsonResult jr = getData(get, 1);
		// Wraps jr. oData is set only if the parsing below succeeds.
		JsonResultFinal<UserDeposit> jrf = new JsonResultFinal<UserDeposit>(jr);
		if (jr.status == 200) {
			JSONObject jo = (JSONObject) jr.data;
			try {
				UserDeposit deposit = JSONHelper.parseObject(jo,
						UserDeposit.class, true);
				jrf.oData = deposit;
			} catch (JSONException e) {
				// The local status 10001 marks a malformed reply. Callers treat it like any other
				// non-200 and show the message.
				jrf.status = 10001;
				jrf.message = "服务器返回数据格式错误";
			}
		}
		return jrf;
	}

	protected JsonResultFinal<UserPayment> status(String payId,
			long currentUserID, String sid, String session) {
		// The id is sent as a plain form field, unlike deposit and pay, which encrypt their
		// payload.
		HttpPost post = getPostRequest(apiServer + "/v2/api/payment/status");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		post.addHeader("Authorization", "APIV3 "
				+ BaseUtil.createrToken(session, currentUserID, sid, appID));
		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID,
				deviceUtil.getVersionName(), deviceUtil.getVersionRelease(),
				deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());
		post.addHeader("User-Agent", ua);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", payId));
		JsonResult jr = PostData(post, params, 1);
		JsonResultFinal<UserPayment> jrf = new JsonResultFinal<UserPayment>(jr);
		if (jr.status == 200) {
			JSONObject jo = (JSONObject) jr.data;
			try {
				UserPayment userPayment = JSONHelper.parseObject(jo,
						UserPayment.class, true);
				jrf.oData = userPayment;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "服务器返回数据格式错误";
			}
		}
		return jrf;
	}

	protected JsonResultFinal<Trade> deposit(long currentUserID, String sid,
			String session, float amount, int way, String extra) {
		HttpPost post = getPostRequest(apiServer + "/v2/api/payment/deposit");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		post.addHeader("Authorization", "APIV3 "
				+ BaseUtil.createrToken(session, currentUserID, sid, appID));
		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID,
				deviceUtil.getVersionName(), deviceUtil.getVersionRelease(),
				deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());
		post.addHeader("User-Agent", ua);
		// Locale.US keeps '.' as the decimal separator: amount 5 with way 1 and an empty extra
		// gives "amount=5.00&way=1&extra=". Values are inserted without URL encoding.
		String data = String.format(Locale.US, "amount=%.2f&way=%d&extra=%s", amount, way,
				extra);
		// AES-encrypt the payload, then RSA-encrypt the AES key with the secure key
		EncryptUtil.AESResultModel resultModel = EncryptUtil
				.AESEncryptECB(data);
		String ciphertext = resultModel.EnCryptResult;
		String cipherkey = EncryptUtil.RSAEncrypt(secureKey, resultModel.Skey);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server receives only these two fields: the AES ciphertext and the RSA-wrapped key.
		params.add(new BasicNameValuePair("data", ciphertext));
		params.add(new BasicNameValuePair("encryptkey", cipherkey));
		JsonResult jr = PostData(post, params, 1);
		JsonResultFinal<Trade> jrf = new JsonResultFinal<Trade>(jr);
		if (jr.status == 200) {
			JSONObject jo = (JSONObject) jr.data;
			try {
				Trade trade = null;
				// A way with no case leaves trade null while status stays 200.
				switch (way) {
				case TransferWay.TransferWay_ObvivexDeposit:
					trade = JSONHelper.parseObject(jo, ObvivexDepositTrade.class,
							true);
					break;
				case TransferWay.TransferWay_ObvivexCard:
					trade = JSONHelper.parseObject(jo, ObvivexCardTrade.class,
							true);
					break;
				case TransferWay.TransferWay_Alipay:
					trade = JSONHelper.parseObject(jo, AlipayTrade.class, true);
					break;
				case TransferWay.TransferWay_Shenzhou:
					trade = JSONHelper.parseObject(jo, ShenzhouTrade.class,
							true);
					break;
				}
				jrf.oData = trade;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "服务器返回数据格式错误";
			}
		}
		return jrf;
	}

	/**
	 * Same flow as deposit, but the payload also carries product, order, args and url, and amount
	 * is a double. PaymentHelper always passes an empty extra.
	 */
	protected JsonResultFinal<Trade> pay(long currentUserID, String sid,
			String session, String product, String order, String args,
			String url, double amount, int way, String extra) {
		HttpPost post = getPostRequest(apiServer + "/v2/api/payment/pay");
		post.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		post.addHeader("Authorization", "APIV3 "
				+ BaseUtil.createrToken(session, currentUserID, sid, appID));
		String ua = String.format("%s/%s;Android/%s;%s/%s;%s", appID,
				deviceUtil.getVersionName(), deviceUtil.getVersionRelease(),
				deviceUtil.getMANUFACTURER(), deviceUtil.GetModel(),
				deviceUtil.getLang());
		post.addHeader("User-Agent", ua);
		// For example, product "P", order "O", amount 9.5 and way 3 give
		// "product=P&order=O&args=…&url=…&amount=9.50&way=3&extra=".
		String data = String
				.format(Locale.US, "product=%s&order=%s&args=%s&url=%s&amount=%.2f&way=%d&extra=%s",
						product, order, args, url, amount, way, extra);
		// AES-encrypt the payload, then RSA-encrypt the AES key with the secure key
		EncryptUtil.AESResultModel resultModel = EncryptUtil
				.AESEncryptECB(data);
		String ciphertext = resultModel.EnCryptResult;
		String cipherkey = EncryptUtil.RSAEncrypt(secureKey, resultModel.Skey);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", ciphertext));
		params.add(new BasicNameValuePair("encryptkey", cipherkey));
		JsonResult jr = PostData(post, params, 1);
		JsonResultFinal<Trade> jrf = new JsonResultFinal<Trade>(jr);
		if (jr.status == 200) {
			JSONObject jo = (JSONObject) jr.data;
			try {
				Trade trade = null;
				// The Alipay case yields AlipayTrade, which PaymentHelper casts and caches.
				switch (way) {
				case TransferWay.TransferWay_ObvivexDeposit:
					trade = JSONHelper.parseObject(jo, ObvivexDepositTrade.class,
							true);
					break;
				case TransferWay.TransferWay_ObvivexCard:
					trade = JSONHelper.parseObject(jo, ObvivexCardTrade.class,
							true);
					break;
				case TransferWay.TransferWay_Alipay:
					trade = JSONHelper.parseObject(jo, AlipayTrade.class, true);
					break;
				case TransferWay.TransferWay_Shenzhou:
					trade = JSONHelper.parseObject(jo, ShenzhouTrade.class,
							true);
					break;
				}
				jrf.oData = trade;
			} catch (JSONException e) {
				jrf.status = 10001;
				jrf.message = "服务器返回数据格式错误";
			}
		}
		return jrf;
	}
}
