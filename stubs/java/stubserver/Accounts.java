/*
 * STAND-IN, not the product's code: the stand-in server's accounts and sessions (in memory).
 * Other route classes find the caller's account through current(request), which checks the
 * APIV3 token that the app's BaseUtil builds; a null answer means "reply 401".
 * It also keeps the SMS/voice codes and the SDK's payload crypto (RSA + AES, see COMMON wire conventions).
 */
package stubserver;

import static stubserver.StubServer.now;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class Accounts {

	/** The RSA private key matching VodConfig's public key (PKCS#8, Base64). Generated for this project. */
	static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAOab+FsTgvYBE6OWpFWQm6osV5cx5bcDnIjniqBRa4jTQCECYX5plXG+GbAWkiVpYi3lLFYmc30jx9R71F4IKty/CsLJv+Rh28fh7zYl5sPE2/SvN+nxRsjJEEjJ1D7ATjfvH3/t9o58wY0OPig+qwbvIIabiimMnU0mLLkV9pJhAgMBAAECgYEAux/WoDit7Oakw/qJ8LB9z9FZZeNkTmRM0b5oe3x18LnScLaY29XbIUerWnqGLntb4nfyyRk8X0/4Z8/vXDnuZFUDAuAE4NiP4fLGIbw+dO8Bkw2o/lzJGY/f4XWOB9FWdsU5Deh72Fr42A/Zp36VVO0JctgO3363sKHpyOi9ahECQQDzMEFNdirnCZ2ZfpUBKcirmFRR/IFWGSvlMn9yBZzl5DVOZ/2gVlksDzDpgSSb6u6C5CBwHclbqryVjM/S9R51AkEA8sIQ5uc95jTkQGZ6sCJe+dOmOLuM7uKohUtoX7gJ5lKJeiTGY4y1MrqiigFrIlR6P+09SYujulEjMvykjMv+vQJAETIGTA3g9rktVZ8ntg9YSxnYTHvIQWhCPFCXxl4zO+YpBsQ/oMi6QW1Jjhk9l3DDMKokyQiyJjMqZoCwaUA/yQJAfzQrsSK4r7lFZW2Nml/YTqaV8iJsvfxs+7PA1G9WWKclPKiqgB2KETP02cXWgp2rlXXV6ITQXWAIxr3V56U5LQJBAJrLu0x3t4w8/Vyqumt07S5CNu8QHtGYyLI909fmQcTxrJBKtTiayVcKh+nnqEFRpjIHgudQTl6hk5aT/jz4qJE=";

	/** The only application id the SDK back-end accepts (VodConfig.getAppID()). */
	static final String APP = "xiaoyulian";

	static final SecureRandom RANDOM = new SecureRandom();

	/** One account. */
	public static final class Account {
		public long uid;
		public String name, password, nick, mobile, email, signature;
		public int gender;
		/** Creation time, epoch seconds. */
		public long createTime;
		/** The SDK session: sid is sent in clear, session is the HMAC key (sent to the client AES-encrypted). */
		public String sid, session;
		/** Balance in yuan. */
		public double balance;
		/** Main account's uid when this is a sub-account, else 0; parentSince = when it was bound (epoch seconds). */
		public long parentUid, parentSince;
		/** Membership (set by the billing area when an order is paid): end in epoch seconds (0 = none), name, service id. */
		public long memberUntil;
		public String memberName;
		public long memberServiceId;
		/** Devices that may be online at once. */
		public int deviceLimit = 1;

		public boolean isMember() {
			return memberUntil > now();
		}
	}

	public static final Map<Long, Account> BY_UID = new ConcurrentHashMap<Long, Account>();
	private static final AtomicLong NEXT_UID = new AtomicLong(10000);

	/** The account whose valid APIV3 token the request carries, or null. */
	public static Account current(StubServer.Request r) {
		String h = r.header("Authorization");
		if (h == null || !h.startsWith("APIV3 "))
			return null;
		Map<String, String> t = new LinkedHashMap<String, String>();
		for (String kv : h.substring(6).trim().split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				t.put(kv.substring(0, i), kv.substring(i + 1));
		}
		String sid = t.get("sid"), sig = t.get("sig");
		if (sid == null || sig == null)
			return null;
		for (Account a : BY_UID.values()) {
			if (!sid.equals(a.sid) || a.session == null)
				continue;
			String canonical = "app=" + t.get("app") + "device=" + t.get("device") + "nonce=" + t.get("nonce") + "sid=" + sid;
			boolean ok = MessageDigest.isEqual(hmac(canonical, a.session).getBytes(StandardCharsets.UTF_8),
					sig.getBytes(StandardCharsets.UTF_8));
			return ok && String.valueOf(a.uid).equals(t.get("uid")) ? a : null;
		}
		return null;
	}

	/** Finds an account by name, mobile or e-mail. */
	public static Account find(String login) {
		for (Account a : BY_UID.values())
			if (login != null && (login.equals(a.name) || login.equals(a.mobile) || login.equals(a.email)))
				return a;
		return null;
	}

	/** The account whose membership counts for a (its main account when a is a sub-account). */
	public static Account memberOf(Account a) {
		Account p = a.parentUid != 0 ? BY_UID.get(a.parentUid) : null;
		return p != null ? p : a;
	}

	static Account create(String name, String password, String nick, String mobile) {
		Account a = new Account();
		a.uid = NEXT_UID.incrementAndGet();
		a.name = name;
		a.password = password;
		a.nick = nick;
		a.mobile = mobile == null || mobile.isEmpty() ? null : mobile;
		a.createTime = now();
		BY_UID.put(a.uid, a);
		return a;
	}

	/** Starts an SDK session unless one is open (every device of the account shares it until logout). */
	static void openSession(Account a) {
		if (a.sid == null) {
			a.sid = random(24);
			a.session = random(32);
		}
	}

	/** The SDK's User object. */
	static JSONObject user(Account a, int loginType) throws Exception {
		return new JSONObject().put("Uid", a.uid).put("Name", a.name).put("Nick", a.nick).put("Mobile", a.mobile)
				.put("Email", a.email).put("Signature", a.signature).put("Gender", a.gender)
				.put("LoginType", loginType).put("CreateTime", a.createTime);
	}

	/** The SDK's UserSession, its Session AES-sealed with the caller's key. */
	static JSONObject userSession(Account a, int loginType, Payload p) throws Exception {
		return new JSONObject().put("Uid", a.uid).put("Sid", a.sid).put("Session", p.seal(a.session))
				.put("User", user(a, loginType));
	}

	static String random(int n) {
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(abc.charAt(RANDOM.nextInt(abc.length())));
		return b.toString();
	}

	static String hmac(String data, String key) {
		try {
			Mac m = Mac.getInstance("HmacSHA1");
			m.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(m.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** An SDK "encrypted" form (data + encryptkey): its fields, and the caller's AES key for the reply. */
	static final class Payload {
		final Map<String, String> p = new LinkedHashMap<String, String>();
		private final String skey;

		/**
		 * Opens the request's payload, whose plain text is "k1=v&k2=v.." with the keys in this order and
		 * values not escaped; a value is cut at the last "&next=" so that '&' and '=' inside values survive.
		 * Answers null when the payload cannot be opened.
		 */
		static Payload open(StubServer.Request r, String... keys) {
			try {
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
						.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
				Payload x = new Payload(new String(rsa.doFinal(Base64.getMimeDecoder().decode(r.param("encryptkey"))),
						StandardCharsets.UTF_8));
				String s = new String(x.aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(r.param("data"))),
						StandardCharsets.UTF_8);
				if (!s.startsWith(keys[0] + "="))
					return null;
				int end = s.length();
				for (int i = keys.length - 1; i > 0; i--) {
					int at = s.lastIndexOf("&" + keys[i] + "=", end - 1);
					if (at < 0)
						return null;
					x.p.put(keys[i], s.substring(at + keys[i].length() + 2, end));
					end = at;
				}
				x.p.put(keys[0], s.substring(keys[0].length() + 1, end));
				return x;
			} catch (Exception e) {
				return null;
			}
		}

		private Payload(String skey) {
			this.skey = skey;
		}

		String get(String k) {
			return p.get(k);
		}

		/** Encrypts a reply field with the caller's key. */
		String seal(String plain) throws Exception {
			return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
		}

		private byte[] aes(int mode, byte[] in) throws Exception {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(skey.getBytes(StandardCharsets.UTF_8), "AES"));
			return c.doFinal(in);
		}
	}

	/** A verification code sent by SMS or voice call. */
	static final class Code {
		String id, mobile, code;
		int type;
		long uid, expires;
	}

	static final long CODE_TTL = 300;
	private static final Map<String, Code> CODES = new ConcurrentHashMap<String, Code>();
	/** The last message "sent" to each phone, for the test route /stub/code. */
	static final Map<String, JSONObject> OUTBOX = new ConcurrentHashMap<String, JSONObject>();

	/** Makes a random 6-digit code for the phone and "sends" it (logged, and kept in OUTBOX). */
	static Code sendCode(String mobile, int type, long uid, boolean voice) throws Exception {
		Code c = new Code();
		c.id = random(16);
		c.mobile = mobile;
		c.code = String.format("%06d", RANDOM.nextInt(1000000));
		c.type = type;
		c.uid = uid;
		c.expires = now() + CODE_TTL;
		CODES.put(c.id, c);
		sms(mobile, (voice ? "voice call" : "SMS") + ": verification code " + c.code,
				new JSONObject().put("id", c.id).put("code", c.code).put("type", type));
		return c;
	}

	static void sms(String mobile, String text, JSONObject o) throws Exception {
		OUTBOX.put(mobile, o.put("text", text));
		StubServer.log("to " + mobile + " by " + text);
	}

	/** The unexpired code with this id, type and digits (null if none); consume = usable only once. */
	static Code checkCode(String id, String code, int type, boolean consume) {
		Code c = id == null ? null : CODES.get(id);
		if (c == null || c.type != type || !c.code.equals(code) || c.expires < now())
			return null;
		if (consume)
			CODES.remove(id);
		return c;
	}
}
