/*
 * Carries the four values of a registration request: account name, password, release channel and
 * application package. Each setter stores its argument unchanged and returns the same object, so
 * all four can be set in one chained call.
 */
package com.pribevel.imagerecover.bean.http.request;

public class RegisterRequestBean {
	/**
	 * 帐号
	 */
	private String username;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 软件发布渠道
	 */
	private String devicechannel;
	/**
	 * 包名
	 */
	private String apppackage;
	
	public String getUsername() {
		return username;
	}
	public RegisterRequestBean setUsername(String username) {
		this.username = username;
		return this;
	}
	public String getPassword() {
		return password;
	}
	public RegisterRequestBean setPassword(String password) {
		this.password = password;
		return this;
	}
	public String getDevicechannel() {
		return devicechannel;
	}
	public RegisterRequestBean setDevicechannel(String devicechannel) {
		this.devicechannel = devicechannel;
		return this;
	}
	public String getApppackage() {
		return apppackage;
	}
	public RegisterRequestBean setApppackage(String apppackage) {
		this.apppackage = apppackage;
		return this;
	}
	
}
