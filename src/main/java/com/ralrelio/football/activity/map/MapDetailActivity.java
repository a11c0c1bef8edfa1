/*
 * Shows one venue on the map: the name extra becomes the title, and the latitude and longitude
 * extras, given as strings, place a marker that the map centres on at zoom level 19. The map
 * view's pause, resume and destroy are forwarded from the activity lifecycle.
 */
package com.ralrelio.football.activity.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Tools;

/**
 * 在地图上显示一个场地（经度、纬度、名称）
 */
public class MapDetailActivity extends MyMapActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);
        String name = getIntent().getStringExtra("name");
        setTitle(name);
        // Assigns the inherited mMapView, which the lifecycle overrides below rely on; it must be
        // set here before onResume runs.
        mMapView = (MapView) findViewById(R.id.mapView);
        // Extras arrive as strings and are converted by Tools.StringToFloat; LatLng takes latitude
        // first.
        LatLng point = new LatLng(Tools.StringToFloat(getIntent().getStringExtra("latitude")),
                Tools.StringToFloat(getIntent().getStringExtra("longitude")));
        mMapView.getMap().addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_point)));
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 19));
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
