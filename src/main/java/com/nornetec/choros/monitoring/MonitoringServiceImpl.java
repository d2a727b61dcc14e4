/*
 * Collects named time series and run-time events, and exports them as a CSV table or as raw
 * per-series value lists in JSON. Each field holds an immutable snapshot that is replaced, not
 * mutated, on every change. A series added under an existing name is joined to the stored one
 * through JoinedTimeSeries. For CSV export, all series are resampled onto one shared time grid.
 * Events and samples are then merged in time order into rows, and a run-time column is filled from
 * the collected times.
 */
package com.nornetec.choros.monitoring;

import com.nornetec.arielle.csv.CsvWriter;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.SeriesKeyUtil;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.keys.RunTimeSeriesKey;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MonitoringServiceImpl implements MonitoringService {

    private static final Logger log = LoggerFactory.getLogger(MonitoringServiceImpl.class);

    /**
     * Keyed by series name; a later series with the same name is joined onto the stored one rather
     * than stored beside it.
     */
    private ImmutableMap<String, TimeSeries> gatheredTimeSeries     = ImmutableMap.of();
    /**
     * Pairs of run time in seconds and event; addEvent keeps insertion order, while
     * addSingularEvent re-sorts by time.
     */
    private ImmutableList<Pair<Double, Event>> events                = ImmutableList.of();
    /**
     * Refreshed only by writeRawMonitoringDataToDisk, and empty until that runs.
     */
    private ImmutableMap<String, ImmutableList<Double>> rawMonitoringData = ImmutableMap.of();

    static class EventComparator implements Comparator<Pair<Double, Event>>, Serializable {

        @Override
        public int compare(final Pair<Double, Event> lhs, final Pair<Double, Event> rhs) {
            // Never returns 0: an equal time compares as greater, so ties are never reported as
            // equal.
            return lhs.first < rhs.first ? -1 : 1;
        }
    }

    @Override
    public void addEvent(final Event event, final double runTimeSeconds) {
        final ImmutableList.Builder<Pair<Double, Event>> builder = ImmutableList.<Pair<Double, Event>>builder();
        builder.addAll(events);
        // Appended without sorting, so the list is time-ordered only if callers add events in
        // order; writeToStream reads it front to back.
        builder.add(Pair.makePair(runTimeSeconds, event));

        events = builder.build();
    }

    @Override
    public void addSingularEvent(final Event event, final double runTimeSeconds) {
        final ImmutableList.Builder<Pair<Double, Event>> builder = ImmutableList.<Pair<Double, Event>>builder();

        final List<Pair<Double, Event>> tempEvents = new ArrayList<>();
        tempEvents.addAll(events);
        tempEvents.add(Pair.makePair(runTimeSeconds, event));

        // Sorting the whole copy puts the new event in place by run time.
        tempEvents.sort(new EventComparator());
        builder.addAll(tempEvents);

        events = builder.build();
    }

    @Override
    public ImmutableMap<String, ImmutableList<Double>> getRawMonitoringData() {
        return rawMonitoringData;
    }

    @Override
    public ImmutableList<Pair<Double, Event>> getEvents() {
        return events;
    }

    @Override
    public void addAllTimeSeries(final ImmutableList<TimeSeries> gatheredTimeSeries) {
        gatheredTimeSeries.stream().forEach(this::addTimeSeries);
    }

    @Override
    public void addTimeSeries(final TimeSeries timeSeries) {
        final ImmutableMap.Builder<String, TimeSeries> ts = ImmutableMap.builder();

        // Joining keeps both the old and the new points under one key instead of replacing the old
        // series.
        if (gatheredTimeSeries.containsKey(timeSeries.getName())) {
            final TimeSeries oldTimeSeries = gatheredTimeSeries.get(timeSeries.getName());
            final TimeSeries joinedSeries = new JoinedTimeSeries(oldTimeSeries, timeSeries);

            ts.put(timeSeries.getName(), joinedSeries);

            // Every other entry is copied back; filtering out the joined name avoids a duplicate
            // key, which ImmutableMap.Builder rejects when built.
            ts.putAll(Stream.of(gatheredTimeSeries)
                    .map(Map::entrySet)
                    .flatMap(Collection::stream)
                    .filter(e -> !e.getKey().equals(timeSeries.getName()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
        } else {
            log.trace("time series gathered, name: {}, points: {}", timeSeries.getName(), timeSeries.size());
            // The new name is absent here, so putting it before the existing entries cannot
            // duplicate a key.
            ts.put(timeSeries.getName(), timeSeries);
            ts.putAll(gatheredTimeSeries);
        }

        gatheredTimeSeries = ts.build();
        log.trace("currently holding {} time series", gatheredTimeSeries.size());
    }

    @Override
    public TimeSeries getTimeSeries(final String name) {
        return gatheredTimeSeries.get(name);
    }

    @Override
    public File writeMonitoringCsvToDisk() {
        try {
            // Written to a new temporary file; on an IOException the error is logged and null is
            // returned instead of a file.
            final File tmpFile = File.createTempFile("fm-monitoring-", ".csv");

            try (OutputStream outputStream = new FileOutputStream(tmpFile)) {
                writeToStream(outputStream);
            }

            return tmpFile;
        } catch (IOException e) {
            log.error("failed to write monitoring csv file");
            return null;
        }
    }

    @Override
    public File writeRawMonitoringDataToDisk() {
        // Only the first series whose name contains FramesPerSecond, in map iteration order,
        // contributes the shared time list.
        boolean extraDataAdded = false;
        final ImmutableMap.Builder<String, ImmutableList<Double>> map = new ImmutableMap.Builder<>();
        for (final String key : gatheredTimeSeries.keySet()) {
            final ImmutableList.Builder<Double> list = new ImmutableList.Builder<>();
            final ImmutableList.Builder<Double> extraList = key.contains("FramesPerSecond") ? new ImmutableList.Builder<>() : null;

            for (final Pair<Double, Double> pair : gatheredTimeSeries.get(key)) {
                list.add(pair.second);

                if (extraList != null) {
                    // Times are stored relative to the series' start time offset; a
                    // JoinedTimeSeries reports an offset of 0.
                    extraList.add(pair.first - gatheredTimeSeries.get(key).getStartTimeOffset());
                }
            }

            map.put(key, list.build());

            if (extraList != null && !extraDataAdded) {
                map.put("BM/FPSTimes:E", extraList.build());
                extraDataAdded = true;
            }
        }

        // Stored before the file is written, so getRawMonitoringData returns the new data even if
        // the write then fails.
        rawMonitoringData = map.build();

        try {
            final File tmpFile = File.createTempFile("fm-monitoring-raw-", ".json");

            JsonUtil.getCommonCommonMapper().writeValue(tmpFile, rawMonitoringData);

            return tmpFile;
        } catch (final IOException e) {
            log.error("failed to write raw monitoring data to json file");
        }

        return null;
    }

    public void writeToStream(final OutputStream out) throws IOException {
        // Every series is resampled from the same start with the same step, so the same grid times
        // appear in each series and can be matched with ==.
        final ImmutableList<TimeSeriesImpl> normalizedSeries = normalize();

        final MonitoringData md = new MonitoringData();

        final PeekingIterator<Pair<Double, Event>> peekingEvents = Iterators.peekingIterator(events.iterator());
        final ImmutableMap.Builder<SeriesKey, PeekingIterator<Pair<Double, Double>>> peekingSeriesBuilder = ImmutableMap.<SeriesKey, PeekingIterator<Pair<Double, Double>>>builder();

        // Never compares equal, so each row keeps its own entry even when times repeat.
        final SortedSet<Double> times = new TreeSet<>((a, b) -> a < b ? -1 : 1);

        int index = 0;
        for (final TimeSeriesImpl series : normalizedSeries) {
            SeriesKey seriesKey = null;
            // For VRMARK, names without a slash get a BM/ prefix before being parsed into a key.
            if (ApplicationData.getProduct() == Product.VRMARK
                    && !series.getName().contains("/")) {
                seriesKey = SeriesKeyUtil.parseByName("BM/" + series.getName());
            } else {
                seriesKey = SeriesKeyUtil.parseByName(series.getName());
            }
            peekingSeriesBuilder.put(seriesKey, Iterators.peekingIterator(series.iterator()));
        }

        final ImmutableMap<SeriesKey, PeekingIterator<Pair<Double, Double>>> peekingSeries = peekingSeriesBuilder.build();

        // Each pass takes the earliest pending sample time, writes the events at or before it,
        // then writes one row with every series sample at that time. With no series at all, the
        // smallest time is positive infinity, so every event is consumed in the first pass.
        do {
            final double smallestTime = peekSmallest(peekingSeries);

            index = writeEvents(index, smallestTime, peekingEvents, times, md);
            index = writeAllWithTime(index, smallestTime, peekingSeries, times, md);

        } while (moreEntries(peekingSeries));

        // Events later than the last sample each get a row of their own.
        while (peekingEvents.hasNext()) {
            final Pair<Double, Event> event = peekingEvents.next();
            times.add(event.first);
            md.addSample(index, EventSeriesKey.INSTANCE, event.second.toString());
            ++index;
        }

        // The time column is filled from the sorted set, so row i gets the i-th time.
        // This matches only if row indices and times advance together.
        index = 0;
        for (final Double time : times) {
            // Locale.ROOT keeps a dot as the decimal separator, and six decimals are printed.
            md.addSample(index, RunTimeSeriesKey.INSTANCE, String.format(Locale.ROOT, "%.6f", time));
            ++index;
        }

        final CsvWriter writer = new CsvWriter(out, md);
        writer.write();
    }

    private boolean moreEntries(final ImmutableMap<SeriesKey, PeekingIterator<Pair<Double, Double>>> peekingSeries) {
        for (final Map.Entry<SeriesKey, PeekingIterator<Pair<Double, Double>>> entry : peekingSeries.entrySet()) {
            final PeekingIterator<Pair<Double, Double>> peekingIterator = entry.getValue();

            // True as soon as any series still has a pending point.
            if (peekingIterator.hasNext()) {
                return true;
            }
        }
        return false;
    }

    private int writeAllWithTime(
            final int index,
            final double time,
            final ImmutableMap<SeriesKey, PeekingIterator<Pair<Double, Double>>> peekingSeries,
            final SortedSet<Double> times,
            final MonitoringData md) {
        // Records this row's time even when no series has a point exactly at it.
        times.add(time);

        for (final Map.Entry<SeriesKey, PeekingIterator<Pair<Double, Double>>> entry : peekingSeries.entrySet()) {
            final PeekingIterator<Pair<Double, Double>> peekingIterator = entry.getValue();

            if (peekingIterator.hasNext()) {
                final Pair<Double, Double> point = peekingIterator.peek();

                // Exact comparison works because the time came from peekSmallest over these
                // iterators, whose times lie on the shared grid.
                if (point.first == time) {
                    peekingIterator.next();
                    // Values are printed like the times: root locale, six decimals.
                    md.addSample(index, entry.getKey(), String.format(Locale.ROOT, "%.6f", point.second));
                }
            }
        }

        // Always advances one row, so each smallest time gets exactly one row.
        return index + 1;
    }

    private int writeEvents(
            int index,
            final double smallestTime,
            final PeekingIterator<Pair<Double, Event>> peekingEvents,
            final SortedSet<Double> times,
            final MonitoringData md) {
        while (peekingEvents.hasNext()) {
            final Pair<Double, Event> event = peekingEvents.peek();

            // An event exactly at the sample time goes into the row that writeAllWithTime fills
            // next, which also adds the time. An earlier event gets its own row and time.
            if (event.first <= smallestTime) {
                peekingEvents.next();
                md.addSample(index, EventSeriesKey.INSTANCE, event.second.toString());

                if (event.first < smallestTime) {
                    times.add(event.first);
                    ++index;
                }
            } else {
                break;
            }
        }

        return index;
    }

    private double peekSmallest(final ImmutableMap<SeriesKey, PeekingIterator<Pair<Double, Double>>> peekingSeries) {
        // Stays positive infinity when every iterator is exhausted.
        double smallest = Double.POSITIVE_INFINITY;

        for (final Map.Entry<SeriesKey, PeekingIterator<Pair<Double, Double>>> entry : peekingSeries.entrySet()) {
            if (entry.getValue().hasNext()) {
                smallest = Math.min(entry.getValue().peek().first, smallest);
            }
        }

        return smallest;
    }

    protected ImmutableList<TimeSeriesImpl> normalize() {
        // VRMARK is resampled every 0.1 seconds, other products every second.
        return normalize(ApplicationData.getProduct() == Product.VRMARK ? 0.1 : 1);
    }

    protected ImmutableList<TimeSeriesImpl> normalize(final double stepSeconds) {
        final ImmutableList.Builder<TimeSeriesImpl> timeSeriesBuilder = ImmutableList.builder();

        // The span runs from the earliest start to the latest end across all gathered series.
        final Optional<TimeSeries> smallestStartTime = gatheredTimeSeries
                .values()
                .stream()
                .min((o1, o2) -> Double.compare(o1.getStartTime(), o2.getStartTime()));
        final Optional<TimeSeries> largestEndTime = gatheredTimeSeries
                .values()
                .stream()
                .max((o1, o2) -> Double.compare(o1.getEndTime(), o2.getEndTime()));

        // Both are absent only when no series has been gathered; an empty list is then returned.
        if (smallestStartTime.isPresent() && largestEndTime.isPresent()) {
            final double smallestTime = smallestStartTime.get().getStartTime();
            final double largestTime = largestEndTime.get().getEndTime();

            for (final TimeSeries series : gatheredTimeSeries.values()) {
                // A series that does not cover a step gets no point for it, because
                // timeWeightedSeries drops NaN steps.
                timeSeriesBuilder.add(series.timeWeightedSeries(smallestTime, largestTime, stepSeconds));
            }
        }

        return timeSeriesBuilder.build();
    }
}
