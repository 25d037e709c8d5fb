/*
 * Stores and reads the device ID in the private zeus_sp preferences of the Application given to
 * Zeus.init, through one shared instance.
 */
package com.volcengine.zeus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.volcengine.zeus.Zeus;

/**
 * Values the framework keeps in the Application's SharedPreferences.
 */
public class ZeusSpUtils {
    private static final String SP_NAME = "zeus_sp";
    private static final String KEY_DID = "did";

    private static final ZeusSpUtils sInst = new ZeusSpUtils();

    public static ZeusSpUtils getInst() {
        return sInst;
    }

    /**
     * Looked up on each call, so Zeus.init must have run first; before it the application is null
     * and this throws.
     */
    private SharedPreferences getSp() {
        return Zeus.getAppApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null until a did is saved.
     */
    public String getDid() {
        return getSp().getString(KEY_DID, null);
    }

    public void saveDid(String did) {
        // apply writes to disk in the background, yet a getDid right after it already sees the new
        // value.
        getSp().edit().putString(KEY_DID, did).apply();
    }
}
