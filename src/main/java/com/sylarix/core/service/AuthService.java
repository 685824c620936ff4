/*
 * Declares one Boolean check taking a user id, a URL and an application id.
 */
package com.sylarix.core.service;

public interface AuthService {
     public Boolean authByUrl(String uid,String url,String appId);
}
