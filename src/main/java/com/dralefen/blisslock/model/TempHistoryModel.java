/*
 * Serializable bean of four strings (user number, name, password and start time) with plain
 * getters and setters. Unlike CardModel it carries no enable flag or stid, so nothing in it ties a
 * row to a lock.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;

// temporary password history row
public class TempHistoryModel implements Serializable {
    private String userNumber;
    private String userName;
    private String userPassword;
    private String startTime;

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
