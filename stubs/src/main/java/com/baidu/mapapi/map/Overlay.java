// Stand-in for the Baidu map SDK: an overlay the map holds.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
