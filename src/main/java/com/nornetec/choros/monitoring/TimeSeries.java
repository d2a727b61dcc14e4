package com.nornetec.choros.monitoring;

import com.nornetec.arielle.util.Pair;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines a named, unit-tagged sequence of (time, value) samples addressed by index, and resamples
 * it onto fixed time steps. timeWeightedIterator walks from a start time to an end time in steps.
 * In each step it averages the samples, weighting each value by how long it holds within the step.
 * timeWeightedSeries collects those averages into a new TimeSeriesImpl. It drops steps without a
 * value and snaps tessellation series to a fixed set of levels.
 */
public interface TimeSeries extends Iterable<Pair<Double, Double>> {
    /**
     * Interface fields are implicitly public static final, so this one logger is shared by every
     * implementation.
     */
    final Logger log = LoggerFactory.getLogger(TimeSeries.class);

    String getName();

    String getUnit();

    int size();

    double getStartTime();

    double getEndTime();

    double getValueForIndex(int index);

    double getTimeForIndex(int index);

    default Iterator<Pair<Double, Double>> timeWeightedIterator(
            final double startTime,
            final double endTime,
            final double stepSeconds) {
        return timeWeightedIterator(startTime, endTime, stepSeconds, ImmutableList.of());
    }

    default Iterator<Pair<Double, Double>> timeWeightedIterator(
            final double startTime,
            final double endTime,
            final double stepSeconds,
            final List<Double> discreteValues) {

        return new Iterator<Pair<Double, Double>>() {

            double time = startTime;
            // Carried between steps so each search resumes at the previous step's end index; this
            // relies on sample times ascending with index.
            int index = 0;

            @Override
            public boolean hasNext() {
                return time < endTime;
            }

            @Override
            public Pair<Double, Double> next() {
                final double currentStartTime = time;
                // The last step is clipped to endTime: 0 to 2.5 in 1-second steps gives steps
                // starting at 0, 1 and 2, the last only 0.5 seconds long.
                final double currentEndTime = Math.min(time + stepSeconds, endTime);

                final int startTimeIndex = lastIndexUnder(currentStartTime, index);
                final int endTimeIndex = Math.min(size(), lastIndexUnder(currentEndTime, index));

                // The step is also clipped to the series' own start and end, so a partly covered
                // step is averaged over the covered part only.
                final double startTimeInRange = Math.max(currentStartTime, getStartTime());
                final double endTimeInRange = Math.min(currentEndTime, getEndTime());

                index = endTimeIndex;
                time = currentEndTime;

                double iterationTime = currentStartTime;
                double weightedAverage = 0.0;
                // Weights are divided by the clipped step length. A step that does not overlap the
                // series yields NaN, and a weight that is not positive is skipped.
                final double totalTimeInRange = endTimeInRange - startTimeInRange;
                boolean useFirstDiscreteValue = false;

                // These cases mean the step lies wholly after the last sample or before the first
                // one.
                if (startTimeIndex >= size() || startTimeIndex > endTimeIndex || endTimeIndex < 0 || totalTimeInRange <= 0) {
                    weightedAverage = Double.NaN;
                } else {
                    // Example: samples 10 at t=0, 20 at t=0.5 and 30 at t=2 with a step from 0 to
                    // 1 give indexes 0 and 1, weights 0.5 and 0.5, and an average of 15.
                    for (int i = Math.max(startTimeIndex, 0); i < size() && i <= endTimeIndex; ++i) {
                        final double currentIterationTime = iterationTime;

                        if (i >= 0 && i < size()) {
                            final double valueStartTimeInRange = Math.max(getTimeForIndex(i), currentIterationTime);
                            // The last sample has no successor, so its span is zero and it adds no
                            // weight.
                            final double valueEndTimeInRange = size() <= i + 1 ? valueStartTimeInRange : Math.min(getTimeForIndex(i + 1), currentEndTime);
                            iterationTime = valueEndTimeInRange;
                            final double valueTimeInRange = valueEndTimeInRange - valueStartTimeInRange;
                            final double timeBasedWeight = valueTimeInRange / totalTimeInRange;
                            final double value = getValueForIndex(i);

                            if (timeBasedWeight > 0) {
                                weightedAverage += timeBasedWeight * value;
                            }

                            // An exact match of any sample in the step to the first discrete value
                            // forces that value for the whole step.
                            if (discreteValues.size() > 0 && discreteValues.get(0) == value) {
                                useFirstDiscreteValue = true;
                            }
                        } else {
                            weightedAverage = Double.NaN;
                        }
                    }
                }

                double valueToUse = weightedAverage;

                if (discreteValues.size() > 0) {
                    if (useFirstDiscreteValue) {
                        valueToUse = discreteValues.get(0);
                    } else {
                        // Otherwise the discrete value nearest the average is chosen; a NaN
                        // average never compares smaller, so that step stays NaN.
                        double diff = 100000.0;
                        for (final Double v : discreteValues) {
                            if (Math.abs(v - weightedAverage) < diff) {
                                diff = Math.abs(v - weightedAverage);
                                valueToUse = v;
                            }
                        }
                    }
                }

                // The point is stamped with the step's start time, not its end time.
                return new Pair<>(currentStartTime, valueToUse);
            }

            private int lastIndexUnder(final double time, int fromIndex) {
                // -1 means the time falls before the series starts.
                if (time < getStartTime()) {
                    return -1;
                }

                fromIndex = Math.max(fromIndex, 0);

                for (int i = fromIndex; i < size(); ++i) {
                    // Yields the last sample at or before the time, scanning from fromIndex;
                    // size() means no later sample was found.
                    if (getTimeForIndex(i) > time) {
                        return i - 1;
                    }
                }

                return size();
            }
        };
    }

    default TimeSeriesImpl timeWeightedSeries(
            final double fromTime,
            final double toTime,
            final double stepSeconds) {
        final TimeSeriesImpl ts = new TimeSeriesImpl(getName(), getUnit());

        final List<Double> discreteValues = !getName().contains("Tessellation")
                ? ImmutableList.of()
                : ImmutableList.of(1.0, 0.0, -1.0);  // Tessellation Factor KLUDGE !!!!

        final Iterator<Pair<Double, Double>> iterator = timeWeightedIterator(fromTime, toTime, stepSeconds, discreteValues);

        while (iterator.hasNext()) {
            final Pair<Double, Double> point = iterator.next();

            // Steps without any overlapping sample are left out rather than stored as NaN.
            if (Double.isNaN(point.second)) {
                continue;
            }

            ts.addPoint(point);
        }

        return ts;
    }

    /**
     * MonitoringServiceImpl subtracts this from frames-per-second times in its raw export.
     */
    double getStartTimeOffset();
}
