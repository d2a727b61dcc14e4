package com.nornetec.arielle.model.scores;

import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;

import java.util.List;

/**
 * A read-only view of a single result value together with its metadata and any nested sub-scores.
 */
public interface Score {

    /**
     * The status of the score.
     */
    public Status getStatus();

    /**
     * Should we display the score to the user.
     * This may be derived from the status.
     */
    public String getStatusString();

    /**
     * The score key is a unique id within its subunit.
     */
    public ResultType getScoreKey();

    /**
     * The score type can group scores.
     */
    public ResultBaseType getScoreType();

    /**
     * The score level can be used to specify scores that are more or less
     * commonly shown.
     */
    public ResultLevelType getScoreLevel();

    /**
     * The name of the score in the default locale.
     */
    public String getName();

    /**
     * The presets under which this score belongs.
     */
	@Deprecated
    public Preset getPreset();

    /**
     * The unit 3DM / UL normalized (no culture related formatting) unit string
     * in the default locale.
     */
    public String getUnit();

    /**
     * The unit to be displayed to the user in the client's locale.
     */
    public String getUnitForUi();

    /**
     * The value 3DM / UL normalized value as a double.
     */
    public double getValue();

    /**
     * The value 3DM / UL normalized value as a int.
     */
    public int getIntValue();

    /**
     * Scores can be grouped under a sub-score from the user perspective
     */
    public List<? extends Score> getSubScores();
}
