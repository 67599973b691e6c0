package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * A device group of the older screens: "cate_id" and "cate_name" of the Category answer. The
 * group list travels between screens as a Serializable extra.
 */
public class CateItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String cateId;

    public String cateName;

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }
}
