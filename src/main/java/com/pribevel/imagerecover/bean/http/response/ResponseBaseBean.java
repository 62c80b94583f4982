/*
 * Common shape of the server responses here: a head, an elapsed time, a typed data payload and the
 * raw request text. Subclasses fix T to their own payload type.
 */
package com.pribevel.imagerecover.bean.http.response;

import java.io.Serializable;

/**
 * 响应基类
 * 
 */
public class ResponseBaseBean<T> implements Serializable {
	private ResponseHeadBean head;
	/**
	 * Starts at 0 and changes only through setUseTime.
	 */
	private long useTime = 0;

	public ResponseHeadBean getHead() {
		return head;
	}

	public ResponseBaseBean setHead(ResponseHeadBean head) {
		this.head = head;
		return this;
	}

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	/**
	 * 数据
	 */
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * 原始请求数据
	 */
	private String requestData;

	public String getRequestData() {
		return requestData;
	}

	public ResponseBaseBean<T> setRequestData(String requestData) {
		this.requestData = requestData;
		return this;
	}

	@Override
	public String toString() {
		// The output looks like ResponseBaseBean{head=..., useTime=0, data=...,
		// requestData='...'}, where head and data print through their own toString.
		final StringBuffer sb = new StringBuffer("ResponseBaseBean{");
		sb.append("head=").append(head);
		sb.append(", useTime=").append(useTime);
		sb.append(", data=").append(data);
		sb.append(", requestData='").append(requestData).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
