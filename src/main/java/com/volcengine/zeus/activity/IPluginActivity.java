/*
 * Declares the calls a plugin activity takes from its host: binding to a proxy activity and
 * plugin, the proxy's theme, creation and base-context callbacks, its package name and permission
 * requests.
 */
package com.volcengine.zeus.activity;

import android.content.Context;
import android.os.Bundle;

import com.volcengine.zeus.plugin.Plugin;

public interface IPluginActivity {
    //绑定
    void setPluginProxyActivity(IProxyActivity proxyActivity, Plugin mPlugin);

    //设置主题
    void setProxyTheme2Plugin(int mTheme);

    //生命周期回调
    void onCreate(Bundle savedInstanceState);

    //resources加载
    void attachBaseContext(Context newBase);

    String getPluginPkgName();

    void _requestPermissions(String[] permissions, int requestCode);
}
