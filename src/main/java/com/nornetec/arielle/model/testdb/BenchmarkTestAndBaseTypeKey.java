/*
 * Immutable composite key that pairs a TestAndPresetType with a ResultBaseType. Value-based equals
 * and hashCode let it serve as a map key or set element. Both fields are marked @Nonnull, but the
 * constructor does not check this, so a null field would only fail later inside equals or
 * hashCode.
 */
package com.nornetec.arielle.model.testdb;

import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class BenchmarkTestAndBaseTypeKey {

    @Nonnull
    private final TestAndPresetType benchmarkTest;

    @Nonnull
    private final ResultBaseType resultBaseType;

    public BenchmarkTestAndBaseTypeKey(@Nonnull TestAndPresetType benchmarkTest,
        @Nonnull ResultBaseType resultBaseType) {
        this.benchmarkTest = benchmarkTest;
        this.resultBaseType = resultBaseType;
    }

    @Nonnull
    public TestAndPresetType getBenchmarkTest() {
        return benchmarkTest;
    }

    @Nonnull
    public ResultBaseType getResultBaseType() {
        return resultBaseType;
    }

    @Override
    public String toString() {
        // Guava's toStringHelper renders both values in the form BenchmarkTestAndBaseTypeKey{test,
        // baseType}.
        return Objects.toStringHelper(this).addValue(benchmarkTest).addValue(resultBaseType).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the exact same class means an instance of a subclass is never equal to an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BenchmarkTestAndBaseTypeKey that = (BenchmarkTestAndBaseTypeKey) o;

        if (!benchmarkTest.equals(that.benchmarkTest)) {
            return false;
        }
        // The base type is compared by reference, while the test is compared with equals.
        if (resultBaseType != that.resultBaseType) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = benchmarkTest.hashCode();
        // Combines the same two fields that equals compares, using the usual 31 multiplier, so
        // equal keys always produce equal hashes.
        result = 31 * result + resultBaseType.hashCode();
        return result;
    }
}
