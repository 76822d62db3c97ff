/*
 * Reads the map object's markers and mapType fields directly, without getters. markers returns the
 * list itself, so a test also sees later changes to it.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;

import java.util.List;

/** Lets tests read what the AMap stand-in keeps: its markers and its map type. */
public final class MapProbe {
    public static List<Marker> markers(AMap map) {
        return map.markers;
    }

    public static int mapType(AMap map) {
        return map.mapType;
    }
}
