/*
 * Holds five strings for one reading (vehicle number, date, time, speed and address), set through
 * the constructor and changeable later through a setter each; no checks are made, so any field may
 * be null.
 */
package com.adapter;

public class MenuRowItem {
	private String vehNum;
	private String date;
	private String time;
	private String speed;
	private String address;

	
	/**
	 * All five arguments are Strings, so swapping two of them compiles without error; keep this
	 * order.
	 */
	public MenuRowItem(String vehNum, String date, String time, String speed,
			String address) {
		super();
		this.vehNum = vehNum;
		this.date = date;
		this.time = time;
		this.speed = speed;
		this.address = address;
	}

	public void setVehNum(String vehNum) {
		this.vehNum = vehNum;
	}

	public String getVehNum() {
		return vehNum;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getSpeed() {
		return speed;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

}
