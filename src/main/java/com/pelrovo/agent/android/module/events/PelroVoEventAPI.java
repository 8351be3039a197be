/*
 * Singleton that records analytics events and user-profile changes and hands them to a
 * MessageSender as JSON. The first getInstance call builds the instance, captures the device and
 * app preset properties once, and tracks an $AppStart event. Each public call checks its keys
 * against keyPattern, then stamps the message with the time and the current distinct id from
 * SuperPropertiesStore. Track-style messages merge the preset, super and caller properties and go
 * through eventMessage; profile messages go through peopleMessage. Duration events share the
 * eventTimers map, keyed by a prefix plus the event name, across beginLogEvent, ignoreStartTime,
 * ignoreEndTime and endLogEvent.
 */
package com.pelrovo.agent.android.module.events;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pelrovo.agent.android.core.utils.logs.AgentLogManager;
import com.pelrovo.agent.android.module.events.util.EventConfig;
import com.pelrovo.agent.android.module.health.HealthErrorReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件初始化主类，采用单例,同步锁控制并发
 */
public class PelroVoEventAPI {
    /**
     * Volatile, so the double-checked locking in getInstance lets other threads see a fully built
     * instance.
     */
    private static volatile PelroVoEventAPI instance;
    /**
     * Static and public, set by the constructor, so other code can reach the context through
     * getEventContext.
     */
    public static Context eventContext;
    /**
     * Start times, pause starts and accumulated pause lengths in milliseconds, keyed
     * "startTimeForEvent", "minsStartTimeForEvent" or "minsEndTimeForEvent" followed by the event
     * name; a plain HashMap with no locking around it.
     */
    private Map<String, Long> eventTimers;
    private MessageSender messageSender;
    private SuperPropertiesStore superProperties;
    /**
     * Device and app values captured once at construction and wrapped unmodifiable, so every event
     * starts from the same base.
     */
    private Map<String, Object> presetProperties;
    /**
     * A key must start with a letter, underscore or dollar sign, followed only by letters, digits,
     * underscores or dollar signs: "$AppStart" and "user_id2" pass, while "2user" and "user-id"
     * fail.
     */
    private static final Pattern keyPattern = Pattern.compile("^[a-zA-Z_$][a-zA-Z\\d_$]*$");
    /**
     * Guards only the distinct id change in identify.
     */
    private final Object lock = new Object();

    private PelroVoEventAPI(Context context) {
        // With a null context the constructor returns early and leaves every instance field unset,
        // which is why the timer methods test eventTimers for null.
        if (context == null) {
            AgentLogManager.getAgentLog()
                    .debug("PelroVoEvent collect exception:context is null");
            return;
        }
        eventContext = context;
        Map<String, Object> presetProperties = new HashMap<String, Object>();
        presetProperties.put("$lib", "Android");
        presetProperties.put("$lib_version", "3.0.7");
        presetProperties.put("$os", "Android");
        presetProperties.put("$os_version",
                Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);
        presetProperties.put("$manufacturer",
                Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
        presetProperties.put("$model", Build.MODEL == null ? "UNKNOWN" : Build.MODEL);
        // If the package lookup fails, the error is reported and $app_version is absent from every
        // event.
        try {
            PackageManager m = eventContext.getPackageManager();
            String versionName =
                    m.getPackageInfo(eventContext.getPackageName(), 0).versionName;
            presetProperties.put("$app_version", versionName);
        } catch (Exception e) {
            HealthErrorReporter.error(e, "");
        }
        DisplayMetrics metrics = eventContext.getResources().getDisplayMetrics();
        presetProperties.put("$screen_height", metrics.heightPixels);
        presetProperties.put("$screen_width", metrics.widthPixels);
        this.presetProperties = Collections.unmodifiableMap(presetProperties);
        eventTimers = new HashMap<String, Long>();
        superProperties = new SuperPropertiesStore();
        messageSender = MessageSender.getInstance(eventContext);
        // Must run last, because track reads presetProperties, superProperties and messageSender,
        // which are all assigned above.
        track("$AppStart", null);
    }

    /**
     * Returns 0 for an absent key, and callers treat 0 as "nothing recorded".
     */
    private long getTimestamp(String suffix, Map<String, Long> eventTimers) {
        long currentTimestamp = 0;
        if (eventTimers.containsKey(suffix)) {
            currentTimestamp = eventTimers.get(suffix);
        }
        return currentTimestamp;
    }

    /**
     * Envelope for profile messages: unlike track it carries no event name, only time, type,
     * properties and the current distinct id.
     */
    private JSONObject buildEventMessage(String type, JSONObject properties) {
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("time", System.currentTimeMillis());
            dataObj.put("type", type);
            dataObj.put("properties", properties);
            String distinctId = getDistinctId();
            dataObj.put("distinct_id", distinctId);
        } catch (Exception e) {
            HealthErrorReporter.error(e, "");
        }
        return dataObj;
    }

