/*
 * Reads and removes the legacy compute-mode setting kept under a benchmark element's
 * application_info, whose info children each hold a name and a value. getPcm8ComputeModePreset
 * turns that setting into a preset short name. removePcm8ComputeModeAppInfo deletes the first info
 * element with that name. A caller that needs the preset must read it before removing the entry,
 * because once the entry is gone the lookup falls back to the accelerated default.
 */
package com.nornetec.arielle.quirks.util;

import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class Pcm8QuirksUtil {
    public static String getPcm8ComputeModePreset(Element benchmarkNode) {

        Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
        // This default is returned when there is no application_info, when no compute-mode entry
        // exists, or when its value is anything but conventional, custom included.
        String mode = Preset.ACCELERATED.getShortName(); //If nothing, it becomes accelerated

        if (applicationInfoNode == null) {
            return mode;
        }

        List<Element> appInfos = XmlUtil.getElementChildren(applicationInfoNode, "info");
        for (Element info : appInfos) {
            Element usersetting = XmlUtil.findSingleChildElement(info, "name");
            String current = usersetting.getTextContent();
            if (!current.equals(Pcm8QuirksConstants.USERSETTING_COMPUTE_MODE)) {
                continue;
            }

            Element usersettingvalue = XmlUtil.findSingleChildElement(info, "value");
            String value = usersettingvalue.getTextContent();
            if (value.equals(Pcm8QuirksConstants.COMPUTE_MODE_CONVENTIONAL)) {
                mode = Preset.CONVENTIONAL.getShortName();
                // The loop stops at the first conventional compute-mode entry. A compute-mode
                // entry with another value does not stop the loop, so a later conventional entry
                // still sets the result.
                break;
            }
        }
        return mode;
    }

    public static boolean removePcm8ComputeModeAppInfo(Logger log, Element benchmarkNode) {

        Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");

        if (applicationInfoNode == null) {
            return false;
        }

        List<Element> appInfos = XmlUtil.getElementChildren(applicationInfoNode, "info");
        for (Element info : appInfos) {
            Element usersetting = XmlUtil.findSingleChildElement(info, "name");
            String current = usersetting.getTextContent();
            if (current.equals(Pcm8QuirksConstants.USERSETTING_COMPUTE_MODE)) {
                log.debug("Removing legacy app info node {} and converting to preset", Pcm8QuirksConstants.USERSETTING_COMPUTE_MODE);
                XmlUtil.removeNode(info);
                // Only the first matching info is removed. Returning true tells the caller the DOM
                // was changed.
                return true;
            }
        }
        return false;
    }
}
