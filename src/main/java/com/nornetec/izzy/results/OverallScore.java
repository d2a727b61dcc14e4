/*
 * Builds a display-ready record of the overall score from a Score, with the value's NaN turned
 * into 0, a UI string and a unit. It works like ComponentScore but has no base type and no
 * children, and only the flag can turn a zero into "-".
 */
package com.nornetec.izzy.results;

import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.ResultType;

public class OverallScore {
    private ResultType type;
    private double score;
    private String uiValue;
    private String unit;

    public OverallScore() {
    }

    public OverallScore(Score overallScore, boolean doNotShowZeroScore) {
        type = overallScore.getScoreKey();

        // NaN is mapped to 0, so a NaN value with the flag set is shown as "-".
        score = Double.isNaN(overallScore.getValue()) ? 0 : overallScore.getValue();

        // When the flag is set, "-" is shown only for a zero score,
        // a non-zero score is always formatted.
        if (doNotShowZeroScore && score == 0) {
            uiValue = "-";
        } else {
            // Formatted without the unit suffix, because the unit is stored separately from
            // getUnitForUi.
            uiValue = type.getResultBaseType().getFormatter().formatForUiWithoutSuffixUnit(score);
        }

        unit = overallScore.getUnitForUi();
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

    public void setScore(double overallScore) {
        this.score = overallScore;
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
