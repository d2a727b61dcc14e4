/*
 * Gathers hardware and OS details by running helper executables through cmd.exe and parsing their
 * XML, JSON or text output into drive, DirectX, adapter, display and system-info models. For
 * monitoring, startMonitoring launches a system-info process and waits for its JSON output file.
 * An optional thread copies the selected GPU's clock and temperature to files once a second.
 * stopMonitoring then ends the process and turns the logged events into time series. Adapter data
 * from two detectors is merged once into a static cache that the feature checks and the adapter
 * and display queries all read; the singleton, the disabled flag, that cache and the raw tool
 * outputs are static and shared.
 */
package com.nornetec.choros.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.SeriesKeyUtil;
import com.nornetec.arielle.util.FormatUtil;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.choros.model.ArmSystemInfoHolder;
import com.nornetec.choros.model.DriveData;
import com.nornetec.choros.model.DriveInfo;
import com.nornetec.choros.model.dxinfo.DxInfo;
import com.nornetec.choros.model.state.BenchmarkProblem;
import com.nornetec.choros.model.type.DeviceInfoAdvanced;
import com.nornetec.choros.model.type.MonitorInfo;
import com.nornetec.choros.monitoring.TimeSeries;
import com.nornetec.choros.monitoring.TimeSeriesImpl;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.DebugSettingsUtil;
import com.nornetec.choros.util.ProcessUtil;
import com.nornetec.choros.util.RegistryUtil;
import com.nornetec.izzy.results.systeminfo.ArmUiSystemInfo;
import com.nornetec.izzy.results.systeminfo.ClockFrequency;
import com.nornetec.izzy.results.systeminfo.D3dFeatureLevel;
import com.nornetec.izzy.results.systeminfo.DisplayDevice;
import com.nornetec.izzy.results.systeminfo.DisplayPosition;
import com.nornetec.izzy.results.systeminfo.DisplayResolution;
import com.nornetec.izzy.results.systeminfo.DisplayRotation;
import com.nornetec.izzy.results.systeminfo.GpuClockFrequency;
import com.nornetec.izzy.results.systeminfo.GpuFeatureLevel;
import com.nornetec.izzy.results.systeminfo.GpuMemory;
import com.nornetec.izzy.results.systeminfo.GpuType;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.nornetec.izzy.results.systeminfo.PciDeviceId;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.nornetec.izzy.utils.SystemInfoParser;
import com.nornetec.sereia.model.Dimension;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Spring may create this as a component while getInstance keeps its own static instance, so two
 * objects can exist and share all the static state.
 */
@Component
public class SystemInfoServiceImpl implements SystemInfoService {
	private static final Logger log = LoggerFactory.getLogger(SystemInfoServiceImpl.class);

	/**
	 * Handle of the current monitoring process. startMonitoring refuses to start while it is
	 * alive, and stopMonitoring talks to it through its stdin.
	 */
	private Process monitoringProcess;
	/**
	 * Temp JSON file the monitoring process writes events to. It is replaced on every start and
	 * deleted in stopMonitoring's finally block.
	 */
	@Nullable
	private File monitoringOutputFile;
	/**
	 * Cache for getInitialDxInfo, filled on the first call.
	 */
	private DxInfo initialDxInfo;
	/**
	 * Static, so every construction or getInstance(boolean) call changes it for all instances.
	 * When true, monitoring and system-info scans return early.
	 */
	private static boolean disabled;
	/**
	 * Guards creation of the static instance in both getInstance methods.
	 */
	private static Object lock = new Object();

	/**
	 * Shared by getSystemInfo and getInitialSystemInfo. It is volatile so
	 * isInitialSystemInfoCollected sees it without taking the monitor.
	 */
	private volatile SystemInfo initialSystemInfo;
	/**
	 * Set around external scan runs and reported by isSystemInfoScanInProgress.
	 */
	private boolean isScanning;
	/**
	 * Process-wide adapter list from detectAdvancedFeatures, filled lazily under
	 * advancedFeaturesLock. After a failed detection it holds an empty immutable list, so
	 * detection is not tried again.
	 */
	private static volatile List<DeviceInfoAdvanced> advancedFeatures = null;
	private static volatile Object advancedFeaturesLock = new Object();
	/**
	 * Raw output of each helper run, keyed by executable name and exposed through
	 * getExternalExeOutputs. A later run overwrites the earlier entry.
	 */
	private static Map<String, String> externalExeOutputs = new HashMap<>();

	/**
	 * Whole-hour shift applied to monitoring timestamps. It is reset to null at each
	 * stopMonitoring and fixed by the first event that carries a time.
	 */
	private Double deltaTime = null;

	/**
	 * GPU index whose readings the realtime thread reports. It stays -1 until set, and while it is
	 * -1 keys without a parsable index match.
	 */
	private int selectedGpuIndex = -1;

	@Override
	public void setUsedGpuIndex(int index) {
		selectedGpuIndex = index;
	}

	/**
	 * Creates the shared instance on the first call. Later calls only overwrite the static
	 * disabled flag, so the last caller's value wins.
	 */
	public static SystemInfoService getInstance(boolean disabled) {
		synchronized (lock) {
			if (instance == null) {
				instance = new SystemInfoServiceImpl(disabled);
			}
			else {
				SystemInfoServiceImpl.disabled = disabled;
			}
		}
		return instance;
	}

