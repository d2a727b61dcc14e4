/*
 * Loads a bundled device-list JSON into DeviceListServiceImpl through an in-memory DataProvider,
 * then checks the refresh count, the filtering and ranking for one Sling Shot test, the OS version
 * list and a lookup by device id. The test database is loaded first so that the test can be found
 * by its constant name.
 */
package com.nornetec.sereia.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.sereia.model.Dimension;
import com.nornetec.sereia.model.MyDeviceInfo;
import com.nornetec.sereia.service.DataProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DeviceListServiceImplTest {

  /**
   * Reads the "devices" array of the service's JSON output and keeps each device's "name" text, in
   * order, so the assertions can compare ranked order directly.
   */
  private static List<String> names(String deviceListJson) throws Exception {
    List<String> names = new ArrayList<>();
    for (JsonNode device : new ObjectMapper().readTree(deviceListJson).get("devices")) {
      names.add(device.get("name").asText());
    }
    return names;
  }

  @Test
  void loadedDeviceListIsFilteredAndRankedByScore() throws Exception {
    TestDb.load(BenchmarkTestFamily.SLING_SHOT);
    byte[] data;
    // The resource path is resolved relative to this test class's package, so devicelist.json sits
    // beside it on the test classpath.
    try (InputStream in = getClass().getResourceAsStream("devicelist.json")) {
      data = in.readAllBytes();
    }
    // The provider hands the service the fixture bytes unchanged and an empty image path, so
    // nothing outside this test is read.
    DataProvider provider = new DataProvider() {
      @Override
      public byte[] getData() {
        return data;
      }

      @Override
      public String getImagePath() {
        return "";
      }
    };
    MyDeviceInfo myDevice = new MyDeviceInfo("Acme", "X1", "x1board", "Acme", new Dimension(1080, 2400));
    DeviceListServiceImpl service = new DeviceListServiceImpl(Product.DM, myDevice, provider);

    // refreshDeviceList reads the provider's data, and the test expects it to report 5 for this
    // fixture.
    assertEquals(5, service.refreshDeviceList());

    TestAndPresetType test = TestDb.getTestByJavaConstantName("SLING_SHOT_ES_31");
    // best score first; the Metal result ranks with its ES 3.1 twin, a delisted device comes
    // last and a device without a result for the test is left out
    assertEquals(List.of("Acme Phone X2", "Bolt Tab T2", "Acme Phone X1", "Cheap Phone C1"),
        names(service.filterDeviceList(test, 10, "", test.getJavaConstantName(), true, new String[] {""}, null)));
    // the user's own device stays in a list filtered to another OS
    assertEquals(List.of("Bolt Tab T2", "Acme Phone X1"),
        names(service.filterDeviceList(test, 10, "", test.getJavaConstantName(), true, new String[] {"OS_IOS"}, null)));
    // The OS versions are expected newest first, with "13" before "12".
    assertEquals(List.of("13", "12"), service.getOsVersionList(test));
    // getDeviceById returns JSON text, so it is parsed before the chipset manufacturer field is
    // read.
    assertEquals("Acme Silicon", new ObjectMapper().readTree(service.getDeviceById(1)).get("chipsetManufacturer").asText());
  }
}
