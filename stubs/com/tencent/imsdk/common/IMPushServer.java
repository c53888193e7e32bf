package com.tencent.imsdk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the IM server's push endpoint, which can't be had here, run in process: it keeps
 * the registrations it gave out, this device's push token and business id, and the reports it
 * accepted. It refuses an empty app key, and reports from a device with neither a token nor a
 * registration.
 */
public class IMPushServer {
    private static final IMPushServer INSTANCE = new IMPushServer();

    private final Map<String, String> registrations = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private String token = "";
    private long businessId;

    public static IMPushServer getInstance() {
        return INSTANCE;
    }

    /**
     * @return the registration id: the one asked for, or a new one when none is asked for
     */
    public synchronized String register(int sdkAppId, String registrationId, String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("app key is empty");
        }
        String id = registrationId == null || registrationId.isEmpty() ? UUID.randomUUID().toString() : registrationId;
        registrations.put(id, sdkAppId + ":" + appKey);
        return id;
    }

    public synchronized void unregister(String registrationId) {
        registrations.remove(registrationId);
    }

    public synchronized void setToken(String token, long businessId) {
        this.token = token;
        this.businessId = businessId;
    }

    public synchronized void report(String registrationId, String report) {
        if (token.isEmpty() && !registrations.containsKey(registrationId)) {
            throw new IllegalStateException("device has neither token nor registration");
        }
        reports.add(report);
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized long getBusinessId() {
        return businessId;
    }

    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }
}
