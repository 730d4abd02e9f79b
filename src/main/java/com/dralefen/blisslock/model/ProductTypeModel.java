/*
 * Serializable holder for one product entry returned in lists by getProductType, with four String
 * fields reached through plain accessors.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;

public class ProductTypeModel implements Serializable{


    /**
     * Gson matches JSON keys to these field names, so keep their spelling and case.
     */
    String Cpmc;
    String   Cpxh;
    String SfCard;
    String  Sffsmm;

    public String getSffsmm() {
        return Sffsmm;
    }

    public void setSffsmm(String sffsmm) {
        Sffsmm = sffsmm;
    }



    public String getSfCard() {
        return SfCard;
    }

    public void setSfCard(String sfCard) {
        SfCard = sfCard;
    }


    public String getCpxh() {
        return Cpxh;
    }

    public void setCpxh(String cpxh) {
        Cpxh = cpxh;
    }


    public String getCpmc() {
        return Cpmc;
    }

    public void setCpmc(String cpmc) {
        Cpmc = cpmc;
    }
}
