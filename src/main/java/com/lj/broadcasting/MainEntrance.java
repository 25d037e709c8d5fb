/*
 * Gives callers one object whose methods pass each call on, unchanged, to the DouYinHelp or
 * KuaiShowHelp singletons, which hold the login utilities for each path. On either path, Init has
 * to run before the listener, login, push or user-info calls, because the helpers call straight
 * into the utility object that Init creates. Results come back only through the listeners added
 * with KsAddListener and DyAddListener, since every forwarding method here returns void.
 */
package com.lj.broadcasting;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.lj.broadcasting.help.DouYinHelp;
import com.lj.broadcasting.help.KuaiShowHelp;
import com.lj.broadcasting.interactor.DyLoginCallback;
import com.lj.broadcasting.interactor.KsLoginCallback;

public class MainEntrance {

    /**
     * Created lazily by getInstance without locking, so the first call should come from one
     * thread.
     */
    public static MainEntrance mainEntrance = null;

    private MainEntrance() {

    }

    public static MainEntrance getInstance() {
        if (mainEntrance == null) {
            mainEntrance = new MainEntrance();
        }
        return mainEntrance;
    }


    /**
     * Only writes a log line; it reaches no helper and changes no state.
     */
    public void setKsReceiving(){

        Log.e("MainEntrance","setKsReceiving data");

    }

    public void KsInit(Application application, Activity activity,String applicationid,String applicationsecret,String applicationverison){
        KuaiShowHelp.getInstance().Init(application,activity,applicationid,applicationsecret,applicationverison);
    }
    public void KsAddListener(KsLoginCallback loginCallback){
        KuaiShowHelp.getInstance().ksAddListener(loginCallback);
    }
    public void KsLogin(){
        KuaiShowHelp.getInstance().ksLogin();
    }

    public void DyInit(Application application, Activity activity,String applicationid,String applicationsecret,String applicationverison){
        DouYinHelp.getInstance().Init(application,activity,applicationid,applicationsecret,applicationverison);
    }

    public void DyAddListener(DyLoginCallback loginCallback){
        DouYinHelp.getInstance().addListener(loginCallback);
    }

    public void dyLogin(){
        DouYinHelp.getInstance().dyLogin();
    }

    public void isAuthorized(){
        DouYinHelp.getInstance().isAuthorized();
    }

    public void dyDyStart(){
        DouYinHelp.getInstance().dyDyStart();
    }

    public void getDyUserInfo(){
        DouYinHelp.getInstance().getDyUserInfo();
    }

    public void getDyPushUrl(int height, int vectorheight){
        DouYinHelp.getInstance().getDyPushUrl(height,vectorheight);
    }

    public void stopDyPush(String dylogincode){
        DouYinHelp.getInstance().stopDyPush(dylogincode);
    }

    public void quitLogin(){
        DouYinHelp.getInstance().quitLogin();
    }


    /**
     * Plain int addition that wraps on overflow, e.g. Integer.MAX_VALUE plus 1 gives
     * Integer.MIN_VALUE.
     */
    public int TestCompute(int a,int b){
        return a+b;
    }

}
