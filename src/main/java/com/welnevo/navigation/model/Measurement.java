package com.welnevo.navigation.model;

/**
 * Immutable pair of a time (seconds from the range's begin) and an amount.
 */
public class Measurement {

    private int time;
    private double amount;

    public Measurement(int time, double amount){
        this.time = time;
        this.amount = amount;
    }

    public int getTime() {
        return time;
    }

    public double getAmount() {
        return amount;
    }
}
