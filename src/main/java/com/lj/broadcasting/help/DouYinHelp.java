/*
 * Lazily creates one DouYinHelp that holds a DyLogingUtils and passes each call straight to it.
 * Every method except Init reads loginUtils, so Init must come first or those calls hit a null
 * reference.
 */
package com.lj.broadcasting.help;

import android.app.Activity;
import android.app.Application;

import com.lj.broadcasting.interactor.DyLoginCallback;
import com.lj.broadcasting.utils.dy.DyLogingUtils;

public class DouYinHelp {

    private static DouYinHelp douYinHelp;
    private DyLogingUtils loginUtils;

    private DouYinHelp(){

    }
    public static DouYinHelp getInstance(){
        if(douYinHelp == null){
            douYinHelp = new DouYinHelp();
        }
        return douYinHelp;
    }

    public void Init(Application application,Activity activity,String applicationid,String applicationsecret,String applicationverison){
        // Builds a fresh DyLogingUtils on every Init and replaces the previous one, whereas
        // KuaiShowHelp keeps its first.
        loginUtils = new DyLogingUtils();
        loginUtils.Init(application,activity,applicationid,applicationsecret,applicationverison);
    }
    public void addListener(DyLoginCallback loginCallback){
        loginUtils.addListener(loginCallback);
    }

    public void isAuthorized(){
        loginUtils.isAuthorized();
    }

    public void dyDyStart(){
        loginUtils.dyDyStart();
    }

    public void dyLogin(){
        loginUtils.DyLogin();
    }
    public void getDyUserInfo(){
        loginUtils.getDyUserInfo();
    }

    public void getDyPushUrl(int height,int vectorheight){
        loginUtils.getDyPushUrl(height,vectorheight);
    }

    /**
     * Receives the value MainEntrance calls dylogincode and passes it on as is.
     */
    public void stopDyPush(String dypushid){
        loginUtils.stopDyPush(dypushid);
    }

    public void quitLogin(){
        loginUtils.quitLogin();
    }


}
