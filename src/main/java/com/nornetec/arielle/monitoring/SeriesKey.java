/*
 * Declares the metadata every series key supplies: name, unit, variable type, sampling, data
 * source and variant.
 */
package com.nornetec.arielle.monitoring;

/**
 * Interface for series keys.
 */
public interface SeriesKey {

    String getName();

    UnitType getSeriesUnit();

    VariableType getVariableType();

    SamplingInfo getSamplingInfo();

    DataSourceType getDataSourceType();

    DataVariant getDataVariant();
}
