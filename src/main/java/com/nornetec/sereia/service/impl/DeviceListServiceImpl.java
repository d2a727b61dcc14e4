/*
 * Turns device-list JSON from a DataProvider into a shared DeviceListJson and finds the DeviceJson
 * that matches the running device. refreshDeviceList parses the data, prefixes image URLs, matches
 * the device and then, under a class-wide lock, replaces deviceList and myDevice together. The
 * lookup and filter methods read that shared list. The filter methods set devices and counts on a
 * new DeviceListJson built from it, usually by way of DeviceUtil, and return it as a JSON string.
 * Until a refresh succeeds, lookups return placeholders: an "Empty" device, a dummy myDevice or
 * "{}".
 */
package com.nornetec.sereia.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.DeviceListJson;
import com.nornetec.sereia.model.DeviceListMetadata;
import com.nornetec.sereia.model.MaxAndAvgReferenceScoreJson;
import com.nornetec.sereia.model.MyDeviceInfo;
import com.nornetec.sereia.model.ResultJson;
import com.nornetec.sereia.service.DataProvider;
import com.nornetec.sereia.service.DeviceListService;
import com.nornetec.sereia.util.DeviceUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceListServiceImpl implements DeviceListService {
	private static final String S3_DEVICE_URL = "https://s3.amazonaws.com/android-devices/";
	private static final Logger log = LoggerFactory.getLogger(DeviceListServiceImpl.class);
	/**
	 * The constructor adds a module and turns off unknown-property failures on this mapper, so
	 * every read and write in the class uses that setup.
	 */
	private final ObjectMapper mapper = JsonUtil.getCommonIgnoreErrorsMapper();
	private final MyDeviceInfo myDeviceInfo;
	private final DataProvider deviceListProvider;
	/**
	 * deviceList and myDevice are null until the first accepted refresh. They are replaced as a
	 * pair while holding the DeviceListServiceImpl.class lock, and getDeviceList reads them under
	 * the same lock.
	 */
	private DeviceListJson deviceList;
	private DeviceJson myDevice;
	private Product product;
	private boolean deserializeLite = true;
	/**
	 * Sling Shot ES 3.1 and Metal are grouped, so filtering and total counts treat the two as one
	 * ranking; the unlimited list below does the same for the unlimited presets.
	 */
	private static final ImmutableList<TestAndPresetType> SLING_SHOT_EXTREME_TESTS = ImmutableList.of(
			TestDb.findTest(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31),
			TestDb.findTest(BenchmarkTestFamily.SLING_SHOT, Preset.METAL)
	);

	private static final ImmutableList<TestAndPresetType> SLING_SHOT_EXTREME_UNLIMITED_TESTS = ImmutableList.of(
			TestDb.findTest(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31_UNLIMITED),
			TestDb.findTest(BenchmarkTestFamily.SLING_SHOT, Preset.METAL_UNLIMITED)
	);

	/**
	 * Maps serialized score names to the same name without the _SCORE suffix. getMyDevice and
	 * getDeviceById apply it as plain substring replacement on the whole JSON text, so keys and
	 * values are both rewritten.
	 */
	private static ImmutableMap<String, String> SCORE_NAMES_TO_REPLACE = null;
	static {
		ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
		builder.put("PCMA_STORAGE_SEQUENTIAL_READ_INTERNAL_SCORE", "PCMA_STORAGE_SEQUENTIAL_READ_INTERNAL");
		builder.put("PCMA_STORAGE_SEQUENTIAL_READ_EXTERNAL_SCORE", "PCMA_STORAGE_SEQUENTIAL_READ_EXTERNAL");
		builder.put("PCMA_STORAGE_RANDOM_READ_INTERNAL_SCORE", "PCMA_STORAGE_RANDOM_READ_INTERNAL");
		builder.put("PCMA_STORAGE_RANDOM_READ_EXTERNAL_SCORE", "PCMA_STORAGE_RANDOM_READ_EXTERNAL");
		builder.put("PCMA_STORAGE_SEQUENTIAL_WRITE_INTERNAL_SCORE", "PCMA_STORAGE_SEQUENTIAL_WRITE_INTERNAL");
		builder.put("PCMA_STORAGE_SEQUENTIAL_WRITE_EXTERNAL_SCORE", "PCMA_STORAGE_SEQUENTIAL_WRITE_EXTERNAL");
		builder.put("PCMA_STORAGE_RANDOM_WRITE_INTERNAL_SCORE", "PCMA_STORAGE_RANDOM_WRITE_INTERNAL");
		builder.put("PCMA_STORAGE_RANDOM_WRITE_EXTERNAL_SCORE", "PCMA_STORAGE_RANDOM_WRITE_EXTERNAL");
		builder.put("PCMA_STORAGE_SQLITE_INSERT_SCORE", "PCMA_STORAGE_SQLITE_INSERT");
		builder.put("PCMA_STORAGE_SQLITE_UPDATE_SCORE", "PCMA_STORAGE_SQLITE_UPDATE");
		builder.put("PCMA_STORAGE_SQLITE_DELETE_SCORE", "PCMA_STORAGE_SQLITE_DELETE");
		builder.put("PCMA_STORAGE_SQLITE_READ_SCORE", "PCMA_STORAGE_SQLITE_READ");
		SCORE_NAMES_TO_REPLACE = builder.build();
	}

	/**
	 * product is not checked for null; it is only compared with PCM_ANDROID, so null simply skips
	 * the Android-specific paths.
	 */
	public DeviceListServiceImpl(Product product, MyDeviceInfo myDeviceInfo, DataProvider deviceListProvider) {
		Preconditions.checkNotNull(myDeviceInfo);
		Preconditions.checkNotNull(deviceListProvider);
		this.product = product;
		mapper.registerModule(new SereiaJsonDeserializeModule());
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		this.myDeviceInfo = myDeviceInfo;
		this.deviceListProvider = deviceListProvider;
	}

	@Override
	public boolean isResultCapped(ResultJson result) {
		boolean capped = false;
		long cappedScore = 0;
		// The cap comes from the last reference score whose test matches the result's test; a cap
		// of 0 or no match means uncapped. Example: cap 5000 gives capped for score 5000, not for
		// 4999.
		if(deviceList != null && deviceList.getDeviceListMetadata() != null) {
			for(MaxAndAvgReferenceScoreJson rs : deviceList.getDeviceListMetadata().getReferenceScores()) {
				if(rs.getTestAndPresetType() == result.getTestAndPresetType()) {
					cappedScore = rs.getScoreCap();
				}
			}
			capped = cappedScore > 0 && result.getOverallScore() >= cappedScore;
		}
		else {
			log.error("no devicelist metadata available, cannot deduct if result is capped or not");
		}
		return capped;
	}

	@Override
	public String getMyDevice() {
		try {
			// Before any refresh this serializes the dummy device from createDefaultMyDevice.
			String deviceData = mapper.writeValueAsString(getMyDeviceObject());
			for(Map.Entry<String, String> entry : SCORE_NAMES_TO_REPLACE.entrySet()) {
				deviceData = deviceData.replace(entry.getKey(), entry.getValue());
			}

			return deviceData;
		} catch (JsonProcessingException e) {
			throw new RuntimeException("Could not process myDevice JSON.", e);
		}
	}

	@Override
	public DeviceJson getMyDeviceObject() {
		// Lazily built dummy; an accepted refresh later replaces it with the matched device.
		if (myDevice == null) {
			myDevice = createDefaultMyDevice();
		}
		return myDevice;
	}

	@Override
	public String getDeviceById(int id) {
		try {
			String deviceData = mapper.writeValueAsString(getDeviceObjectById(id));
			for(Map.Entry<String, String> entry : SCORE_NAMES_TO_REPLACE.entrySet()) {
				deviceData = deviceData.replace(entry.getKey(), entry.getValue());
			}

			return deviceData;
		}
		catch (JsonProcessingException e) {
			throw new RuntimeException("Could not process device JSON.", e);
		}
	}

	@Override
	public DeviceJson getDeviceObjectById(int id) {
		DeviceListJson deviceList = getDeviceList();
		DeviceJson device;
		// The lookup runs under the same lock as the swap in refreshDeviceList.
		synchronized (DeviceListServiceImpl.class) {
			device = deviceList == null ? null : deviceList.getDevice(id);
		}
		if (device == null) {
			// Placeholder so callers and serialization get a device object instead of null when
			// the id is unknown or no list is loaded.
			device = new DeviceJson("Empty", "Empty",  ImmutableMap.of("",""));
		}

		return device;
	}

	@Override
	public boolean isDeviceListLoaded() {
		return getDeviceList() != null;
	}

	/**
	 * Returns false only when both lists have metadata, both timestamps parse, and the new one is
	 * strictly earlier. Equal timestamps, missing metadata or a parse failure all return true, so
	 * the new list replaces the old one.
	 */
	private boolean isNewList(DeviceListJson oldList, DeviceListJson newList) {
		boolean isNew = true;

		if(oldList != null && oldList.getDeviceListMetadata() != null) {
			log.info("old devicelist timestamp {}", oldList.getDeviceListMetadata().getTimestamp());
		}
		if(newList != null && newList.getDeviceListMetadata() != null) {
			log.info("new devicelist timestamp {}", newList.getDeviceListMetadata().getTimestamp());
		}

		if(oldList != null && oldList.getDeviceListMetadata() != null && newList != null && newList.getDeviceListMetadata() != null) {
			try {
				// Minute precision, so two lists stamped within the same minute count as equal. A
				// new SimpleDateFormat is made per call because the class is not thread-safe.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

				Date dateOld = sdf.parse(oldList.getDeviceListMetadata().getTimestamp());
				Date dateNew = sdf.parse(newList.getDeviceListMetadata().getTimestamp());

				// if the new date is older than old then do not update
				if(dateNew.before(dateOld)) {
					log.info("not updating the list");
					isNew = false;
				}
			}
			catch(Exception e) {
				log.error("cannot parse devicelist timestamp", e);
			}

		}

		return isNew;
	}

	@Override
	public int refreshDeviceList() {
		try {
			// Parsing, preparation and matching happen outside the lock; only the swap is
			// synchronized, so readers see either the old or the new list and device pair.
			DeviceListJson deviceList = mapper.readValue(deviceListProvider.getData(), DeviceListJson.class);
			prepareDeviceList(deviceList);
			DeviceListMetadata deviceListMetadata = deviceList.getDeviceListMetadata();
			// Total count is the full parsed size, set before any filtering.
			deviceListMetadata.setTotalResultCount(deviceList.getDevices().size());
			// Matching flags a device inside the new list, even if that list is then rejected as
			// older.
			DeviceJson myDevice = identifyMyDevice(deviceList);
			int listSize = deviceList.getDevices().size();
			log.debug("parsed {} devices from devicelist json " + myDevice.getChipset(), listSize);

			synchronized (DeviceListServiceImpl.class) {
				// If the list is older, the old list and device are kept, but the parsed size is
				// still returned.
				if(isNewList(this.deviceList, deviceList)) {
                    this.deviceList = deviceList;
                    this.myDevice = myDevice;
                }
			}

			return listSize;
		}
		catch (IOException e) {
			throw new RuntimeException("Could not process device list JSON.", e);
		}
	}

	private DeviceJson identifyMyDevice() {
		return identifyMyDevice(getDeviceList());
	}

	/**
	 * Builds lowercase (Locale.ROOT) keys from MyDeviceInfo and tries them in order: full key with
	 * CPU model on pairs3, then brand|model|manufacturer|device on pairs2, then prefix matches.
	 * Example: brand "B", model "M1", manufacturer "B", device "d", cpu "c" gives full key
	 * "b|m1|b|d|c".
	 */
	private DeviceJson identifyMyDevice(DeviceListJson deviceList) {
		DeviceJson foundByBrandModel = null;
		DeviceJson foundByBrandModelDevice = null;
		DeviceJson foundByBrandModelManufacturerDevice = null;
		DeviceJson foundByFullMatch = null;

		String brandModelPair = (myDeviceInfo.getBrand() + "|" + myDeviceInfo.getModel()).toLowerCase(Locale.ROOT);
		// The "||" leaves the manufacturer slot empty, so this key only prefixes entries with an
		// empty manufacturer field.
		String brandModelDevicePair = (myDeviceInfo.getBrand() + "|" + myDeviceInfo.getModel() + "||" + myDeviceInfo.getDevice())
				.toLowerCase(Locale.ROOT);
		String brandModelManufacturerDevicePair = (myDeviceInfo.getBrand() + "|" + myDeviceInfo.getModel() + "|"
				+ myDeviceInfo.getManufacturer() + "|" + myDeviceInfo.getDevice()).toLowerCase(Locale.ROOT);
		String fullMatchPair = (myDeviceInfo.getBrand() + "|" + myDeviceInfo.getModel() + "|" + myDeviceInfo.getManufacturer()
				+ "|" + myDeviceInfo.getDevice() + "|" + myDeviceInfo.getCpuModel()).toLowerCase(Locale.ROOT);
		if (deviceList != null) {
			for (DeviceJson device : deviceList.getDevices()) {
				List<String> brandModelPairs2 = device.getBrandModelPairs2();
				// A later exact pairs2 match overwrites an earlier one until a full match ends the
				// loop.
				if (brandModelPairs2.contains(brandModelManufacturerDevicePair)) {
					foundByBrandModelManufacturerDevice = device;
				}

				List<String> brandModelPairs3 = device.getBrandModelPairs3();
				if (brandModelPairs3.contains(fullMatchPair)) {
					foundByFullMatch = device;
				}
				if (foundByFullMatch != null) {
					break;
				}
			}
			// Prefix pass runs only when neither exact match was found. A pairs3 entry that starts
			// with the four-field key matches whatever CPU it has.
			if (foundByFullMatch == null && foundByBrandModelManufacturerDevice == null) {
				for (DeviceJson device : deviceList.getDevices()) {
					List<String> pairs3 = device.getBrandModelPairs3();
					for (String pair : pairs3) {
						if (pair.startsWith(brandModelManufacturerDevicePair)) {
							foundByBrandModelManufacturerDevice = device;
						}
					}

					List<String> pairs2 = device.getBrandModelPairs2();
					for (String pair : pairs2) {
						if (pair.startsWith(brandModelDevicePair)) {
							foundByBrandModelDevice = device;
						}
						if (pair.startsWith(brandModelPair)) {
							foundByBrandModel = device;
						}
					}
					// Stops at the first device with a manufacturer/device prefix match.
					// Brand/model and brand/model/device matches keep the last device seen up to
					// that point.
					if (foundByBrandModelManufacturerDevice != null) {
						break;
					}
				}
			}
		}

		DeviceJson device;
		// Priority: full match, then manufacturer/device, then brand/model/device, then
		// brand/model.
		if (foundByFullMatch != null) {
			device = foundByFullMatch;
		}
		else if (foundByBrandModelManufacturerDevice != null) {
			device = foundByBrandModelManufacturerDevice;
		}
		else if (foundByBrandModelDevice != null) {
			device = foundByBrandModelDevice;
		}
		else {
			device = foundByBrandModel;
		}

		if (device != null) {
			log.debug("Mydevice identified: {}", myDeviceInfo.getModel());
			// The matched device from the list is itself marked, and MyDeviceInfo is attached to
			// it.
			device.setMydevice(true);
			device.setMyDeviceInfo(myDeviceInfo);
			return device;
		}
		else {
			return createDefaultMyDevice();
		}
	}

	private DeviceListJson getDeviceList() {
		synchronized (DeviceListServiceImpl.class) {
			// Reading under the lock makes the reference written by refreshDeviceList visible to
			// this thread.
			return deviceList;
		}
	}

	/**
	 * Dummy named "manufacturer model" with the display size from MyDeviceInfo;
	 * DeviceUtil.fillUndefinedFields supplies the remaining fields.
	 */
	private DeviceJson createDefaultMyDevice() {
		log.warn("Using dummy myDevice");
		Map<String, String> data = new HashMap<>();
		data.put("display_width", String.valueOf(myDeviceInfo.getDimension().getWidth()));
		data.put("display_height", String.valueOf(myDeviceInfo.getDimension().getHeight()));
		DeviceJson myDevice = new DeviceJson(myDeviceInfo.getManufacturer() + " " + myDeviceInfo.getModel(), "", data);
		myDevice.setMydevice(true);
		myDevice.setMyDeviceInfo(myDeviceInfo);
		DeviceUtil.fillUndefinedFields(myDevice);
		return myDevice;
	}

	/**
	 * Only PCM_ANDROID filters by the work test; other products pass null to DeviceUtil.filter.
	 */
	private TestAndPresetType getTestAndPresetTypeForFiltering() {
		if(product == Product.PCM_ANDROID) {
			return TestDb.getTest(BenchmarkTestFamily.PCMA_WORK, Preset.DEFAULT);
		}
		return null;
	}

	@Override
	public String filterDeviceList(int amount) {
		DeviceListJson deviceList = getDeviceList();
		// Filtered devices and counts are set on a new DeviceListJson built from the shared list,
		// not on the shared list itself.
		DeviceListJson deviceListCopy = new DeviceListJson(deviceList);
		// Defaults are no text filter, no sort, no reversal, no OS filters and no OS version.
		List<DeviceJson> filteredList = DeviceUtil.filter(deviceListCopy.getDevices(), amount, "", "", false, new String[]{}, "", getTestAndPresetTypeForFiltering());
		deviceListCopy.setDevices(filteredList);
		DeviceListMetadata deviceListMetadata = deviceListCopy.getDeviceListMetadata();
		deviceListMetadata.setResultCount(filteredList.size());
		try {
			return mapper.writeValueAsString(deviceListCopy);
		}
		catch (JsonProcessingException e) {
			throw new RuntimeException("Could not process device list JSON.", e);
		}
	}

	@Override
	public String filterDeviceList(TestAndPresetType testAndPresetType, int amount, String filter, String sort, Boolean reverse, String[] osFilters, String osVersionFilter) {
		DeviceListJson deviceList = getDeviceList();
		if (deviceList == null) {
			// Returned before any refresh has loaded a list.
			return "{}";
		}
		else {
			DeviceListJson deviceListCopy = new DeviceListJson(deviceList);
			// Example: picking Sling Shot ES 3.1 yields both ES 3.1 and Metal, so devices with
			// either result are listed.
			ImmutableList<TestAndPresetType> testAndPresetTypes = getGroupedTestsByTest(testAndPresetType);
			List<DeviceJson> filteredList = DeviceUtil.filter(deviceListCopy.getDevices(), amount, filter, sort, reverse, osFilters, osVersionFilter, testAndPresetTypes);
			int totalCount = 0;
			// Sums per-test counts, so a device with both ES 3.1 and Metal results counts twice in
			// the total.
			for(TestAndPresetType tpt : testAndPresetTypes) {
				totalCount += getDeviceCount(deviceListCopy, tpt, osVersionFilter);
			}
			deviceListCopy.setDevices(filteredList);
			DeviceListMetadata deviceListMetadata = deviceListCopy.getDeviceListMetadata();
			deviceListMetadata.setResultCount(filteredList.size());
			deviceListMetadata.setTotalResultCount(totalCount);
			try {
				return mapper.writeValueAsString(deviceListCopy);
			}
			catch (JsonProcessingException e) {
				throw new RuntimeException("Could not process device list JSON.", e);
			}
		}
	}

	@Override
	public List<String> getOsVersionList(TestAndPresetType testAndPresetType) {
		// Result order is numeric versions first, in reversed string order, then the other
		// versions ascending. Example: "7", "Q", "8" becomes "8", "7", "Q".
		List<String> versionList = new ArrayList<>();
		List<String> numberList = new ArrayList<>();
		List<String> otherList = new ArrayList<>();
		DeviceListJson deviceList = getDeviceList();
		if(testAndPresetType != null && deviceList != null) {
			DeviceListMetadata deviceListMetadata = deviceList.getDeviceListMetadata();
			if(deviceListMetadata == null) {
				return versionList;
			}
			List<MaxAndAvgReferenceScoreJson> refScores = deviceListMetadata.getReferenceScores();
			if(refScores == null) {
				return versionList;
			}
			for(MaxAndAvgReferenceScoreJson refScore : refScores) {
				if(testAndPresetType.equals(refScore.getTestAndPresetType())) {
					String osVersion = refScore.getOsVersion();
					if(osVersion != null && !osVersion.isEmpty()) {
						Integer testInt = null;
						try {
							// Parsing only classifies the string; the original text is what gets
							// stored.
							testInt = Integer.parseInt(osVersion);
						}
						catch(NumberFormatException e) {
						}

						if(testInt == null) {
							otherList.add(osVersion);
						}
						else {
							numberList.add(osVersion);
						}
					}
				}
			}

			Collections.sort(numberList, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return -o1.compareTo(o2);
				}
			});

			Collections.sort(otherList);
			versionList.addAll(numberList);
			versionList.addAll(otherList);
			return versionList;
		}
		return versionList;
	}

	private ImmutableList<TestAndPresetType> getGroupedTestsByTest(TestAndPresetType testAndPresetType) {
		if(SLING_SHOT_EXTREME_TESTS.contains(testAndPresetType)) {
			return SLING_SHOT_EXTREME_TESTS;
		}
		else if(SLING_SHOT_EXTREME_UNLIMITED_TESTS.contains(testAndPresetType)) {
			return SLING_SHOT_EXTREME_UNLIMITED_TESTS;
		}
		else {
			// Any test outside both groups is filtered on its own.
			return ImmutableList.of(testAndPresetType);
		}
	}

	/**
	 * A device counts only if its result for this test, under the OS version filter, has a score
	 * above 0.
	 */
	private int getDeviceCount(DeviceListJson deviceList, TestAndPresetType testAndPresetType, String osVersionFilter) {
		int count = 0;

		for (DeviceJson device : deviceList.getDevices()) {
			ResultJson result = device.getResult(testAndPresetType, osVersionFilter);
			if (result != null && result.getOverallScore() > 0) {
				count++;
			}
		}

		return count;
	}

	@Override
	public String filterDeviceListScoreDetails(int amount, String id, String benchmarkTest) {
		DeviceListJson deviceList = getDeviceList();
		// Details filtering also works on a new DeviceListJson built from the shared list, and
		// sets only the result count on it.
		DeviceListJson deviceListCopy = new DeviceListJson(deviceList);
		List<DeviceJson> filteredList = DeviceUtil.filterScoreDetails(deviceListCopy.getDevices(), amount, id, benchmarkTest);
		deviceListCopy.setDevices(filteredList);
		DeviceListMetadata deviceListMetadata = deviceListCopy.getDeviceListMetadata();
		deviceListMetadata.setResultCount(filteredList.size());
		try {
			return mapper.writeValueAsString(deviceListCopy);
		}
		catch (JsonProcessingException e) {
			throw new RuntimeException("Could not process device list JSON.", e);
		}
	}

	/**
	 * Runs once per parsed list before the swap, so each image URL gets the base prefix exactly
	 * once. The returned count is the number of PCM_ANDROID devices with a positive work or
	 * work-battery score, and stays 0 for other products.
	 */
	private int prepareDeviceList(DeviceListJson deviceList) {
		int deviceCount = 0;

		if (deviceList != null) {
			deviceListProvider.getImagePath();
			for (DeviceJson device : deviceList.getDevices()) {
				if(product == Product.PCM_ANDROID) {
					ResultJson workResult = device.getResult(TestDb.getTest(BenchmarkTestFamily.PCMA_WORK, Preset.DEFAULT), null);
					ResultJson batteryResult = device.getResult(TestDb.getTest(BenchmarkTestFamily.PCMA_WORK_BATTERY, Preset.DEFAULT), null);
					if((workResult != null && workResult.getOverallScore() > 0) || (batteryResult != null && batteryResult.getOverallScore() > 0)) {
						deviceCount++;
					}
				}
				device.setImageUrl(S3_DEVICE_URL + device.getImageUrl());
			}
		}
		return deviceCount;
	}
}
