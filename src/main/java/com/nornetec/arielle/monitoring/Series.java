/*
 * Holds the string values of one monitored series in a list indexed by sample index, with the key
 * supplying name, unit, type and sampling metadata. Lookups outside the list return null or NaN
 * instead of throwing, and equality covers both the key and every sample.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.util.StringUtils;

import java.util.ArrayList;

public class Series {
    public final SeriesKey key;
    /**
     * Exposed directly and through getSamples, so callers can change the list; list position is
     * the sample index.
     */
    public final ArrayList<String> samples = new ArrayList<String>(100);

    public Series(SeriesKey key) {
        this.key = key;
    }


    public String getValue(int sampleIndex) {
        // Covers negative and past-the-end indexes, e.g. index 3 of a two-element list gives null.
        if (sampleIndex < 0 || samples.size() <= sampleIndex) {
            return null;
        }
        return samples.get(sampleIndex);
    }

    public ArrayList<String> getSamples() {
        return samples;
    }

    public SeriesKey getKey(){
        return key;
    }

    public double getDoubleValue(int sampleIndex) {
        String stringSample = getValue(sampleIndex);
        // Missing, empty or "null" in any letter case gives NaN; any other non-numeric text throws
        // NumberFormatException.
        if (StringUtils.isEmptyOrNull(stringSample) || stringSample.equalsIgnoreCase("null")) {
            return Double.NaN;
        }
        return Double.parseDouble(stringSample);
    }

    public SamplingInfo getSamplingInfo() {
        return key.getSamplingInfo();
    }

    public UnitType getSeriesUnit() {
        return key.getSeriesUnit();
    }

    public String getName() {
        return key.getName();
    }

    public VariableType getVariableType() {
        return key.getVariableType();
    }

    public DataVariant getDataVariant() { return key.getDataVariant(); }

    public int size() {
        return samples.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Series series = (Series) o;

        if (!key.equals(series.key)) return false;
        if (!samples.equals(series.samples)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + samples.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Series{" +
                "key=" + key +
                ", samples=" + samples +
                '}';
    }
}
