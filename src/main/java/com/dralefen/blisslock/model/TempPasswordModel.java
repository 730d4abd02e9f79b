/*
 * Serializable pair of a list of integers and a position string, each with a plain getter and
 * setter.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TempPasswordModel implements Serializable{

    private ArrayList<Integer> tempPswdArray;

    public ArrayList<Integer> getTempPswdArray() {
        return tempPswdArray;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * through the getter.
     */
    public void setTempPswdArray(ArrayList<Integer> tempPswdArray) {
        this.tempPswdArray = tempPswdArray;
    }

    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
