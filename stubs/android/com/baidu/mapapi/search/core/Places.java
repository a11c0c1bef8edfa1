// Part of the Baidu search stand-ins (not an SDK class): the places PoiSearch and GeoCoder answer
// from, read from places.txt beside this file, with the matching and distance rules they share.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    public static class Place extends PoiInfo {
        public String city, district, tags;

        /** True when the keyword is part of the name, address or tags. */
        public boolean matches(String keyword) {
            return name.contains(keyword) || address.contains(keyword) || tags.contains(keyword);
        }
    }

    public static final List<Place> ALL = load();

    private static List<Place> load() {
        List<Place> places = new ArrayList<Place>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Places.class.getResourceAsStream("places.txt"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                Place p = new Place();
                p.city = f[0];
                p.district = f[1];
                p.name = f[2];
                p.address = f[3];
                p.tags = f[4];
                p.location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
                places.add(p);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return places;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The places within radius metres of the point, nearest first. */
    public static List<Place> near(final LatLng point, int radius) {
        List<Place> near = new ArrayList<Place>();
        for (Place p : ALL) {
            if (distance(point, p.location) <= radius) {
                near.add(p);
            }
        }
        Collections.sort(near, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(point, a.location), distance(point, b.location));
            }
        });
        return near;
    }

    /** Search answers arrive later, on the main thread. */
    public static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
