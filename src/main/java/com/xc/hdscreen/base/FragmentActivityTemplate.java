package com.xc.hdscreen.base;

/**
 * Contract for activities that host fragments in a container layout.
 */
public interface FragmentActivityTemplate {

    /**
     * 获取FragmentContainer的布局id
     *
     * @param fragmentTag id
     * @return 布局id
     */
    int getFramentLayoutID(String fragmentTag);


    /**
     * 添加当前Activity对应的Fragment
     */
    void addFragment();


    /**
     * @return 当前Activity加载时，是否初始化了Fragment
     */
    boolean hasFragment();


}
