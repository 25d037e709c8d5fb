/*
 * Lazily creates one KuaiShowHelp that owns a KsLoginUtils and forwards listener and login calls
 * to it; Init must run first or those calls dereference null.
 */
package com.lj.broadcasting.help;

import android.app.Activity;
import android.app.Application;

import com.lj.broadcasting.interactor.KsLoginCallback;
import com.lj.broadcasting.utils.ks.KsLoginUtils;

public class KuaiShowHelp {

    private static KuaiShowHelp kuaiShowHelp;
    private KsLoginUtils loginUtils;

    private KuaiShowHelp(){

    }
    public static KuaiShowHelp getInstance(){
        if(kuaiShowHelp == null){
            kuaiShowHelp = new KuaiShowHelp();
        }
        return kuaiShowHelp;
    }

    public void Init(Application application,Activity activity,String applicationid,String applicationsecret,String applicationverison){

        // Only the first Init builds and initializes the utility; later calls are ignored, even
        // with other ids or another activity.
        if(loginUtils == null){
            loginUtils = new KsLoginUtils();
            loginUtils.ksinit(application,activity,applicationid,applicationsecret,applicationverison);
        }
    }

    public void ksAddListener(KsLoginCallback loginCallback){
        loginUtils.AddListener(loginCallback);
    }

    public void ksLogin(){
        loginUtils.appLogin();
    }

}
