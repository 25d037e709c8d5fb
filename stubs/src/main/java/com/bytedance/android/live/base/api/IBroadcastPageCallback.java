package com.bytedance.android.live.base.api;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the live plug-in (a renderer and streamer, not rebuilt): events of the broadcast
 * page.
 */
public interface IBroadcastPageCallback {

    void onGetPushUrl(String pushUrl);

    View onCreatePushView();

    void onAttach();

    void onCreate();

    void onActivityCreated(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onStop();

    void onDestroyView();

    void onDetach();

    void onHideClick();

    void onMoreClick(Context context);

    void onCloseClick();
}
