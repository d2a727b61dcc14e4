/*
 * Presents two time series as one, ordered by start time, with a single separator point between
 * them. Indexes below the earlier series' size read from that series. The index equal to that size
 * is the separator, whose value is NaN. Higher indexes are shifted down by that size plus one and
 * read from the later series. Name and unit come from the later-starting series, and the iterator
 * follows the same index mapping.
 */
package com.nornetec.choros.monitoring;

import com.nornetec.arielle.util.Pair;

import java.util.Iterator;

public class JoinedTimeSeries implements TimeSeries {

    private final TimeSeries lhs;
    private final TimeSeries rhs;

    public JoinedTimeSeries(final TimeSeries lhs, final TimeSeries rhs) {
        // The series with the earlier start becomes lhs; when the start times are equal, the
        // arguments keep their positions.
        this.lhs = rhs.getStartTime() < lhs.getStartTime() ? rhs : lhs;
        this.rhs = rhs.getStartTime() >= lhs.getStartTime() ? rhs : lhs;
    }

    @Override
    public String getName() {
        return rhs.getName();
    }

    @Override
    public String getUnit() {
        return rhs.getUnit();
    }

    @Override
    public int size() {
        // The extra one counts the separator point, so sizes 3 and 4 give 8.
        return rhs.size() + lhs.size() + 1;
    }

    @Override
    public double getStartTime() {
        return Math.min(rhs.getStartTime(), lhs.getStartTime());
    }

    @Override
    public double getEndTime() {
        return Math.max(rhs.getEndTime(), lhs.getEndTime());
    }

    @Override
    public double getValueForIndex(int index) {
        final TimeSeries ts = getTimeSeriesForIndex(index);

        // The separator slot has no value of its own; NaN marks the gap between the two parts.
        if (index == lhs.size()) {
            return Double.NaN;
        }
        // take away the lhs size from the index before getting the value in contents.
        if (ts == rhs) {
            // The extra one skips the separator, so with lhs size 3, index 5 maps to rhs index 1.
            index -= lhs.size() + 1;
        }
        return ts.getValueForIndex(index);
    }

    private TimeSeries getTimeSeriesForIndex(final int index) {
        return index < lhs.size() ? lhs : rhs;
    }

    @Override
    public double getTimeForIndex(int index) {
        final TimeSeries ts = getTimeSeriesForIndex(index);

        if (index == lhs.size()) {
            return getSeparatingTime();
        }
        // take away the lhs size from the index before getting the value in contents.
        if (ts == rhs) {
            index -= lhs.size() + 1;
        }
        return ts.getTimeForIndex(index);
    }

    private double getSeparatingTime() {
        final double noSoonerThan = lhs.getEndTime();
        final double noLaterThan = rhs.getStartTime();
        // Places the separator one second after lhs ends, or halfway to rhs's start if that is
        // sooner: lhs end 10 and rhs start 20 give 11, while rhs start 10.5 gives 10.25.
        return Math.min(noSoonerThan + 1, noSoonerThan + (noLaterThan - noSoonerThan) / 2);
    }

    @Override
    public Iterator<Pair<Double, Double>> iterator() {
        return new Iterator<Pair<Double, Double>>() {

            int index = 0;
            int indexDelta = 0;

            @Override
            public boolean hasNext() {
                return index < size();
            }

            @Override
            public Pair<Double, Double> next() {
                final int currentIndex = index++;

                final TimeSeries ts = getTimeSeriesForIndex(currentIndex);

                if (currentIndex == lhs.size()) {
                    // From here on, indexes are shifted past lhs and the separator, matching
                    // getTimeForIndex.
                    indexDelta = lhs.size() + 1;

                    final double separatingTime = getSeparatingTime();
                    return new Pair<>(separatingTime, Double.NaN);
                }
                return new Pair<>(ts.getTimeForIndex(currentIndex - indexDelta), ts.getValueForIndex(currentIndex - indexDelta));
            }
        };
    }

    @Override
    public double getStartTimeOffset() {
        return 0;
    }
}
