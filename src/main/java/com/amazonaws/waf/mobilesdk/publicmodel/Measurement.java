/*
 * Plain data holder pairing a kind and a unit with a numeric amount, all public and freely
 * mutable.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

public class Measurement {
    public ModelTypes.Kind kind;
    public double amount;
    public ModelTypes.Unit unit;

    public Measurement() {
    }

    public Measurement(ModelTypes.Kind kind, double amount, ModelTypes.Unit unit) {
        this.kind = kind;
        this.amount = amount;
        this.unit = unit;
    }

    /**
     * The int argument is ignored, so kind and unit stay null and amount stays 0.0.
     */
    public Measurement(int i) {
    }
}
