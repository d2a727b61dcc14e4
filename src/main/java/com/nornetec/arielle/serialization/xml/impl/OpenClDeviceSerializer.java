/*
 * Converts OpenCL device lists between DOM elements and OpenCLDevice objects. Each device element
 * carries id and name children and, when the device has scores, a scores element of named integer
 * entries. Reading starts from an application info element, looks for opencl_device_info and then
 * the two optional lists, opencl_11_devices and opencl_12_devices. Writing builds one list element
 * under a name the caller chooses, which is how the two lists get their distinct names.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_DEVICE;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_ID;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_NAME;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_OPENCL11_DEVICES;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_OPENCL12_DEVICES;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_OPENCL_DEVICE_INFO;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_SCORE;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_SCORES;

import com.nornetec.arielle.model.OpenCLDevice;
import com.nornetec.arielle.model.OpenCLDeviceInfo;
import com.nornetec.arielle.model.OpenCLDeviceScore;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpenClDeviceSerializer {

    /**
     * Expects id and name children to be present, because their text is read without a null check.
     */
    static OpenCLDevice deserializeOpenCLDevice(Element deviceNode) {
        OpenCLDevice openCLDevice = new OpenCLDevice();
        Element idNode = XmlUtil.findSingleChildElement(deviceNode, NODE_ID);
        Element nameNode = XmlUtil.findSingleChildElement(deviceNode, NODE_NAME);
        openCLDevice.setId(idNode.getTextContent());
        openCLDevice.setName(nameNode.getTextContent());

        Element scoresNode = XmlUtil.findSingleChildElement(deviceNode, NODE_SCORES);
        List<Element> scoreNodes = XmlUtil.getElementChildren(scoresNode, NODE_SCORE);
        for (Element scoreNode : scoreNodes) {
            OpenCLDeviceScore openCLDeviceScore = new OpenCLDeviceScore();
            openCLDeviceScore.setName(scoreNode.getAttribute("name"));
            // Integer.parseInt does not trim, so text "1500" gives 1500, while surrounding
            // whitespace, a decimal point or a value beyond int range throws
            // NumberFormatException.
            openCLDeviceScore.setScore(Integer.parseInt(scoreNode.getTextContent()));
            openCLDevice.addScore(openCLDeviceScore);
        }
        return openCLDevice;
    }

    /**
     * Always returns an object. With no opencl_device_info element, or with neither list inside
     * it, the result holds no devices.
     */
    static OpenCLDeviceInfo deserializeOpenCLDeviceInfo(Element appInfoRootNode) {
        OpenCLDeviceInfo openCLDeviceInfo = new OpenCLDeviceInfo();
        Element openCLDeviceInfoNode = XmlUtil.findSingleChildElement(appInfoRootNode, NODE_OPENCL_DEVICE_INFO);
        if (openCLDeviceInfoNode != null) {
            Element openCL11DevicesNode = XmlUtil.findSingleChildElement(openCLDeviceInfoNode, NODE_OPENCL11_DEVICES);
            if (openCL11DevicesNode != null) {
                List<Element> cl11DeviceNodes = XmlUtil.getElementChildren(openCL11DevicesNode, NODE_DEVICE);
                for (Element element : cl11DeviceNodes) {
                    openCLDeviceInfo.addOpenCL11Device(deserializeOpenCLDevice(element));
                }
            }

            Element openCL12DevicesNode = XmlUtil.findSingleChildElement(openCLDeviceInfoNode, NODE_OPENCL12_DEVICES);
            if (openCL12DevicesNode != null) {
                List<Element> cl12DeviceNodes = XmlUtil.getElementChildren(openCL12DevicesNode, NODE_DEVICE);
                for (Element element : cl12DeviceNodes) {
                    openCLDeviceInfo.addOpenCL12Device(deserializeOpenCLDevice(element));
                }
            }
        }
        return openCLDeviceInfo;
    }

    /**
     * Devices are written in input-list order, each with id then name. A device without scores
     * gets no scores element.
     */
    static Element serializeOpenCLDevices(Document document, List<OpenCLDevice> openCLDevices, String nodeName) {
        Element openCLDevicesNode = document.createElement(nodeName);
        for (OpenCLDevice device : openCLDevices) {
            Element openCLDeviceNode = document.createElement(NODE_DEVICE);
            Element idNode = document.createElement(NODE_ID);
            idNode.setTextContent(device.getId());
            openCLDeviceNode.appendChild(idNode);
            Element nameNode = document.createElement(NODE_NAME);
            nameNode.setTextContent(device.getName());
            openCLDeviceNode.appendChild(nameNode);

            // The device is attached before its scores are added. DOM nodes are live, so the later
            // appendChild still ends up in the output.
            openCLDevicesNode.appendChild(openCLDeviceNode);

            if (device.getScores().size() > 0) {
                Element scoresNode = document.createElement(NODE_SCORES);
                for (OpenCLDeviceScore score : device.getScores()) {
                    Element scoreNode = document.createElement(NODE_SCORE);
                    scoreNode.setAttribute("name", score.getName());
                    // Concatenation with "" gives the int's decimal text, for example 1500 becomes
                    // "1500", which deserializeOpenCLDevice parses back with Integer.parseInt.
                    scoreNode.setTextContent("" + score.getScore());
                    scoresNode.appendChild(scoreNode);
                }
                openCLDeviceNode.appendChild(scoresNode);
            }
        }
        return openCLDevicesNode;
    }

}
