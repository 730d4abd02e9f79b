package com.dralefen.blisslock.model;

// fingertable row: the same columns as a cardtable row
public class FingerModel extends CardModel {
}
