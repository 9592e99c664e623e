/*
 * Carries one customer's record as plain strings: identity, company, contact details, area,
 * location, and the last visit with its status and remarks. Each field has a getter and a setter,
 * with no checks or conversions.
 */
package com.model;

public class Coustmer {
	/**
	 * Every field starts null and getters return it unchanged, so a caller reading a field that
	 * was never set gets null, not an empty string.
	 */
	private String customerId;
	private String companyName;
	private String customerName;
	private String designation;
	private String area;
	private String location;
	private String caddress;
	private String mobile;
	private String email;
	/**
	 * Kept as text in whatever form it was set; nothing here parses or orders it.
	 */
	private String lastVisit;
	/**
	 * The status and the remarks are separate free-text values, so setting one changes neither the
	 * other nor lastVisit.
	 */
	private String lastVisitStatus;
	private String remarks;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCaddress() {
		return caddress;
	}

	public void setCaddress(String caddress) {
		this.caddress = caddress;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLastVisit() {
		return lastVisit;
	}

	public void setLastVisit(String lastVisit) {
		this.lastVisit = lastVisit;
	}

	public String getLastVisitStatus() {
		return lastVisitStatus;
	}

	public void setLastVisitStatus(String lastVisitStatus) {
		this.lastVisitStatus = lastVisitStatus;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
