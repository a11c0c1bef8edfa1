// Stand-in for the Baidu search SDK's GeoCoder (server-backed geocoding), answering on the main
// thread from the places of core/places.txt:
// - geocode: the first place in the option's city whose name, address or tags hold the address
//   with the city name in front taken off (e.g. city "上海", address "上海市虹口" finds 虹口足球场);
// - reverseGeoCode: the places within 5000 m of the point, nearest first, and the nearest one's district.
// RESULT_NOT_FOUND when nothing matches.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private static final int AROUND = 5000;

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void geocode(GeoCodeOption option) {
        String wanted = option.address;
        if (wanted.startsWith(option.city)) {
            wanted = wanted.substring(option.city.length());
            if (wanted.startsWith("市")) {
                wanted = wanted.substring(1);
            }
        }
        GeoCodeResult found = new GeoCodeResult(option.address, null);
        for (Places.Place p : Places.ALL) {
            if (p.city.startsWith(option.city) && p.matches(wanted)) {
                found = new GeoCodeResult(p.address, p.location);
                break;
            }
        }
        final GeoCodeResult result = found;
        Places.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        List<Places.Place> near = Places.near(option.location, AROUND);
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(near.isEmpty() ? null : near.get(0).district,
                new ArrayList<PoiInfo>(near));
        Places.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
