/*
 * Serializable pair of String fields for one repair category listed by getRepairCategory; Gson
 * matches JSON keys to the field names as written.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;

public class RepairCategoryModel implements Serializable{


    String Bxlbdm;
    String Bxlbmc;

    public String getBxlbdm() {
        return Bxlbdm;
    }

    public void setBxlbdm(String bxlbdm) {
        Bxlbdm = bxlbdm;
    }


    public String getBxlbmc() {
        return Bxlbmc;
    }

    public void setBxlbmc(String bxlbmc) {
        Bxlbmc = bxlbmc;
    }


}
