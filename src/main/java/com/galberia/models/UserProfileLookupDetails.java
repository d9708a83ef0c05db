package com.galberia.models;

import java.io.Serializable;

/**
 * The result type of UserProfileLookupRequest. No field of it is read.
 */
public class UserProfileLookupDetails implements Serializable {
	/**
	 * Changing this number makes serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
}
