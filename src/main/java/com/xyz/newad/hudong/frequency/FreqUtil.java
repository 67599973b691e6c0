/*
 * Keeps an in-memory, per-ad-unit record of past events and uses it to decide whether frequency
 * rules allow another event. load fills the record for one ad unit from CacheStore, and addEvent
 * appends to it as new events happen. isAllowed reads the record against a list of FrequencyRule
 * entries, saving the largest rule interval seen and the rule that last blocked. All state is held
 * in static maps keyed by adUnitId, so every caller shares it.
 */
package com.xyz.newad.hudong.frequency;

import android.content.Context;

import com.xyz.newad.hudong.cache.local.CacheStore;
import com.xyz.newad.hudong.model.EventItem;
import com.xyz.newad.hudong.model.rule.FrequencyRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FreqUtil {

    /**
     * Maps adUnitId to a HashMap from event key to an ArrayList of EventItem, each list kept
     * sorted by time ascending.
     */
    private static HashMap<String, Object> platformMaps = new HashMap();
    /**
     * Orders events by the natural order of their time strings, so the oldest comes first.
     */
    private static Comparator<EventItem> comparator = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
            EventItem firstItem = (EventItem) first;
            EventItem secondItem = (EventItem) second;
            return firstItem.time.compareTo(secondItem.time);
        }
    };
    private static HashMap<String, Long> maxIntervals = new HashMap();
    /**
     * Remembers, per ad unit, the rule that most recently caused isAllowed to return false.
     */
    private static HashMap<String, FrequencyRule> lastFilterRule = new HashMap();

    /**
     * Rebuilds this ad unit's entry from the cached event list, replacing any earlier entry; an
     * empty or missing cache stores an empty map, and an exception leaves platformMaps unchanged.
     */
    public static void load(Context context, String adUnitId) {
        try {
            List eventItems = (ArrayList) CacheStore.getInstance(context).get(adUnitId);
            HashMap eventMap;
            if (eventItems == null || eventItems.size() == 0) {
                eventMap = new HashMap();
            } else {
                eventMap = new HashMap();
                Iterator iterator = eventItems.iterator();
                ArrayList localEventItems = null;
                String currentEventKey = null;

                String key;
                // Groups events by key even when a key's events are not adjacent: keys A, A, B, A
                // give A with three events and B with one, because a key seen before reuses its
                // stored list.
                while (iterator.hasNext()) {
                    EventItem e = (EventItem) iterator.next();
                    key = e.key;
                    if (key.equals(currentEventKey)) {
                        if (localEventItems != null) {
                            localEventItems.add(e);
                        }
                    } else {
                        if (currentEventKey != null && localEventItems != null) {
                            eventMap.put(currentEventKey, localEventItems);
                        }

                        if (!eventMap.containsKey(key)) {
                            localEventItems = new ArrayList();
                            localEventItems.add(e);
                        } else {
                            localEventItems = (ArrayList) eventMap.get(key);
                            if (localEventItems != null) {
                                localEventItems.add(e);
                            }
                        }

                        // Stores the list as soon as a key changes so the last run is kept without
                        // a put after the loop.
                        eventMap.put(key, localEventItems);
                    }
                    currentEventKey = key;
                }


                // Sorting happens only after grouping, so the cache order does not need to be by
                // time.
                for (Object o : eventMap.keySet()) {
                    key = (String) o;
                    ArrayList eventList = (ArrayList) eventMap.get(key);
                    Collections.sort(eventList, comparator);
                    eventMap.put(key, eventList);
                }
            }

            platformMaps.put(adUnitId, eventMap);
            log("adUnitId = " + adUnitId + ",platFormMap get = " + platformMaps.get(adUnitId));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends one event and re-sorts its key's list so the index arithmetic in isAllowed stays
     * valid; an event with a null key is dropped unless that key is already present.
     */
    public static void addEvent(String adUnitId, EventItem eventItem) {
        try {
            HashMap eventMap = (HashMap) platformMaps.get(adUnitId);
            if (eventMap == null) {
                eventMap = new HashMap();
                platformMaps.put(adUnitId, eventMap);
            }

            String key = eventItem.key;
            if (eventMap != null) {
                if (eventMap.containsKey(key)) {
                    ArrayList localEventItems = (ArrayList) eventMap.get(key);
                    if (localEventItems != null) {
                        localEventItems.add(eventItem);
                        Collections.sort(localEventItems, comparator);
                        eventMap.put(key, localEventItems);
                    }
                } else if (key != null) {
                    ArrayList localEventItems = new ArrayList();
                    localEventItems.add(eventItem);
                    eventMap.put(key, localEventItems);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean hasAdUnit(String adUnitId) {
        return platformMaps.containsKey(adUnitId);
    }

    /**
     * Returns true when the rule list is empty or no events are recorded for the ad unit;
     * otherwise every rule must pass.
     */
    public static boolean isAllowed(List<FrequencyRule> ruleList, String adUnitId) {
        if (ruleList != null && ruleList.size() != 0) {
            if (ruleList != null && ruleList.size() != 0) {
                long maxInterval = getMaxInterval(adUnitId);
                long ruleInterval;
                // Folds each rule's interval into the running maximum, which starts from the
                // stored value, so the saved maximum never goes down.
                for (Iterator ruleIterator = ruleList.iterator(); ruleIterator.hasNext(); maxInterval = Math.max(ruleInterval, maxInterval)) {
                    FrequencyRule rule = (FrequencyRule) ruleIterator.next();
                    ruleInterval = rule.interval;
                }

                log("maxInterval = " + maxInterval);
                maxIntervals.put(adUnitId, maxInterval);
            }

            HashMap eventMap = (HashMap) platformMaps.get(adUnitId);
            log("eventMap = " + eventMap);
            if (eventMap != null && eventMap.size() != 0) {
                boolean result = false;
                Iterator ruleIterator = ruleList.iterator();

                while (ruleIterator.hasNext()) {
                    FrequencyRule rule = (FrequencyRule) ruleIterator.next();
                    String key = rule.key;
                    long interval = rule.interval;
                    int count = rule.count;
                    ArrayList localEventItems = (ArrayList) eventMap.get(key);
                    // A rule with count 0 blocks every event.
                    if (count == 0) {
                        return false;
                    }

                    long timeInterval;
                    if (localEventItems != null) {
                        if (count <= localEventItems.size()) {
                            // Takes the count-th newest event: with count 3, interval 60000 and
                            // five events, index 2 is used; if it happened 30000 ms ago, three
                            // events fell inside the window, so the rule blocks.
                            timeInterval = System.currentTimeMillis() - Long.parseLong(((EventItem) localEventItems.get(localEventItems.size() - count)).time);
                            log("platform filter interval = " + interval + ",timeInterval = " + timeInterval);
                            if (timeInterval <= interval) {
                                lastFilterRule.put(adUnitId, rule);
                                return false;
                            }
                        }
                    } else {
                        log("platform filter localEventItems = null");
                    }

                    //通过
                    result = true;
                }

                return result;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns 0 until isAllowed has stored a maximum for this ad unit.
     */
    public static long getMaxInterval(String adUnitId) {
        Long value = (Long) maxIntervals.get(adUnitId);
        return value == null ? 0L : value.longValue();
    }

    public static void log(String msg) {
        Logger.log("FreqUtil", msg);
    }
}
