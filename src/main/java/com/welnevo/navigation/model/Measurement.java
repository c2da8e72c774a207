package com.welnevo.navigation.model;

/**
 * Immutable pair of a count and an amount.
 */
public class Measurement {

    private int count;
    private double amount;

    public Measurement(int count, double amount){
        this.count = count;
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public double getAmount() {
        return amount;
    }
}
