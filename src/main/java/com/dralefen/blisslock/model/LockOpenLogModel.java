/*
 * Serializable record of one lock-opening event, held in private fields with plain getters and
 * setters and no validation. It is not referenced by the network calls in ApiService.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;

public class LockOpenLogModel implements Serializable {
    //记录开锁时间
    private String logDate;
    /**
     * Boxed Integer, so an unset value stays null; unboxing it into an int would throw
     * NullPointerException.
     */
    private Integer openRet;
    private Integer openType;
    //记录开锁用户
    private String openUser;
    /**
     * The userNumber and password setters store the given strings as they are, with no checking or
     * transformation.
     */
    private String userNumber;
    private String password;


    public String getLogDate() {
        return logDate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public Integer getOpenRet() {
        return openRet;
    }

    public void setOpenRet(Integer openRet) {
        this.openRet = openRet;
    }

    public Integer getOpenType() {
        return openType;
    }

    public void setOpenType(Integer openType) {
        this.openType = openType;
    }

    public String getOpenUser() {
        return openUser;
    }

    public void setOpenUser(String openUser) {
        this.openUser = openUser;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
