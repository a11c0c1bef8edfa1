/*
 * Lets the user pick a football court on a Baidu map and returns the choice to the calling
 * activity as a RESULT_OK intent. On start it gets a location fix, searches for POIs around it
 * with the keyword 足球 and lists them. A keyword search instead asks the app server for its own
 * courts and geocodes the keyword, then lists the POIs around the geocoded point after those
 * courts. The selection lives in shared string fields (keyName, keyLocation, latitude, longitude).
 * Every result callback and list tap overwrites these fields and then calls movePosition to mark
 * the selection and centre the map on it. Confirming either returns the selection directly or,
 * when isCreate is set, reverse geocodes it for the district and registers the court on the server
 * first.
 */
package com.ralrelio.football.activity.map;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * The activity is the geocoder's listener itself, while POI and location results arrive through
 * separate inner objects; all three write the same selection fields.
 */
public class SearchAroundCourseActivity extends MyMapActivity implements OnGetGeoCoderResultListener {


    /**
     * Info panel text views for the selected court's name and address, filled by setDataInfo and
     * edited through the rename dialog.
     */
    TextView titleUi, snippetUi;
    private BaiduMap mMap = null;
    private LocationClient mLocClient;
    private PoiSearch poiSearch;
    GeoCoder mSearch = null;
    /**
     * POI rows shown after the custom courts in the list; keyword and reverse geocode results
     * replace them, while nearby results are appended.
     */
    private ArrayList<PoiInfo> nowData = new ArrayList<PoiInfo>();
    /**
     * Server courts from the last keyword search, each a map read by the keys court_name,
     * court_address, latitude and longitude; when present they take the first rows of the list.
     */
    private ArrayList<HashMap<String, Object>> searchCustomData = new ArrayList<HashMap<String, Object>>();
    private ListView list_search_course;
    private ListViewAdapter mAdapter;
    private int currentPage = 0; // 当前页面，默认从0开始计数
    /**
     * Adapter position that shows the check mark; custom courts and POIs share one index space, so
     * -1 matches no row.
     */
    private int currentItem = 0; // 当前列表选中id

    private LinearLayout ll_move_info;
    private boolean isKeyWorkSearch = false; // 是否是用关键字搜索，如是，则需要判断是否把自定义球场添加到列表里
    /**
     * The current selection. Coordinates are kept as strings made by appending a double to "" and
     * are parsed back with Double.parseDouble whenever the map or the geocoder needs them;
     * keyDistrict is only filled during confirmation.
     */
    private String keyName, keyLocation, latitude, longitude, keyDistrict;
    /**
     * Set when a touch on the map is lifted, and reset on the next drawn frame once a location fix
     * exists.
     */
    private boolean isMove = false;
    /**
     * Tells onGetReverseGeoCodeResult which request is pending: the district lookup made by
     * confirming, or the POI listing that follows a keyword geocode.
     */
    private boolean isSearchDistrict = false;
    private boolean isCreate = true; // true表示是创建新场地，false表示是选择比赛要约战的场地

