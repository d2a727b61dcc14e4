package com.nornetec.choros.monitoring;

import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.util.Pair;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Growable parallel arrays of times and values; only the first size elements are in use, the rest
 * is spare capacity.
 */
public class TimeSeriesImpl implements TimeSeries {

	private final String name;

	/**
	 * Unit of series.
	 */
	private final String unit;

	/**
	 * Array of values of series.
	 */
	public volatile double[] values = new double[getStartSize()];

	/**
	 * Array of time stamps of each value of series.
	 */
	public volatile double[] times = new double[getStartSize()];

	/**
	 * Offset of the start time of the series, in seconds.
	 */
	private double startTimeDelta = 0.0;

	public int getStartSize() {
		return START_SIZE;
	}

	private static final int SIZE_INCREMENT = 100;
	private static final int START_SIZE = 100;

	/**
	 * Current size of used array elements.
	 */
	public volatile int size = 0;

	/**
	 * Creates new time series for given {@link com.nornetec.arielle.monitoring.SeriesKey}.
	 *
	 * @param seriesKey seriesKey
	 */
	public TimeSeriesImpl(SeriesKey seriesKey) {
		this(seriesKey.getName(), seriesKey.getSeriesUnit().uiName);
	}

	public TimeSeriesImpl(String name, String unit) {
		this.name = name;
		this.unit = unit;
	}

	/**
	 * Adds given time and value of that time point pair to series. So, first
	 * value is time stamp of value given as second.
	 *
	 * If series is full, values are increased.
	 *
	 * @param timeAndValuePair time and value pair.
	 */
	public void addPoint(Pair<Double, Double> timeAndValuePair) {
		addPoint(timeAndValuePair.first, timeAndValuePair.second);
	}

	/**
	 * Adds value for given timestamp.
	 * If series is full, values are increased.
	 *
	 * @param time time stamp
	 * @param value value
	 */
	public synchronized void addPoint(double time, double value) {
		// Grows one step early, while one free slot is still left, so with START_SIZE 100 the
		// arrays become 200 when the 100th point arrives.
		if (size + 1 >= values.length) {
			values = Arrays.copyOf(values, values.length + SIZE_INCREMENT);
			times = Arrays.copyOf(times, times.length + SIZE_INCREMENT);
		}
		values[size] = value;
		times[size++] = time;
	}

	/**
	 * Replaces the whole series with copies of the given arrays, leaving no spare capacity; the
	 * two arrays are expected to be the same length.
	 */
	public synchronized void setPoints(double[] time, double[] value) {
		times = Arrays.copyOf(time, time.length);
		values = Arrays.copyOf(value, value.length);
		size = time.length;
	}

	/**
	 * Appends a batch; the loop grows in steps of SIZE_INCREMENT until the batch fits, e.g. size
	 * 95 plus 30 points needs length above 125, so 200.
	 */
	public synchronized void addPoints(double time[], double value[]) {
		while ((size + (time.length)) >= values.length) {
			values = Arrays.copyOf(values, values.length + SIZE_INCREMENT);
			times = Arrays.copyOf(times, times.length + SIZE_INCREMENT);
		}
		// The time array length decides how many elements are copied from both arrays, so value
		// must be at least as long as time.
		System.arraycopy(time, 0, times, size, time.length);
		System.arraycopy(value, 0, values, size, time.length);
		size += time.length;
	}

	/**
	 * Drops spare capacity; the next addPoint grows the arrays again.
	 */
	public synchronized void trim() {
		values = Arrays.copyOf(values, size);
		times = Arrays.copyOf(times, size);
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns size of series. That means how many time points and related value
	 * exists in series.
	 *
	 * @return size of series.
	 */
	public int size() {
		return size;
	}

	/**
	 * Reads size and the arrays without locking, so concurrent growth can be seen part way
	 * through.
	 */
	public Iterator<Pair<Double, Double>> iterator() {
		return new Iterator<Pair<Double, Double>>() {
			int index = 0;

			public boolean hasNext() {
				return index < size();
			}

			public Pair<Double, Double> next() {
				Pair<Double, Double> p = new Pair<Double, Double>(times[index], values[index]);
				index++;
				return p;
			}
		};
	}

	/**
	 * Return time stamp of value in series with given index. 
	 * @param index position of value in series.
	 * @return time stamp of that value.
	 */
	public double getTimeForIndex(int index) {
		return times[index];
	}

	/**
	 * Return value of series for given position in series.
	 * @param index position (time point) of value of series as element of series.
	 * @return value in series time point.
	 */
	public double getValueForIndex(int index) {
		return values[index];
	}
	
	/**
	 * Returns first time stamp of value of series. This is not the time of measurement start.
	 * 
	 * @see #getStartTimeOffset()
	 * @return first time stamp of value in series.
	 */
	public double getStartTime() {
		// Reads index 0 even on an empty series, returning stale or zero data instead of failing.
		return times[0];
	}
	
	/**
	 * Returns time stamp of final value of series. This is not necessary same as measurement time of the end.
	 * @return time stamp of last value of series.
	 */
	
	 public double getEndTime() {
		// An empty series gives times[0], the same as getStartTime.
		return times[Math.max(0, size-1)]; // take care of empty series value
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TimeSeriesImpl))
			return false;

		TimeSeriesImpl that = (TimeSeriesImpl) o;

		if (size != that.size)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		if (unit != null ? !unit.equals(that.unit) : that.unit != null)
			return false;
		// Compares whole arrays including unused capacity, so equal points with different capacity
		// are not equal.
		if (!Arrays.equals(values, that.values))
			return false;
		if (!Arrays.equals(times, that.times))
			return false;

		return true;
	}

	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (unit != null ? unit.hashCode() : 0);
		result = 31 * result + (values != null ? Arrays.hashCode(values) : 0);
		result = 31 * result + (times != null ? Arrays.hashCode(times) : 0);
		result = 31 * result + size;
		return result;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	/**
	 * Shifts every used time stamp by the given seconds; not synchronized with addPoint.
	 */
	public void offsetTime(double seconds) {
		for (int i = 0; i < size(); i++) {
			times[i] += seconds;
		}
		
	}
	
	/**
	 * Keeps array contents and capacity; later points overwrite the old ones.
	 */
	public void reset()
	{
		size = 0;
	}

	/**
	 * Returns copies cut to size, so callers never see spare capacity.
	 */
	public double[] getValues() {
		return Arrays.copyOf(values, size);
	}

	public double[] getTimes() {
		return Arrays.copyOf(times, size);
	}
	
	public void setStartTimeOffset(double delta) {
		startTimeDelta = delta;		
	}
	
	@Override
	public double getStartTimeOffset() {
		return this.startTimeDelta;
	}


	
}
