/*
 * Describes one node record: a numeric id, a code, name, address, sales contact details, service
 * and group contacts, an alias and a customer phone, all behind plain accessors that store values
 * unchanged.
 */
package com.obvovik.xiaoyulian.model;

public class NetworkNode {
	/**
	 * id is an Integer and the rest are Strings, so any field left unset reads back as null rather
	 * than an empty value.
	 */
	private Integer id;
	private String code;
	private String name;
	private String address;
	private String saleContact;
	/**
	 * Phone numbers and contact handles are free-form strings, and nothing here checks their
	 * length or digits.
	 */
	private String salePhone;
	private String saleAddress;

	private String serviceqq;
	private String qqGroup;
	private String alias;
	private String customerPhone;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSaleContact() {
		return saleContact;
	}

	public void setSaleContact(String saleContact) {
		this.saleContact = saleContact;
	}

	public String getSalePhone() {
		return salePhone;
	}

	public void setSalePhone(String salePhone) {
		this.salePhone = salePhone;
	}

	public String getSaleAddress() {
		return saleAddress;
	}

	public void setSaleAddress(String saleAddress) {
		this.saleAddress = saleAddress;
	}

	public String getServiceqq() {
		return serviceqq;
	}

	public void setServiceqq(String serviceqq) {
		this.serviceqq = serviceqq;
	}

	public String getQqGroup() {
		return qqGroup;
	}

	public void setQqGroup(String qqGroup) {
		this.qqGroup = qqGroup;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}
}
