/*
 * Loads the static test database in two ways and checks what each one makes available. TestDb is
 * static, so whatever one test loads stays loaded for any test that runs after it.
 */
package com.nornetec.arielle.model.testdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;

import org.junit.jupiter.api.Test;

class TestDbTest {

  @Test
  void startSequenceFindsTheGpuSelectorTests() {
    // what the desktop application does at start
    TestDb.load(BenchmarkTestFamily.DM_TESTS);
    // Runs after the load, and every test type it lists must then resolve to a known test.
    BenchmarkTestApiFamily.createGpuSelectorInfo();

    for (TestAndPresetType test : BenchmarkTestApiFamily.TPTS_WITH_GPU_SELECTOR) {
      assertFalse(test.isUnknown(), test.toString());
    }
    // Time Spy Extreme must be among the DM tests after loading DM_TESTS.
    assertTrue(TestDb.getTestsByProduct(Product.DM).contains(TestDb.getTest(BenchmarkTestFamily.TIME_SPY, Preset.EXTREME)));
  }

  @Test
  void allBenchmarkTestsLoad() {
    // what the command line does
    TestDb.loadAllBenchmarkTests();

    // One loaded family per BenchmarkTestFamily constant, so no family is skipped.
    assertEquals(BenchmarkTestFamily.values().length, TestDb.getLoadedBenchmarkTestFamilies().size());
  }
}
