/*
 * Stand-in for the ad SDK's recorded event (com.xyz.newad.hudong.model, not served by the
 * registries): the fields FreqUtil reads.
 */
package com.xyz.newad.hudong.model;

public class EventItem {

    /** Event key the frequency rules count by. */
    public String key;
    /** Time of the event in milliseconds, as text. */
    public String time;
}
