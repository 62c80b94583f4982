/*
 * Read-only holder of one value; qq has no setter in this class.
 */
package com.pribevel.imagerecover.bean.http.config;

/**
 * 联系方式 (config/contact.json)
 */
public class Contact {
    /**
     * 客服QQ
     */
    private String qq;

    public String getQq() {
        return qq;
    }
}
