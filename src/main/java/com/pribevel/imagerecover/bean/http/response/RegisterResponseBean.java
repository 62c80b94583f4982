package com.pribevel.imagerecover.bean.http.response;

/**
 * 注册响应
 * 
 */
public class RegisterResponseBean extends ResponseBaseBean {

}
