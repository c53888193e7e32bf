package com.tencent.imsdk.offlinepush;

/**
 * Stand-in for the IM SDK's offline push event, which no registry serves: the fields that the
 * push manager stores and reports.
 */
public class OfflinePushEventItem {
    private int eventType;
    private long eventTime;
    private String pushId = "";

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