    /**
     * Last accepted location fix; it stays null until the location listener gets a usable result.
     */
    LatLng myGp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_around_course_activity);
        setTitle("选择场地");
        // init reads the BaiduMap from mMapView, so the view has to be found before init runs.
        mMapView = (MapView) findViewById(R.id.mapView);
        list_search_course = (ListView) findViewById(R.id.list_search_course);
        mAdapter = new ListViewAdapter();
        list_search_course.setAdapter(mAdapter);
        ll_move_info = (LinearLayout) findViewById(R.id.ll_move_info);

        titleUi = (TextView) findViewById(R.id.tv_course_name);
        snippetUi = (TextView) findViewById(R.id.tv_course_addr);

        // A missing extra means create mode, so confirming registers a new court instead of
        // returning the pick.
        isCreate = getIntent().getBooleanExtra("isCreate", true);

        (findViewById(R.id.ll_exit)).setOnClickListener(this);
        (findViewById(R.id.ll_search)).setOnClickListener(this);

        (findViewById(R.id.iv_ok)).setOnClickListener(this);
        (findViewById(R.id.iv_modify)).setOnClickListener(this);
        (findViewById(R.id.iv_dialog_ok)).setOnClickListener(this);

        // The panel showing the selected name and address is visible from the start, with empty
        // text until a selection arrives.
        ll_move_info.setVisibility(View.VISIBLE);

        // Stays open until a failed fix or a POI or geocode result calls waitDialogClose.
        waitDialogShow();

        init();
    }


    /**
     * Sets zoom 18, starts locating and prepares the geocoder with this activity as its listener,
     * then installs the map's touch and frame callbacks. The frame callback is installed only
     * after the map reports that it has loaded.
     */
    private void init() {
        mMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
        mMap.setMapStatus(msu);
        mMapView.showZoomControls(true); // 显示缩放控件
        // checkMyLocation creates poiSearch, which onDestroy destroys without a null check, so
        // this call has to stay on the onCreate path.
        checkMyLocation();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                mMap.setOnMapDrawFrameCallback(new BaiduMap.OnMapDrawFrameCallback() {

                    @Override
                    public void onMapDrawFrame(GL10 paramGL10, MapStatus paramMapStatus) {
                        if (myGp != null && isMove) {
                            isMove = false;
                        }
                    }
                });
            }
        });

        mMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        isMove = true;
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Forwards pause and resume to the MapView so the map follows the activity's lifecycle.
     */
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

    /**
     * Stops the location client first, then tears down the map view and releases the POI search
     * and geocoder that init created.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mMapView.onDestroy();
        poiSearch.destroy();
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * Routes the panel and dialog buttons; the base class sees each click first.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_exit:
                finish();
                break;

            case R.id.ll_search:
                showSearchDialog();
                break;

            // Both confirm buttons share this path. In create mode, confirming takes two
            // asynchronous steps: a reverse geocode with isSearchDistrict set, whose result
            // supplies the district and calls createCourt. In pick mode the current selection
            // returns at once, without a court_id or district.
            case R.id.iv_ok:
            case R.id.iv_dialog_ok:
                if (isCreate) {
                    // Nothing is selected until a place or a search result fills the coordinates.
                    if (Tools.isNull(latitude)) {
                        Tools.Toast(this, "请选择场地");
                        break;
                    }
                    isSearchDistrict = true;
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))));
                } else {
                    Intent intent = new Intent();
                    // keyName may hold text changed in the rename dialog, while the coordinates
                    // are still those of the picked place.
                    intent.putExtra("match_name", keyName);
                    intent.putExtra("match_location", keyLocation);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    this.setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.iv_modify:
                showRenameDialog(titleUi, titleUi.getText().toString());
                break;

        }

    }

    /**
     * 检查用户定位
     */
    private void checkMyLocation() {
        // poiSearch and its listener are set up before the location client starts, because the
        // location listener calls poiSearch.searchNearby on the first fix.
        poiSearch = PoiSearch.newInstance();
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new MyLocationListenner());
        poiSearch.setOnGetPoiSearchResultListener(poiListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Asks for bd09ll coordinates, which are passed on to the map and the POI search
        // unchanged.
        option.setCoorType("bd09ll"); // 设置坐标类型
        mLocClient.setLocOption(option);
        // A running client is asked for a new fix; otherwise starting the client produces the
        // first one.
        if (mLocClient.isStarted()) {
            mLocClient.requestLocation();
        } else {
            mLocClient.start();
        }
    }

    /**
     * Handles the geocode requested by searchCourt and closes the keyword search's wait dialog. On
     * success, the geocoded address becomes the selection and its point is reverse geocoded to
     * fetch the POIs around it. Setting currentItem to -1 removes the check mark until that result
     * arrives.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        waitDialogClose();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SearchAroundCourseActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        } else {
            currentItem = -1;
            mAdapter.notifyDataSetChanged();

            // The address fills both the name and the address until a POI from the reverse geocode
            // replaces them.
            keyName = result.getAddress();
            keyLocation = result.getAddress();
            latitude = result.getLocation().latitude + "";
            longitude = result.getLocation().longitude + "";

            LatLng point = null;
            try {
                double doubleLatitude = Double.parseDouble(latitude);
                double doubleLongitude = Double.parseDouble(longitude);
                point = new LatLng(doubleLatitude, doubleLongitude);
            } catch (Exception e) {
            }
            // isSearchDistrict is false here, so the reverse result goes to the POI-listing
            // branch.
            if (point != null) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
            } else {
                // Fallback when the point cannot be built: the first custom court, if any, becomes
                // the selection and row 0 is checked.
                if (searchCustomData.size() > 0) {
                    keyName = searchCustomData.get(0).get("court_name") + "";
                    keyLocation = searchCustomData.get(0).get("court_address") + "";
                    latitude = searchCustomData.get(0).get("latitude") + "";
                    longitude = searchCustomData.get(0).get("longitude") + "";
                    currentItem = 0;
                }
                mAdapter.notifyDataSetChanged();
                movePosition();
            }
        }

    }

    /**
     * Completes two different requests, told apart by isSearchDistrict: the confirmation lookup
     * and the POI listing after a keyword geocode. A failure resets the flag so that a later
     * listing is not mistaken for a confirmation.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            isSearchDistrict = false;
            Toast.makeText(SearchAroundCourseActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        } else {
            if (isSearchDistrict) {
                // The district comes from the reverse geocode's address detail and is sent back
                // only together with the created court.
                keyDistrict = result.getAddressDetail().district;
                isSearchDistrict = false;
                createCourt();
            } else {
                // The list is replaced, not appended to, and the selection fields (and the check
                // mark, after the custom courts) take the first returned POI.
                currentItem = searchCustomData.size();
                if (nowData.size() > 0)
                    nowData.clear();
                // Without POIs around the point the geocoded address stays the selection.
                if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                    nowData.addAll(result.getPoiList());
                    mAdapter.notifyDataSetChanged();
                    keyName = result.getPoiList().get(0).name;
                    keyLocation = result.getPoiList().get(0).address;
                    latitude = result.getPoiList().get(0).location.latitude + "";
                    longitude = result.getPoiList().get(0).location.longitude + "";
                }
                // movePosition marks whichever selection stands: the first POI, or the geocoded
                // address when no POIs came back.
                movePosition();
                mAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * 移动到选中的球场
     */
    private void movePosition() {
        // Adds a marker only when both coordinate strings parse, then fills the info panel and
        // centres the map on the point at zoom 19. Earlier markers stay unless the caller cleared
        // the map first, as list taps do.
        LatLng point = null;
        try {
            double doubleLatitude = Double.parseDouble(latitude);
            double doubleLongitude = Double.parseDouble(longitude);
            point = new LatLng(doubleLatitude, doubleLongitude);
        } catch (Exception e) {
        }
        if (point != null) {
            OverlayOptions ooA = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_point))
                    .position(point);
            mMap.addOverlay(ooA);
        }
        setDataInfo(keyName, keyLocation);
        mMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 19));

    }

    /**
     * 搜索
     *
     * @param keyword
     */
    private void doSearchQuery(String keyword) {
        // Starts a keyword search whose wait dialog stays up until the geocode result or a network
        // failure closes it. currentItem 0 checks the first row until the geocode result resets
        // it. The method also sets isKeyWorkSearch, which only the POI listener reads and clears.
        waitDialogShow();
        currentItem = 0;
        searchCourt(keyword);
        isKeyWorkSearch = true;
    }

    /**
     * 显示地标的信息
     *
     * @param title
     * @param snippet
     */
    public void setDataInfo(String title, String snippet) {
        // A null title or snippet shows as empty text, so a missing POI name or address clears the
        // panel line.
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }
        if (snippet != null) {
            snippetUi.setText(snippet);
        } else {
            snippetUi.setText("");
        }
    }

    /**
     * Keyword dialog: a blank or whitespace-only entry only shows a toast and keeps the dialog
     * open. Otherwise the trimmed text starts doSearchQuery and the dialog closes.
     */
    public void showSearchDialog() {
        final Dialog dialog = new Dialog(SearchAroundCourseActivity.this, R.style.dialog);
        View updateView = View.inflate(SearchAroundCourseActivity.this, R.layout.dialog_map_search, null);
        final EditText et_search_text = (EditText) updateView.findViewById(R.id.et_search_text);
        ImageView iv_cancel = (ImageView) updateView.findViewById(R.id.iv_cancel);
        final ImageView iv_ok = (ImageView) updateView.findViewById(R.id.iv_ok);
        iv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        iv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Tools.isNull(et_search_text.getText().toString().trim())) {
                    Tools.Toast(SearchAroundCourseActivity.this, "关键字不能为空");
                } else {
                    isKeyWorkSearch = true;
                    doSearchQuery(et_search_text.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(updateView);
        dialog.show();
        // Fixes the window at 320 dp wide, converted to pixels by Utility.dp2px, with the height
        // following the content.
        dialog.getWindow().setLayout(Utility.dp2px(SearchAroundCourseActivity.this, 320), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reuses the search dialog layout, prefilled with text. Confirming copies the edited text into
     * tv and keyName, so a later confirmation sends the new name; empty text is accepted.
     */
    public void showRenameDialog(final TextView tv, String text) {
        final Dialog dialog = new Dialog(SearchAroundCourseActivity.this, R.style.dialog);
        View updateView = View.inflate(SearchAroundCourseActivity.this, R.layout.dialog_map_search, null);
        final EditText et_search_text = (EditText) updateView.findViewById(R.id.et_search_text);
        ImageView iv_cancel = (ImageView) updateView.findViewById(R.id.iv_cancel);
        final ImageView iv_ok = (ImageView) updateView.findViewById(R.id.iv_ok);
        et_search_text.setText(text);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        iv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tv.setText(et_search_text.getText().toString());
                keyName = et_search_text.getText().toString();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(updateView);
        dialog.show();
        dialog.getWindow().setLayout(Utility.dp2px(SearchAroundCourseActivity.this, 320), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 按关键字搜索自定义球场，并对关键字做地理编码
     */
    private void searchCourt(final String keyword) {
        // Posts the keyword as the "search" parameter. On transport status 0 it starts the geocode
        // and replaces searchCustomData with the server's courts when the response status is "y";
        // otherwise it shows the response's msg. The geocode result then builds the list.
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("search", keyword);
        FastHttp.ajax(Contants.SEARCH_COURT, parmas, new AjaxCallBack() {

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(),
                                SearchAroundCourseActivity.this);
                        String code = http_data.get("status") + "";
                        // The keyword is geocoded as an address in 上海 even when the server reports
                        // failure, so the map search still runs and its result closes the wait
                        // dialog.
                        mSearch.geocode(new GeoCodeOption().city("上海").address("上海市" + keyword));
                        if (searchCustomData.size() > 0) {
                            searchCustomData.clear();
                        }
                        if ("y".equals(code)) {
                            @SuppressWarnings("unchecked")
                            ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data
                                    .get("data");
                            searchCustomData.addAll(data);
                        } else {
                            Tools.Toast(SearchAroundCourseActivity.this, http_data.get("msg") + "");
                        }
                        break;

                    default:
                        // No geocode follows, so nothing else closes the search's wait dialog.
                        waitDialogClose();
                        Tools.Toast(SearchAroundCourseActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }


    /**
     * Registers the selected court on the server, with setLogin(true) on the request config. On
     * status "y" it returns the name, address, district, new court_id and coordinates to the
     * caller and finishes. Otherwise it shows the server's msg and the screen stays open.
     */
    private void createCourt() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("court_name", keyName);
        parmas.put("address", keyLocation);
        parmas.put("latitude", latitude);
        parmas.put("longitude", longitude);
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.CREATE_COURT, parmas, config, new AjaxCallBack() {

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(),
                                SearchAroundCourseActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            HashMap<String, Object> data = (HashMap<String, Object>) http_data.get("data");
                            Intent intent = new Intent();
                            intent.putExtra("match_name", keyName);
                            intent.putExtra("match_location", keyLocation);
                            intent.putExtra("match_district", keyDistrict);
                            intent.putExtra("court_id", data.get("court_id") + "");
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            SearchAroundCourseActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Tools.Toast(SearchAroundCourseActivity.this, http_data.get("msg") + "");
                        }
                        break;

                    default:
                        // A transport failure leaves the screen open, so the confirm button can be
                        // pressed again.
                        Tools.Toast(SearchAroundCourseActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * A null location or a type code outside the four listed closes the wait dialog and shows
         * a toast. An accepted fix is stored in myGp and starts a nearby POI search for 足球,
         * returning the first page of 20 results within 5000 metres; that search's result closes
         * the dialog.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                waitDialogClose();
                Toast.makeText(SearchAroundCourseActivity.this, "定位失败，请重试", Toast.LENGTH_LONG).show();
                return;
            } else if (location.getLocType() != 61
                    && location.getLocType() != 161
                    && location.getLocType() != 66
                    && location.getLocType() != 68) {
                waitDialogClose();
                Toast.makeText(SearchAroundCourseActivity.this, "定位失败，请开启gps", Toast.LENGTH_LONG).show();
                return;
            }
            myGp = new LatLng(location.getLatitude(), location.getLongitude());

            poiSearch.searchNearby(new PoiNearbySearchOption().location(myGp).keyword("足球").radius(5000).pageNum(0).pageCapacity(20));

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * A null result or any error is rejected here; only a result without error has POIs.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        // In the keyword branch (isKeyWorkSearch set) it clears the flag, replaces the POI rows
        // and selects the first custom court, falling back to the first POI. Otherwise the results
        // are appended and the first POI is selected. Both branches then mark the selection with
        // movePosition.
        public void onGetPoiResult(PoiResult result) {
            waitDialogClose();
            // 获取POI检索结果
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(SearchAroundCourseActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (isKeyWorkSearch) {
                    isKeyWorkSearch = false; // 还原变量
                    if (nowData.size() > 0)
                        nowData.clear();
                    nowData.addAll(result.getAllPoi());
                    mAdapter.notifyDataSetChanged();
                    if (searchCustomData.size() > 0) { // 关键字搜索默认填写第一个球场
                        keyName = searchCustomData.get(0).get("court_name") + "";
                        keyLocation = searchCustomData.get(0).get("court_address") + "";
                        latitude = searchCustomData.get(0).get("latitude") + "";
                        longitude = searchCustomData.get(0).get("longitude") + "";
                    } else {
                        keyName = result.getAllPoi().get(0).name;
                        keyLocation = result.getAllPoi().get(0).address;
                        latitude = result.getAllPoi().get(0).location.latitude + "";
                        longitude = result.getAllPoi().get(0).location.longitude + "";
                    }

                } else {
                    // Rows are appended, not replaced, so a repeated nearby result adds rows after
                    // the existing ones.
                    nowData.addAll(result.getAllPoi());
                    mAdapter.notifyDataSetChanged();
                    keyName = result.getAllPoi().get(0).name;
                    keyLocation = result.getAllPoi().get(0).address;
                    latitude = result.getAllPoi().get(0).location.latitude + "";
                    longitude = result.getAllPoi().get(0).location.longitude + "";

                }
                movePosition();
            }

        }

        public void onGetPoiDetailResult(PoiDetailResult result) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult result) {
        }
    };

    /**
     * Presents custom courts and then POIs as one list. For example, with 2 custom courts and 3
     * POIs getCount is 5, and position 3 shows nowData index 1.
     */
    class ListViewAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return searchCustomData.size() + nowData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses rows through the ViewHolder stored as the view's tag, and sets a fresh click
         * listener capturing this position on every bind, so a recycled view never keeps an old
         * row's listener. A tap clears the map's overlays, makes this row current, copies its
         * fields into the selection, marks it and redraws the list so the check mark moves.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(SearchAroundCourseActivity.this, R.layout.item_map_search_course, null);
                holder = new ViewHolder();
                holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
                holder.tv_course_addr = (TextView) convertView.findViewById(R.id.tv_course_addr);

                holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (searchCustomData.size() > 0) {
                if (position < searchCustomData.size()) {
                    holder.tv_course_name.setText(searchCustomData.get(position).get("court_name") + "");
                    holder.tv_course_addr.setText(searchCustomData.get(position).get("court_address") + "");
                    if (position == currentItem) {
                        holder.iv_check.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_check.setVisibility(View.GONE);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMap.clear();
                            currentItem = position;
                            keyName = searchCustomData.get(position).get("court_name") + "";
                            keyLocation = searchCustomData.get(position).get("court_address") + "";
                            latitude = searchCustomData.get(position).get("latitude") + "";
                            longitude = searchCustomData.get(position).get("longitude") + "";
                            movePosition();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // POI rows are offset by the number of custom courts before indexing nowData.
                    holder.tv_course_name.setText(nowData.get(position - searchCustomData.size()).name);
                    holder.tv_course_addr.setText(nowData.get(position - searchCustomData.size()).address);
                    if (position == currentItem) {
                        holder.iv_check.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_check.setVisibility(View.GONE);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMap.clear();
                            currentItem = position;
                            keyName = nowData.get(position - searchCustomData.size()).name;
                            keyLocation = nowData.get(position - searchCustomData.size()).address;
                            latitude = nowData.get(position - searchCustomData.size()).location.latitude + "";
                            longitude = nowData.get(position - searchCustomData.size()).location.longitude + "";
                            movePosition();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

            } else {
                // With no custom courts, the position indexes nowData directly.
                holder.tv_course_name.setText(nowData.get(position).name);
                holder.tv_course_addr.setText(nowData.get(position).address);
                if (position == currentItem) {
                    holder.iv_check.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_check.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMap.clear();
                        currentItem = position;
                        keyName = nowData.get(position).name;
                        keyLocation = nowData.get(position).address;
                        latitude = nowData.get(position).location.latitude + "";
                        longitude = nowData.get(position).location.longitude + "";
                        movePosition();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }


    }

    /**
     * Holds a row's views so that getView looks them up only once for each inflated layout.
     */
    static class ViewHolder {
        TextView tv_course_name, tv_course_addr;
        ImageView iv_check;

    }
}