	/**
	 * Leaves the disabled flag unchanged when an instance already exists; otherwise creates one
	 * with disabled false.
	 */
	public static SystemInfoService getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new SystemInfoServiceImpl();
			}
		}
		return instance;
	}

	/**
	 * Returns the live static map rather than a snapshot, so callers see later writes.
	 */
	@Override
	public Map<String, String> getExternalExeOutputs() {
		return externalExeOutputs;
	}

	/**
	 * The constructor writes the static flag, so creating any instance, including one made by
	 * Spring, changes disabled for every instance.
	 */
	@SuppressFBWarnings(
			value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD",
			justification = "The value, once set should not change")
	public SystemInfoServiceImpl(boolean disabled) {
		SystemInfoServiceImpl.disabled = disabled;
	}

	public SystemInfoServiceImpl() {
		this(false);
	}

	@Override
	public boolean startMonitoring() {
		return startMonitoring(null);
	}

	/**
	 * Returns true only once the monitoring process has written something to its output file. A
	 * non-null tempPath also turns on the realtime GPU file output.
	 */
	@Override
	public boolean startMonitoring(File tempPath) {
		if (disabled) {
			return false;
		}
		try {
			if (monitoringProcess != null && monitoringProcess.isAlive()) {
				log.error("failed to start monitoring, due to monitoring process already alive");
				return false;
			}
			monitoringOutputFile = File.createTempFile("fm-monitoring-", ".json");
			// With a tempPath, --realtimemonitoring=1 is added and stdout is drained by a Reader
			// thread. Without one, only the output file is used.
			var pb = tempPath != null ? new ProcessBuilder(ApplicationData.getSystemInfoExecutable().getAbsolutePath(), "--monitoring=1", "--realtimemonitoring=1", monitoringOutputFile.getAbsolutePath()) : new ProcessBuilder(ApplicationData.getSystemInfoExecutable().getAbsolutePath(), "--monitoring=1", monitoringOutputFile.getAbsolutePath());
			monitoringProcess = pb.start();
			Reader r = null;
			if (tempPath != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(monitoringProcess.getInputStream(), "UTF-8"));
				r = new Reader(monitoringProcess, br);
				r.start();
			}
			// Polls the file length once at once and then once per second, so a wait time of 5
			// gives checks at 0, 1, 2, 3 and 4 seconds. A value of 0 or less skips polling, and
			// the start fails.
			int maxDataChecks = DebugSettingsUtil.getMonitoringWaitTime();
			boolean dataAppeared = false;
			for (int i = 0; i < maxDataChecks && !dataAppeared; i++) {
				if (i > 0) {
					Thread.sleep(1000);
				}
				dataAppeared = monitoringOutputFile.length() > 0;
			}
			if (!dataAppeared) {
				log.error("monitoring failed to initialize");
				// The process is destroyed before returning false. A Reader thread, if one was
				// started, leaves its loop once the process is no longer alive.
				monitoringProcess.destroy();
				return false;
			}
			// The realtime thread is started only after the output file has data.
			if (r != null) {
				startMonitoringInRealtime(r, tempPath);
			}
			return true;
		}
		catch (Exception e) {
			// Any failure, including an interrupt while polling, is logged and reported as false.
			log.error("failed to start monitoring, due to {}", e.getMessage());
		}
		return false;
	}

	/**
	 * Only clears the flag. The realtime thread sees it at its next loop check, up to about a
	 * second later, and then deletes its files.
	 */
	private void stopMonitoringInRealtime() {
		doRealtimeMonitoring = false;
	}

	/**
	 * Starts a plain background thread. About once per second it takes the latest stdout line from
	 * the Reader, parses it as a JSON object and writes the selected GPU's highest core clock and
	 * temperature to two text files in tempPath.
	 */
	private void startMonitoringInRealtime(SystemInfoServiceImpl.Reader r, File tempPath) {
		doRealtimeMonitoring = true;

		Runnable runnable = () -> {
			File gpuCoreClockFile = new File(tempPath, "gpu_core_clock.txt");
			File gpuTemperatureFile = new File(tempPath, "gpu_temp.txt");

			while (doRealtimeMonitoring) {
				// Only the most recent line is seen, so lines that arrive between two ticks are
				// skipped. A null line (nothing read yet, or end of stream) skips the update.
				String content = r.getData();
				if (content != null) {
					JSONObject jsonObject = new JSONObject(content);
					double gpuTemperature = 0;
					double gpuCoreClock = 0;
					for (String key : jsonObject.keySet()) {
						// Keys are split on '/' and the third part is taken as the GPU index, so a
						// key like X/GpuCoreClock/1 gives index 1. A shorter or non-numeric key
						// keeps -1.
						if (key.contains("GpuTemperature") || key.contains("GpuCoreClock")) {
							String[] keyParts = key.split("/");
							int gpuIndex = -1;
							if (keyParts.length >= 3) {
								try {
									gpuIndex = Integer.parseInt(keyParts[2]);
								}
								catch (Exception ignored) {
								}
							}

							// Several matching keys for the same GPU are reduced to their maximum.
							// With no match both values stay 0, and the text 0.0 is written.
							if (gpuIndex == selectedGpuIndex) {
								double value = jsonObject.getDouble(key);
								if (key.contains("GpuTemperature")) {
									if (value > gpuTemperature) {
										gpuTemperature = value;
									}
								}
								else {
									if (value > gpuCoreClock) {
										gpuCoreClock = value;
									}
								}
							}
						}
					}

					log.info("realtime monitoring: gpu core clock is {}, gpu temp is {}", gpuCoreClock, gpuTemperature);
					try {
						// Write failures are ignored, and the next tick writes again.
						FileUtils.writeStringToFile(gpuCoreClockFile, "" + gpuCoreClock);
						FileUtils.writeStringToFile(gpuTemperatureFile, "" + gpuTemperature);
					}
					catch (IOException ignored) {
					}
				}

				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException ignored) {
				}
			}

			// The temperature file is deleted only if the clock file was; any failure just logs.
			boolean success = gpuCoreClockFile.delete();
			success = success && gpuTemperatureFile.delete();
			if (!success) {
				log.info("Could not delete temporary Speed Way files");
			}
		};
		Thread t = new Thread(runnable);
		t.start();
	}

	/**
	 * Returns an empty list when no monitoring process is alive, and the output file is still
	 * deleted in finally.
	 */
	@Override
	public ImmutableList<TimeSeries> stopMonitoring(Instant startTime) {
		stopMonitoringInRealtime();
		try {
			if (monitoringProcess == null || !monitoringProcess.isAlive()) {
				return ImmutableList.of();
			}

			// Sends the bytes below on the process's stdin, then polls every 100 ms until the
			// process exits. This wait has no timeout.
			var commandStream = monitoringProcess.getOutputStream();

			commandStream.write("x/n".getBytes(Charsets.UTF_8));
			commandStream.flush();

			log.trace("waiting monitoring process to die");

			while (monitoringProcess.isAlive()) {
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e) {
					// An interrupt does not end the wait; polling continues.
					e.printStackTrace();
				}
			}

			log.trace("monitoring process died");

			// The file holds a sequence of JSON objects, and readValues iterates them lazily, one
			// map per event.
			var commonMapper = JsonUtil.getCommonMapper();
			var reader = commonMapper.reader(ImmutableMap.class);
			var events = reader.<ImmutableMap<String, Object>>readValues(monitoringOutputFile);

			Map<SeriesKey, TimeSeriesImpl> timeSeriesMap = new HashMap<>();
			// Cleared so the first event of this run picks its own hour shift.
			deltaTime = null;
			while (events.hasNext()) {
				processSystemInfoEvent(startTime, timeSeriesMap, events.next());
			}
			// One series per SeriesKey, in HashMap iteration order.
			return ImmutableList.copyOf(timeSeriesMap.values());
		}
		catch (FileNotFoundException e) {
			log.error("SystemInfoServiceImpl.stopMonitoring FileNotFoundException is thrown - most likely access rights are denied!");
			return ImmutableList.of();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			// If deleting fails, the file is left for removal at JVM exit.
			if (monitoringOutputFile != null && !monitoringOutputFile.delete()) {
				monitoringOutputFile.deleteOnExit();
			}
		}
	}

	/**
	 * Each LogicalDisk inside a Partition inside a Drive becomes one DriveInfo. Model, serial and
	 * interface come from the Drive; letter, size and file system come from the logical disk.
	 */
	@Override
	public DriveData getDriveData() {
		var driveData = new DriveData();
		Document document = null;
		try {
			// Any failure while producing or parsing the XML sets the message key and leaves the
			// drive list empty.
			File driveDataFile = getDriveInfoFile();
			document = XmlUtil.stringToDocument(FileUtils.readFileToString(driveDataFile));
			if (!driveDataFile.delete()) {
				log.trace("Could not delete temp file {}", driveDataFile.getAbsolutePath());
			}
		}
		catch (Exception e) {
			driveData.setDriveInfoMessage("can_not_read_drive_data");
			log.error("Could not read driveinfo from file: {}", e.getMessage());
		}

		if (document != null) {
			Element root = XmlUtil.getRootElement(document);
			if (root != null) {
				for (Element driveElement : XmlUtil.findElementsXpath(root, "Drive")) {
					String physicalDrive = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleOrNoElementXpath(driveElement, "DeviceID"));
					for (Element partitionElement : XmlUtil.findElementsXpath(driveElement, "Partition")) {
						for (Element logicalDiskElement : XmlUtil.findElementsXpath(partitionElement, "LogicalDisk")) {
							try {
								String driveLetter = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleOrNoElementXpath(logicalDiskElement, "DeviceID"));
								String modelName = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleOrNoElementXpath(driveElement, "Model"));
								String volumeName = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleOrNoElementXpath(logicalDiskElement, "VolumeName"));
								String fileSystem = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleOrNoElementXpath(logicalDiskElement, "FileSystem"));
								var size = getLongValueFromElement(XmlUtil.findSingleOrNoElementXpath(logicalDiskElement, "Size"));
								// Size is only kept as formatted text, while the raw free-space
								// byte count is kept next to its formatted text.
								String sizeValue = FormatUtil.formatStorageSize(size);

								var freeSpace = getLongValueFromElement(XmlUtil.findSingleOrNoElementXpath(logicalDiskElement, "FreeSpace"));
								String freeSpaceValue = FormatUtil.formatStorageSize(freeSpace);
								// Failures for one logical disk are caught below, so one bad entry
								// skips only that disk.
								int partitionNumber = getPartitionNumberFromDeviceId(XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleElementXpath(partitionElement, "DeviceID")));
								String serialNumber = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleOrNoElementXpath(driveElement, "SerialNumber"));
								String interfaceType = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleOrNoElementXpath(driveElement, "InterfaceType"));
								var driveType = getLongValueFromElement(XmlUtil.findSingleOrNoElementXpath(logicalDiskElement, "DriveType"));

								String busType = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleOrNoElementXpath(driveElement, "InterfaceType"));

								// A drive is external when its DriveType is 2 or the drive's
								// InterfaceType is exactly USB. A missing DriveType reads as 0.
								boolean externalDrive = driveType == 2 || interfaceType.equals("USB");

								DriveInfo driveInfo = new DriveInfo(physicalDrive, driveLetter, modelName, volumeName, fileSystem, sizeValue, freeSpace, freeSpaceValue, partitionNumber, serialNumber, externalDrive, busType);
								driveInfo.setSystemDrive(isSystemDrive(driveLetter));
								driveInfo.setInstallationDrive(isInstallationDrive(driveLetter));

								driveData.addDriveInfo(driveInfo);
							}
							catch (Exception e) {
								log.info("Drive info parsing failed {}", e.getMessage());
							}
						}
					}
				}
			}
		}

		return driveData;
	}

	/**
	 * Compares with the SystemDrive environment variable, for example C:. When it is unset the
	 * result is false.
	 */
	private boolean isSystemDrive(String driveLetter) {
		var systemDriveLetter = System.getenv("SystemDrive");
		return driveLetter.equals(systemDriveLetter);
	}

	/**
	 * Takes the root of the working directory, such as C:\, and strips backslashes to get C: for
	 * the comparison. A path without a root gives false.
	 */
	private boolean isInstallationDrive(String driveLetter) {
		var file = new File(System.getProperty("user.dir"));
		var path = file.toPath();
		var root = path.getRoot();
		if (root == null) {
			return false;
		}
		var installationDriveLetter = root.toString().replace("\\", "");
		return driveLetter.equals(installationDriveLetter);
	}

	/**
	 * Takes the number after the second '#': "Disk #0, Partition #1" splits into three parts and
	 * yields 1. Any other shape or a non-numeric part gives 0.
	 */
	private int getPartitionNumberFromDeviceId(String deviceId) {
		int partitionNumber = 0;
		if (deviceId != null) {
			String[] parts = deviceId.split("#");
			if (parts.length == 3) {
				try {
					partitionNumber = Integer.parseInt(parts[2]);
				}
				catch (Exception ignored) {
				}
			}
		}

		return partitionNumber;
	}

	/**
	 * An absent element or non-numeric text yields 0.
	 */
	private long getLongValueFromElement(Element element) {
		long value = 0;
		if (element != null) {
			try {
				value = Long.parseLong(XmlUtil.getTrimmedTextOrEmpty(element));
			}
			catch (NumberFormatException ignored) {
			}
		}
		return value;
	}

	/**
	 * Runs the system-info executable with --storagesi=xml into a fresh temp file and returns that
	 * file. It returns null when the executable is not runnable, and returns the file even if the
	 * run failed.
	 */
	private File getDriveInfoFile() {
		File systemInfoExecutable = ApplicationData.getSystemInfoExecutable();
		File driveInfoFile = null;
		if (!systemInfoExecutable.canExecute()) {
			log.error("no such executable " + systemInfoExecutable.getAbsolutePath());
			return null;
		}
		try {
			driveInfoFile = File.createTempFile("fm-si-driveinfo", ".xml");
			log.trace("starting system information gathering");
			setScanning(true);
			String siParameter = "--storagesi=xml";
			String command = String.format("\"%s\" %s \"%s\"", systemInfoExecutable.getAbsolutePath(), siParameter, driveInfoFile.getAbsolutePath());
			// Goes through ProcessUtil, not this class's runProcessArgs, with both paths quoted
			// inside one command string.
			Pair<Integer, String> p = ProcessUtil.runProcess(command);
			setScanning(false);
			log.trace("completed system information gathering, exit code {}", p.first);
		}
		catch (Throwable t) {
			log.error("failed to run system info", t);
		}
		return driveInfoFile;
	}

	/**
	 * Drains the monitoring process's stdout line by line while it runs, logging each line and
	 * keeping only the most recent one for the realtime thread.
	 */
	static class Reader extends Thread {
		private final BufferedReader reader;
		private final Process process;
		private String data = null;

		public Reader(Process process, BufferedReader reader) {
			this.reader = reader;
			this.process = process;
		}

		@Override
		public void run() {
			while (process != null && process.isAlive()) {
				try {
					String line = reader.readLine();
					if (line != null) {
						log.debug("EasyMsi.exe: {}", line);
					}
					// Overwritten on every read, including with null at end of stream.
					data = line;
				}
				catch (Exception e) {
					log.error("EasyMsi.exe:", e);
				}
			}

			log.debug("EasyMsi.exe: done");
		}

		public String getData() {
			return data;
		}
	}

	/**
	 * Turns one monitoring event into points. The time is seconds since startUtcTime plus the
	 * fractional part, then shifted by deltaTime. The time string must contain a '.' before the
	 * sub-seconds and a '+' or '-' before its zone, and the text up to the first '.' is parsed as
	 * a local date-time.
	 */
	protected void processSystemInfoEvent(Instant startUtcTime, Map<SeriesKey, TimeSeriesImpl> timeSeriesMap, ImmutableMap<String, Object> event) {
		String zonedDateTimeStringWithSubSecond = (String) event.get("RootCollector/Time");
		if (zonedDateTimeStringWithSubSecond == null) {
			return;
		}
		String dateWithoutSubSecond = zonedDateTimeStringWithSubSecond.substring(0, zonedDateTimeStringWithSubSecond.indexOf('.'));
		int zoneStartIndex = zonedDateTimeStringWithSubSecond.lastIndexOf('+');
		if (zoneStartIndex == -1) {
			zoneStartIndex = zonedDateTimeStringWithSubSecond.lastIndexOf('-');
		}
		// The fraction runs from the last '.' to the zone sign, so .250 becomes 0.250 seconds.
		// When there is no '+', the last '-' marks the zone start.
		double subSeconds = Double.parseDouble("0" + zonedDateTimeStringWithSubSecond.substring(zonedDateTimeStringWithSubSecond.lastIndexOf('.'), zoneStartIndex));

		var localWallClockTime = LocalDateTime.parse(dateWithoutSubSecond);
		// The wall-clock time is read with the current offset of the JVM's default zone, not the
		// offset written in the string.
		var eventDateTime = localWallClockTime.atOffset(ZonedDateTime.now().getOffset());
		var dateTime = eventDateTime.toInstant();
		var secondsSinceStart = java.time.Duration.between(startUtcTime, dateTime);
		double time = secondsSinceStart.getSeconds() + subSeconds;
		// Computed once per stopMonitoring run: whole hours are added or removed until the first
		// time lies within 2000 seconds of zero. For example, -3599.75 gets +3600 to give 0.25,
		// and 7200 gets -7200 to give 0. Every later event gets the same shift.
		if (deltaTime == null) {
			deltaTime = 0.0;
			while (time + deltaTime < -2000) {
				log.trace("Fixing monitoring timestamps by adding 3600 seconds to deltatime");
				deltaTime += 3600;
			}
			while (time + deltaTime > 2000) {
				log.trace("Fixing monitoring timestamps by removing 3600 seconds from deltatime");
				deltaTime -= 3600;
			}
		}
		time += deltaTime;

		// Values of keys containing NVAPI are parsed with Long.decode, which also accepts hex such
		// as 0x1A (26); text that is not an integer is logged and dropped. Other keys produce a
		// point only when their value is a Double.
		for (var eventEntry : event.entrySet()) {
			if (eventEntry.getKey().contains("NVAPI")) {
				SeriesKey seriesKey = SeriesKeyUtil.parseByName(eventEntry.getKey());
				TimeSeriesImpl timeSeries = timeSeriesMap.get(seriesKey);
				if (timeSeries == null) {
					timeSeries = new TimeSeriesImpl(seriesKey);
					timeSeriesMap.put(seriesKey, timeSeries);
				}
				try {
					// A Double 0.0 is handled apart because its text 0.0 would not decode as a
					// long.
					if (eventEntry.getValue().equals(0.0)) {
						timeSeries.addPoint(time, 0.0);
					}
					else {
						long longValue = Long.decode(eventEntry.getValue().toString());
						timeSeries.addPoint(time, longValue);
					}
				}
				catch (NumberFormatException ex) {
					log.debug("Time series found but output was not in a good format {} : {}", eventEntry.getKey(), eventEntry.getValue());
				}
			}
			else if (eventEntry.getValue() instanceof Double) {
				SeriesKey seriesKey = SeriesKeyUtil.parseByName(eventEntry.getKey());
				TimeSeriesImpl timeSeries = timeSeriesMap.get(seriesKey);
				if (timeSeries == null) {
					timeSeries = new TimeSeriesImpl(seriesKey);
					timeSeriesMap.put(seriesKey, timeSeries);
				}
				timeSeries.addPoint(time, ((Double) eventEntry.getValue()).doubleValue());
			}
		}
	}

	/**
	 * Runs the system-info executable into a new temp file, passing --minisi=json for ARM and an
	 * empty argument otherwise. It returns null when disabled or when the executable is missing,
	 * and otherwise the file, which may be empty.
	 */
	private File getSystemInfoFile(boolean armArchitecture) {
		if (disabled) {
			return null;
		}
		File systemInfoExecutable = ApplicationData.getSystemInfoExecutable();
		File siResultFile = null;
		if (!systemInfoExecutable.canExecute()) {
			log.error("no such executable " + systemInfoExecutable.getAbsolutePath());
			return null;
		}
		var miniSiParameter = armArchitecture ? "--minisi=json" : "";
		try {
			siResultFile = File.createTempFile("fm-si-", ".xml");
			long startTime = System.currentTimeMillis();
			log.trace("starting systeminfo scanning");

			isScanning = true;

			// The first argument is the working directory for runProcessArgs, not part of the
			// command line.
			Pair<Integer, String> p = runProcessArgs(systemInfoExecutable.getAbsoluteFile().getParent(),
					systemInfoExecutable.getName(),
					miniSiParameter,
					siResultFile.getAbsolutePath());

			isScanning = false;

			log.trace("completed system information gathering, exit code {}", p.first);
			long endTime = System.currentTimeMillis();
			log.trace("systeminfo scanning took {}ms", endTime - startTime);
		}
		catch (Throwable t) {
			log.error("failed to run system info", t);
		}
		return siResultFile;
	}

	/**
	 * Null when no file was produced, the file is empty, or parsing fails.
	 */
	@Override
	public Document getSystemInfoXml() {
		File siResultFile = getSystemInfoFile(false);
		if (siResultFile == null || siResultFile.length() == 0) {
			return null;
		}
		Document siXml;
		try {
			InputStream stream = new BufferedInputStream(new FileInputStream(siResultFile));
			siXml = XmlUtil.streamToDocument(stream);
			stream.close();
			if (!siResultFile.delete()) {
				log.warn("delete of si temporary file {} failed.", siResultFile.getAbsolutePath());
			}
			return siXml;
		}
		catch (Throwable t) {
			log.error("failed to run system info", t);
		}
		return null;
	}

	@Override
	public byte[] getSystemInfoBytes() {
		byte[] siBytes = null;
		File siResultFile = getSystemInfoFile(false);
		if (siResultFile == null) {
			return null;
		}
		try {
			InputStream stream = new BufferedInputStream(new FileInputStream(siResultFile));
			siBytes = ByteStreams.toByteArray(stream);
			stream.close();
			if (!siResultFile.delete()) {
				log.warn("delete of si temporary file {} failed.", siResultFile.getAbsolutePath());
			}
			return siBytes;
		}
		catch (Throwable t) {
			log.error("failed to run system info", t);
		}
		return siBytes;
	}

	@Override
	public DxInfo getDxInfo() {
		return getDxInfo(getDxInfoXml());
	}

	/**
	 * Cached after the first call, including when DxInfo.NO_DX_INFO came back.
	 */
	@Override
	public DxInfo getInitialDxInfo() {
		if (initialDxInfo == null) {
			initialDxInfo = getDxInfo();
		}
		return initialDxInfo;
	}

	/**
	 * Synchronized like getSystemInfo and sharing its field, so both return the same object once
	 * either has run.
	 */
	@Override
	public synchronized SystemInfo getInitialSystemInfo() {
		if (initialSystemInfo == null) {
			initialSystemInfo = getSystemInfo();
		}
		return initialSystemInfo;
	}

	@Override
	public boolean isInitialSystemInfoCollected() {
		return initialSystemInfo != null;
	}

	@Override
	public boolean isSystemInfoScanInProgress() {
		return isScanning();
	}

	@Override
	public boolean isWindows11() {
		// Build 21996 or higher counts as Windows 11.
		return 21996 <= RegistryUtil.getWindowsBuildFromRegistry();
	}

	/**
	 * True only when the detector exits with 0 and its trimmed stdout equals ARM64. A missing
	 * executable, a run error or any other output gives false.
	 */
	@Override
	public boolean isArmArchitecture() {
		File detectArchitectureExe = ApplicationData.getArchitectureDetectorPath();
		if (!detectArchitectureExe.canExecute()) {
			log.error("no such executable " + detectArchitectureExe.getAbsolutePath());
			return false;
		}

		Pair<Integer, String> p = null;

		log.trace("Starting architecture detection");

		try {
			p = runProcessArgs(detectArchitectureExe.getAbsoluteFile().getParent(), detectArchitectureExe.getName());
		}
		catch (Throwable t) {
			log.error("failed to run architecture detection", t);
			return false;
		}

		int exitCode = p.first;
		String output = p.second;

		if (exitCode != 0) {
			log.error("Architecture detection exited with code {}", exitCode);
			return false;
		}

		try {
			var architecture = output.trim();
			log.trace("Architecture is {}", architecture);
			return architecture.equals("ARM64");
		}
		catch (IllegalArgumentException e) {
			log.error("failed to parse architecture from {}", output);
			return false;
		}
	}

	/**
	 * Returns the text after the colon on the first CRLF-separated line that starts with
	 * RaytracingTier, so "  RaytracingTier: 1.1" gives 1.1. Returns "0" when nothing matches or
	 * the input is null.
	 */
	private String getDxrVersion(String detectionStr) {
		String version = "0";
		if (detectionStr != null) {
			String[] lines = detectionStr.split("\r\n");
			for (String line : lines) {
				if (line.trim().startsWith("RaytracingTier")) {
					int index = line.indexOf(":");
					if (index > -1) {
						version = line.substring(index + 1).trim();
						break;
					}
				}
			}
		}

		return version;
	}

	/**
	 * Returns the driver version of the first adapter whose id equals luid, or an empty string
	 * when none matches.
	 */
	@Override
	public String getDriverVersion(long luid) {
		// Checked under the static lock so detection runs at most once per process, and a failure
		// caches an empty list. The same block guards every adapter query in this class.
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to get driver version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		// The field is volatile and is not reassigned once filled, so reading it outside the lock
		// sees the filled list.
		var optional = advancedFeatures.stream().filter(e -> (e.getAdapterID().getId()) == (luid)).findFirst();
		return optional.isPresent() ? optional.get().getDriverVersion() : "";
	}

	/**
	 * Returns an empty string when no adapter has this luid.
	 */
	@Override
	public String getDlssMinDriverVersion(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to get min DLSS driver version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		var optional = advancedFeatures.stream().filter(e -> (e.getAdapterID().getId()) == (luid)).findFirst();
		return optional.isPresent() ? optional.get().getDlssMinDriverVersion() : "";
	}

	@Override
	public String getDlssV21MinDriverVersion(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to get min DLSS v2 driver version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		var optional = advancedFeatures.stream().filter(e -> (e.getAdapterID().getId()) == (luid)).findFirst();
		return optional.isPresent() ? optional.get().getDlssV21MinDriverVersion() : "";
	}

	/**
	 * True only for an adapter with this luid that reports mesh shader support.
	 */
	@Override
	public boolean isMeshShaderCompatible(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected mesh shader version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures.stream()
				.anyMatch(e -> e.hasMeshShaderSupport() && (e.getAdapterID().getId()) == (luid));
	}

	@Override
	public boolean isSamplerFeedbackCompatible(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected sampler feedback version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures.stream()
				.anyMatch(e -> e.hasSamplerFeedbackSupport() && (e.getAdapterID().getId()) == (luid));
	}

	/**
	 * The debug setting that skips XeSS checks makes this true whatever the adapters report.
	 */
	@Override
	public boolean isXessCompatible(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected XeSS status {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return DebugSettingsUtil.skipXessChecks() ||
				advancedFeatures.stream()
						.anyMatch(e -> e.getXessSupported() && (e.getAdapterID().getId()) == (luid));
	}

	/**
	 * Needs a ray tracing tier value of at least 10 on the adapter with this luid;
	 * isDxr11Compatible below needs 11.
	 */
	@Override
	public boolean isDxrCompatible(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected DXR version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures.stream()
				.anyMatch(e -> e.getRayTracingTier() >= 10 && (e.getAdapterID().getId()) == (luid));
	}

	@Override
	public boolean isDxr11Compatible(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected DXR version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures.stream()
				.anyMatch(e -> e.getRayTracingTier() >= 11 && (e.getAdapterID().getId()) == (luid));
	}

	/**
	 * Requires both DLSS 2022 flags to be set on the same adapter.
	 */
	@Override
	public boolean isDlss3Compatible(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected DXR version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures.stream()
				.anyMatch(e -> e.isDlss2022Supported() && e.isDlssG2022Supported() && (e.getAdapterID().getId()) == (luid));
	}

	/**
	 * A null DLSS flag counts as unsupported.
	 */
	@Override
	public boolean isDlssCompatibleHardware(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected DXR version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures.stream()
				.anyMatch(e -> e.getDlssSupported() != null && e.getDlssSupported() && (e.getAdapterID().getId()) == (luid));
	}

	/**
	 * Checks the DLSS driver flag, but only for adapters whose DLSS flag is present.
	 */
	@Override
	public boolean isDlssCompatibleDrivers(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected DXR version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures.stream()
				.anyMatch(e -> e.getDlssSupported() != null && e.isDlssCompatibleDriver() && (e.getAdapterID().getId()) == (luid));
	}

	@Override
	public boolean isDlssv21CompatibleDrivers(long luid) {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected DXR version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures.stream()
				.anyMatch(e -> e.getDlssSupported() != null && e.isDlssV21CompatibleDriver() && (e.getAdapterID().getId()) == (luid));
	}

	/**
	 * Not tied to a luid: true if any detected adapter reports Vulkan 1.1 support.
	 */
	@Override
	public boolean isVulkanCompatible() {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected DXR version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures.stream()
				.anyMatch(e -> e.getVulkan11Supported() != null && e.getVulkan11Supported());
	}

	/**
	 * Highest shading-rate tier over all adapters, or 0 when none were detected.
	 */
	@Override
	public int getVrsTierLevel() {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse detected VRS version {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		var tier = advancedFeatures.stream().map(e -> e.getShadingRateTier()).max((val1, val2) -> val1 - val2);
		return tier.orElse(0);
	}

	/**
	 * Sorts the cached adapter list in place, so every later caller sees the new order, and
	 * returns its first entry.
	 */
	@Override
	public DeviceInfoAdvanced getDefaultAdapter() {
		// an immutable (empty) adapter list cannot be sorted
		if (getAdapterInfo().isEmpty()) {
			return null;
		}
		// Rules are applied in turn. The basic render driver goes last. Between an integrated and
		// a discrete adapter whose only problem is NOT_ENOUGH_VRAM, the discrete one wins. Then
		// fewer problems come first, discrete comes before integrated, an adapter with a primary
		// monitor comes first, and any monitors come before none.
		getAdapterInfo().sort((d1, d2) -> {
			if (d1.getDescription().equalsIgnoreCase("microsoft basic render driver")) return 1;
			if (d2.getDescription().equalsIgnoreCase("microsoft basic render driver")) return -1;

			if ((d1.isIntegrated() && !d2.isIntegrated()) || (d2.isIntegrated() && !d1.isIntegrated())) {
				boolean onlyVramProblem = false;
				DeviceInfoAdvanced discreteGpu = d1.isIntegrated() ? d2 : d1;
				if (discreteGpu.getProblems().size() == 1 && discreteGpu.getProblems().get(0).getBenchmarkProblem() == BenchmarkProblem.NOT_ENOUGH_VRAM) {
					onlyVramProblem = true;
				}

				if (onlyVramProblem) {
					if (!d1.isIntegrated())
						return -1;
					else
						return 1;
				}

			}
			// Example: for a discrete adapter with two problems and an integrated one with none,
			// the VRAM rule does not apply, so the integrated adapter sorts first by problem
			// count.
			if (d1.getProblems().size() != d2.getProblems().size()) {
				return d1.getProblems().size() - d2.getProblems().size();
			}

			if (!d1.isIntegrated() && (d2.isIntegrated())) {
				return -1;
			}
			else if ((d1.isIntegrated()) && !d2.isIntegrated()) {
				return 1;
			}

			boolean d1HasPrimaryMonitor = d1.getMonitors().stream().anyMatch(m -> m.isPrimaryDisplay());
			boolean d2HasPrimaryMonitor = d2.getMonitors().stream().anyMatch(m -> m.isPrimaryDisplay());

			if (d1HasPrimaryMonitor) {
				return -1;
			}
			if (d2HasPrimaryMonitor) {
				return 1;
			}


			if (d1.getMonitors().size() > 0 && d2.getMonitors().size() == 0) return -1;
			if (d1.getMonitors().size() == 0 && d2.getMonitors().size() > 0) return 1;
			return 0;
		});
		return getAdapterInfo().size() > 0 ? getAdapterInfo().get(0) : null;
	}

	/**
	 * Ignores the basic render driver. Among adapters meeting vrsTier and, when asked, Vulkan 1.1,
	 * the first with monitors wins, then the first without. If none qualify, the first non-basic
	 * adapter is returned, or null.
	 */
	@Override
	public DeviceInfoAdvanced getDefaultAdapter(int vrsTier, boolean vulkanCompatible) {
		List<DeviceInfoAdvanced> primaryDevice = new ArrayList<>();
		List<DeviceInfoAdvanced> connectedDevices = new ArrayList<>();
		List<DeviceInfoAdvanced> nonConnectedDevices = new ArrayList<>();
		getAdapterInfo().stream().forEach(info -> {
			if (!info.getDescription().equalsIgnoreCase("microsoft basic render driver")) {
				if (primaryDevice.size() == 0) {
					primaryDevice.add(info);
				}
				// When Vulkan is requested, a null getVulkan11Supported flag counts as not
				// supported.
				if (info.getShadingRateTier() >= vrsTier && (!vulkanCompatible || (vulkanCompatible && Boolean.TRUE.equals(info.getVulkan11Supported())))) {
					if (connectedDevices.size() == 0 && info.getMonitors().size() > 0) {
						connectedDevices.add(info);
					}
					if (nonConnectedDevices.size() == 0 && info.getMonitors().size() == 0) {
						nonConnectedDevices.add(info);
					}
				}
			}
		});


		DeviceInfoAdvanced deviceInfo = null;
		if (connectedDevices.size() > 0) {
			deviceInfo = connectedDevices.get(0);
		}
		else if (nonConnectedDevices.size() > 0) {
			deviceInfo = nonConnectedDevices.get(0);
		}
		else if (primaryDevice.size() > 0) {
			deviceInfo = primaryDevice.get(0);
		}

		return deviceInfo;
	}

	/**
	 * Among the adapter's monitors it picks a primary display, preferring one attached to the
	 * desktop, and falls back to the adapter's first monitor. When the adapter is null or has no
	 * monitors, it uses the first entry of displays, or null.
	 */
	@Override
	public MonitorInfo getDefaultDisplay(DeviceInfoAdvanced deviceInfo, List<MonitorInfo> displays) {
		MonitorInfo selectedDisplay = null;
		if (deviceInfo != null && deviceInfo.getMonitors().size() > 0) {
			for (MonitorInfo monitorInfo : deviceInfo.getMonitors()) {
				if (isBetterDisplayCandidate(monitorInfo, selectedDisplay)) {
					selectedDisplay = monitorInfo;
				}
			}

			if (selectedDisplay == null) {
				selectedDisplay = deviceInfo.getMonitors().get(0);
			}
		}
		else if (displays.size() > 0) {
			selectedDisplay = displays.get(0);
		}
		return selectedDisplay;
	}

	private boolean isBetterDisplayCandidate(MonitorInfo newDisplay, MonitorInfo currentDisplay) {
		boolean isBetter = false;

		if (newDisplay.isPrimaryDisplay()) {
			if (currentDisplay == null) {
				isBetter = true;
			}
			else {
				isBetter = newDisplay.isAttachedToDesktop() && !currentDisplay.isAttachedToDesktop();
			}
		}
		return isBetter;
	}

	/**
	 * Compares the string form of luid with the string form of the adapter id, unlike the feature
	 * checks, which compare getId() numerically.
	 */
	@Override
	public Optional<DeviceInfoAdvanced> getAdapterInfoByLuid(long luid) {
		return getAdapterInfo().stream().filter(adapter -> ("" + luid).equals("" + adapter.getAdapterID())).findFirst();
	}

	/**
	 * First display whose device id equals id, taken from the flattened display list.
	 */
	@Override
	public Optional<MonitorInfo> getDisplayInfoById(String id) {
		return getDisplayInfo().stream().filter(display -> display.getDeviceId().equals(id)).findFirst();
	}

	@Override
	public Optional<MonitorInfo> getDisplayInfoByName(String name) {
		return getDisplayInfo().stream().filter(display -> display.getDeviceName().equals(name)).findFirst();
	}

	/**
	 * Returns the shared cached list itself, so callers share its contents and order, which
	 * getDefaultAdapter changes by sorting.
	 */
	@Override
	public List<DeviceInfoAdvanced> getAdapterInfo() {
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse adapter data {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		return advancedFeatures;
	}

	/**
	 * Flattens every adapter's monitors, in adapter order, into a new immutable list.
	 */
	@Override
	public List<MonitorInfo> getDisplayInfo() {
		var builder = ImmutableList.<MonitorInfo>builder();
		synchronized (advancedFeaturesLock) {
			if (advancedFeatures == null) {
				try {
					advancedFeatures = detectAdvancedFeatures();
				}
				catch (Exception e) {
					log.error("failed to parse adapter data {}", e.getMessage());
					advancedFeatures = ImmutableList.of();
				}
			}
		}

		for (DeviceInfoAdvanced deviceInfo : advancedFeatures) {
			for (MonitorInfo monitorInfo : deviceInfo.getMonitors()) {
				builder.add(monitorInfo);
			}
		}

		return builder.build();
	}

	/**
	 * Example: "init...Outputting data [{...}]" splits into "init...Outputting data " and
	 * "[{...}]".
	 */
	private static Pair<String, String> splitDxrInfoOutput(String output) {
		// Debug output comes first; the JSON array starts at the first '[' after the "Outputting data" marker
		int dataStart = output.indexOf("Outputting data");
		dataStart = output.indexOf('[', dataStart >= 0 ? dataStart : 0);
		// Without the marker the search starts at 0. With no '[' at all, the whole text is
		// returned as both halves.
		if (dataStart >= 0) {
			return new Pair<>(output.substring(0, dataStart), output.substring(dataStart));
		}
		else {
			return new Pair<>(output, output);
		}
	}

	/**
	 * Static and synchronized on the class, apart from the advancedFeaturesLock that callers hold.
	 * It runs the DXR detector and then the adapter-info tool, with two Vulkan layers disabled
	 * through the environment, and parses both JSON arrays. It returns the DXR list, with monitors
	 * and Vulkan flags taken from the matching adapter entries.
	 */
	private static synchronized List<DeviceInfoAdvanced> detectAdvancedFeatures() throws Exception {
		File detectDxrCompatibilityExe = ApplicationData.getDxrCompatibilityDetectorPath();
		File adapterInfoExe = ApplicationData.getAdapterInfoPath();

		// In trace mode both tools get --debug, and their debug preamble is logged.
		boolean runWithDebug = ApplicationData.isTrace();


		if (detectDxrCompatibilityExe.canExecute()
				&& adapterInfoExe.canExecute()) {
			Pair<Integer, String> p = null;

			log.trace("Starting DXR compatibility detection");

			final var environment = ImmutableMap.of("DISABLE_VK_LAYER_VALVE_steam_fossilize_1", "1", "DISABLE_VK_LAYER_VALVE_steam_overlay_1", "1");

			try {
				p = runWithDebug ?
						runProcessArgs(PROCESS_CALL_TIMEOUT, environment, detectDxrCompatibilityExe.getAbsoluteFile().getParent(), detectDxrCompatibilityExe.getName(), "--enable_xess", "--enable_dlss1", "--enable_dlss2", "--enable_dlss3", "--debug") :
						runProcessArgs(PROCESS_CALL_TIMEOUT, environment, detectDxrCompatibilityExe.getAbsoluteFile().getParent(), detectDxrCompatibilityExe.getName(), "--enable_xess", "--enable_dlss1", "--enable_dlss2", "--enable_dlss3");
			}
			catch (Exception e) {
				String errMsg = String.format("Failed to run DXR compatibility detection: %s", e.getMessage());
				log.error(errMsg);
				throw new Exception(errMsg);
			}

			int exitCode = p.first;
			String output = p.second;

			// Stored before the exit code is checked, so a failed run's output is still visible
			// through getExternalExeOutputs.
			externalExeOutputs.put("dxr_info.exe", output);

			if (exitCode != 0) {
				String errMsg = String.format("DXR compatibility detection exited with code: %d", exitCode);
				log.error(errMsg);
				throw new Exception(errMsg);
			}

			// Backslashes are doubled so that a raw backslash, for example in a device path such
			// as a\b, becomes the valid JSON escape a\\b.
			Pair<String, String> parts = splitDxrInfoOutput(output.trim().replace("\\", "\\\\"));
			String detectionStr = parts.second;
			if (runWithDebug) {
				log.trace("dxr_info.exe debug info is: {}", parts.first);
			}

			log.trace("Detection result is {}", detectionStr);

			var objectMapper = new ObjectMapper();
			// Jackson maps the array to a list of DeviceInfoAdvanced. Malformed JSON throws out of
			// this method, and the caller then caches an empty list.
			List<DeviceInfoAdvanced> dxrDataList = objectMapper.readValue(detectionStr, new TypeReference<>() {
			});

			log.trace("Starting adapter info collecting");

			try {
				p = runWithDebug ?
						runProcessArgs(PROCESS_CALL_TIMEOUT, environment, adapterInfoExe.getAbsoluteFile().getParent(), adapterInfoExe.getName(), "--debug") :
						runProcessArgs(PROCESS_CALL_TIMEOUT, environment, adapterInfoExe.getAbsoluteFile().getParent(), adapterInfoExe.getName());
			}
			catch (Exception e) {
				String errMsg = String.format("Failed to run adapter info collecting: %s", e.getMessage());
				log.error(errMsg);
				throw new Exception(errMsg);
			}

			exitCode = p.first;
			output = p.second;

			externalExeOutputs.put("adapter_info.exe", output);

			if (exitCode != 0) {
				String errMsg = String.format("Adapter info collecting exited with code: %d", exitCode);
				log.error(errMsg);
				throw new Exception(errMsg);
			}

			parts = splitDxrInfoOutput(output.trim().replace("\\", "\\\\"));
			detectionStr = parts.second;
			if (runWithDebug) {
				log.trace("adapter_info.exe debug info is: {}", parts.first);
			}

			log.trace("Adapter info result is {}", detectionStr);

			objectMapper = new ObjectMapper();
			List<DeviceInfoAdvanced> adapterDataList = objectMapper.readValue(detectionStr, new TypeReference<>() {
			});

			// Copies width and height from DXR monitors onto adapter monitors with the same device
			// id; if several match, the last one wins.
			for (DeviceInfoAdvanced adapterData : adapterDataList) {
				for (MonitorInfo mi : adapterData.getMonitors()) {
					for (DeviceInfoAdvanced dxrData : dxrDataList) {
						for (MonitorInfo mi2 : dxrData.getMonitors()) {
							if (mi2.getDeviceId().equals(mi.getDeviceId())) {
								mi.setWidth(mi2.getWidth());
								mi.setHeight(mi2.getHeight());
							}
						}
					}
				}
			}

			// DXR monitor lists are cleared so that only adapter-info monitors remain after the
			// merge.
			for (DeviceInfoAdvanced dxrData : dxrDataList) {
				dxrData.setMonitors(ImmutableList.of());
			}

			// Each DXR entry takes monitors and the Vulkan flag from the first adapter entry with
			// its id, and the used flag stops later adapter entries with that id from overwriting
			// them. Unmatched DXR entries keep empty monitors.
			for (DeviceInfoAdvanced adapterData : adapterDataList) {
				for (DeviceInfoAdvanced dxrData : dxrDataList) {
					if (adapterData.getAdapterID().getId() == dxrData.getAdapterID().getId()) {
						if (!dxrData.isUsed()) {
							dxrData.setUsed(true);
							dxrData.setMonitors(adapterData.getMonitors());
							dxrData.setVulkan11Supported(adapterData.getVulkan11Supported());
						}
					}
				}
			}

			return dxrDataList;
		}
		else {
			// Names every missing executable, comma-separated, in the thrown message.
			String errMsg = "";
			if (!detectDxrCompatibilityExe.canExecute()) {
				errMsg += "no such executable " + detectDxrCompatibilityExe.getAbsolutePath();
			}
			if (!adapterInfoExe.canExecute()) {
				if (!errMsg.isEmpty()) {
					errMsg += ", ";
				}
				errMsg += "no such executable " + adapterInfoExe.getAbsolutePath();
			}
			log.error(errMsg);
			throw new Exception(errMsg);
		}
	}

	/**
	 * Runs the command once. If that throws, it kills processes named by commands[1] and retries
	 * once; a second failure kills them again and throws an Exception with no message. commands[0]
	 * is the working directory, as in runProcessArgs.
	 */
	private static Pair<Integer, String> runDxrInfo(int timeout, Map<String, String> environment, String... commands) throws Exception {

		Pair<Integer, String> retval = null;
		boolean retry = false;
		try {
			retval = runProcessArgs(timeout, environment, commands);
		}
		catch (Exception e) {
			log.trace("{} got stuck, killing it and trying again", commands[1]);
			retry = true;
		}
		if (retry) {
			try {
				killProcess(commands[1]);
				retval = runProcessArgs(timeout, environment, commands);
			}
			catch (Exception e) {
				log.trace("{} got stuck again, killing it and giving up", commands[1]);
				killProcess(commands[1]);
				throw new Exception();
			}
		}
		return retval;
	}

	/**
	 * Runs the helper executable with --name and the process name, and only logs a failure.
	 */
	private static void killProcess(String processName) {
		File killerExe = ApplicationData.getDxrHelperPath();
		try {
			runProcessArgs(killerExe.getAbsoluteFile().getParent(), killerExe.getName(), "--name", processName);
		}
		catch (Exception e) {
			log.trace("{} failed", processName, e);
		}
	}

	/**
	 * Compares gpuLuid with the string form of the adapter id, and displayId with each monitor's
	 * device id.
	 */
	@Override
	public boolean isDisplayConnectedToGpu(String gpuLuid, String displayId) {
		boolean displayConnected = false;
		for (DeviceInfoAdvanced gpu : getAdapterInfo()) {
			if (gpu.getAdapterID().toString().equals(gpuLuid)) {
				for (MonitorInfo displayInfo : gpu.getMonitors()) {
					if (displayInfo.getDeviceId().equals(displayId)) {
						displayConnected = true;
						break;
					}
				}
			}
		}
		return displayConnected;
	}

	/**
	 * Parses the third dot-separated field of the version text on an "OS Version" line. A later
	 * such line overrides an earlier one, and any failure is logged and keeps the last value,
	 * which starts at 0.
	 */
	private int getWindowsBuildNumber(String source) {
		int buildNumber = 0;

		try {
			String[] lines = source.split("\n");
			for (String line : lines) {
				if (line.startsWith("OS Version")) {
					var regex = ".*(\\d*\\.\\d*\\.\\d*).*";
					var pattern = Pattern.compile(regex);
					var matcher = pattern.matcher(line);
					if (matcher.find()) {
						var versionStr = matcher.group(1);
						var parts = versionStr.split("\\.");
						buildNumber = Integer.parseInt(parts[2]);
					}
				}
			}
		}
		catch (Exception e) {
			log.error("Could not get windows build number", e);
		}

		return buildNumber;
	}

	/**
	 * Runs the Windows systeminfo command and reads the build number from its text. A run failure
	 * or a non-zero exit gives 0.
	 */
	@Override
	public int getOsBuildNumber() {
		Pair<Integer, String> p = null;

		log.trace("Starting OS version detection");

		try {
			var command = "systeminfo";
			p = runProcess(command);
		}
		catch (Throwable t) {
			log.error("Failed to run OS version detection", t);
			return 0;
		}

		int exitCode = p.first;
		String output = p.second;

		if (exitCode != 0) {
			log.error("OS version detection exited with code {}", exitCode);
			return 0;
		}

		try {
			String detectionStr = output.trim();
			log.trace("Detection result is {}", detectionStr);
			return getWindowsBuildNumber(detectionStr);

		}
		catch (IllegalArgumentException e) {
			log.error("failed to parse detected OS build number");
			return 0;
		}
	}

	/**
	 * When the scan produced nothing, ArmUiSystemInfo gets null content.
	 */
	@Override
	public ArmUiSystemInfo getArmUiSystemInfo() {
		ArmSystemInfoHolder siHolder = getArmSystemInfoHolder();
		return new ArmUiSystemInfo(siHolder != null ? siHolder.getContent() : null);
	}

	/**
	 * Runs the scan in ARM mini mode and deserializes its JSON, deleting the temp file whether or
	 * not parsing worked. Returns null when there was no file or parsing failed.
	 */
	private ArmSystemInfoHolder getArmSystemInfoHolder() {
		ArmSystemInfoHolder siHolder = null;
		File easyFmsiFile = getSystemInfoFile(true);
		if (easyFmsiFile != null) {
			try {
				String content = FileUtils.readFileToString(easyFmsiFile, "UTF-8");
				siHolder = JsonUtil.deserialize(content, ArmSystemInfoHolder.class);
			}
			catch (Exception e) {
				log.error("Could not read ARM systeminfo", e);
			}

			if (!easyFmsiFile.delete()) {
				log.trace("Could not delete temporary file {}", easyFmsiFile.getAbsolutePath());
			}
		}
		return siHolder;
	}

	/**
	 * Always returns a System_Info document; the version query runs before the ARM scan.
	 */
	@Override
	public Document getArmSystemInfo() {
		Document systemInfo = null;
		Version version = getSystemInfoVersion();
		ArmSystemInfoHolder armSystemInfoHolder = getArmSystemInfoHolder();
		systemInfo = XmlUtil.newDocument("System_Info");
		Element rootElement = XmlUtil.getRootElement(systemInfo);
		if (version != null) {
			Element versionElement = XmlUtil.addElement(rootElement, "Version");
			versionElement.setTextContent(version.getVersionString(3));
		}

		// A failure while filling the fields leaves the elements already added in the document.
		if (armSystemInfoHolder != null) {
			try {
				Element armElement = XmlUtil.addElement(rootElement, "Mini_System_Info");
				Element osElement = XmlUtil.addElement(armElement, "Operating_System");
				osElement.setTextContent(armSystemInfoHolder.getContent().getOs());

				Element processorVendorElement = XmlUtil.addElement(armElement, "CPU_Vendor");
				processorVendorElement.setTextContent(armSystemInfoHolder.getContent().getCpuVendor());

				Element processorElement = XmlUtil.addElement(armElement, "CPU_Name");
				processorElement.setTextContent(armSystemInfoHolder.getContent().getCpuName());

				Element gpuElement = XmlUtil.addElement(armElement, "GPU_Name");
				gpuElement.setTextContent(armSystemInfoHolder.getContent().getGpuName());

				Element memoryElement = XmlUtil.addElement(armElement, "Memory");
				memoryElement.setTextContent(armSystemInfoHolder.getContent().getMemory());
			}
			catch (Exception e) {
				log.trace("Could not parse ARM systeminfo", e);
			}
		}
		return systemInfo;
	}

	public boolean isScanning() {
		return isScanning;
	}

	public void setScanning(boolean scanning) {
		isScanning = scanning;
	}

	/**
	 * Builds one GraphicsProcessingUnit per Adapter node, in document order, and a null document
	 * yields DxInfo.NO_DX_INFO. GPU fields not present in this XML are set to zeros, nulls or
	 * UNKNOWN.
	 */
	public DxInfo getDxInfo(Document dxInfoXml) {
		if (dxInfoXml == null) {
			return DxInfo.NO_DX_INFO;
		}
		var searcher = new DocumentSearcher(dxInfoXml);
		var dxInfo = new DxInfo();
		searcher.nodes("/GraphicsDeviceCaps/Adapter").stream().forEachOrdered(adapter -> {
			String dxFeatureLevel = searcher.xpath(adapter, "DxFeatureLevel/text()");
			String adapterName = searcher.xpath(adapter, "Description/text()");

			int vendorId = safeInt(searcher.xpath(adapter, "VendorId/text()"));
			int deviceId = safeInt(searcher.xpath(adapter, "DeviceId/text()"));
			int revision = safeInt(searcher.xpath(adapter, "Revision/text()"));
			String luidInfo = searcher.xpath(adapter, "AdapterLuid/text()");
			long highLuid = 0;
			long lowLuid = 0;

			// AdapterLuid is read as "high, low". Missing or malformed text is logged and leaves
			// both parts 0.
			try {
				String[] luidParts = luidInfo.split(",");
				highLuid = safeLong(luidParts[0].trim());
				lowLuid = safeLong(luidParts[1].trim());
			}
			catch (Exception e) {
				log.info("luid information cannot be parsed ({})", luidInfo);
			}


			int wddm = safeInt(searcher.xpath(adapter, "WDDM/text()"));

			long dedicatedVideoMemory = safeLong(searcher.xpath(adapter, "DedicatedVideoMemory/text()"));
			long dedicatedSystemMemory = safeLong(searcher.xpath(adapter, "DedicatedSystemMemory/text()"));
			long sharedSystemMemory = safeLong(searcher.xpath(adapter, "SharedSystemMemory/text()"));
			// Dedicated system memory plus dedicated video memory, in bytes, divided down to MiB:
			// 8589934592 bytes gives 8192.
			int memoryInMb = (int) ((dedicatedSystemMemory + dedicatedVideoMemory) / 1024 / 1024);
			String adapterLuid = searcher.xpath(adapter, "AdapterLuid/text()");
			String flags = searcher.xpath(adapter, "Flags/text()");

			GpuFeatureLevel featureLevel = new GpuFeatureLevel(D3dFeatureLevel.getByString(dxFeatureLevel));

			var displays = ImmutableList.<DisplayDevice>builder();
			searcher.nodes(adapter, "Output").forEach(output -> {
				var position = DisplayPosition.fromRectangleString(
						searcher.xpath(output, "DesktopCoordinates/text()"));
				boolean attachedToDesktop = "1".equals(searcher.xpath(output, "AttachedToDesktop/text()"));
				var rotation = DisplayRotation.getByDxgiConstant(
						safeInt(searcher.xpath(output, "Rotation/text()")));

				var displayModes = ImmutableSet.<DisplayResolution>builder();
				// Each Mode text must be "width,height", and a malformed one throws out of this
				// method. The set drops repeated resolutions and keeps first-seen order before the
				// copy to a list.
				searcher.nodes(output, "Mode").stream().forEachOrdered(m -> {
					String[] parts = m.getTextContent().split(",");
					displayModes.add(new DisplayResolution(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
				});
				displays.add(new DisplayDevice("", "", "", position, rotation, attachedToDesktop, ImmutableList.copyOf(displayModes.build())));
			});
			dxInfo.addGpu(new GraphicsProcessingUnit(adapterName, null,
					null, null, new PciDeviceId(deviceId, vendorId, 0, 0, revision, "", "", highLuid, lowLuid),
					new GpuClockFrequency(new ClockFrequency(0.0, 0.0, 0.0), new ClockFrequency(0.0, 0.0, 0.0), new ClockFrequency(0.0, 0.0, 0.0)),
					new GpuMemory(memoryInMb, ""), null, featureLevel,
					new Long[]{0L}, displays.build(), 0, GpuType.UNKNOWN, null, wddm, false));

		});
		return dxInfo;
	}

	/**
	 * The raw output is recorded before parsing, even when it is null.
	 */
	private Document getDxInfoXml() {
		var dxXml = getDxInfoString();
		externalExeOutputs.put("dxinfo.exe", dxXml);
		if (dxXml == null) {
			return null;
		}
		Document siXml;
		try {
			siXml = XmlUtil.stringToDocument(dxXml);
			return siXml;
		}
		catch (Throwable t) {
			log.error("failed to run dx info", t);
		}
		return null;
	}

	/**
	 * Returns stdout whatever the exit code. Returns null when the tool is missing or fails to
	 * run.
	 */
	private String getDxInfoString() {
		File dxInfoExecutable = ApplicationData.getDxInfoExecutable();
		if (!dxInfoExecutable.canExecute()) {
			log.error("no such executable " + dxInfoExecutable.getAbsolutePath());
			return null;
		}
		try {
			log.trace("starting dx information gathering");
			Pair<Integer, String> p = runProcessArgs(dxInfoExecutable.getAbsoluteFile().getParent(), dxInfoExecutable.getName());
			log.trace("Dxinfo result is {}", p.second);
			log.trace("completed dx information gathering, exit code {}", p.first);
			return p.second;
		}
		catch (Throwable t) {
			log.error("failed to run dx info", t);
		}
		return null;
	}

	/**
	 * Collects and parses only when nothing is cached yet; later calls return the same object.
	 */
	@Override
	public synchronized SystemInfo getSystemInfo() {
		if (initialSystemInfo == null) {
			initialSystemInfo = getSystemInfo(getSystemInfoXml(), null);
		}
		return initialSystemInfo;
	}

	/**
	 * Never null: any failure, including a missing executable, gives 0.0.0.0.
	 */
	@Override
	public Version getSystemInfoVersion() {
		try {
			File systemInfoExecutable = ApplicationData.getSystemInfoExecutable();
			if (!systemInfoExecutable.canExecute()) {
				throw new RuntimeException("no such executable " + systemInfoExecutable.getAbsolutePath());
			}
			Pair<Integer, String> p = runProcessArgs(systemInfoExecutable.getAbsoluteFile().getParent(), systemInfoExecutable.getName(), "--version");
			return new Version(p.second);
		}
		catch (Throwable t) {
			log.trace("failed to get system info version", t);
			log.error("failed to get system info version");
		}
		return new Version(0, 0, 0, 0);
	}

	/**
	 * Uses a new parser per call.
	 */
	@Override
	public SystemInfo getSystemInfo(Document siXml, ImmutableMap<String, ImmutableList<Double>> monitoringData) {
		var systemInfoParser = new SystemInfoParser();
		return systemInfoParser.getSystemInfo(siXml, monitoringData);
	}

	@Override
	public SystemInfo getSystemInfo(Document siXml, ImmutableMap<String, ImmutableList<Double>> rawMonitoringData, MonitoringData monitoringData) {
		var systemInfoParser = new SystemInfoParser();
		return systemInfoParser.getSystemInfo(siXml, rawMonitoringData, monitoringData);
	}

	/**
	 * Null, empty or blank text gives 0. Other text that is not a decimal number is logged at
	 * trace level and also gives 0.
	 */
	private int safeInt(String number) {
		try {
			return safeInt(number, 10);
		}
		catch (NumberFormatException e) {
			log.trace("Unable to parse original value to int {}", number);
		}
		return 0;
	}

	private int safeInt(String number, int radix) {
		if (StringUtils.isEmptyOrNull(number)) {
			return 0;
		}
		number = number.trim();
		if (number.length() == 0) {
			return 0;
		}
		return Integer.parseInt(number, radix);
	}

	/**
	 * Same rules as safeInt, for long values.
	 */
	private long safeLong(String number) {
		try {
			return safeLong(number, 10);
		}
		catch (NumberFormatException e) {
			log.trace("Unable to parse original value to long {}", number);
		}
		return 0;
	}

	private long safeLong(String number, int radix) {
		if (StringUtils.isEmptyOrNull(number)) {
			return 0;
		}
		number = number.trim();
		if (number.length() == 0) {
			return 0;
		}
		return Long.parseLong(number, radix);
	}

	/**
	 * Runs the command through cmd.exe /d /c, adding the env entries to the inherited environment,
	 * and returns the exit value together with all of stdout.
	 */
	static Pair<Integer, String> runProcessArgs(int timeOut, Map<String, String> env, String... command) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<>();
		cmd.add("cmd.exe");
		cmd.add("/d");
		cmd.add("/c");

		if (command.length == 0) {
			log.error("Passing wrong amount of parameters");
		}

		// the first argument is the working directory, the rest is the command line
		String path = command[0];
		log.trace("runProcessArgs > " + path);

		int n = command.length - 1;
		String[] newcommand = new String[n];

		System.arraycopy(command, 1, newcommand, 0, n);

		for (String i : newcommand) {
			cmd.add(i);
			log.trace("runProcessArgs > " + i);
		}


		var processBuilder = new ProcessBuilder();

		if (env != null && env.size() > 0) {
			for (var entry : env.entrySet()) {
				processBuilder.environment().put(entry.getKey(), entry.getValue());
			}
		}
		processBuilder.directory(new File(path));
		processBuilder.command(cmd.toArray(new String[0]));
		Process process = processBuilder.start();

		// Stdout is read to its end before any waiting, so the timeout below only covers the time
		// after the output stream closes. ISO-8859-1 maps each byte to exactly one char, so the
		// bytes can be recovered below.
		InputStream is = process.getInputStream();
		InputStreamReader reader = new InputStreamReader(is, Charsets.ISO_8859_1);
		String result = CharStreams.toString(reader);
		if (result.length() >= 2) {
			char first = result.charAt(0);
			char second = result.charAt(1);
			// UTF-16 little endian byte order mark
			if (first == 0xFF && second == 0xFE) {
				// Re-decodes the original bytes; Java's UTF-16 charset reads the byte order mark
				// and drops it.
				result = new String(result.getBytes(Charsets.ISO_8859_1), Charsets.UTF_16);
			}
		}

		int exitVal = 0;
		// With a positive timeout, a process still running after timeOut seconds makes this throw
		// IOException.
		if (timeOut > 0) {
			var success = process.waitFor(timeOut, TimeUnit.SECONDS);
			if (!success) {
				log.error("{} timed out after {} seconds", command[0], timeOut);
				throw new IOException();
			}
		}
		else {
			exitVal = process.waitFor();
		}

		reader.close();
		return new Pair<>(exitVal, result);
	}

	/**
	 * Runs with no timeout and no extra environment.
	 */
	static Pair<Integer, String> runProcessArgs(String... command) throws IOException, InterruptedException {
		return runProcessArgs(0, ImmutableMap.of(), command);
	}

	/**
	 * Runs a whole command line through cmd.exe, reads stdout byte by byte, then waits with no
	 * timeout. A read error is logged and the partial output is used.
	 */
	static Pair<Integer, String> runProcess(String command) throws IOException, InterruptedException {
		ProcessBuilder processBuilder = new ProcessBuilder();

		processBuilder.command("cmd.exe", "/d", "/c", command);
		Process process = processBuilder.start();
		InputStream inputStream = process.getInputStream();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			int b = 0;
			while ((b = inputStream.read()) != -1) {
				bout.write(b);
			}
		}
		catch (IOException e) {
			log.error("reading failed", e);
		}
		String result = null;
		byte[] bytes = bout.toByteArray();
		if (bytes.length >= 2) {
			// UTF-16 is chosen when the bytes start with FE FF, when the first byte is FF, or when
			// the second byte is FE. Otherwise ISO-8859-1 keeps one char per byte.
			if ((bytes[0] & 0xFF) == 0xFE && ((bytes[1]) & 0xFF) == 0xFF ||
					((bytes[1]) & 0xFF) == 0xFE ||
					(bytes[0] & 0xFF) == 0xFF) {
				result = new String(bytes, Charsets.UTF_16);
			}
		}
		if (result == null) {
			result = new String(bytes, Charsets.ISO_8859_1);
		}
		int exitVal = process.waitFor();
		return new Pair<>(exitVal, result);
	}

	/**
	 * Uses the last display with this id that has a positive width, or 0 by 0 when none matches.
	 */
	@Override
	public Dimension getWorkAreaSize(String displayId) {
		int width = 0;
		int height = 0;
		for (MonitorInfo mi : getDisplayInfo()) {
			if (mi.getDeviceId().equals(displayId)) {
				if (mi.getWidth() > 0) {
					width = mi.getWidth();
					height = mi.getHeight();
				}
			}
		}
		return new Dimension(width, height);
	}

	/**
	 * Two GPUs are the same when vendor and device ids match and the subsystem id equals
	 * subDeviceId shifted left 16 bits, ORed with subVendorId; for example, 0x0001 and 0x0002 give
	 * 0x00010002. Null on either side gives false.
	 */
	public static boolean isSameGpu(GraphicsProcessingUnit gpu, DeviceInfoAdvanced deviceInfo) {
		if (gpu == null || deviceInfo == null) {
			return false;
		}
		return gpu.getPciDeviceId().getVendorId() == deviceInfo.getVendorId() &&
				gpu.getPciDeviceId().getDeviceId() == deviceInfo.getDeviceId() &&
				((gpu.getPciDeviceId().getSubDeviceId() << 16) | gpu.getPciDeviceId().getSubVendorId()) == deviceInfo.getSubSysId();
	}

	/**
	 * Assigned only by the getInstance methods.
	 */
	private static SystemInfoService instance = null;
	private static final int PROCESS_CALL_TIMEOUT = 15; // External processes are usually run with a 15 second timeout.
	/**
	 * Volatile because the realtime thread reads it while startMonitoringInRealtime and
	 * stopMonitoringInRealtime write it from other threads.
	 */
	private volatile boolean doRealtimeMonitoring = false;

	/**
	 * Kept in class files but not at runtime; it only attaches a warning id and a justification to
	 * the constructor.
	 */
	@Retention(RetentionPolicy.CLASS)
	public @interface SuppressFBWarnings {
		String[] value() default {};

		String justification() default "";
	}
}
