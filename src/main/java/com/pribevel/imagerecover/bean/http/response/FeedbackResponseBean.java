package com.pribevel.imagerecover.bean.http.response;

/**
 * 意见反馈响应
 * 
 */
public class FeedbackResponseBean extends ResponseBaseBean {

}
