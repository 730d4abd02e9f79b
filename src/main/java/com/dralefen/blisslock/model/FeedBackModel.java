/*
 * Serializable data holder for one feedback record, with eight package-private fields reached
 * through plain getters and setters that do no validation. It is sent as the body of addFeedBack
 * and received in lists from getFeedBack. Gson, used by the Retrofit converter in
 * HttpServiceFactory, matches JSON keys to the field names as written, so renaming or recasing a
 * field changes what is sent and parsed.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;

public class FeedBackModel implements Serializable{

    String Clsj;
    String  Clsm;
    String Fknr;
    String  Fkrdhhm;
    String Fkrgpsdw;
    String Fkrlydz;
    String Fksj;
    /**
     * Primitive int, so a record whose JSON lacks Id reads back as 0 rather than null.
     */
    int Id;


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getFknr() {
        return Fknr;
    }

    public void setFknr(String fknr) {
        Fknr = fknr;
    }


    public String getFkrdhhm() {
        return Fkrdhhm;
    }

    public void setFkrdhhm(String fkrdhhm) {
        Fkrdhhm = fkrdhhm;
    }


    public String getFkrlydz() {
        return Fkrlydz;
    }

    public void setFkrlydz(String fkrlydz) {
        Fkrlydz = fkrlydz;
    }


    public String getFkrgpsdw() {
        return Fkrgpsdw;
    }

    public void setFkrgpsdw(String fkrgpsdw) {
        Fkrgpsdw = fkrgpsdw;
    }


    public String getFksj() {
        return Fksj;
    }

    public void setFksj(String fksj) {
        Fksj = fksj;
    }


    public String getClsj() {
        return Clsj;
    }

    public void setClsj(String clsj) {
        Clsj = clsj;
    }


    public String getClsm() {
        return Clsm;
    }

    public void setClsm(String clsm) {
        Clsm = clsm;
    }

}
