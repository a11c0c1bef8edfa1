/*
 * Location message: the address lives in its own field, and the coordinates are returned by
 * getMetaData as a nested map. This class writes neither into content nor into extra.
 */
package cn.bmob.newim.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 位置消息：内容为地址，经纬度随"metaData"发出
 */
public class BmobIMLocationMessage extends BmobIMExtraMessage {

    private String address;
    private double latitude;
    private double longitude;

    public BmobIMLocationMessage() {
        setMsgType(BmobIMMessageType.LOCATION.getType());
    }

    public BmobIMLocationMessage(String address, double latitude, double longitude) {
        this();
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public Map<String, Object> getMetaData() {
        // The map is built fresh on each call. For example, latitude 31.2 and longitude 121.5 give
        // {metaData={latitude=31.2, longitude=121.5}}, while the no-arg constructor leaves both at
        // 0.0.
        Map<String, Object> location = new HashMap<String, Object>();
        location.put("latitude", latitude);
        location.put("longitude", longitude);
        Map<String, Object> meta = new HashMap<String, Object>();
        meta.put("metaData", location);
        return meta;
    }
}
