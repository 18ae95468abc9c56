package com.obvivex.openapi2;

/**
 * A user as the SDK server sends it. LoginType: 1 user name, 2 mobile, 3 e-mail. Password arrives
 * AES-encrypted and is replaced by its plain text after decryption.
 */
public class User {
	private long Uid;
	private String Name;
	private String Password;
	private String Nick;
	private String Signature;
	private int Gender;
	private int LoginType;

	public long getUid() {
		return Uid;
	}

	public String getName() {
		return Name;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getNick() {
		return Nick;
	}

	public String getSignature() {
		return Signature;
	}

	public int getGender() {
		return Gender;
	}

	public int getLoginType() {
		return LoginType;
	}
}
