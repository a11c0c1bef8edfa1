// Stand-in for the Baidu location SDK's LocationClient (a device: GPS/network positioning).
// start() and requestLocation() deliver one fix on the main thread, taken from the setting
// football.location ("lat,lng", bd09ll; default 31.2304,121.4737 in Shanghai): type 61 (GPS)
// when the option opens GPS, else 161 (network).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        String[] fix = System.getProperty("football.location", "31.2304,121.4737").split(",");
        final BDLocation location = new BDLocation(option.openGps ? 61 : 161,
                Double.parseDouble(fix[0].trim()), Double.parseDouble(fix[1].trim()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
