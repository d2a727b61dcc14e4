/*
 * Fills blank device fields with a placeholder, sorts device lists in place by name, chipset,
 * display size, popularity or benchmark score, and picks out display subsets from them. Each
 * filter overload ends in the ImmutableList version. That version first sorts through
 * sortDeviceListByScores or sortDeviceList, and both of those go through sort. Because
 * Collections.sort and Collections.reverse work on the list they are given, every sort and filter
 * call reorders the caller's list. filterScoreDetails instead returns the user's device with up to
 * two ranked neighbours on each side.
 */
package com.nornetec.sereia.util;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownTestAndPresetType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.ResultJson;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceUtil {

  private static final Logger log = LoggerFactory.getLogger(DeviceUtil.class);
  /**
   * Placeholder written into every blank field by fillUndefinedFields.
   */
  private static final String EMPTY_VALUE = " --- ";

  /**
   * Fills all undefined values for fields.
   *
   * @param myDevice device to which we fill the fields
   */
  public static void fillUndefinedFields(DeviceJson myDevice) {
    // Any failure not caught further in, such as a null data map or an IllegalAccessException from
    // Field.get, is logged here and stops the filling of all remaining fields.
    try {
      // Following fields needs to be set to EMPTY_VALUE
      String[] emptyFields = new String[]{"cpu", "gpu", "chipset", "popularity"};
      for (String field : emptyFields) {
        Field f = null;
        try {
          // getDeclaredField looks only at the runtime class of the device itself, not its
          // superclasses; a missing field is logged and then skipped.
          f = myDevice.getClass().getDeclaredField(field);
        } catch (NoSuchFieldException e) {
          log.warn("No suitable field found: " + field, e);
        }
        if (f == null) {
          continue;
        }
        // The access flag is restored in the finally block so each field is left as it was found.
        boolean accessible = f.isAccessible();
        if (!accessible) {
          f.setAccessible(true);
        }
        try {
          Object current = f.get(myDevice);
          // A value is kept only if it is a non-empty String or a nonzero Number; null, empty
          // text, zero or any other type is overwritten. For example, popularity 0 is replaced,
          // while cpu "A15" stays.
          if (current instanceof String ? !StringUtils.isEmptyOrNull((String) current)
              : current instanceof Number && ((Number) current).doubleValue() != 0) {
            continue;
          }
          try {
            // For a field that cannot hold a String, Field.set throws IllegalArgumentException and
            // the nested catch writes 0 instead.
            f.set(myDevice, EMPTY_VALUE);
          } catch (IllegalArgumentException e) {
            // this happens with popularity: might be faster to just use instanceof
            f.set(myDevice, 0);
          }
        } catch (IllegalArgumentException e) {
          // Reached when even the fallback 0 cannot be assigned to the field.
          log.warn("No suitable empty field found with name: " + field);
        } finally {
          if (!accessible) {
            f.setAccessible(false);
          }
        }
      }
      // Following fields live in the data map as strings
      Map<String, String> data = myDevice.getData();
      emptyFields = new String[]{"ram", "width", "height", "thickness", "os_version",
        "display_size", "weight", "battery_capacity",
        "gps", "agps", "radio", "compass", "nfc", "usb", "usb_type",
        "wlan", "bluetooth", "display_protection", "display_multitouch",
        "display_type", "network2g", "network3g", "network4g", "internal_storage",
        "external_storage", "primary_camera", "primary_camera_resolution",
        "secondary_camera", "secondary_camera_resolution", "os"};
      for (String field : emptyFields) {
        if (!data.containsKey(field) || StringUtils.isEmptyOrNull(data.get(field))) {
          data.put(field, EMPTY_VALUE);
        }
      }
    } catch (Exception e) {
      log.error("Error filling device info", e);
    }
  }

  /**
   * Sorts in place (Collections.sort is stable) and then reverses the whole list, so equal
   * elements also swap order when reverse is set; the same list instance is returned.
   */
  public static List<DeviceJson> sort(List<DeviceJson> deviceList, Comparator<Object> c,
      boolean reverse) {
    Collections.sort(deviceList, c);
    if (reverse) {
      Collections.reverse(deviceList);
    }
    return deviceList;
  }

  public static List<DeviceJson> filter(List<DeviceJson> deviceList, int amount, String filter,
      String sort, boolean reverse, String[] osFilters, String osVersionFilter) {
    // Same as below with no test type, so no empty-result check is applied.
    return filter(deviceList, amount, filter, sort, reverse, osFilters, osVersionFilter,
        (TestAndPresetType) null);
  }

  public static List<DeviceJson> filter(List<DeviceJson> deviceList, int amount, String filter,
      String sort, boolean reverse, String[] osFilters, String osVersionFilter,
      TestAndPresetType testAndPresetType) {
    // The null case is split off because ImmutableList.of cannot hold null; a null list later
    // turns off the positive-score check.
    if (testAndPresetType == null) {
      return filter(deviceList, amount, filter, sort, reverse, osFilters, osVersionFilter,
          (ImmutableList<TestAndPresetType>) null);
    } else {
      return filter(deviceList, amount, filter, sort, reverse, osFilters, osVersionFilter,
          ImmutableList.of(testAndPresetType));
    }
  }

  /**
   * Filters the deviceList
   *
   * @param amount amount of rows returned
   * @param filter text searched in name, cpu, gpu and chipset
   * @param sort sort parameter
   * @param reverse reverse sort order
   * @param osFilters operating system filter
   * @param osVersionFilter operating system version filter
   */
  public static List<DeviceJson> filter(List<DeviceJson> deviceList, int amount, String filter,
      String sort, boolean reverse, String[] osFilters, String osVersionFilter,
      ImmutableList<TestAndPresetType> testAndPresetTypes) {

    // filter and osFilters must be non-null: osFilters.length and filter.toLowerCase below
    // dereference them.
    log.debug(
        "filterDeviceList: amount: {}, filter: {}, sort: {}, reverse: {}, osFilter: {}, testAndPresetTypes: {}",
        amount, filter, sort, reverse, osFilters.length, testAndPresetTypes);

    filter = filter.toLowerCase(Locale.ROOT);
    List<DeviceJson> deviceListSorted = null;
    // When sort names a known test, ordering uses the passed testAndPresetTypes and
    // osVersionFilter, not the test named by sort.
    if (TestDb.findTestByJavaConstantName(sort) != UnknownTestAndPresetType.UNKNOWN) {
      deviceListSorted = sortDeviceListByScores(deviceList, testAndPresetTypes, osVersionFilter,
          reverse);
    } else {
      deviceListSorted = sortDeviceList(deviceList, sort, reverse);
    }

    List<DeviceJson> filteredList = new ArrayList<DeviceJson>();
    // j counts devices accepted by the filters; once it reaches amount, no more matches are taken,
    // but the loop keeps going so the user's device can still be appended.
    int j = 0;
    boolean myDeviceFound = false;

    for (DeviceJson device : deviceListSorted) {
      // An exception for one device, such as a null name or cpu, is logged and skips only that
      // device.
      try {
        // filter uses toLowerCase ignoring locale
        String name = device.getName().toLowerCase(Locale.ROOT);
        String cpu = device.getCpu().toLowerCase(Locale.ROOT);
        String gpu = device.getGpu().toLowerCase(Locale.ROOT);
        String chipset = device.getChipset().toLowerCase(Locale.ROOT);

        Map<String, String> data = device.getData();
        String os = data.get("os");
        if (os == null) {
          log.error("No os for device {} in devicelist, setting 'android'", name);
          os = "android";
        } else {
          os = os.toLowerCase(Locale.ROOT);
        }

        if (j < amount) {
          boolean found = false;
          // Both sides are lowercased, so the match ignores case; for example, filter "Snap"
          // matches chipset "Snapdragon".
          if (!"".equals(filter)) {
            if (name.contains(filter) ||
                cpu.contains(filter) ||
                gpu.contains(filter) ||
                chipset.contains(filter)) {
              found = true;
            }
          } else {
            found = true;
          }

          if (found) {
            boolean osFound = false;

            // Each OS token matches one or more lowercased os values; an unknown token matches
            // nothing.
            for (String osFilter : osFilters) {
              if (osFilter.equals("OS_ANDROID") && os.equals("android")) {
                osFound = true;
              }
              if (osFilter.equals("OS_IOS") && os.equals("ios")) {
                osFound = true;
              }
              if (osFilter.equals("OS_WINRT") && (os.equals("windows rt") || os.equals("winrt"))) {
                osFound = true;
              }
              if (osFilter.equals("OS_WINDOWS") && os.equals("windows")) {
                osFound = true;
              }
            }
            // An empty array, or a blank first entry, turns the OS filter off whatever the other
            // entries hold.
            if (osFilters.length == 0 || osFilters[0].equals("")) {
              osFound = true;
            }
            // Devices flagged my-device-only never pass through this path.
            if (osFound && !device.isMyDeviceOnly()) {
              if (device.isMydevice()) {
                // The flag is set before the score check below, so a user device dropped for
                // lacking scores is not appended later either.
                myDeviceFound = true;
              }

              boolean deviceWithEmptyResults = false;
              // With test types given, a device is kept only if at least one type has a result
              // with an overall score above 0 for osVersionFilter.
              if (testAndPresetTypes != null) {
                deviceWithEmptyResults = true;
                for (TestAndPresetType testAndPresetType : testAndPresetTypes) {
                  ResultJson resultJson = device.getResult(testAndPresetType, osVersionFilter);
                  if (resultJson != null && resultJson.getOverallScore() > 0) {
                    deviceWithEmptyResults = false;
                  }
                }
              }
              if (!deviceWithEmptyResults) {
                filteredList.add(device);
                j++;
              }

            }
          }
        }
        // Add my device when no os version filter applies and it has not been added yet
        if (((osVersionFilter == null || osVersionFilter.isEmpty() || osVersionFilter
            .equalsIgnoreCase("ALL")) && device.isMydevice()) && (!myDeviceFound)) {
          // Added regardless of the text filter, OS filter, my-device-only flag and amount, so the
          // list can hold amount + 1 entries.
          filteredList.add(device);
        }
      } catch (Exception e) {
        log.error("Filtering devicelist failed", e);
      }
    }

    return filteredList;
  }


  /**
   * Turns a size like 5.5" into 5.5 by replacing double quotes with spaces and trimming; null or
   * unparseable text gives 0.
   */
  private static double parseDisplaySize(String sizeString) {
    double size = 0.0;
    if (sizeString != null) {
      sizeString = sizeString.replace('"', ' ').trim();
      try {
        size = Double.parseDouble(sizeString);
      } catch (Exception e) {
        // unparseable size counts as 0
      }
    }
    return size;
  }

  /**
   * ScoreComparator ranks ascending, so reverse set gives the list in highest-first order.
   */
  public static List<DeviceJson> sortDeviceListByScores(List<DeviceJson> list,
      List<TestAndPresetType> testAndPresetTypes, String osVersionFilter, boolean reverse) {

    return sort(list, new ScoreComparator(testAndPresetTypes, osVersionFilter), reverse);

  }

  public static List<DeviceJson> sortDeviceList(List<DeviceJson> list, String type,
      boolean reverse) {

    /*
        Name and chipset sorting flip the reverse parameter.
     */

    if (type.equals("name")) {
      // With reverse false this flip makes sort reverse the ascending order, so names come out Z
      // to A.
      reverse = !reverse;
      list = sort(list, new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
          DeviceJson ja = (DeviceJson) a;
          DeviceJson jb = (DeviceJson) b;
          // sorting uses toLowerCase ignoring locale
          return ja.getName().toLowerCase(Locale.ROOT)
              .compareTo(jb.getName().toLowerCase(Locale.ROOT));
        }
      }, reverse);
    } else if (TestDb.findTestByJavaConstantName(type) != UnknownTestAndPresetType.UNKNOWN) {
      // Single test with no OS version filter, so results from any OS version count.
      list = sort(list, new ScoreComparator(TestDb.findTestByJavaConstantName(type)), reverse);
    } else if (type.equals("chipset")) {
      reverse = !reverse;
      list = sort(list, new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
          DeviceJson ja = (DeviceJson) a;
          DeviceJson jb = (DeviceJson) b;

          // sorting uses toLowerCase ignoring locale
          return ja.getChipset().toLowerCase(Locale.ROOT)
              .compareTo(jb.getChipset().toLowerCase(Locale.ROOT));
        }
      }, reverse);
    } else if (type.equals("display_size")) {
      list = sort(list, new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
          DeviceJson ja = (DeviceJson) a;
          DeviceJson jb = (DeviceJson) b;

          // The empty maps are used only if getData throws.
          Map<String, String> da = new HashMap<String, String>();
          Map<String, String> db = new HashMap<String, String>();

          // Read device data
          try {
            da = ja.getData();
            db = jb.getData();
          } catch (Exception e) {
            log.error("Filtering devicelist failed", e);
          }

          double sizeA = parseDisplaySize(da.get("display_size"));
          double sizeB = parseDisplaySize(db.get("display_size"));

          // Ascending by parsed size; two sizes that both fail to parse compare equal at 0.
          if (sizeA > sizeB) {
            return 1;
          } else if (sizeA < sizeB) {
            return -1;
          } else {
            return 0;
          }
        }
      }, reverse);
    } else if (type.equals("popularity")) {
      list = sort(list, new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
          DeviceJson ja = (DeviceJson) a;
          DeviceJson jb = (DeviceJson) b;
          // Ascending popularity; the reverse argument is passed through unflipped.
          if (ja.getPopularity() > jb.getPopularity()) {
            return 1;
          } else if (ja.getPopularity() < jb.getPopularity()) {
            return -1;
          } else {
            return 0;
          }
        }
      }, reverse);
    }

    return list;
  }


  public static List<DeviceJson> filterScoreDetails(List<DeviceJson> list, int amount, String id,
      String benchmarkTest) {

    List<DeviceJson> deviceListSorted = list;

    TestAndPresetType testAndPresetType = TestDb.findTestByJavaConstantName(benchmarkTest);
    // reverse true turns the ascending ScoreComparator order into highest score first.
    deviceListSorted = sortDeviceList(deviceListSorted, testAndPresetType.getJavaConstantName(),
        true);

    List<DeviceJson> filteredList = new ArrayList<DeviceJson>();
    boolean myDeviceFound = false;

    try {
      for (int i = 0; i < deviceListSorted.size(); i++) {
        DeviceJson device = deviceListSorted.get(i);
        double score = 0;

        // Takes the first result of this type from any OS version; a device without one scores 0.
        for (ResultJson result : device.getResults()) {
          if (result.getTestAndPresetType() == testAndPresetType) {
            score = result.getOverallScore();
            break;
          }
        }
        // Every user device with a positive score adds itself plus up to two neighbours on each
        // side, skipping my-device-only neighbours. For example, at i = 1 it adds entries 0, 1, 2
        // and 3. Neighbours can repeat if two user devices lie close together.
        if (device.isMydevice() && score > 0) {
          myDeviceFound = true;

          if (i > 1 && !deviceListSorted.get(i - 2).isMyDeviceOnly()) {
            filteredList.add(deviceListSorted.get(i - 2));
          }
          if (i > 0 && !deviceListSorted.get(i - 1).isMyDeviceOnly()) {
            filteredList.add(deviceListSorted.get(i - 1));
          }
          filteredList.add(device);
          // list and deviceListSorted are the same instance, since sort returns the list it was
          // given, so these bounds checks hold.
          if (list.size() > i + 1 && !deviceListSorted.get(i + 1).isMyDeviceOnly()) {
            filteredList.add(deviceListSorted.get(i + 1));
          }
          if (list.size() > i + 2 && !deviceListSorted.get(i + 2).isMyDeviceOnly()) {
            filteredList.add(deviceListSorted.get(i + 2));
          }

        }
      }

      // With no scored user device, it takes the first amount entries in ranked order without the
      // my-device-only check.
      if (!myDeviceFound) {
        for (int i = 0; i < amount; i++) {
          if (deviceListSorted.size() <= i) {
            break;
          }
          filteredList.add(deviceListSorted.get(i));
        }
      }
    } catch (Exception e) {
      // On an exception, whatever was collected so far is returned.
      log.error("Filtering devicelist failed.", e);
    }
    return filteredList;
  }

}
