package com.obvivex.openapi2;

/**
 * A login. Session arrives AES-encrypted and is replaced by its plain text after decryption.
 */
public class UserSession {
	private long Uid;
	private String Sid;
	private String Session;
	private User User;

	public long getUid() {
		return Uid;
	}

	public String getSid() {
		return Sid;
	}

	public String getSession() {
		return Session;
	}

	public void setSession(String session) {
		Session = session;
	}

	public User getUser() {
		return User;
	}
}
