/*
 * Holds one variable's chart points as preformatted text values with their times, plus type, unit
 * and the current, best and worst loop numbers. addPoint appends to both lists together so each
 * index pairs a time with its text.
 */
package com.nornetec.choros.resultdb;

import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.ArrayList;

public class FormattedChartData {
	
	private VariableType type;
	private UnitType unit;
	
	/**
	 * No setter exists, so this always stays SINGLE.
	 */
	private ChartType dataType = ChartType.SINGLE;
	private ArrayList<String> data = new ArrayList<String>();
	private ArrayList<Double> time = new ArrayList<Double>();
	
	private int loop;
	private int bestLoop;
	private int worstLoop;
	
	public FormattedChartData() {
	}
	
	public void addPoint(double time, String data) {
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
	
	public ArrayList<String> getData() {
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
	 * The body is empty, so the formatted data is always kept in full whatever limit is passed.
	 */
	public void forceDataAmount(int dataAmount) {		
	}

	public int getBestLoop() {
		return bestLoop;
	}

	public void setBestLoop(int bestLoop) {
		this.bestLoop = bestLoop;
	}

	public int getWorstLoop() {
		return worstLoop;
	}

	public void setWorstLoop(int worstLoop) {
		this.worstLoop = worstLoop;
	}
}
