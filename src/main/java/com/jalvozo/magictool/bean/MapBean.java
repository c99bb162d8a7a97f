/*
 * Plain holder with one public mapAk string field, set and read directly.
 */
package com.jalvozo.magictool.bean;

/**
 * 地图ak
 */
public class MapBean {

    public String mapAk;
}
