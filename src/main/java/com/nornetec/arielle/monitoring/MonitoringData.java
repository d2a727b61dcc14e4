/*
 * Holds a run's monitoring samples as a map from series key to a series of string samples, where
 * the same index in different series is the same moment of the run. The map itself is immutable:
 * it is replaced wholesale under one static lock whenever series are added or realigned, while
 * addSample mutates the sample lists inside it in place. Instances come from key lists, from CSV
 * via fromRawData or fromFile, and lockSeriesKeys returns a copy that refuses new keys.
 * fixEventTime and updateSeries insert rows to place an event or new values in time order, padding
 * the other series with null.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.csv.CsvReader;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.keys.RunTimeSeriesKey;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoringData
{
	private static final Logger logger = LoggerFactory.getLogger(MonitoringData.class);
	/**
	 * Prevent race conditions while accessing this class.
	 */
	private static final Object lock = new Object();
	/**
	 * Volatile, so readers outside the lock, such as getSeriesMap, see the latest rebuilt map; it
	 * is only replaced while the lock is held.
	 */
	public volatile ImmutableMap<SeriesKey, Series> seriesMap;
	/**
	 * When true, addSeries throws IllegalStateException for any key not already in the map.
	 */
	private final boolean seriesKeysLocked;

	public MonitoringData()
	{
		// Starts with no series and unlocked keys, so series are created as samples arrive.
		this(ImmutableList.<SeriesKey>of(), false);
	}

	private MonitoringData(ImmutableMap<SeriesKey, Series> seriesMap, boolean seriesKeysLocked)
	{
		this.seriesKeysLocked = seriesKeysLocked;
		this.seriesMap = seriesMap;
	}

	public MonitoringData(Collection<SeriesKey> seriesKeys)
	{
		// Keys given without a flag are locked, which fixes the set of series at construction.
		this(seriesKeys, true);
	}

	public MonitoringData(Collection<SeriesKey> seriesKeys, boolean seriesKeysLocked)
	{
		this(getEmptySeriesMap(seriesKeys), seriesKeysLocked);
	}

	public MonitoringData lockSeriesKeys()
	{
		// The copy shares the same map and Series objects, so samples added through either
		// instance show up in both.
		return new MonitoringData(this.seriesMap, true);
	}

	private static ImmutableMap<SeriesKey, Series> getEmptySeriesMap(Collection<SeriesKey> seriesKeys)
	{
		ImmutableMap.Builder<SeriesKey, Series> builder = ImmutableMap.builder();
		for (SeriesKey seriesKey : seriesKeys)
		{
			// A duplicate key makes build throw IllegalArgumentException.
			builder.put(seriesKey, new Series(seriesKey));
		}
		return builder.build();
	}

	public void addSample(int sampleIndex, SeriesKey seriesKey, String sample)
	{
		synchronized (lock)
		{
			// Creates the series if needed first; with locked keys an unknown key throws here
			// before anything is stored.
			addSeries(seriesKey);
			// A slot that already holds a non-null sample is kept, and the new sample is only
			// logged and dropped.
			if (seriesMap.get(seriesKey).size() > sampleIndex &&
					seriesMap.get(seriesKey).getSamples().get(sampleIndex) != null)
			{
				logger.error("Trying to add sample {} with index {}, size of the data is {}",
								 sample, sampleIndex, seriesMap.get(seriesKey).size());
				return;
			}
			List<String> list = seriesMap.get(seriesKey).getSamples();

			// A null padding slot inside the list is filled in place.
			if (list.size() > sampleIndex)
			{
				list.set(sampleIndex, sample);
				return;
			}
			// Pads the gap with nulls: for example, size 2 and index 5 adds nulls at 2, 3 and 4,
			// then the sample at 5.
			for (int i = list.size(); i < sampleIndex; i++)
			{
				list.add(null);
			}
			list.add(sample);
		}
	}

	public void addSeries(SeriesKey seriesKey)
	{
		synchronized (lock)
		{
			if (!seriesMap.containsKey(seriesKey))
			{
				Preconditions.checkState(!seriesKeysLocked, "Series keys are locked and trying to add " + seriesKey);
				// Builds a new map instead of mutating the current one, so holders of the old map
				// are unaffected; existing Series objects carry over.
				seriesMap = ImmutableMap.<SeriesKey, Series>builder().putAll(seriesMap).put(seriesKey, new Series(seriesKey)).build();
			}
		}
	}

	public Map<SeriesKey, Series> getSeriesMap()
	{
		// Read without the lock, relying on the volatile field for a current snapshot.
		return seriesMap;
	}

	public int getSampleCount()
	{
		synchronized (lock)
		{
			// Series can differ in length because addSample only grows the list it touches, so the
			// count is the longest series, or 0 when there are none.
			int maxSampleCount = 0;
			for (Series series : seriesMap.values())
			{
				maxSampleCount = Math.max(series.size(), maxSampleCount);
			}
			return maxSampleCount;
		}
	}

	/**
	 * @param key monitoring series key
	 * @param pred predicate for the value
	 * @return last position (most right) that matches predicate. -1 if not found
	 */
	public int findLastMatchingSampleId(EventSeriesKey key, Predicate<String> pred)
	{
		synchronized (lock)
		{
			if (!seriesMap.containsKey(key))
			{
				return -1;
			}
			List<String> samples = seriesMap.get(key).getSamples();
			// Scans from the end and skips null padding: with samples [a, null, a] and a predicate
			// matching a, the result is 2.
			for (int i = samples.size() - 1; i >= 0; --i)
			{
				String sample = samples.get(i);
				if (sample != null && pred.apply(sample))
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * @param key monitoring series key
	 * @param pred predicate for the value
	 * @return first position (most left) that matches predicate. -1 if not found
	 */
	public int findFirstMatchingSampleId(EventSeriesKey key, Predicate<String> pred)
	{
		synchronized (lock)
		{
			if (!seriesMap.containsKey(key))
			{
				return -1;
			}
			List<String> samples = seriesMap.get(key).getSamples();
			// The same scan from the front, so [a, null, a] gives 0.
			for (int i = 0; i < samples.size(); ++i)
			{
				String sample = samples.get(i);
				if (sample != null && pred.apply(sample))
				{
					return i;
				}
			}
			return -1;
		}
	}

	public String getValue(RunTimeSeriesKey key, int sampleId, String defaultValue)
	{
		synchronized (lock)
		{
			if (!seriesMap.containsKey(key))
			{
				return defaultValue;
			}
			List<String> samples = seriesMap.get(key).getSamples();
			// A missing key, an index past the end, or a null padding slot all give defaultValue.
			if (samples.size() <= sampleId)
			{
				return defaultValue;
			}

			String value = samples.get(sampleId);

			if (value == null)
			{
				return defaultValue;
			}
			return value;
		}
	}

	public ImmutableCollection<SeriesKey> getSeriesKeys()
	{
		synchronized (lock)
		{
			// Returns the keys of the current snapshot; keys added later replace the map and do
			// not appear here.
			return seriesMap.keySet();
		}
	}

	public boolean isSeriesKeysLocked()
	{
		return seriesKeysLocked;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MonitoringData that = (MonitoringData) o;
		if (seriesKeysLocked != that.seriesKeysLocked) return false;
		synchronized (lock)
		{
			if (seriesMap != null ? !seriesMap.equals(that.seriesMap) : that.seriesMap != null) return false;
			return true;
		}
	}

	@Override
	public int hashCode()
	{
		synchronized (lock)
		{
			int result = seriesMap != null ? seriesMap.hashCode() : 0;
			result = 31 * result + (seriesKeysLocked ? 1 : 0);
			return result;
		}
	}

	@Override
	public String toString()
	{
		return "MonitoringData{" +
					   "seriesMap=" + seriesMap +
					   ", seriesKeysLocked=" + seriesKeysLocked +
					   '}';
	}

	public static MonitoringData fromRawData(byte[] data)
	{
		logger.debug("monitoring data {} bytes", data.length);
		CsvReader csvReader = new CsvReader(new ByteArrayInputStream(data));
		MonitoringData monitoringDataModel = null;
		try
		{
			monitoringDataModel = csvReader.parseMonitoringData(Integer.MAX_VALUE);
		}
		catch (IOException e)
		{
			// A read failure is logged and null is returned, so callers must check for null.
			logger.error("failed to read monitoring data", e);
		}
		return monitoringDataModel;
	}

	public static MonitoringData fromFile(File file)
	{
		try
		{
			CsvReader csvReader = new CsvReader(new FileInputStream(file));
			MonitoringData monitoringDataModel = csvReader.parseMonitoringData(Integer.MAX_VALUE);
			return monitoringDataModel;
		}
		catch (IOException e)
		{
			// A missing file, which raises FileNotFoundException (an IOException), or a parse
			// failure is logged and gives null.
			logger.error("failed to read monitoring data", e);
		}
		return null;
	}


	/**
	 * event time is without timeDelta but samples are with, so we need to fix it
	 *
	 * @param event event name as string
	 * @param workloadName workload name as string
	 * @param timeDelta difference between inserted samples and event timestamp
	 */
	public void fixEventTime(String event, String workloadName, double timeDelta)
	{
		synchronized (lock)
		{
			// Series are found by variable type; if several share a type, the last one iterated is
			// used.
			SeriesKey runTimeSeriesKey = null;
			SeriesKey eventsSeriesKey = null;
			for (SeriesKey seriesKey : seriesMap.keySet()) //get series that keep events
			{
				if (seriesKey.getVariableType() == VariableType.RUN_TIME_SECONDS)
				{
					runTimeSeriesKey = seriesKey;
				}
				else if (seriesKey.getVariableType() == VariableType.EVENTS)
				{
					eventsSeriesKey = seriesKey;
				}
			}
			// Without both a run-time series and an events series, nothing changes.
			if (runTimeSeriesKey == null || eventsSeriesKey == null)
			{
				return;
			}
			int index = 0;
			int eventIndex = -1;
			// Matches samples beginning with "event:workload", and the last match wins, so only
			// the latest occurrence of a repeated event is moved.
			String sampleId = String.format("%1$s:%2$s", event, workloadName);
			for (String sample : seriesMap.get(eventsSeriesKey).getSamples()) //find event index
			{
				if (sample != null && sample.startsWith(sampleId))
				{
					eventIndex = index;
				}
				index++;
			}
			if (eventIndex < 0)
			{
				return;
			}

			// The event's own row supplies its recorded time; an unparsable value leaves runTime
			// at 0.
			String runTimeSample = seriesMap.get(runTimeSeriesKey).getValue(eventIndex); //find time at event index
			double runTime = 0;
			try
			{
				runTime = Double.parseDouble(runTimeSample);
			}
			catch (Exception e)
			{
			}
			// For example, a row time of 10.0 and a timeDelta of 0.5 give 10.5.
			double newRunTime = runTime + timeDelta;

			int runTimeIndex = 0;
			index = 0;
			double prevTime = -1;
			// Picks the row before the last adjacent pair that brackets the new time, with
			// unparsable samples read as -1. For times [10.0, 10.2, 11.0] and 10.5, the pair
			// (10.2, 11.0) gives runTimeIndex 1. If no pair matches, the index stays 0.
			for (String sample : seriesMap.get(runTimeSeriesKey).getSamples()) //find the new index for corrected time
			{
				double time = -1;
				try
				{
					time = Double.parseDouble(sample);
				}
				catch (Exception e)
				{
				}
				if (prevTime <= newRunTime && time >= newRunTime)
				{
					runTimeIndex = index - 1;
				}
				prevTime = time;
				index++;
			}

			ImmutableMap.Builder<SeriesKey, Series> seriesBuilder = ImmutableMap.builder();
			// The corrected sample has five colon-separated fields, repeating the workload name as
			// both set and workload and using -1 for both indices.
			String EVENT_SAMPLE_NAME = String.format("%1$s:%2$s:%2$s:-1:-1", event, workloadName);
			for (Map.Entry<SeriesKey, Series> entry : seriesMap.entrySet())
			{
				int sampleIndex = 0;
				Series newSeries = new Series(entry.getKey());
				for (String sample : entry.getValue().getSamples())
				{
					// The old event slot is nulled rather than removed, so existing row positions
					// stay fixed before the new row is inserted.
					if (sampleIndex == eventIndex && entry.getKey().getVariableType() == VariableType.EVENTS)
					{
						sample = null; //remove old event
					}
					newSeries.getSamples().add(sample);
					// Each series long enough to reach runTimeIndex gains one entry right after
					// it, so the new row sits at the same index in every such series.
					if (sampleIndex == runTimeIndex)
					{
						if (entry.getKey().getVariableType() == VariableType.EVENTS)
						{
							newSeries.getSamples().add(EVENT_SAMPLE_NAME); //add corrected event
						}
						else if (entry.getKey().getVariableType() == VariableType.RUN_TIME_SECONDS)
						{
							newSeries.getSamples().add(String.valueOf(newRunTime)); //add corrected time
						}
						else
						{
							newSeries.getSamples().add(null);
						}
					}
					sampleIndex++;
				}
				seriesBuilder.put(entry.getKey(), newSeries);
			}
			// Every Series is a new object, so Series references obtained before this call no
			// longer reflect the data.
			seriesMap = seriesBuilder.build();
		}
	}

	/**
	 * Inserts rows for the run times in times, then rebuilds the series for newSeriesKey so that
	 * each value in samples lands on the row whose run-time text equals its time; times and
	 * samples are parallel lists. A run-time series must exist, otherwise the lookups below throw
	 * NullPointerException.
	 */
	public void updateSeries(SeriesKey newSeriesKey, List<String> times, List<String> samples)
	{
		synchronized (lock)
		{
			Map.Entry<SeriesKey, Series> runTimeSeriesEntry = null;
			for (Map.Entry<SeriesKey, Series> entry : seriesMap.entrySet())
			{
				if (entry.getKey().getVariableType() == VariableType.RUN_TIME_SECONDS)
				{
					runTimeSeriesEntry = entry;
				}
			}

			List<Integer> indexesWhereToAdd = new ArrayList<>();
			// For each time, records the original row index it should go before. For run times
			// [1.0, 2.0, 3.0], a time of 2.5 gives 2 and a time of 0.5 gives 0. A time equal to an
			// existing row, or after the last row, gets no position, and unparsable times are
			// skipped.
			for (String timeToAdd : times) //find positions where we need to add new sample times.
			{
				double time = -1;
				int index = 0;
				try
				{
					time = Double.parseDouble(timeToAdd);
				}
				catch (Exception e)
				{
				}
				if (time > -1)
				{
					double prevTime = -1;
					double currentTime = -1;
					List<String> samplesCopy = new ArrayList<>(runTimeSeriesEntry.getValue().getSamples());
					for (String timeStr : samplesCopy)
					{
						try
						{
							currentTime = Double.parseDouble(timeStr);
						}
						catch (Exception e)
						{
						}
						// Only positive parsable run times are compared, but every sample advances
						// index, so the stored positions count all samples.
						if (currentTime > 0)
						{
							if (prevTime > 0) //not first sample
							{
								if (time > prevTime && time < currentTime) //did we find a good position for the sample
								{
									indexesWhereToAdd.add(index);
								}
							}
							else //first sample
							{
								if (time < currentTime)
								{
									indexesWhereToAdd.add(index);
								}
							}
							prevTime = currentTime;
						}
						index++;
					}
				}
			}

			Series newRunTimeSeries = null;
			ImmutableMap.Builder<SeriesKey, Series> seriesBuilder = ImmutableMap.builder();
			for (Map.Entry<SeriesKey, Series> entry : seriesMap.entrySet())
			{
				// Each series gets its own copy of the positions and times, so every series
				// receives the same inserted rows.
				List<Integer> indexesWhereToAddLocal = new ArrayList<>(indexesWhereToAdd);
				int currentIndex = 0;
				Series newSeries = new Series(entry.getKey());
				List<String> localTimes = new ArrayList<>(times);
				if (entry.getKey().getVariableType() == VariableType.RUN_TIME_SECONDS)
				{
					newRunTimeSeries = newSeries;
				}
				List<String> samplesCopy = new ArrayList<>(entry.getValue().getSamples());
				for (String sample : samplesCopy)
				{
					// Several times that share a position are inserted in list order before the
					// existing sample; only the run-time series receives the time text, and the
					// others get null.
					while (indexesWhereToAddLocal.size() > 0 && currentIndex == indexesWhereToAddLocal.get(0)) //insert a new sample
					{
						if (entry.getKey().getVariableType() == VariableType.RUN_TIME_SECONDS && localTimes.size() > 0)
						{
							newSeries.getSamples().add(localTimes.get(0));
							localTimes.remove(0);
						}
						else
						{
							newSeries.getSamples().add(null);
						}
						indexesWhereToAddLocal.remove(0);
					}
					newSeries.getSamples().add(sample);
					currentIndex++;
				}
				// Positions that were not reached, at or past the end of a shorter series, are
				// appended at its end, so each series gains as many rows as there are positions.
				while (indexesWhereToAddLocal.size() > 0) //insert a new sample to the series that need to be aligned
				{
					if (entry.getKey().getVariableType() == VariableType.RUN_TIME_SECONDS)
					{
						logger.info("adding new time sample {}", localTimes.get(0));
						newSeries.getSamples().add(localTimes.get(0));
						localTimes.remove(0);
					}
					else
					{
						newSeries.getSamples().add(null);
					}
					indexesWhereToAddLocal.remove(0);
				}
				// Drops every series with the same variable type as newSeriesKey; the rebuilt
				// series added below replaces them.
				if (entry.getKey().getVariableType() != newSeriesKey.getVariableType()) //add series except the series we want to replace
				{
					seriesBuilder.put(entry.getKey(), newSeries);
				}
			}
			Series newSeries = new Series(newSeriesKey);
			// Matches rows to times by exact string equality, so only identical text counts, and
			// the last equal entry in times wins. For example, times ["2.5"] with samples ["7"]
			// put "7" on the new 2.5 row and null on every other row.
			for (String sample : newRunTimeSeries.getSamples()) //insert the new series to the right place
			{
				int foundIndex = -1;
				int index = 0;
				for (String time : times)
				{
					if (time.equals(sample))
					{
						foundIndex = index;
					}
					index++;
				}
				if (foundIndex > -1)
				{
					newSeries.getSamples().add(samples.get(foundIndex));
				}
				else
				{
					newSeries.getSamples().add(null);
				}
			}
			seriesBuilder.put(newSeriesKey, newSeries);
			seriesMap = seriesBuilder.build();
		}
	}
}
