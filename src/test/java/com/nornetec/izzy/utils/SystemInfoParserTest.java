/*
 * Parses two system-info XML resources, one x86 and one ARM, into SystemInfo with
 * XmlUtil.streamToDocument and SystemInfoParser.getSystemInfo. It checks CPU cores, register
 * values and display resolutions on x86, and names, OS and memory on ARM.
 */
package com.nornetec.izzy.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.izzy.results.systeminfo.CentralProcessingUnit;
import com.nornetec.izzy.results.systeminfo.DisplayDevice;
import com.nornetec.izzy.results.systeminfo.DisplayResolution;
import com.nornetec.izzy.results.systeminfo.SystemInfo;

import java.io.InputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class SystemInfoParserTest {

  private static SystemInfo parse(String resource) throws Exception {
    // With no leading slash, the resource is looked up in this class's package.
    try (InputStream in = SystemInfoParserTest.class.getResourceAsStream(resource)) {
      Document document = XmlUtil.streamToDocument(in);
      return new SystemInfoParser().getSystemInfo(document, null);
    }
  }

  @Test
  void x86SystemInfoGivesCpuRegistersAndDisplayResolutions() throws Exception {
    SystemInfo systemInfo = parse("si-x86.xml");

    assertFalse(systemInfo.isArm());
    CentralProcessingUnit cpu = systemInfo.getCpu().get(0);
    assertEquals(2, cpu.getCores().size());
    // A frequency of 4300.5 MHz is compared within 0.01.
    assertEquals(4300.5, cpu.getCores().get(0).getFrequency().getCurrentMhz(), 0.01);
    assertEquals(0x16, cpu.getRegistryIds().getEax0());
    assertEquals(0xBFEBFBFF, cpu.getRegistryIds().getEdx1());

    DisplayDevice first = systemInfo.getGpu().get(0).getDisplays().get(0);
    DisplayDevice second = systemInfo.getGpu().get(0).getDisplays().get(1);
    // desktop rectangle "0,0,1920,1080", and physical size with scaling
    assertEquals(new DisplayResolution(1920, 1080, 0), first.getResolution());
    // The third value is the scaling percent: 150 here, while the first display, given only a
    // desktop rectangle, has 0.
    assertEquals(new DisplayResolution(3840, 2160, 150), second.getResolution());
    // valueOf reads the same values from "1920x1080, 125% DPI scaling" text.
    assertEquals(new DisplayResolution(1920, 1080, 125), DisplayResolution.valueOf("1920x1080, 125% DPI scaling"));
  }

  @Test
  void armSystemInfoGivesNamesAndMemory() throws Exception {
    SystemInfo systemInfo = parse("si-arm.xml");

    assertTrue(systemInfo.isArm());
    assertEquals("Snapdragon X Elite", systemInfo.getCpu().get(0).getName());
    assertEquals("Adreno X1-85", systemInfo.getGpu().get(0).getName());
    assertEquals("Windows 11 Home", systemInfo.getOs().getSpecification());
    // Total memory is in MB, so 16384 is 16 GB.
    assertEquals(16384, systemInfo.getMotherboard().getMemory().getTotalSizeMb());
  }
}
