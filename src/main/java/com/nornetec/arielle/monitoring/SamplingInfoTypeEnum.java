package com.nornetec.arielle.monitoring;

/**
 * Each constant documents its text form as read and written by SamplingInfo.
 */
public enum SamplingInfoTypeEnum {
    /**
     * SamplingInfo has not been initialized.
     *
     * <pre> (empty string)</pre>
     */
    UNKNOWN,

    /**
     * <pre> I&lt;interval&gt;</pre>
     */
    INTERVAL,

    /**
     * <pre> S&lt;interval&gt;</pre>
     */
    SLEEP,

    /**
     * Sample rate was not determined.
     *
     * <pre> E</pre>
     */
    EVENT
}
