package com.dralefen.blisslock.model;

// passwordtable row: a cardtable row's columns plus the password and its type (4 = local, 5 = temporary)
public class LocalPasswordModel extends CardModel {
    private String userPassword;
    private int type;

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
