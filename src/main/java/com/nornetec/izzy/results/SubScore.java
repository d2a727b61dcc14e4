/*
 * Builds one node of a score tree from an FmTypedVariable for JSON output. The value has NaN
 * turned into 0, is formatted for the UI and gets an English unit. One constructor makes a leaf
 * with an empty child list, and the other takes the children as given. In JSON, the ResultType
 * object is hidden and the "type" property is written as a string from getSerializedType. That
 * string can be overridden through setResultType.
 */
package com.nornetec.izzy.results;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.scores.FmTypedVariable;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.collect.ImmutableList;

public class SubScore {
    private ResultType type;
    private ResultBaseType baseType;
    private String resultType;
    private double score;
    private String unit;
    private String uiValue;
    private ImmutableList<SubScore> subScores;

    public SubScore() {
    }

    public SubScore(FmTypedVariable fmTypedVariable) {
        type = fmTypedVariable.getType();
        baseType = type.getResultBaseType();
        score = Double.isNaN(fmTypedVariable.doubleValue()) ? 0 : fmTypedVariable.doubleValue();
        // The display text uses the type's own formatter, while the unit below comes from the base
        // type's formatter and always takes its English form.
        uiValue = type.getFormatter().formatForUiWithoutSuffixUnit(score);
        unit = baseType.getFormatter().getUnitForUi().getEnglishUnit();
        // An empty list rather than null, so a leaf's getSubScores never returns null.
        subScores = ImmutableList.of();
    }

    public SubScore(FmTypedVariable fmTypedVariable, ImmutableList<SubScore> subScores) {
        type = fmTypedVariable.getType();
        baseType = type.getResultBaseType();
        score = Double.isNaN(fmTypedVariable.doubleValue()) ? 0 : fmTypedVariable.doubleValue();
        uiValue = type.getFormatter().formatForUiWithoutSuffixUnit(score);
        unit = baseType.getFormatter().getUnitForUi().getEnglishUnit();

        // Stored as passed, so unlike the leaf constructor a null argument stays null.
        this.subScores = subScores;
    }

    /**
     * Ignored so that the JSON "type" property comes only from getSerializedType as a string.
     */
    @JsonIgnore
    public ResultType getType() {
        return type;
    }

    public void setType(ResultType type) {
        this.type = type;
    }

    public ResultBaseType getBaseType() {
        return baseType;
    }

    public void setBaseType(ResultBaseType baseType) {
        this.baseType = baseType;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUiValue() {
        return uiValue;
    }

    public void setUiValue(String uiValue) {
        this.uiValue = uiValue;
    }

    public ImmutableList<SubScore> getSubScores() {
        return subScores;
    }

    public void setSubScores(ImmutableList<SubScore> subScores) {
        this.subScores = subScores;
    }

    /**
     * A non-null value here replaces type.toString() as the serialized "type".
     */
    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getResultType() {
        return resultType;
    }

    /**
     * If resultType is "X", the JSON holds "type":"X"; otherwise it uses type.toString(), so type
     * must be set whenever resultType is null.
     */
    @JsonProperty("type")
    public String getSerializedType() {
        return (resultType != null) ? resultType : type.toString();
    }
}
