/*
 * Ranks warning levels; declaration order sets the ordinal, so CRITICAL compares highest.
 */
package com.obvarex.realistic_takeoff;

public enum TakeoffWarningSeverity {
    NONE,
    ADVISORY,
    CAUTION,
    CRITICAL
}
