package com.pribevel.imagerecover.bean.http.response;

/**
 * 密码重置响应
 * 
 */
public class ResetPasswordResponseBean extends ResponseBaseBean {

}
