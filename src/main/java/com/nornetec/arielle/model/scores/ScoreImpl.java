/*
 * Holds a general-purpose score: a result type key, a numeric value, a status with its text, and
 * an immutable list of sub-scores. Several constructors cover the default unknown score, an
 * explicit score, a Jackson-created score, a re-keyed copy of another score, and a plain value
 * that counts as OK. Jackson writes scoreKey, value, status, statusString and subScores, which are
 * the same property names the @JsonCreator constructor reads back. Labels, units, level and preset
 * are not stored; each getter reads them from the key. Equality and hashing cover every field,
 * sub-scores included.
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

public class ScoreImpl implements Score {
  private final ResultType scoreKey;
  private final Status status;
  private final String statusString;
  private final double value;
  private final ImmutableList<? extends Score> subScores;


  /**
   * Every field gets a non-null default: the UNKNOWN result type and status, an empty status
   * string and no sub-scores.
   */
  public ScoreImpl() {
    this.scoreKey = UnknownResultType.UNKNOWN;
    this.value = 0;
    this.status = Status.UNKNOWN;
    this.statusString = "";
    this.subScores = ImmutableList.of();
  }

  /**
   * Rejects a null key, status or status text with a NullPointerException before any field is set;
   * the value itself is not checked.
   */
  public ScoreImpl(ResultType scoreKey, double value, Status status, String statusString) {
    Preconditions.checkNotNull(status);
    Preconditions.checkNotNull(statusString);
    Preconditions.checkNotNull(scoreKey);
    this.scoreKey = scoreKey;
    this.value = value;
    this.status = status;
    this.statusString = statusString;
    this.subScores = ImmutableList.of();
  }

  /**
   * Jackson passes null for subScores when the JSON lacks that property, so null becomes an empty
   * list; any other collection is copied into an ImmutableList.
   */
  @JsonCreator
  public ScoreImpl(
      @JsonProperty("scoreKey") ResultType scoreKey,
      @JsonProperty("value") double value,
      @JsonProperty("status") Status status,
      @JsonProperty("statusString") String statusString,
      @JsonProperty("subScores") Collection<? extends Score> subScores) {
    Preconditions.checkNotNull(status);
    Preconditions.checkNotNull(statusString);
    Preconditions.checkNotNull(scoreKey);
    this.scoreKey = scoreKey;
    this.value = value;
    this.status = status;
    this.statusString = statusString;
    if (subScores == null) {
      this.subScores = ImmutableList.of();
    } else{
      this.subScores = ImmutableList.copyOf(subScores);
    }
  }

  /**
   * Re-keys another score, keeping its value, status and status text but dropping its sub-scores;
   * neither argument is null-checked here.
   */
  public ScoreImpl(ResultType newKey, Score other) {
    this.scoreKey = newKey;
    this.value = other.getValue();
    this.status = other.getStatus();
    this.statusString = other.getStatusString();
    this.subScores = ImmutableList.of();
  }

  /**
   * Builds an OK score whose status text is the literal "OK"; resultType is not null-checked.
   */
  public ScoreImpl(ResultType resultType, double value) {
    this.scoreKey = resultType;
    this.value = value;
    //Lack of status means OK.
    this.status = Status.OK;
    this.statusString = "OK";
    this.subScores = ImmutableList.of();
  }


  @Override
  @JsonIgnore
  public String getName() {
    return scoreKey.getUiName();
  }

  @Override
  @JsonIgnore
  public String getUnit() {
    return scoreKey.getEnglishUnit();
  }

  @Override
  @JsonIgnore
  public String getUnitForUi() {
    return scoreKey.getEnglishUnit();
  }

  @Override
  public double getValue() {
    return this.value;
  }

  @Override
  @JsonIgnore
  public int getIntValue() {
    return Double.valueOf(value).intValue();
  }

  @Override
  public List<? extends Score> getSubScores() {
    return this.subScores;
  }

  @JsonIgnore
  @Override
  public ResultBaseType getScoreType() {
    return scoreKey.getResultBaseType();
  }

  @Override
  public ResultType getScoreKey() {
    return scoreKey;
  }

  @JsonIgnore
  @Override
  public ResultLevelType getScoreLevel() {
    return scoreKey.getResultLevelType();
  }

  @Override
  public Status getStatus() {
    return status;
  }

  @Override
  public String getStatusString() {
    return statusString;
  }

  @JsonIgnore
  @Override
  public Preset getPreset() {
    return scoreKey.getPreset();
  }

  /**
   * Folds each field into the usual multiply-by-31 hash; the value goes in through its raw bits,
   * with the high and low 32-bit halves XORed together, which keeps it in step with the bit
   * comparison in equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((scoreKey == null) ? 0 : scoreKey.hashCode());
    result = prime * result + ((status == null) ? 0 : status.hashCode());
    result = prime * result + ((statusString == null) ? 0 : statusString.hashCode());
    result = prime * result + ((subScores == null) ? 0 : subScores.hashCode());
    long temp;
    temp = Double.doubleToLongBits(value);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  /**
   * Key and status are compared by reference and the strings and sub-score lists by equals. The
   * value is compared by bit pattern, so two NaN values count as equal while 0.0 and -0.0 do not.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ScoreImpl other = (ScoreImpl) obj;
    if (scoreKey != other.scoreKey) {
      return false;
    }
    if (status != other.status) {
      return false;
    }
    if (statusString == null) {
      if (other.statusString != null) {
        return false;
      }
    } else if (!statusString.equals(other.statusString)) {
      return false;
    }
    if (subScores == null) {
      if (other.subScores != null) {
        return false;
      }
    } else if (!subScores.equals(other.subScores)) {
      return false;
    }
    if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "ScoreImpl [scoreKey=" + scoreKey + ", status=" + status + ", statusString="
           + statusString + ", value=" + value + ", subScores=" + subScores + "]";
  }
}
