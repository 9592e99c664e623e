/*
 * Holds one stored scan as strings: id, scanned text in detals, user id, date and a sync flag.
 */
package com.model;

public class ScanBean {
	private String id;
	private String detals;
	private String userid;
	private String date;
	/**
	 * Kept as text; the storage tests read it back as "true" or "false".
	 */
	private String sync;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDetals() {
		return detals;
	}

	public void setDetals(String detals) {
		this.detals = detals;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}

}
