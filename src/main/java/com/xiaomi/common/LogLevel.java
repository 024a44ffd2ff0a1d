/*
 * The ordinals run from 0 for LOG_VERBOSE to 4 for LOG_ERROR.
 */
package com.xiaomi.common;

/**
 * The levels a LevelLogger writes at, from the most to the least detailed.
 */
public enum LogLevel {
    LOG_VERBOSE,
    LOG_DEBUG,
    LOG_INFO,
    LOG_WARNING,
    LOG_ERROR
}
