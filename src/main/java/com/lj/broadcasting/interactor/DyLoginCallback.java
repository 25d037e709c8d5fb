/*
 * Listener handed through MainEntrance and DouYinHelp to DyLogingUtils; its methods carry
 * authorization, login, init, push address, push stop, user info and failure results.
 */
package com.lj.broadcasting.interactor;

public interface DyLoginCallback {


	public void isAuthorized(boolean oauth_granted);

	public void OnDyLoginSuccessful();

	public void onFailure(int error_code,int sub_code,String message);

	public void OnDyInitSuccessful();

	public void OnDyStopPush();

	public void OnDyPushUrl(String push_id,String push_urls,Long auth_code);

	public void OnDyUserInfo(String open_id,String unionid,String icon,String name);
}
