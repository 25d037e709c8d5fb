package com.bytedance.android.live.base.api;

/**
 * Stand-in for the live plug-in (a renderer and streamer, not rebuilt): the embedded broadcast
 * view; the stand-in draws nothing.
 */
public interface ILiveOuterBroadcastView {
}
