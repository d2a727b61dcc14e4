/*
 * Collects one chartable variable as parallel time and value lists, with optional frame numbers,
 * tagged with variable type, unit and loop number. Points are appended in pairs so index i in both
 * lists describes the same sample, and forceDataAmount can thin both lists together.
 */
package com.nornetec.choros.resultdb;

import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.ArrayList;

public class ChartData {
	
	private VariableType type;
	private UnitType unit;
	
	/**
	 * No setter exists, so this always stays SINGLE.
	 */
	private ChartType dataType = ChartType.SINGLE;
	private ArrayList<Double> data = new ArrayList<Double>();
	private ArrayList<Double> time = new ArrayList<Double>();
	
	private ArrayList<Integer> frameNumbers = new ArrayList<Integer>();
	
	private int loop;
	
	public ChartData() {
	}
	
	public void addPoint(double time, Double data) {
		this.time.add(time);
		this.data.add(data);
	}
	
	public void setType(VariableType type) {
		this.type = type;
	}

	public void setUnit(UnitType unit) {
		this.unit = unit;
	}

	public UnitType getUnit() {
		return unit;
	}
	
	public VariableType getType() {
		return type;
	}
	
	public ChartType getDataType() {
		return dataType;
	}
	
	public ArrayList<Double> getData() {
		return data;
	}
	
	public ArrayList<Double> getTime() {
		return time;
	}
	
	public int getLoop() {
		return loop;
	}
	
	public void setLoop(int loop) {
		this.loop = loop;
	}
	
	/**
	 * Leaves the lists untouched when already within the limit; otherwise samples both with
	 * identical indices so times and values stay aligned. Frame numbers are not thinned.
	 */
	public void forceDataAmount(int dataAmount) {
		if (data.size() <= dataAmount) return;
		
		data = HiloChartData.pruneData(dataAmount, data);
		time = HiloChartData.pruneData(dataAmount, time);
	}

	public void addFrameNumber(int number)
	{
		frameNumbers.add(number);
	}
	
	public ArrayList<Integer> getFrameNumbers()
	{
		return frameNumbers;
	}
}
