/*
 * Declares reading mobile and server system info from text or raw bytes, and writing mobile system
 * info back to text. The byte-array readers are marked as possibly returning null.
 */
package com.nornetec.arielle.serialization;

import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;

import javax.annotation.CheckForNull;

public interface SystemInfoSerializer {

	MobileSystemInfo deserialize(String jsonString);
	
	@CheckForNull MobileSystemInfo deserialize(byte[] jsonString);

	SystemInfoServermark deserializeServermarkSysteminfo(String jsonString);
	
	@CheckForNull SystemInfoServermark deserializeServermarkSysteminfo(byte[] jsonBytes);
	
	String serialize(MobileSystemInfo systemInfo);

}
