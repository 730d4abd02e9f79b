/*
 * Serializable record for a repair entry, read in lists from getRepairInfo and sent as the body of
 * addRepairInfo. Its fields are declared between their accessors rather than grouped at the top;
 * Id, Cljd and Clxg are ints and the rest are Strings. Gson binds JSON keys to the field names as
 * written, so keep their spelling and case.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;

public class RepairInfoModel implements Serializable{

    String Bxlbmc;


    public String getBxlbmc() {
        return Bxlbmc;
    }

    public void setBxlbmc(String bxlbmc) {
        Bxlbmc = bxlbmc;
    }


    public String getCljdmc() {
        return Cljdmc;
    }

    public void setCljdmc(String cljdmc) {
        Cljdmc = cljdmc;
    }


    public String getClxgmc() {
        return Clxgmc;
    }

    public void setClxgmc(String clxgmc) {
        Clxgmc = clxgmc;
    }

    /**
     * Cljdmc and Clxgmc are separate String fields from the int fields Cljd and Clxg below;
     * setting one never updates the other.
     */
    String Cljdmc;
    String Clxgmc;
    /**
     * Primitive int, so it reads 0 when the JSON omits the key or the setter is never called.
     */
    int Id;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    String Bxlbdm;


    public String getBxlbdm() {
        return Bxlbdm;
    }

    public void setBxlbdm(String bxlbdm) {
        Bxlbdm = bxlbdm;
    }



    String Dhhm;

    public String getDhhm() {
        return Dhhm;
    }

    public void setDhhm(String dhhm) {
        Dhhm = dhhm;
    }


    String Cpxh;

    public String getCpxh() {
        return Cpxh;
    }

    public void setCpxh(String cpxh) {
        Cpxh = cpxh;
    }


    String Wtms;

    public String getWtms() {
        return Wtms;
    }

    public void setWtms(String wtms) {
        Wtms = wtms;
    }

    String Lydz;

    public String getLydz() {
        return Lydz;
    }

    public void setLydz(String lydz) {
        Lydz = lydz;
    }


    /**
     * Int field like Id, defaulting to 0 when absent from the JSON.
     */
    int Cljd;

    public int getCljd() {
        return Cljd;
    }

    public void setCljd(int cljd) {
        Cljd = cljd;
    }


    int Clxg;

    public int getClxg() {
        return Clxg;
    }

    public void setClxg(int clxg) {
        Clxg = clxg;
    }


    String Bxsj;

    public String getBxsj() {
        return Bxsj;
    }

    public void setBxsj(String bxsj) {
        Bxsj = bxsj;
    }

    String Wcsj;

    public String getWcsj() {
        return Wcsj;
    }

    public void setWcsj(String wcsj) {
        Wcsj = wcsj;
    }


}
