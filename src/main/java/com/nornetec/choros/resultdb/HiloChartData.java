/*
 * Stores high, average and low values per time point in four parallel lists, and can thin them to
 * a fixed count with the pruneData sampler that ChartData also uses.
 */
package com.nornetec.choros.resultdb;

import java.util.ArrayList;
import java.util.List;

public class HiloChartData {
	
	private ChartType type = ChartType.HILO;
	private List<Double> avg = new ArrayList<>();
	private List<Double> high = new ArrayList<>();
	private List<Double> low = new ArrayList<>();
	private List<Double> time = new ArrayList<>();

	
	public void addPoint(double time, double high, double average, double low) {
		this.time.add(time);
		this.avg.add(average);
		this.high.add(high);
		this.low.add(low);
	}
	
	public ChartType getType() {
		return type;
	}
	
	public List<Double> getAvg() {
		return avg;
	}

	public List<Double> getHigh() {
		return high;
	}

	public List<Double> getLow() {
		return low;
	}

	public List<Double> getTime() {
		return time;
	}
	
	public void forceDataAmount(int dataAmount) {
		if (avg.size() <= dataAmount) return;
		
		avg = pruneData(dataAmount, avg);
		high = pruneData(dataAmount, high);
		low = pruneData(dataAmount, low);
		time = pruneData(dataAmount, time);
	}

	/**
	 * Picks dataAmount evenly spaced elements at index round(i * size / dataAmount). Example: size
	 * 10 and amount 4 give a step of 2.5 and indices 0, 3, 5, 8. The shown callers only reach it
	 * when the list is longer than dataAmount, which keeps every index below size.
	 */
	static<T extends Number> ArrayList<T> pruneData(int dataAmount, List<T> origList) {
		ArrayList<T> list = new ArrayList<>(dataAmount);
		
		float nth = (float) origList.size() / dataAmount;
		
		for (int i = 0; i < dataAmount; i++) {
			int origIndex = Math.round(nth*i);
			list.add(origList.get(origIndex));
		}
		
		return list;
	}
}
