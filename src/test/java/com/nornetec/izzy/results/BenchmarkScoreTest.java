/*
 * Checks that a benchmark score built for a DM storage run with no result entries reports an empty
 * list of component scores. The test database is loaded first, so that the test definition can be
 * looked up and passed to the score.
 */
package com.nornetec.izzy.results;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.junit.jupiter.api.Test;

class BenchmarkScoreTest {

  @Test
  void storageRunWithoutScoresHasAnEmptyComponentList() {
    // The test database must be loaded before getTest is called, because the DM_STORAGE_TEST
    // definition with the DEFAULT preset is read from it.
    TestDb.load(ImmutableSet.of(BenchmarkTestFamily.DM_STORAGE_TEST, BenchmarkTestFamily.UNKNOWN));
    BenchmarkScore score = new BenchmarkScore(new BenchmarkRunState(Product.DM, new Version("2.0.0")),
        TestDb.getTest(BenchmarkTestFamily.DM_STORAGE_TEST, Preset.DEFAULT), ImmutableList.of());

    assertEquals(ImmutableList.of(), score.getComponentScores());
  }
}
