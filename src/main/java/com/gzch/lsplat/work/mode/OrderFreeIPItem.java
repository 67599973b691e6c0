/*
 * Builds a sales package from JSON. The title is read directly, and the two price lists go through
 * one shared helper, so CNY and USD plans are parsed the same way. Both lists are filled once in
 * the constructor and only returned afterwards.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud-storage sales package (cmd 3013) with its plans priced in CNY and in USD.
 * JSON keys: sales_package_title, could_type_cny_list, could_type_usd_list (arrays of
 * CouldTypeBean).
 */
public class OrderFreeIPItem {

    private String salesPackageTitle;
    private List<CouldTypeBean> couldTypeCNYList;
    private List<CouldTypeBean> couldTypeUSDList;

    public OrderFreeIPItem(JSONObject json) {
        salesPackageTitle = json.optString("sales_package_title");
        couldTypeCNYList = readList(json.optJSONArray("could_type_cny_list"));
        couldTypeUSDList = readList(json.optJSONArray("could_type_usd_list"));
    }

    /**
     * Never returns null: an absent or non-array key gives an empty list. Entries that are not
     * JSON objects are skipped, so an array of [object, 5, object] yields two beans.
     */
    private static List<CouldTypeBean> readList(JSONArray array) {
        List<CouldTypeBean> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new CouldTypeBean(item));
                }
            }
        }
        return list;
    }

    public String getSalesPackageTitle() {
        return salesPackageTitle;
    }

    public List<CouldTypeBean> getCouldTypeCNYList() {
        return couldTypeCNYList;
    }

    public List<CouldTypeBean> getCouldTypeUSDList() {
        return couldTypeUSDList;
    }

    @Override
    public String toString() {
        return "OrderFreeIPItem{salesPackageTitle=" + salesPackageTitle + ", cny=" + couldTypeCNYList
                + ", usd=" + couldTypeUSDList + "}";
    }
}
