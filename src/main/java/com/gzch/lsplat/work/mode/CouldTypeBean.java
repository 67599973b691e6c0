/*
 * Holds one cloud-storage plan read from a JSON object and can write it back out. The constructor
 * copies six values with optString, so a missing key becomes an empty string rather than null, and
 * the getters return those strings unchanged. toJson reads the fields of the bean passed to it,
 * not of this instance, and writes them under the same keys the constructor reads, so its output
 * can be parsed again by the constructor.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cloud-storage plan of a sales package (element of OrderFreeIPItem's lists).
 * JSON keys: can_be_gift ("1" = can be given), duration (days, as text), pfc_id, pfe_id, price,
 * title.
 */
public class CouldTypeBean {

    private String can_be_gift;
    private String duration;
    private String pfc_id;
    private String pfe_id;
    private String price;
    private String title;

    /**
     * optString turns a number or boolean into text, so duration and price come out as strings
     * such as "30" even when the JSON held the number 30.
     */
    public CouldTypeBean(JSONObject json) {
        can_be_gift = json.optString("can_be_gift");
        duration = json.optString("duration");
        pfc_id = json.optString("pfc_id");
        pfe_id = json.optString("pfe_id");
        price = json.optString("price");
        title = json.optString("title");
    }

    public String getCanBeGift() {
        return can_be_gift;
    }

    public String getDuration() {
        return duration;
    }

    public String getPfcId() {
        return pfc_id;
    }

    public String getPfeId() {
        return pfe_id;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The plan as JSON, with the same keys the constructor reads.
     */
    public JSONObject toJson(CouldTypeBean bean) {
        JSONObject json = new JSONObject();
        // A JSONException is only printed here, so the method always returns an object; after a
        // failure it holds just the keys put before it.
        try {
            json.put("can_be_gift", bean.can_be_gift);
            json.put("duration", bean.duration);
            json.put("pfc_id", bean.pfc_id);
            json.put("pfe_id", bean.pfe_id);
            json.put("price", bean.price);
            json.put("title", bean.title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "CouldTypeBean{pfc_id=" + pfc_id + ", pfe_id=" + pfe_id + ", title=" + title
                + ", price=" + price + ", duration=" + duration + ", can_be_gift=" + can_be_gift + "}";
    }
}
