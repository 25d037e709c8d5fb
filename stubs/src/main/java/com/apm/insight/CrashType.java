package com.apm.insight;

/**
 * Stand-in for the crash SDK's kinds of crash; the caller only names the type.
 */
public enum CrashType {
}
