/*
 * Wraps a Score in an immutable copy meant for JSON output to a frontend, with any superficial
 * preset removed from its result type. Copying recurses through copyOf, so the whole sub-score
 * tree is rebuilt from the same class. Jackson serializes only the getters without @JsonIgnore,
 * which here are scoreKey, value and subScores. Status and the derived labels, units and formatted
 * value stay available to Java callers but do not appear in the JSON.
 */
package com.nornetec.arielle.model.scores;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SuperficialPresetUtil;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class ScoreFrontendJsonImpl implements Score {
  private final ResultType resultType;
  private final double value;
  private final Status status;
  /**
   * Always built through copyOf or as an empty list, so it holds only converted copies and never
   * the caller's own Score objects.
   */
  private final ImmutableList<ScoreFrontendJsonImpl> subScores;



  /**
   * Takes value and status from the source as they are, but strips the preset from the key and
   * converts every sub-score recursively.
   */
  public ScoreFrontendJsonImpl(Score other) {
    this.resultType = SuperficialPresetUtil.withSuperficialPresetRemoved(other.getScoreKey());
    this.value = other.getValue();
    this.status = other.getStatus();
    this.subScores = copyOf(other.getSubScores());
  }

  /**
   * Placeholder for a result type that has no computed score: its value is 0, its status is ERROR
   * and it has no sub-scores.
   */
  public ScoreFrontendJsonImpl(ResultType resultType) {
    this.resultType = SuperficialPresetUtil.withSuperficialPresetRemoved(resultType);
    this.value = 0;
    this.status = Status.ERROR;
    this.subScores = ImmutableList.of();
  }


  /**
   * Each element goes through the copying constructor, which calls copyOf again for its own
   * sub-scores, so a tree of any depth comes back converted; an empty collection yields an empty
   * list.
   */
  public static ImmutableList<ScoreFrontendJsonImpl> copyOf(Collection<? extends Score> scores) {
    ImmutableList.Builder<ScoreFrontendJsonImpl> subScoresBuilder = new ImmutableList.Builder<>();
    for (Score subScore : scores) {
      subScoresBuilder.add((new ScoreFrontendJsonImpl(subScore)));
    }
    return subScoresBuilder.build();
  }

  @Override
  @JsonIgnore
  public Status getStatus() {
    return status;
  }

  @Override
  @JsonIgnore
  public String getStatusString() {
    return status.name();
  }


  @Override
  public ResultType getScoreKey() {
    return resultType;
  }

  @Override
  @JsonIgnore
  public ResultBaseType getScoreType() {
    return resultType.getResultBaseType();
  }

  @Override
  @JsonIgnore
  public ResultLevelType getScoreLevel() {
    return resultType.getResultLevelType();
  }

  @Override
  @JsonIgnore
  public Preset getPreset() {
    return resultType.getPreset();
  }

  @Override
  @JsonIgnore
  public String getName() {
    return resultType.getUiName();
  }

  @Override
  @JsonIgnore
  public String getUnit() {
    return resultType.getEnglishUnit();
  }

  @Override
  @JsonIgnore
  public String getUnitForUi() {
    return resultType.getEnglishUnitForUi();
  }

  @Override
  public double getValue() {
    return value;
  }

  @Override
  @JsonIgnore
  public int getIntValue() {
    // The double-to-int conversion truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN
    // gives 0 and values beyond the int range clamp to its limits.
    return Double.valueOf(value).intValue();
  }

  @Override
  public ImmutableList<? extends Score> getSubScores() {
    return subScores;
  }

  @Override
  public String toString() {
    return "[" + resultType + ", "
           + value + ", " + status + ", "
           + subScores + "]";
  }

  /**
   * The formatter is chosen by the key's base type, so scores sharing a base type are formatted
   * the same way whatever their level or preset.
   */
  @JsonIgnore
  public String getFormattedValue() {
    return resultType
        .getResultBaseType()
        .getFormatter()
        .formatForUi(getValue());
  }

}
