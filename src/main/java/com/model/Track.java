/*
 * Carries one tracked position as strings: latitude, longitude, speed, a combined dateTime with
 * separate date and time, a record id and the user id, with no parsing or validation.
 */
package com.model;

public class Track {
	private String id;
	/**
	 * dateTime and the separate date and time fields are set independently; nothing here keeps
	 * them consistent.
	 */
	private String dateTime;
	private String lat;
	private String longi;
	private String speed;
	private String userid;
	private String date;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLongi() {
		return longi;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
