package com.galberia.models;

import java.io.Serializable;

/**
 * One entry of the user's "user_relations" list. User is stored with Java serialization, so this
 * must be Serializable. No field of it is read.
 */
public class UserRelation implements Serializable {
	/**
	 * Changing this number makes stored users that hold these entries unreadable.
	 */
	private static final long serialVersionUID = 1L;
}
