/*
 * Builds a display-ready record of one component score from a Score: its key, its score type, the
 * numeric value with NaN turned into 0, a formatted UI string, a unit and a caller-supplied list
 * of SubScore children. All derivation happens once in the constructor. The setters later replace
 * single fields without recomputing uiValue, so a changed score keeps its old display text. The
 * no-argument constructor leaves every field null or 0 until the setters are called.
 */
package com.nornetec.izzy.results;

import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.internal.ApiOverheadValueFormatter;
import com.google.common.collect.ImmutableList;

public class ComponentScore {
    private ResultType type;
    private ResultBaseType baseType;
    private double score;
    private String uiValue;
    private String unit;
    private ImmutableList<SubScore> subScores;

    public ComponentScore() {
    }

    public ComponentScore(Score componentScore, ImmutableList<SubScore> subScores, boolean doNotDisplayZeroScore) {
        type = componentScore.getScoreKey();
        baseType = componentScore.getScoreType();
        // NaN becomes 0 so that a missing value reaches the zero check below; for example, NaN
        // with hiding requested ends up as "-".
        score = Double.isNaN(componentScore.getValue()) ? 0 : componentScore.getValue();
        unit = componentScore.getUnitForUi();

        // A zero score is shown as "-" when hiding is requested or the preset is custom
        if ((doNotDisplayZeroScore || type.getPreset() == Preset.CUSTOM) && score == 0) {
            uiValue = "-";
        } else {
            // The formatter comes from the key's result base type, not from the baseType field
            // read from getScoreType. An ApiOverheadValueFormatter uses its own number formatting,
            // and every other formatter drops the unit suffix, since the unit is kept in its own
            // field.
            if (type.getResultBaseType().getFormatter() instanceof ApiOverheadValueFormatter) {
                ApiOverheadValueFormatter formatter = (ApiOverheadValueFormatter) type.getResultBaseType().getFormatter();
                uiValue = formatter.formatNumberForUiForReal(score);
            } else {
                uiValue = type.getResultBaseType().getFormatter().formatForUiWithoutSuffixUnit(score);
            }
        }

        // The list is stored as passed, so a null argument leaves subScores null.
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
