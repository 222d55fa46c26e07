package com.elrivik.main;

/**
 * The connection mode of MainActivity.
 */
public enum ConnectionState {
	NOT_CONNETED, LOCAL_MODE, HOTSPOT_MODE, WIFI_MODE
}
