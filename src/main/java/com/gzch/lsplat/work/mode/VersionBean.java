package com.gzch.lsplat.work.mode;

/**
 * App version information; only the type of an unused field in MainActivity.
 */
public class VersionBean {
}
