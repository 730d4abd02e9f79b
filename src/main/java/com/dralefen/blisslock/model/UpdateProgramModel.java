/*
 * Serializable result of getCurrentVersion: one int field and one String field with plain
 * accessors; the int reads 0 if the JSON omits it.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;

public class UpdateProgramModel implements Serializable{

    int Bbh;
    String Sjnr;

    public int getBbh() {
        return Bbh;
    }

    public void setBbh(int bbh) {
        Bbh = bbh;
    }


    public String getSjnr() {
        return Sjnr;
    }

    public void setSjnr(String sjnr) {
        Sjnr = sjnr;
    }


}
