// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and the overlays put on the map
// (nothing renders them) and passes load, frame and touch events to the listeners.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Nothing draws here: status changes, added overlays and clear only invalidate the MapView, the
 * package-private loaded, drawFrame and touch methods raise the events, and a loaded callback set
 * after loading runs at once.
 */
public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapDrawFrameCallback {
        void onMapDrawFrame(GL10 gl, MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView view;
    private MapStatus status = new MapStatus(null, 12);
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnMapDrawFrameCallback drawFrameCallback;
    private OnMapTouchListener touchListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.invalidate();
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
        drawFrameCallback = callback;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    void loaded() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }

    /** No GL surface here, so the frame callback gets a null GL10. */
    void drawFrame() {
        if (drawFrameCallback != null) {
            drawFrameCallback.onMapDrawFrame(null, status);
        }
    }

    void touch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }
}
