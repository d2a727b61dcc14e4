/*
 * A fixed, immutable score: every field is set once by a constructor, and the key, type, level,
 * preset and status getters return the same unknown or OK constants for every instance. Each
 * constructor rejects a null name or unit, turns null sub-scores into an empty list, and decides
 * how getFormattedValue renders the value. Jackson builds instances through the constructor marked
 * as the creator, and the getters marked to be ignored are left out of serialized output.
 */
package com.nornetec.arielle.model.scores;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class ScoreCustomImpl implements Score {

    /**
     * Resolves to the int-value constructor with sub-scores, so the default score is flagged as an
     * integer value.
     */
    public ScoreCustomImpl() {
        this(0, "unknown", 0, "unknown", ImmutableList.<Score>of());
    }

    public ScoreCustomImpl(int id, String name, int value, String unit) {
        Preconditions.checkNotNull(unit);
        Preconditions.checkNotNull(name);
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.value = value;
        this.formattedValue = null;
        this.subScores = ImmutableList.of();
        this.isIntegerValue = true;
    }

    /**
     * Sub-scores are copied into an immutable list, so later changes to the caller's collection do
     * not show here; Guava's copy also rejects null elements.
     */
    public ScoreCustomImpl(int id, String name, int value, String unit, Collection<? extends Score> subScores) {
        Preconditions.checkNotNull(unit);
        Preconditions.checkNotNull(name);
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.value = value;
        this.formattedValue = null;
        if (subScores == null) {
            this.subScores = ImmutableList.of();
        } else {
            this.subScores = ImmutableList.copyOf(subScores);
        }
        this.isIntegerValue = true;
    }

    /**
     * The only constructor that stores a preformatted string, and it keeps the integer flag set
     * even for a double value; a null string falls back to truncating the value.
     */
    public ScoreCustomImpl(int id, String name, double value, String formattedValue, String unit, Collection<? extends Score> subScores) {
        Preconditions.checkNotNull(unit);
        Preconditions.checkNotNull(name);
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.value = value;
        this.formattedValue = formattedValue;
        if (subScores == null) {
            this.subScores = ImmutableList.of();
        } else {
            this.subScores = ImmutableList.copyOf(subScores);
        }
        this.isIntegerValue = true;
    }

    /**
     * Used by Jackson to deserialize, so deserialized scores never carry a preformatted string and
     * render their value as a decimal.
     */
    @JsonCreator
    public ScoreCustomImpl(@JsonProperty("id") int id, @JsonProperty("name") String name, @JsonProperty("value") double value, @JsonProperty("unit") String unit, @JsonProperty("subScores") Collection<? extends Score> subScores) {
        Preconditions.checkNotNull(unit);
        Preconditions.checkNotNull(name);
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.value = value;
        if (subScores == null) {
            this.subScores = ImmutableList.of();
        } else {
            this.subScores = ImmutableList.copyOf(subScores);
        }
        this.isIntegerValue = false;
        this.formattedValue = null;
    }

    public ScoreCustomImpl(int id, String name, double value, String unit) {
        Preconditions.checkNotNull(unit);
        Preconditions.checkNotNull(name);
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.value = value;
        this.subScores = ImmutableList.of();
        this.isIntegerValue = false;
        this.formattedValue = null;
    }

    @JsonProperty("name")
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    /**
     * Returns the unit unchanged, with no locale-specific formatting.
     */
    @Override
    public String getUnitForUi() {
        return unit;
    }

    @Override
    public double getValue() {
        return value;
    }

    /**
     * A preformatted string always wins; otherwise the integer flag decides, e.g. value 3.7 gives
     * "3" when flagged and "3.7" when not.
     */
    @JsonIgnore
    public String getFormattedValue() {
        if (this.formattedValue != null) {
            return this.formattedValue;
        } else if (isIntegerValue) {
            return "" + ((Double) value).intValue();
        } else {
            return "" + value;
        }
    }

    /**
     * Truncates toward zero regardless of the flag: 3.7 gives 3 and -3.7 gives -3.
     */
    @JsonIgnore
    @Override
    public int getIntValue() {
        return ((Double) value).intValue();
    }

    @Override
    public List<? extends Score> getSubScores() {
        return subScores;
    }

    /**
     * Sub-scores and the formatting fields are left out of this text.
     */
    @Override
    public String toString() {
        return "[id=" + id + ", name=" + name + ", value=" + value + ", unit=" + unit + "]";
    }

    @JsonIgnore
    @Override
    public ResultBaseType getScoreType() {
        return ResultBaseType.UNKNOWN;
    }

    public int getId() {
        return id;
    }

    @JsonIgnore
    @Override
    public ResultType getScoreKey() {
        return UnknownResultType.UNKNOWN;
    }

    @JsonIgnore
    @Override
    public ResultLevelType getScoreLevel() {
        return ResultLevelType.UNKNOWN;
    }

    @JsonIgnore
    @Override
    public Status getStatus() {
        return Status.OK;
    }

    @JsonIgnore
    @Override
    public String getStatusString() {
        return "OK";
    }

    /**
     * Uses the same fields as equals (id, name, sub-scores, unit and value bits), so equal scores
     * hash alike; the formatting fields affect neither.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((subScores == null) ? 0 : subScores.hashCode());
        result = prime * result + ((unit == null) ? 0 : unit.hashCode());
        long temp;
        temp = Double.doubleToLongBits(value);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ScoreCustomImpl other = (ScoreCustomImpl) obj;
        if (id != other.id) return false;
        if (name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;
        if (subScores == null) {
            if (other.subScores != null) return false;
        } else if (!subScores.equals(other.subScores)) return false;
        if (unit == null) {
            if (other.unit != null) return false;
        } else if (!unit.equals(other.unit)) return false;
        // Comparing raw bits makes NaN equal to NaN but 0.0 unequal to -0.0, matching the hash.
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value)) return false;
        return true;
    }

    @JsonIgnore
    @Override
    public Preset getPreset()
    {
		return Preset.UNKNOWN;
    }

    private final int id;
    private final String name;
    private final String unit;
    /**
     * Integer-valued constructors widen their argument into this double.
     */
    private final double value;
    private final ImmutableList<Score> subScores;
    /**
     * Set by the constructor chosen; read only by getFormattedValue.
     */
    private final boolean isIntegerValue;
    /**
     * Null unless the formatted-value constructor was given a string.
     */
    private final String formattedValue;
}
