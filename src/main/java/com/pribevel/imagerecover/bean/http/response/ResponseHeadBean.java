package com.pribevel.imagerecover.bean.http.response;

import java.io.Serializable;

/**
 * 响应头: resultCode "0" means success, resultMsg says why otherwise.
 */
public class ResponseHeadBean implements Serializable {
    private String resultCode;
    private String resultMsg;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
