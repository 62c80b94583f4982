package com.pribevel.imagerecover.bean.http.response;

/**
 * 登录响应
 */
public class LoginResponseBean extends ResponseBaseBean {

}
