package com.galberia.facebook;

import java.io.Serializable;

/**
 * The profile read from Facebook after a login. It travels between screens as an intent extra and
 * is stored with Java serialization, so it must stay Serializable.
 */
public class FacebookUser implements Serializable {
	/**
	 * Changing this number makes FacebookUser objects already stored with serialization
	 * unreadable. Adding a field keeps them readable.
	 */
	private static final long serialVersionUID = 1L;

	private String email;
	private String firstName;
	private String lastName;
	private String userId;
	private String fbAccessToken;
	/**
	 * Facebook does not give a phone number, so the login screens pass "".
	 */
	private String phoneNumber;
	/**
	 * Kept as the text Facebook gives. No date format is checked here.
	 */
	private String birthDay;

	public FacebookUser(String email, String firstName, String lastName, String userId, String fbAccessToken,
			String phoneNumber, String birthDay) {
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.userId = userId;
		this.fbAccessToken = fbAccessToken;
		this.phoneNumber = phoneNumber;
		this.birthDay = birthDay;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * The Facebook id of the user.
	 */
	public String getUserId() {
		return userId;
	}

	public String getFbAccessToken() {
		return fbAccessToken;
	}

	public String getBirthDay() {
		return birthDay;
	}
}
