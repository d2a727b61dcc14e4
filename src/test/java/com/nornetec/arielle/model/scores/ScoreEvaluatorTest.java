/*
 * Checks the score evaluator in two ways. In one, it builds a run state from workload results,
 * runs two formula scripts found beside this class, and reads the scores written back into the run
 * state. In the other, it evaluates inline scripts in a single context and reads their variables.
 * The static loop and average helpers are checked directly, as are the errors for reassigning a
 * variable, calling an unknown function and reading an undefined name. Result types are looked up
 * by constant name in the test database, so it is loaded once before any test.
 */
package com.nornetec.arielle.model.scores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.google.common.collect.ImmutableList;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScoreEvaluatorTest {

  @BeforeAll
  static void loadTestDb() {
    // type() and the formula scripts resolve result types by constant name from this database, so
    // it has to be loaded before any test builds a run state.
    TestDb.load(BenchmarkTestFamily.FIRE_STRIKE);
  }

  /**
   * Resolves a result type from the loaded test database by its Java constant name.
   */
  private static ResultType type(String name) {
    return TestDb.getResultTypeByJavaConstantName(name);
  }

  /**
   * Adds one set holding one workload with a single OK result. items[0] becomes the primary item
   * and the rest become secondary items, so at least one item is required: an empty varargs array
   * throws ArrayIndexOutOfBoundsException at items[0].
   */
  private static void addWorkload(BenchmarkRunState runState, WorkloadSetTypeEnum setType,
                                  WorkloadType workloadType, WorkloadResultItem... items) {
    // The set is built against the run state and filled with its workload before addSet makes it
    // part of that run state.
    WorkloadSet set = new WorkloadSet(setType, runState);
    Workload workload = new Workload(workloadType, set);
    WorkloadResult result = new WorkloadResult(0, Status.OK);
    result.setPrimaryResultItem(items[0]);
    for (int i = 1; i < items.length; i++) {
      result.addSecondaryResultItem(items[i]);
    }
    workload.addResult(result);
    set.addWorkload(workload);
    runState.addSet(set);
  }

  @Test
  void passAndOverallFormulasWriteScoresIntoTheRunState() {
    BenchmarkRunState runState = new BenchmarkRunState(Product.DM);
    // GT1 carries a primary of 50 and a custom secondary item named frames worth 1500; the physics
    // score in the pass script derives from that 1500.
    addWorkload(runState, WorkloadSetTypeEnum.FIRE_STRIKE_GT1_PERFORMANCE, WorkloadType.FIRE_STRIKE_GT1_PERFORMANCE,
        new TypedWorkloadResultItem(type("FIRE_STRIKE_GT1_P"), 50.0),
        new CustomWorkloadResultItem("frames", "", 1500.0));
    addWorkload(runState, WorkloadSetTypeEnum.FIRE_STRIKE_GT2_PERFORMANCE, WorkloadType.FIRE_STRIKE_GT2_PERFORMANCE,
        new TypedWorkloadResultItem(type("FIRE_STRIKE_GT2_P"), 32.0));

    // The pass script is named before the overall script, because the overall scores average the
    // per-pass scores that the pass script writes. The test expects one state back per script,
    // with the first belonging to the pass script.
    ImmutableList<VirtualMachineState> states = new ScoreEvaluator(EvaluationMode.STRICT).evaluate(runState,
        ScoreEvaluatorTest.class, "pass.fmscore", "overall.fmscore");

    // 10 * sqrt(50 * 32) = 400; (1500 / 30) ^ 2 = 2500; the only pass averages to 400;
    // 400 - 500 is not above 0, so the ternary takes its right branch.
    assertEquals(400.0, runState.getResult(type("FIRE_STRIKE_GRAPHICS_SCORE_P_FOR_PASS"), 0).getValue(), 1e-9);
    // Per-pass scores are read at pass index 0, the only pass built here.
    assertEquals(2500.0, runState.getResult(type("FIRE_STRIKE_PHYSICS_SCORE_P_FOR_PASS"), 0).getValue(), 1e-9);
    // Overall scores are stored under the ALL_RUNS index rather than under a pass index.
    assertEquals(400.0, runState.getResult(type("FIRE_STRIKE_GRAPHICS_SCORE_P"), ScoreEvaluator.ALL_RUNS).getValue(), 1e-9);
    assertEquals(2.0, runState.getResult(type("FIRE_STRIKE_COMBINED_SCORE_P"), ScoreEvaluator.ALL_RUNS).getValue(), 1e-9);
    assertEquals(2, states.size());
    // the pass score breaks down into the two test results it was computed from
    assertTrue(states.get(0).dereferenceVariable(type("FIRE_STRIKE_GRAPHICS_SCORE_P_FOR_PASS")).getAllDependencies()
        .containsAll(ImmutableList.of(new FmTypedVariable(50.0, type("FIRE_STRIKE_GT1_P")),
                                      new FmTypedVariable(32.0, type("FIRE_STRIKE_GT2_P")))));
  }

  /**
   * Prefixes every script with a declaration of context T, so all assignments land in T, and
   * returns T's variables by name.
   */
  private static Map<String, FmVariable> run(String script) {
    return new ScoreEvaluator(EvaluationMode.STRICT).evaluateString("context T;\n" + script).getContext("T");
  }

  @Test
  void operatorsAndFunctionOverloads() {
    // 3 ^ 2 binds before the multiplication, so a = 1 + 18 - 2 = 17. geomean(2, 8) = sqrt(16) = 4.
    // 17 rounds to 15 as the nearest multiple of 5. (a - 20) is -3, which is not above 0, so the
    // ternary gives 3 and max(1, 3, 2) is 3.
    Map<String, FmVariable> t = run("a = 1 + 2 * 3 ^ 2 - 8 / 4;\n"
        + "g = geomean(2, 8);\n"
        + "n = roundToNearest(17, 5);\n"
        + "z = roundToNearest(17);\n"
        + "o = or(0, 0, 1);\n"
        + "m = max(1, (a - 20) ? 7 : 3, 2);\n");
    assertEquals(17.0, t.get("a").doubleValue(), 1e-9);
    assertEquals(4.0, t.get("g").doubleValue(), 1e-9);
    assertEquals(15.0, t.get("n").doubleValue(), 1e-9);
    // The single-argument overload of roundToNearest yields 0 for 17.
    assertEquals(0.0, t.get("z").doubleValue(), 1e-9);
    assertEquals(1.0, t.get("o").doubleValue(), 1e-9);
    assertEquals(3.0, t.get("m").doubleValue(), 1e-9);
  }

  @Test
  void regexArraysAndGroupedTrees() {
    // The Java escapes become \d in the script. A name prefixed with ~ is a regex that collects
    // every matching variable, so the sum is 2 + 4 + 6 = 12. A name prefixed with # groups the
    // matches by its capture groups: averaging through group 0 gives t1 -> (2 + 4) / 2 = 3 and t2
    // -> 6.
    Map<String, FmVariable> t = run("t1_1 = 2; t1_2 = 4; t2_1 = 6;\n"
        + "s = sum(~t\\d_\\d);\n"
        + "c = computeTree(#t(\\d)_(\\d));\n"
        + "avgs = avgThroughGroupIndex(#t(\\d)_(\\d), 0);\n");
    assertEquals(12.0, t.get("s").doubleValue(), 1e-9);
    assertEquals(3.0, t.get("c").doubleValue(), 1e-9);
    // The grouped average comes back as an array variable whose call parameters are the per-group
    // values, in group order.
    assertEquals(ImmutableList.of(3.0, 6.0), ((FmArrayVariable) t.get("avgs")).getCallParameters());
  }

  @Test
  void loopFunctionsAcceptAnEmptyLoopAndAverageSkipsANonFiniteFirstValue() {
    // the middle loop recorded no values
    assertEquals(3.0, FmScoreMath.countLoopPass(10, -1, -1, 20).doubleValue(), 1e-9);
    // The maximum of the loop averages is 20, from the last loop; the empty middle loop does not
    // contribute.
    assertEquals(20.0, FmScoreMath.maxOfAvg(10, -1, -1, 20).doubleValue(), 1e-9);
    // The leading NaN is skipped, so the result is (2 + 4) / 2 = 3 rather than NaN.
    assertEquals(3.0, FmScoreMath.average(Double.NaN, 2, 4).doubleValue(), 1e-9);
  }

  @Test
  void assigningTwiceOrCallingAnUnknownFunctionFails() {
    // Defining a variable a second time in the same context is rejected as a state error.
    assertThrows(IllegalStateException.class, () -> run("a = 1;\na = 2;\n"));
    // An unknown function name is rejected as a bad argument, while reading the undefined b is a
    // state error.
    assertThrows(IllegalArgumentException.class, () -> run("a = noSuchFunction(1);\n"));
    assertThrows(IllegalStateException.class, () -> run("a = b + 1;\n"));
  }
}
