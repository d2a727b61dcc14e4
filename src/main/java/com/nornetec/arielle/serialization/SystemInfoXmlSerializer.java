/*
 * Declares reading a system-info DOM Document into a full model, or into a flat string map for one
 * component category. It also declares reading single memory figures: total system memory, the
 * first GPU's memory, and the memory clock speed paired with its type.
 */
package com.nornetec.arielle.serialization;

import com.nornetec.arielle.model.si.MemoryType;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.util.Pair;

import java.util.Map;

import org.w3c.dom.Document;

public interface SystemInfoXmlSerializer {

	SystemInfoXmlModel deserializeDocument(Document doc);

	Map<String, String> deserializeDocumentForComponent(
			SystemInfoComponentType componentType, Document doc);
	
	int getTotalSystemMemoryForDevice(Document systemInfoDoc);
	
	int getTotalGpuMemoryForFirstGpu(Document systemInfoDoc);
	
	/**
	 * @return a pair of Integer, MemoryType: Left = clock speed, right = memory type
	 */
	Pair<Integer, MemoryType> getMemoryClockSpeedAndType(Document systemInfoDoc);
}
