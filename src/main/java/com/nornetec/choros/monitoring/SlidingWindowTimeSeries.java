package com.nornetec.choros.monitoring;

import com.nornetec.arielle.monitoring.SeriesKey;

/**
 * A sliding window time series is closed once a point arrives more than 0.33 seconds
 * after its start time.
 */
public class SlidingWindowTimeSeries extends TimeSeriesImpl {

    /**
     * Volatile so other threads see the close without taking the lock.
     */
    public volatile boolean isClosed = false;

    public SlidingWindowTimeSeries(SeriesKey seriesKey) {
        super(seriesKey.getName(), seriesKey.getSeriesUnit().uiName);
    }

    @Override
    public int getStartSize() {
        // Capacity of the backing arrays, which are created by reset().
        return 4000;
    }

    @Override
    public synchronized void addPoint(double time, double value) {
        // The point is still added after the series closes; closing only sets the flag.
        if (size() > 0 && wouldClose(time)) {
            isClosed = true;
        }

        // When one slot remains, values and times are shifted left by one, dropping the oldest point,
        // and the write below goes at index size.
        if (size + 1 == values.length) {
            System.arraycopy(values, 1, values, 0, size - 1);
            System.arraycopy(times, 1, times, 0, size - 1);
            size--;
        }

        values[size] = value;
        times[size] = time;
        size++;
    }

    public boolean wouldClose(double time) {
        final double diff = time - getStartTime();
        // Closes more than 0.33 seconds after the start. A start time of exactly 0 never closes.
        return diff > 0.33 && getStartTime() != 0d;
    }

    @Override
    public void reset() {
        values = new double[getStartSize()];
        times = new double[getStartSize()];
        size = 0;
        isClosed = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SlidingWindowTimeSeries pairs = (SlidingWindowTimeSeries) o;

        return isClosed == pairs.isClosed;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (isClosed ? 1 : 0);
        return result;
    }
}
