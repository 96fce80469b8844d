package com.amazonaws.waf.mobilesdk.publicmodel;

public class Measurement {
    public ModelTypes.Kind kind;
    public double amount;
    public ModelTypes.Unit unit;

    public Measurement() {
    }

    public Measurement(ModelTypes.Kind value, double d, ModelTypes.Unit values) {
        this.kind = value;
        this.amount = d;
        this.unit = values;
    }

    public Measurement(int i) {
    }
}
