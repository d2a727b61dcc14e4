/*
 * Converts lists of ConcreteSetting to and from XML and JSON. In XML, each setting is a "setting"
 * element with a "name" child holding the type name and a "value" child holding the string value,
 * plus an optional unit attribute. Deserialization reads the same shape back, requires both
 * children, and keeps the raw name alongside the resolved SettingType. The JSON form is a flat
 * object keyed by raw name, with launch_binary dropped on output; reading it back builds one
 * setting per entry whose key and value are non-null.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SettingsSerializer {

    private static final Logger logger = LoggerFactory.getLogger(SettingsSerializer.class);

    /**
     * Returns a new settings element created by document but not yet attached, so the caller must
     * append it. The unit attribute is written only for non-empty units, and deserializeSetting
     * mirrors this with hasAttribute.
     */
    public static Element serializeSettings(Document document, List<ConcreteSetting> settings) {
        Element settingsNode = document.createElement("settings");
        for (ConcreteSetting setting : settings) {
            Element settingNode = document.createElement("setting");
            Element nameNode = document.createElement("name");
            nameNode.setTextContent(setting.getType().getName());
            settingNode.appendChild(nameNode);
            Element valueNode = document.createElement("value");
            valueNode.setTextContent(setting.getStringValue());
            if (setting.getUnits().length() > 0) {
                valueNode.setAttribute("unit", setting.getUnits());
            }
            settingNode.appendChild(valueNode);
            settingsNode.appendChild(settingNode);
        }
        return settingsNode;
    }

    /**
     * The name text is stored twice: resolved through SettingType.get and kept raw, and the raw
     * form is the key serializeSettingsToJson uses. A missing or empty name, or a missing value
     * element, throws SerializationException. An empty value element is accepted.
     */
    public static ConcreteSetting deserializeSetting(Element settingNode) {
        ConcreteSetting setting = new ConcreteSetting();
        Element nameNode = XmlUtil.findSingleChildElement(settingNode, "name");
        if (XmlUtil.elementIsNotEmpty(nameNode)) {
            setting.setType(SettingType.get(nameNode.getTextContent()));
            setting.setRawName(nameNode.getTextContent());
        } else {
            throw new SerializationException("Setting node does not have name " + settingNode);
        }
        Element valueNode = XmlUtil.findSingleChildElement(settingNode, "value");
        if (valueNode != null) {
            setting.setValue(valueNode.getTextContent());
            if (valueNode.hasAttribute("unit")) {
                setting.setUnits(valueNode.getAttribute("unit"));
            }
        } else {
            throw new SerializationException("Setting node does not have value node " + settingNode);
        }
        return setting;
    }

    /**
     * Looks under the benchmark root. A document without a settings child yields an empty list,
     * because the Element overload accepts null.
     */
    static ImmutableList<ConcreteSetting> deserializeSettings(Document document) {
        Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
        Element settingsNode = XmlUtil.findSingleChildElement(benchmarkNode, "settings");
        return deserializeSettings(settingsNode);
    }

    static ImmutableList<ConcreteSetting> deserializeSettings(Element settingsNode) {
        ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
        if (settingsNode != null) {
            for (Element settingNode : XmlUtil.getElementChildren(settingsNode, "setting")) {
                builder.add(deserializeSetting(settingNode));
            }
        }
        return builder.build();
    }

    /**
     * Keys by raw name, so settings sharing a raw name keep only the last value. launch_binary is
     * removed after the map is filled, wherever it appeared. Key order in the output follows
     * HashMap iteration and is unspecified. A Jackson failure is logged and returns an empty
     * string instead of throwing.
     */
    public static String serializeSettingsToJson(List<ConcreteSetting> settings) {
        ObjectMapper mapperInstance = new ObjectMapper();
        Map<String, Object> settingsMap = new HashMap<String, Object>();
        for (ConcreteSetting setting : settings) {
            settingsMap.put(setting.getRawName(), setting.getValue());
        }
        settingsMap.remove("launch_binary");
        try {
            return mapperInstance.writeValueAsString(settingsMap);
        } catch (JsonProcessingException e) {
            logger.error("Error during serializeSettingsToJson", e);
            return "";
        }
    }

    /***
     * Entry is ignored if key or value is null!
     */
    public static List<ConcreteSetting> deserializeSettingsFromJson(String settingsJson) {
        // Empty or null input, and a null result from the parser, both yield an empty mutable list
        // rather than an exception.
        List<ConcreteSetting> settings = new ArrayList<ConcreteSetting>();
        if (StringUtils.isEmptyOrNull(settingsJson)) {
            return settings;
        }

        Map<String, ?> settingsMap = JsonUtil.deserialize(
                settingsJson, new TypeReference<Map<String, ?>>() { });

        if (settingsMap == null) {
            return settings;
        }

        for (Map.Entry<String, ?> entries : settingsMap.entrySet()) {
            if (entries.getKey() != null
                    && entries.getValue() != null) {
                // Each value is passed to the constructor as the JSON parser produced it, so
                // numbers and booleans are not turned into strings at this point.
                settings.add(new ConcreteSetting(SettingType.get(entries.getKey()), entries.getValue()));
            } else {
                logger.warn("Cannot deserialize setting entry: {}:{}", entries.getKey(), entries.getValue());
            }
        }
        return settings;

    }

}
