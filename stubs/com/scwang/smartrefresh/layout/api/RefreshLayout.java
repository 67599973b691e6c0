/*
 * Stand-in for the RefreshLayout interface of SmartRefreshLayout 1.0.x (not served by the
 * registries): the type the refresh/load-more callbacks receive. The code calls nothing on it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
