/*
 * Holds the paths of a pass formula and a list of whole-run formulas, and runs them through a
 * strict ScoreEvaluator against a run state and raw monitoring data. applyDirectoryToRelativePaths
 * rewrites both fields in place to resolve relative paths against a root directory, so it changes
 * what every later applyFormulas call evaluates.
 */
package com.nornetec.arielle.productdb;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.scores.EvaluationMode;
import com.nornetec.arielle.model.scores.ScoreEvaluator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public class ScoreFormulas {
  private String passFormula;
  private ImmutableList<String> wholeRunFormulas = ImmutableList.of();

  public String getPassFormula() {
    return passFormula;
  }

  public void setPassFormula(String passFormula) {
    this.passFormula = passFormula;
  }

  public ImmutableList<String> getWholeRunFormulas() {
    return wholeRunFormulas;
  }

  public void setWholeRunFormulas(String[] wholeRunFormulas) {
    // ImmutableList.copyOf throws on a null array or on a null element.
    this.wholeRunFormulas = ImmutableList.copyOf(wholeRunFormulas);
  }

  public void applyFormulas(BenchmarkRunState runState,
      ImmutableMap<String, ImmutableList<Double>> rawMonitoringData) {
    String passFormula = getPassFormula();
    ImmutableList<String> runFormulas = getWholeRunFormulas();

    ScoreEvaluator evaluator = new ScoreEvaluator(EvaluationMode.STRICT);
    // A new evaluator is built on every call, so no evaluator state carries over between runs.
    evaluator.evaluate(runState, ScoreFormulas.class, passFormula, runFormulas, rawMonitoringData);

  }

  @Override
  public String toString() {
    return "ScoreFormulas{" +
           "passFormula='" + passFormula + '\'' +
           ", wholeRunFormulas=" + wholeRunFormulas +
           '}';
  }

  public void applyDirectoryToRelativePaths(String relativeRoot) {
    // A null pass formula is not treated as relative, so it stays null.
    if (isRelative(passFormula)) {
      passFormula = relativeRoot + "/" + passFormula;
    }
    ImmutableList.Builder<String> builder = ImmutableList.builder();
    // Keeps the order of the list. For example, with root "/data", "a.js" becomes "/data/a.js" and
    // "/b.js" stays as it is. With a relative root such as "conf", a second call turns "conf/a.js"
    // into "conf/conf/a.js".
    for (int i = 0; i < wholeRunFormulas.size(); i++) {
      String path = wholeRunFormulas.get(i);
      if (isRelative(path)) {
        builder.add(relativeRoot + "/" + path);
      } else {
        builder.add(path);
      }
    }
    wholeRunFormulas = builder.build();
  }

  private boolean isRelative(String path) {
    // Only a leading "/" counts as absolute, so a path like "C:\x" is treated as relative.
    return path != null && !path.startsWith("/");
  }
}
