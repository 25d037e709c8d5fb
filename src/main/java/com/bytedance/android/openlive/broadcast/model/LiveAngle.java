package com.bytedance.android.openlive.broadcast.model;

/**
 * Viewing angle of a live room.
 */
public enum LiveAngle {
    ANGLE_360,
    ANGLE_180,
    STANDARD
}
