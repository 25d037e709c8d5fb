package com.bytedance.android.openlive.broadcast.model;

/**
 * Who pushes the stream: the app itself, or a broadcasting device (CAM).
 */
public enum CamType {
    APP,
    CAM
}
