// Stand-in for the Baidu map SDK's OverlayOptions: what is put on the map (here only markers).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
