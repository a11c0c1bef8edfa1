/*
 * Base for map pages: holds the map view, which subclasses assign and whose lifecycle they
 * forward.
 */
package com.ralrelio.football.activity.map;

import com.baidu.mapapi.map.MapView;
import com.ralrelio.football.BaseActivity;

/**
 * 地图页面基类；子类给 mMapView 赋值并转发其生命周期
 */
public class MyMapActivity extends BaseActivity {
    protected MapView mMapView;
}
