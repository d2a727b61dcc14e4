/*
 * Holds one score result in the shape sent to the UI: its result type, numeric value, formatted
 * display text and unit. The Score constructor fills every field and replaces a NaN value with 0
 * before formatting, so uiValue is built from the stored score. The no-argument constructor and
 * setters leave filling the fields to the caller.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.ResultType;

public class OverallScore {

    private ResultType type;
    private double score;
    private String uiValue;
    private String unit;

    public OverallScore() {
    }
    public OverallScore(Score value) {
        type = value.getScoreKey();
        score = Double.isNaN(value.getValue()) ? 0 : value.getValue();
        uiValue = type.getResultBaseType().getFormatter().formatForUiWithoutSuffixUnit(score);
        unit = value.getUnitForUi();
    }

    public ResultType getType() {
        return type;
    }
    public void setType(ResultType type) {
        this.type = type;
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

}
