package com.dorvofen.location;

/**
 * The app part of a MarsPayload.
 */
public final class AppInfo {
}
