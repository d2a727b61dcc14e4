/*
 * Contract for collecting named time series and timed events during a run, reading them back, and
 * exporting them to a CSV file or a raw JSON data file on disk.
 */
package com.nornetec.choros.monitoring;

import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.util.Pair;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;

public interface MonitoringService {

    void addTimeSeries(TimeSeries timeSeries);

    void addAllTimeSeries(ImmutableList<TimeSeries> gather);

    File writeMonitoringCsvToDisk();

    File writeRawMonitoringDataToDisk();

    TimeSeries getTimeSeries(String name);

    ImmutableMap<String, ImmutableList<Double>> getRawMonitoringData();

    void addEvent(Event event, double runTimeSeconds);

    void addSingularEvent(Event event, double runTimeSeconds);

    ImmutableList<Pair<Double, Event>> getEvents();
}
