/*
 * Holds the values a login request carries: account name and password, device model and version,
 * software version, and codes for the software, hardware platform and release channel. Every
 * setter returns the same instance, so a request can be filled in one chained expression.
 */
package com.pribevel.imagerecover.bean.http.request;

public class LoginRequestBean{
	/**
	 * 帐号
	 */
	private String username;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 设备型号
	 */
	private String devicename;
	/**
	 * 设备版本
	 */
	private String deviceversion;
	/**
	 * 设备上软件版本
	 */
	private String softversion;
	/**
	 * 软件编码或者厂家编码
	 */
	private String uniqueno;
	/**
	 * 硬件平台编码
	 */
	private String deviceplatformno;
	/**
	 * 软件发布渠道
	 */
	private String devicechannel;
	
	public String getUsername() {
		return username;
	}
	/**
	 * Like every setter here, it stores the value exactly as given, with no trimming or null
	 * check, and returns this. For example, new LoginRequestBean().setUsername(u).setPassword(p)
	 * yields one object with both fields set.
	 */
	public LoginRequestBean setUsername(String username) {
		this.username = username;
		return this;
	}
	public String getPassword() {
		return password;
	}
	public LoginRequestBean setPassword(String password) {
		this.password = password;
		return this;
	}
	public String getDevicename() {
		return devicename;
	}
	public LoginRequestBean setDevicename(String devicename) {
		this.devicename = devicename;
		return this;
	}
	public String getDeviceversion() {
		return deviceversion;
	}
	public LoginRequestBean setDeviceversion(String deviceversion) {
		this.deviceversion = deviceversion;
		return this;
	}
	public String getSoftversion() {
		return softversion;
	}
	public LoginRequestBean setSoftversion(String softversion) {
		this.softversion = softversion;
		return this;
	}
	public String getUniqueno() {
		return uniqueno;
	}
	public LoginRequestBean setUniqueno(String uniqueno) {
		this.uniqueno = uniqueno;
		return this;
	}
	public String getDeviceplatformno() {
		return deviceplatformno;
	}
	public LoginRequestBean setDeviceplatformno(String deviceplatformno) {
		this.deviceplatformno = deviceplatformno;
		return this;
	}
	public String getDevicechannel() {
		return devicechannel;
	}
	public LoginRequestBean setDevicechannel(String devicechannel) {
		this.devicechannel = devicechannel;
		return this;
	}
	
	
}
