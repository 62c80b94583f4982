/*
 * Declares an empty request type for password resets; it has no fields or methods.
 */
package com.pribevel.imagerecover.bean.http.request;

public class ResetpasswordRequestBean {
}
