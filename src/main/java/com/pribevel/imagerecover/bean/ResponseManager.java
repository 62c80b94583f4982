/*
 * Maps command names to the response bean classes used for them. Registration and lookup both
 * upper-case the key, so lookups ignore letter case.
 */
package com.pribevel.imagerecover.bean;

import com.pribevel.imagerecover.bean.http.response.FeedbackResponseBean;
import com.pribevel.imagerecover.bean.http.response.LoginResponseBean;
import com.pribevel.imagerecover.bean.http.response.OrderResponseBean;
import com.pribevel.imagerecover.bean.http.response.PayResponseBean;
import com.pribevel.imagerecover.bean.http.response.RegisterResponseBean;
import com.pribevel.imagerecover.bean.http.response.ResetPasswordResponseBean;

import java.util.concurrent.ConcurrentHashMap;

public class ResponseManager {
	private static final ConcurrentHashMap<String, Class> maps=new ConcurrentHashMap<>();
	static{
		put("login", LoginResponseBean.class);
		put("register", RegisterResponseBean.class);
		put("reset_password", ResetPasswordResponseBean.class);
		put("pay", PayResponseBean.class);
		put("order", OrderResponseBean.class);
		put("feedback", FeedbackResponseBean.class);
	}
	
	@SuppressWarnings("unchecked")
	public static Class<Object> classByName(String cmd){
		// Upper-cases cmd before the lookup, so "Login" and "LOGIN" both find LoginResponseBean.
		// An unregistered command gives null, and a null cmd throws NullPointerException from
		// toUpperCase.
		return maps.get(cmd.toUpperCase());
	}
	
	private static void put(String cmd, Class clazz){
		maps.put(cmd.toUpperCase(), clazz);
	}
	
	
}
