/*
 * Listener passed through KuaiShowHelp to KsLoginUtils that receives either an access token set or
 * an error.
 */
package com.lj.broadcasting.interactor;

public interface KsLoginCallback {


	public void onAccessToken(String open_id,long expire_in,String access_token,String refreshtoken);


	public void onFailure(int error_code,String message);
}
