package com.volcengine.zeus.activity;

/**
 * The host-side activity that a plugin activity runs inside (see IPluginActivity).
 */
public interface IProxyActivity {
}
