/*
 * Holds the six attributes that identify a monitoring series and gives each subclass value-based
 * equality over them. Subclasses only compose a name string and pick a unit, then pass everything
 * to a constructor here. All fields are final, so a key cannot change after construction and its
 * hash stays stable as a map or set entry.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

public abstract class AbstractSeriesKey implements SeriesKey {
    private final DataVariant dataVariant;
    private final VariableType variableType;
    private final String name;
    private final DataSourceType dataSourceType;
    private final SamplingInfo samplingInfo;
    private final UnitType seriesUnit;
    
    /**
     * Fixes the variant to DataVariant.RAW and delegates to the full constructor.
     */
    protected AbstractSeriesKey(String name, VariableType variableType, DataSourceType dataSourceType, SamplingInfo samplingInfo, UnitType seriesUnit) {
        this(name, DataVariant.RAW, variableType, dataSourceType, samplingInfo, seriesUnit);
    }

    /**
     * No argument is checked, so any field may be null; equals and hashCode treat a null field as
     * a value of its own.
     */
    protected AbstractSeriesKey(String name, DataVariant variant, VariableType variableType, DataSourceType dataSourceType, SamplingInfo samplingInfo, UnitType seriesUnit) {
        this.dataVariant = variant;
        this.variableType = variableType;
        this.name = name;
        this.dataSourceType = dataSourceType;
        this.samplingInfo = samplingInfo;
        this.seriesUnit = seriesUnit;
    }

    @Override
    public DataVariant getDataVariant() {
        return dataVariant;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataSourceType getDataSourceType() {
        return dataSourceType;
    }

    @Override
    public SamplingInfo getSamplingInfo() {
        return samplingInfo;
    }

    @Override
    public UnitType getSeriesUnit() {
        return seriesUnit;
    }

    @Override
    public VariableType getVariableType() {
        return variableType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means keys of two different subclasses
        // never match, even with identical fields. A CpuSeriesKey and a GpuSeriesKey built from
        // the same name, type, source, sampling and unit are unequal.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractSeriesKey that = (AbstractSeriesKey) o;

        // Enum fields compare by identity; name and samplingInfo go through equals, with two nulls
        // counting as equal.
        if (dataSourceType != that.dataSourceType) return false;
        if (dataVariant != that.dataVariant) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (samplingInfo != null ? !samplingInfo.equals(that.samplingInfo) : that.samplingInfo != null) return false;
        if (seriesUnit != that.seriesUnit) return false;
        if (variableType != that.variableType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same six fields that equals compares, each null as 0, so equal keys hash
        // alike; each step computes 31 times the previous result plus the next field's hash.
        int result = dataVariant != null ? dataVariant.hashCode() : 0;
        result = 31 * result + (variableType != null ? variableType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (dataSourceType != null ? dataSourceType.hashCode() : 0);
        result = 31 * result + (samplingInfo != null ? samplingInfo.hashCode() : 0);
        result = 31 * result + (seriesUnit != null ? seriesUnit.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The label reads AbstractSeriesKey for every subclass, so the printed text does not show
        // the concrete key class.
        return "AbstractSeriesKey{" +
                "dataVariant=" + dataVariant +
                ", variableType=" + variableType +
                ", name='" + name + '\'' +
                ", dataSourceType=" + dataSourceType +
                ", samplingInfo=" + samplingInfo +
                ", seriesUnit=" + seriesUnit +
                '}';
    }
}
