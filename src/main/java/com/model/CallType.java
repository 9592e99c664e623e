/*
 * Holds one call type's id and the text the call type dropdown shows.
 */
package com.model;

public class CallType {
	private String id;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
