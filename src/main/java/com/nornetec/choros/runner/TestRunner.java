/*
 * Writes a workload's settings to a text file in the JVM temp folder, one "rawName,stringValue"
 * line per setting sorted by raw name, then reports the shared NO_RESULT_PRODUCED result. Write
 * failures are only logged, so the completion callback runs whether or not the file was written.
 * stopBenchmark does nothing.
 */
package com.nornetec.choros.runner;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.choros.service.WorkloadProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Component for testing purposes only.
 */
@Component
public class TestRunner implements WorkloadRunner {


	private static final Logger logger = LoggerFactory.getLogger(TestRunner.class);
	private final static File TEMP_FOLDER = new File(System.getProperty("java.io.tmpdir"));

	@Override
	public void startProcess(final Workload workload, final CompletedEvent completed, final WorkloadProgress workloadProgress) throws IOException {
		// The name comes from workload.getType() through %s, so a type that prints as X gives
		// X.txt, and each run of one type reuses that file.
		File file = new File(TEMP_FOLDER, String.format("%s.txt", workload.getType()));
		if (file.exists() && !file.delete()) logger.error("Could not delete file {}", file);
		try (final Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")){
			// Sorting needs a mutable list, so the settings are copied first and the workload's
			// own collection keeps its order.
			final List<ConcreteSetting> workloadSettings = new ArrayList<>(workload.getSettings());
			workloadSettings.sort((s1, s2) -> s1.getRawName().compareTo(s2.getRawName()));
			workloadSettings.forEach(setting -> {
				final String row =  String.format("%s,%s\n", setting.getRawName(), setting.getStringValue());
				try {
					writer.write(row);
				} catch (IOException ioe) {
					// The forEach lambda cannot throw the checked IOException, so it is rethrown
					// unchecked; that ends the loop and lands in the RuntimeException handler
					// below.
					throw new RuntimeException();
				}
			});
		} catch (RuntimeException rte) {
			logger.error("Could not write settings for testing to file {}", file.getAbsolutePath());
		}catch (Exception e) {
			logger.error("Could not write settings for testing to file {}", file.getAbsolutePath());
		}
		completed.onEvent(WorkloadRunResult.NO_RESULT_PRODUCED);
	}

	@Override
	public void stopBenchmark(BenchmarkRunError runError) throws IOException {

	}

}
