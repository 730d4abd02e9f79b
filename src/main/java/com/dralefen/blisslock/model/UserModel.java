/*
 * Serializable user record fetched in lists by getUserInfo and posted singly or as a list through
 * the two addUser overloads. It holds one int field and otherwise String fields, each with a plain
 * getter and setter and no validation. Fields are scattered among the accessors, which Java allows
 * anywhere in the class body. Gson binds JSON keys to the field names as written, so renaming or
 * recasing one changes what is sent and parsed.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;

public class UserModel implements Serializable{

    /**
     * Primitive int, so it reads 0 when the JSON lacks the key or the setter is never called.
     */
    int Myd;


    public int getMyd() {
        return Myd;
    }

    public void setMyd(int myd) {
        Myd = myd;
    }

    String Lydz;
    String Mrmc;
    String Dhhm;
    String Azdz;
    String Xsmc;

    public String getLydz() {
        return Lydz;
    }

    public void setLydz(String lydz) {
        Lydz = lydz;
    }



    public String getMrmc() {
        return Mrmc;
    }

    public void setMrmc(String mrmc) {
        Mrmc = mrmc;
    }



    public String getDhhm() {
        return Dhhm;
    }

    public void setDhhm(String dhhm) {
        Dhhm = dhhm;
    }



    public String getAzdz() {
        return Azdz;
    }

    public void setAzdz(String azdz) {
        Azdz = azdz;
    }



    public String getXsmc() {
        return Xsmc;
    }

    public void setXsmc(String xsmc) {
        Xsmc = xsmc;
    }




    public String getGpsdw() {
        return Gpsdw;
    }

    public void setGpsdw(String gpsdw) {
        Gpsdw = gpsdw;
    }

    /**
     * Declared after its accessors; placement in the class body has no effect on behaviour.
     */
    String Gpsdw;
    String Yzmc;

    public String getYzmc() {
        return Yzmc;
    }

    public void setYzmc(String yzmc) {
        Yzmc = yzmc;
    }

    String Gj;

    public String getGj() {
        return Gj;
    }

    public void setGj(String gj) {
        Gj = gj;
    }


    String Sf;

    public String getSf() {
        return Sf;
    }

    public void setSf(String sf) {
        Sf = sf;
    }


    String Cs;

    public String getCs() {
        return Cs;
    }

    public void setCs(String cs) {
        Cs = cs;
    }


    String Qy;

    public String getQy() {
        return Qy;
    }

    public void setQy(String qy) {
        Qy = qy;
    }


    String  Jd;

    public String getJd() {
        return Jd;
    }

    public void setJd(String jd) {
        Jd = jd;
    }


    /**
     * Jwdjd and Jwdwd are held as Strings, so any numeric parsing is left to the code that reads
     * them.
     */
    String Jwdjd;

    public String getJwdjd() {
        return Jwdjd;
    }

    public void setJwdjd(String jwdjd) {
        Jwdjd = jwdjd;
    }

    String Jwdwd;

    public String getJwdwd() {
        return Jwdwd;
    }

    public void setJwdwd(String jwdwd) {
        Jwdwd = jwdwd;
    }


    /**
     * ProductTypeModel and RepairInfoModel also declare a String field named Cpxh.
     */
    String Cpxh;

    public String getCpxh() {
        return Cpxh;
    }

    public void setCpxh(String cpxh) {
        Cpxh = cpxh;
    }
    String Azsj;

    public String getAzsj() {
        return Azsj;
    }

    public void setAzsj(String azsj) {
        Azsj = azsj;
    }


}
