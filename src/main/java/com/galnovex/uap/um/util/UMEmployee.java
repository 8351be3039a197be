/*
 * A plain mutable holder for one employee's contact details, with ten String properties that start
 * as null. Every getter and setter reads or writes its field directly, with no validation,
 * trimming or copying, so empty strings and nulls are stored exactly as given. Because none of the
 * fields is required, a caller can fill only the items it has and leave the rest null.
 */
package com.galnovex.uap.um.util;

/**
 * 员工信息：UMContactUtil.saveContactInfo 把它存为通讯录里的一个联系人；为 null 的项不写入。
 */
public class UMEmployee {
	/** 姓名 */
	private String employeeName;
	/** 职务 */
	private String jobName;
	/** 单位 */
	private String orgName;
	/** 用户名 */
	private String userName;
	/** 办公邮箱 */
	private String officeEmail;
	/** 手机，多个以 / 分隔 */
	private String mobile;
	/** 办公电话 */
	private String officeTel;
	/** 传真 */
	private String fax;
	/** 办公地址 */
	private String address;
	/** 邮编 */
	private String postCode;

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOfficeEmail() {
		return officeEmail;
	}

	public void setOfficeEmail(String officeEmail) {
		this.officeEmail = officeEmail;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Stored as one string, for example "13800000000/13900000000"; this class does not split or
	 * check it.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOfficeTel() {
		return officeTel;
	}

	public void setOfficeTel(String officeTel) {
		this.officeTel = officeTel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
}
