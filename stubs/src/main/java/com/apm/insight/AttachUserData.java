package com.apm.insight;

import java.util.Map;

/**
 * Stand-in for the crash SDK's hook that adds user data to a crash report.
 */
public interface AttachUserData {
    Map<? extends String, ? extends String> getUserData(CrashType crashType);
}