    /**
     * Null, empty and pattern-failing keys raise DataIllegalException, which identify passes on
     * and the other callers catch and report.
     */
    private void checkKey(String key) throws DataIllegalException {
        if (key == null || key.length() < 1) {
            throw new DataIllegalException("The key is empty.");
        }
        if (!keyPattern.matcher(key).matches()) {
            throw new DataIllegalException("The key '" + key + " ' is invalid. ");
        }
    }

    /**
     * A null object counts as valid; otherwise the first bad key stops the loop by throwing.
     */
    private void checkProperties(JSONObject properties) throws DataIllegalException {
        if (properties == null) {
            return;
        }
        Iterator<String> propKeys = properties.keys();
        while (propKeys.hasNext()) {
            String key = propKeys.next();
            checkKey(key);
        }
    }

    public static Context getEventContext() {
        return eventContext;
    }

    /**
     * 初始化操作
     * 
     * @param context 应用程序的上下文
     */
    public static PelroVoEventAPI getInstance(Context context) {
        // Only the first call uses its context; later calls return the existing instance and
        // ignore whatever context they pass.
        if (instance == null) {
            synchronized (PelroVoEventAPI.class) {
                if (instance == null) {
                    instance = new PelroVoEventAPI(context);
                }
            }
        }
        return instance;
    }

    /**
     * Calling this again before endLogEvent overwrites the start time and restarts the
     * measurement.
     */
    public void beginLogEvent(String eventName) {
        long currentTimestamp = System.currentTimeMillis();
        if (null != eventTimers) {
            eventTimers.put("startTimeForEvent" + eventName, currentTimestamp);
        }
    }

