/*
 * Holds a named time series with a unit, as parallel arrays of sample times and values, tagged
 * TIME_SERIES.
 */
package com.nornetec.choros.runner;

import com.google.common.base.Preconditions;

public class TimeSeriesOutput extends WorkloadOutput {
    private String outputName;

    private String unit;

    /**
     * Both arrays start empty rather than null, so toString can read their lengths before any
     * setter runs; the setters keep that by rejecting null.
     */
    private double[] times = new double[0];
    private double[] values = new double[0];

    public TimeSeriesOutput() {
        super(WorkloadOutputType.TIME_SERIES);
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double[] getTimes() {
        return times;
    }

    /**
     * Keeps the caller's array itself, without copying, so later changes to it show here; null
     * throws NullPointerException from checkNotNull.
     */
    public void setTimes(double[] times) {
        Preconditions.checkNotNull(times);
        this.times = times;
    }

    public double[] getValues() {
        return values;
    }

    public void setValues(double[] values) {
        Preconditions.checkNotNull(values);
        this.values = values;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("TimeSeriesOutput{");
        sb.append("outputName='").append(outputName).append('\'');
        sb.append(", unit='").append(unit).append('\'');
        // Only array lengths are printed, e.g. times=3 for three samples, not the samples
        // themselves.
        sb.append(", times=").append(times.length);
        sb.append(", values=").append(values.length);
        sb.append('}');
        return sb.toString();
    }
}
