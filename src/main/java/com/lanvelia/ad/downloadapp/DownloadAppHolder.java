package com.lanvelia.ad.downloadapp;

/**
 * Has no members, so constructing it only allocates an object.
 */
public final class DownloadAppHolder {
}