    public void clearSuperProperties() {
        try {
            superProperties.clearSuperProperties();
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    public void endLogEvent(String eventName) throws DataIllegalException {
        endLogEvent(eventName, null);
    }

    public void endLogEvent(String eventName, JSONObject args) {
        if (null == eventTimers) {
            return;
        }
        try {
            long oldStartTime =
                    getTimestamp("startTimeForEvent" + eventName, eventTimers);
            JSONObject arg = new JSONObject();
            try {
                // Duration is the time since beginLogEvent minus the pause total built by
                // ignoreEndTime: begin at 1000, ignoreStartTime at 3000 and ignoreEndTime at 5000
                // store 2000, so ending at 9000 gives 8000 - 2000 = 6000.
                if (!(oldStartTime == 0)) {
                    long endTime = System.currentTimeMillis();
                    long eventDiffTime = endTime - oldStartTime;
                    long ignoreIntervalTime =
                            getTimestamp("minsEndTimeForEvent" + eventName, eventTimers);
                    eventDiffTime = eventDiffTime - ignoreIntervalTime;
                    arg.put("event_duration", eventDiffTime);
                    if (args != null) {
                        Iterator<String> keys = args.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            arg.put(key, args.get(key));
                        }
                    }
                } else {
                    // Without a prior beginLogEvent the event is still tracked with duration 0,
                    // and the caller's args are not copied.
                    arg.put("event_duration", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            track(eventName, arg);
            // All three entries for this name are cleared, so the next beginLogEvent starts with
            // no leftover pause total.
            eventTimers.remove("startTimeForEvent" + eventName);
            eventTimers.remove("minsStartTimeForEvent" + eventName);
            eventTimers.remove("minsEndTimeForEvent" + eventName);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    public String getDistinctId() {
        return superProperties.getEventsDistinctId();
    }

    /**
     * Returns a new object, so adding or removing its keys leaves the stored super properties
     * untouched.
     */
    public JSONObject getSuperProperties() {
        JSONObject ret = new JSONObject();
        superProperties.addSuperPropertiesToObject(ret);
        return ret;
    }

    public void identify(String distinctId) throws DataIllegalException {
        // Runs outside the lock and throws for an invalid id, leaving the current id unchanged.
        checkKey(distinctId);
        synchronized (lock) {
            superProperties.setEventsDistinctId(distinctId);
        }
    }

    /**
     * Adds the time since ignoreStartTime to the running pause total, for example 3000 to 5000
     * adds 2000; without a recorded pause start it does nothing.
     */
    public void ignoreEndTime(String eventName) {
        if (null != eventTimers) {
            long oldStartTime =
                    getTimestamp("minsStartTimeForEvent" + eventName, eventTimers);
            if (!(oldStartTime == 0)) {
                long endTime = System.currentTimeMillis();
                long ignoreIntervalTime = endTime - oldStartTime;
                long currentIgnoreIntervalTime =
                        ignoreIntervalTime + getTimestamp("minsEndTimeForEvent" + eventName,
                                eventTimers);
                eventTimers.put("minsEndTimeForEvent" + eventName,
                        currentIgnoreIntervalTime);
            }
        }
    }

    /**
     * Marks the start of a span that endLogEvent will leave out of the event's duration.
     */
    public void ignoreStartTime(String eventName) {
        if (null != eventTimers) {
            long curtime = System.currentTimeMillis();
            eventTimers.put("minsStartTimeForEvent" + eventName, curtime);
        }
    }

    public void profileAppend(String key, Set<String> value) {
        try {
            checkKey(key);
            JSONObject properties = new JSONObject();
            // The set is sent as a JSON array under the key.
            properties.put(key, new JSONArray(value));
            JSONObject message = buildEventMessage("profile_append", properties);
            messageSender.peopleMessage(message);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    /**
     * Wraps the single pair in a map so it goes through the same validation and send path.
     */
    public void profileIncrement(String key, Number value) {
        Map<String, Number> map = new HashMap<String, Number>();
        map.put(key, value);
        profileIncrement(map);
    }

    public void profileIncrement(Map<String, ? extends Number> increments) {
        // A null or empty map sends nothing.
        if (null == increments || increments.isEmpty()) {
            return;
        }
        JSONObject properties = new JSONObject(increments);
        try {
            checkProperties(properties);
            JSONObject message = buildEventMessage("profile_increment", properties);
            messageSender.peopleMessage(message);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    public void profileSet(String property, Object value) {
        try {
            // Builds a one-key object and delegates, so the property name is checked by
            // checkProperties in the delegate.
            JSONObject properties = new JSONObject().put(property, value);
            profileSet(properties);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    public void profileSet(JSONObject properties) {
        try {
            checkProperties(properties);
            JSONObject message = buildEventMessage("profile_set", properties);
            messageSender.peopleMessage(message);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    public void profileSetOnce(String property, Object value) {
        try {
            JSONObject properties = new JSONObject().put(property, value);
            profileSetOnce(properties);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    /**
     * Same validation and envelope as profileSet, differing only in the type string.
     */
    public void profileSetOnce(JSONObject properties) {
        try {
            checkProperties(properties);
            JSONObject message = buildEventMessage("profile_set_once", properties);
            messageSender.peopleMessage(message);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    public void profileUnset(String key) {
        try {
            checkKey(key);
            JSONObject properties = new JSONObject();
            // Sends true as a marker value; the key alone names the property to remove.
            properties.put(key, true);
            JSONObject message = buildEventMessage("profile_unset", properties);
            messageSender.peopleMessage(message);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    public void registerSuperProperties(JSONObject superProperties) {
        try {
            // Every key is checked before any is registered, so one bad key stores none of them.
            checkProperties(superProperties);
            this.superProperties.registerSuperProperties(superProperties);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    public PelroVoEventAPI setEventHost(String host) {
        // Writes static EventConfig fields, so the setting is global rather than per instance;
        // returns this for chaining.
        EventConfig.URL = "http://" + host + "/mobile/sd/data";
        EventConfig.DESTINATION = EventConfig.URL;
        return this;
    }

    public void track(String event) throws DataIllegalException {
        track(event, null);
    }

    public void track(String event, JSONObject args) {
        try {
            checkKey(event);
            checkProperties(args);
            // Starts from a copy of the presets, then adds super properties, then caller args; the
            // args are put last, so they replace any earlier key of the same name.
            JSONObject properties = new JSONObject(presetProperties);
            superProperties.addSuperPropertiesToObject(properties);
            if (args != null) {
                Iterator<String> keys = args.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    properties.put(key, args.get(key));
                }
            }
            JSONObject dataObj = new JSONObject();
            String distinctId = getDistinctId();
            dataObj.put("time", System.currentTimeMillis());
            dataObj.put("type", "track");
            dataObj.put("event", event);
            dataObj.put("properties", properties);
            dataObj.put("distinct_id", distinctId);
            messageSender.eventMessage(dataObj);
        } catch (Throwable t) {
            // Any failure, whether an invalid key, a JSON error or a send error, is reported and
            // swallowed, so callers never see it.
            HealthErrorReporter.error(t, "");
        }
    }

    public void trackSignUp(String newDistinctId) throws DataIllegalException {
        trackSignUp(newDistinctId, null);
    }

    public void trackSignUp(String newDistinctId, JSONObject additionalProperties) {
        try {
            checkKey(newDistinctId);
            checkProperties(additionalProperties);
            // The old id must be read before identify replaces it; it goes out as original_id next
            // to the new id.
            String oldDistinctId = getDistinctId();
            // The id changes before the message is built, so the new id stays in effect even if
            // building or sending fails later.
            identify(newDistinctId);
            JSONObject properties = new JSONObject(presetProperties);
            superProperties.addSuperPropertiesToObject(properties);
            if (additionalProperties != null) {
                Iterator<String> keys = additionalProperties.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    properties.put(key, additionalProperties.get(key));
                }
            }
            JSONObject dataObj = new JSONObject();
            dataObj.put("time", System.currentTimeMillis());
            dataObj.put("type", "track_signup");
            dataObj.put("event", "$Signup");
            dataObj.put("properties", properties);
            dataObj.put("distinct_id", newDistinctId);
            dataObj.put("original_id", oldDistinctId);
            messageSender.eventMessage(dataObj);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }

    public void unregisterSuperProperty(String superPropertyName) {
        try {
            // Validating first means an invalid name is reported and the store is left untouched.
            this.checkKey(superPropertyName);
            superProperties.unregisterSuperProperty(superPropertyName);
        } catch (Throwable t) {
            HealthErrorReporter.error(t, "");
        }
    }
}
