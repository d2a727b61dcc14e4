/*
 * Holds one score ready to send out: its result type, base type, raw value, UI-formatted value,
 * unit and sub scores. It is a mutable bean with a no-arg constructor and setters, or it can be
 * filled from a Score, in which case the UI string is derived from the raw value.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.izzy.results.SubScore;
import com.google.common.collect.ImmutableList;

public class ComponentScore {

    private ResultType type;
    private ResultBaseType baseType;
    /**
     * Raw double value.
     */
    private double score;
    /**
     * Pre-formatted UI value.
     */
    private String uiValue;
    /**
     * Unit that has been assigned to this score.
     */
    private String unit;
    /**
     * Sub scores
     */
    private ImmutableList<SubScore> subScores;

    public ComponentScore() {}

    /**
     * Copies key, type and unit from the Score, and stores the sub score list exactly as the
     * caller passes it.
     */
    public ComponentScore(Score value, ImmutableList<SubScore> subScores) {
        type = value.getScoreKey();
        baseType = value.getScoreType();
        // A NaN value becomes 0 here, so the stored score and the uiValue formatted from it both
        // show 0, not NaN.
        score = Double.isNaN(value.getValue()) ? 0d : value.getValue();
        unit = value.getUnitForUi();
        // The formatter comes from the result type's own base type, not from the baseType field
        // read above. It formats without a unit suffix because the unit is kept separately in
        // unit.
        uiValue = type.getResultBaseType().getFormatter().formatForUiWithoutSuffixUnit(score);
        this.subScores = subScores;
    }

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

    public String getUiValue() {
        return uiValue;
    }

    public void setUiValue(String uiValue) {
        this.uiValue = uiValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ImmutableList<SubScore> getSubScores() {
        return subScores;
    }

    public void setSubScores(ImmutableList<SubScore> subScores) {
        this.subScores = subScores;
    }

}
