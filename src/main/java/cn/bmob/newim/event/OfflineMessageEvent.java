/*
 * Groups offline messages by conversation id, each key mapping to that conversation's message
 * events, and carries a total alongside.
 */
package cn.bmob.newim.event;

import java.util.List;
import java.util.Map;

/**
 * 离线消息：总数和按会话id分组的消息
 */
public class OfflineMessageEvent {

    /**
     * Given by the constructor and not computed from eventMap here, so it only matches the map's
     * size if the creator made it so.
     */
    private final int total;
    private final Map<String, List<MessageEvent>> eventMap;

    public OfflineMessageEvent(int total, Map<String, List<MessageEvent>> eventMap) {
        this.total = total;
        this.eventMap = eventMap;
    }

    public int getTotal() {
        return total;
    }

    public Map<String, List<MessageEvent>> getEventMap() {
        return eventMap;
    }
}
