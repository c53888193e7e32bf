package com.tencent.qcloud.tuicore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TUI component core, which no registry serves: a table of named services that
 * components register and call by name.
 */
public class TUICore {
    public interface Service {
        Object onCall(String method, Map<String, Object> param);
    }

    private static final Map<String, Service> services = new HashMap<>();

    public static synchronized void registerService(String serviceName, Service service) {
        services.put(serviceName, service);
    }

    /**
     * @return what the service answers, or null when no service has that name
     */
    public static Object callService(String serviceName, String method, Map<String, Object> param) {
        Service service;
        synchronized (TUICore.class) {
            service = services.get(serviceName);
        }
        return service == null ? null : service.onCall(method, param);
    }
}
