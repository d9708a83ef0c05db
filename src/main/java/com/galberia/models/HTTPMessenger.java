package com.galberia.models;

import java.io.Serializable;

/**
 * Held by User, which is stored with Java serialization, so it must be Serializable. It carries
 * no data.
 */
public class HTTPMessenger implements Serializable {
	/**
	 * Changing this number makes stored users that hold this object unreadable.
	 */
	private static final long serialVersionUID = 1L;
}
