/*
 * Immutable holder that pairs a benchmark test family with a version and a dlc name. The three
 * fields are set once in the constructor and are only read afterwards.
 */
package com.nornetec.choros.model.state;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;

public class BenchmarkTestDlc {
    private final Version version;
    private final BenchmarkTestFamily test;
    private final String dlcName;

    public BenchmarkTestDlc(Version version, BenchmarkTestFamily test, String dlcName) {
        this.version = version;
        this.test = test;
        this.dlcName = dlcName;
    }

    public Version getVersion() {
        return version;
    }

    public BenchmarkTestFamily getTest() {
        return test;
    }

    public String getDlcName() {
        return dlcName;
    }
}
