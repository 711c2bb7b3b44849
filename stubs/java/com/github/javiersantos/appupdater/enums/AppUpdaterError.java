// Stand-in for AppUpdater's AppUpdaterError: why a check failed.
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE,
    JSON_ERROR
}
