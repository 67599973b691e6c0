/*
 * Stand-in for the ad SDK's frequency rule (com.xyz.newad.hudong.model.rule, not served by the
 * registries): at most count events of key within interval milliseconds.
 */
package com.xyz.newad.hudong.model.rule;

public class FrequencyRule {

    public String key;
    public long interval;
    public int count;
}
