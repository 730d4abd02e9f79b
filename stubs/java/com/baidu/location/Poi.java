// Stand-in for the Baidu location SDK (com.baidu.location), which this machine lacks; written from
// its callers (CollectUserInfoActivity, LocationService).
package com.baidu.location;

/**
 * A point of interest near a location.
 */
public class Poi {

    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
