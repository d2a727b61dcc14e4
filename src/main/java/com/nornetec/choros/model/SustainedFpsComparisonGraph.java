/*
 * Immutable holder for comparison-graph data: best and worst loop numbers, a list of value series
 * and a list of integer times. The constructor stores the given lists as they are, and the getters
 * hand back those same lists.
 */
package com.nornetec.choros.model;

import java.util.List;

public class SustainedFpsComparisonGraph {
    private final int bestLoop;
    private final int worstLoop;
    private final List<List<Double>> values;
    private final List<Integer> times;

    public SustainedFpsComparisonGraph(int bestLoop, int worstLoop, List<List<Double>> values, List<Integer> times) {
        this.bestLoop = bestLoop;
        this.worstLoop = worstLoop;
        this.values = values;
        this.times = times;
    }

    public int getBestLoop() {
        return bestLoop;
    }

    public int getWorstLoop() {
        return worstLoop;
    }

    public List<List<Double>> getValues() {
        return values;
    }

    public List<Integer> getTimes() {
        return times;
    }
}
