/*
 * Contract for loading a device list and answering queries on it: the local device, devices by id,
 * and filtered listings by test, paging, search text, delisting, OS versions and target score,
 * mostly returned as strings. It also lists OS versions per test and reports whether a ResultJson
 * counts as capped.
 */
package com.nornetec.sereia.service;

import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.ResultJson;

import java.util.List;

public interface DeviceListService {

	public int refreshDeviceList();

	public String getMyDevice();

	public DeviceJson getMyDeviceObject();

	public boolean isDeviceListLoaded();

	public String getDeviceById(int deviceId);

	public DeviceJson getDeviceObjectById(int deviceId);

	public String filterDeviceList(int deviceId);

	public String filterDeviceList(TestAndPresetType test,
										int count,
										String iDisplayStart,
										String sSearch,
										Boolean showDelisted,
										String[] benchmarkOsVersions,
										String targetScore);
	public List<String> getOsVersionList(TestAndPresetType testAndPresetType);

	public String filterDeviceListScoreDetails(int deviceId, String test, String osVersion);

	public boolean isResultCapped(ResultJson result);
}
