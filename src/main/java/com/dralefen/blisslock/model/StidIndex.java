package com.dralefen.blisslock.model;

import java.io.Serializable;

// locktable id on the old phone and on this phone
public class StidIndex implements Serializable {
    private int oldId;
    private int newId;

    public int getOldId() {
        return oldId;
    }

    public void setOldId(int oldId) {
        this.oldId = oldId;
    }

    public int getNewId() {
        return newId;
    }

    public void setNewId(int newId) {
        this.newId = newId;
    }
}
