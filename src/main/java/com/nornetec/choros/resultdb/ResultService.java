/*
 * Defines result database access: fetching one entry by id or all entries, building a status plus
 * comparison samples for a test family from a byte array, and writing a sample list to a file.
 */
package com.nornetec.choros.resultdb;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.model.ComparisonDataSample;
import com.nornetec.choros.model.type.ComparisonResultStatus;

import java.io.File;
import java.util.List;

public interface ResultService {

	public BenchmarkResultDbEntry getResultById(long id);

	public List<BenchmarkResultDbEntry> getResults();

	public Pair<ComparisonResultStatus, List<ComparisonDataSample>> getComparisonData(BenchmarkTestFamily testFamily,
			byte[] bcrBytes);


	 public void writeFpsDataToFile(List<ComparisonDataSample> fpsData, File output);    
	
}
