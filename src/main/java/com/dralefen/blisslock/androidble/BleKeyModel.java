/*
 * Serializable holder for the values that produceKey concatenates into a key: MAC address, seed c,
 * RTC and seed b. These must be hex strings, since produceKey converts the joined text from hex.
 * It also carries a battery level and does no validation.
 */
package com.dralefen.blisslock.androidble;

import java.io.Serializable;

/**
 * 加解密的key相关数据
 */
public class BleKeyModel implements Serializable {
    /**
     * A fixed serialVersionUID lets stored instances deserialize as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -6161482526467753026L;
    private int btBattery;     //蓝牙电量
    private String macaddr;     //蓝牙设备mac
    private String seedc;       //种子c
    private String rtc;         //时间
    private String seedb;       //随机种子b

    public String getMacaddr() {
        return macaddr;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    public String getSeedc() {
        return seedc;
    }

    public void setSeedc(String seedc) {
        this.seedc = seedc;
    }

    public String getRtc() {
        return rtc;
    }

    public void setRtc(String rtc) {
        this.rtc = rtc;
    }

    public String getSeedb() {
        return seedb;
    }

    public void setSeedb(String seedb) {
        this.seedb = seedb;
    }

    public int getBtBattery() {
        return btBattery;
    }

    public void setBtBattery(int btBattery) {
        this.btBattery = btBattery;
    }
}
