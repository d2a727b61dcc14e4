/*
 * Holds one graphics adapter's capability report as Jackson reads it from JSON, and turns the raw
 * values into yes/no answers. Several JSON names differ from the Java names: the dlss1 keys fill
 * the plain dlss fields, the dlss2 keys fill the V21 fields, and adapterUid is unpacked by a
 * private method into an AdapterLuid. Unknown JSON keys are skipped. The derived checks (driver
 * compatibility, XeSS, mesh shader and sampler feedback support) read the stored strings and
 * numbers on each call and treat a missing value as unsupported.
 */
package com.nornetec.choros.model.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.choros.model.state.UiBenchmarkProblem;
import com.nornetec.choros.service.SystemInfoServiceImpl;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfoAdvanced {
	private static final Logger log = LoggerFactory.getLogger(SystemInfoServiceImpl.class);
	private String description;
	private long vendorId;
	private long deviceId;
	private long subSysId;
	private long revision;
	private long rayTracingTier;
	/**
	 * Set only by unpackNested during deserialization; there is no setter, so it stays null when
	 * the JSON has no adapterUid key.
	 */
	private AdapterLuid adapterID;
	private Boolean dlssSupported;
	private Boolean dlssNeedsDriverUpdate;
	private Boolean dlssV21NeedsDriverUpdate;
	private String dlssMinDriverVersion;
	private String dlssV21MinDriverVersion;
	private String dlssVersion;
	private String dlssV21Version;
	private String driverVersion;
	/**
	 * Starts at -1 so that a report without XeSSResult reads as unsupported; getXessSupported
	 * answers true only for 0.
	 */
	private int xessResult = -1;
	private boolean dlss3Supported;
	private boolean dlss3GSupported;
	private String meshShaderTier;
	private String samplerFeedbackTier;
	private Boolean additionalShadingRatesSupported;
	private Boolean vulkan11Supported;
	private int shadingRateTier;
	private int shadingRateImageTileSize;
	private List<MonitorInfo> monitors;
	private List<UiBenchmarkProblem> problems;
	private Boolean integrated;
	private boolean used = false;

	/**
	 * Jackson passes the adapterUid object here as a map; lowPart and highPart must both be
	 * present, because a missing key makes toString throw, and each is parsed from its text, so
	 * JSON numbers and numeric strings both work.
	 */
	@JsonProperty("adapterUid")
	private void unpackNested(Map<String, Object> adapterID) {
		long low =  Long.parseLong(adapterID.get("lowPart").toString());
		long high = Long.parseLong(adapterID.get("highPart").toString());
		this.adapterID = new AdapterLuid(low, high);
	}

	public AdapterLuid getAdapterID() {
		return adapterID;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String Description) {
		this.description = Description;
	}
	public long getVendorId() {
		return vendorId;
	}
	public void setVendorId(long VendorId) {
		this.vendorId = VendorId;
	}
	public long getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(long DeviceId) {
		this.deviceId = DeviceId;
	}
	public long getSubSysId() {
		return subSysId;
	}
	public void setSubSysId(long SubSysId) {
		this.subSysId = SubSysId;
	}
	public long getRevision() {
		return revision;
	}
	public void setRevision(long Revision) {
		this.revision = Revision;
	}

	public long getRayTracingTier() {
		return rayTracingTier;
	}

	public void setRayTracingTier(long rayTracingTier) {
		this.rayTracingTier = rayTracingTier;
	}

	public Boolean getDlssSupported() {
		return dlssSupported;
	}

	/**
	 * The JSON key dlss1Supported lands in this field; the getter returns the raw Boolean, which
	 * may be null.
	 */
	@JsonProperty("dlss1Supported")
	public void setDlssSupported(Boolean dlssSupported) {
		this.dlssSupported = dlssSupported;
	}

	/**
	 * Reads the field filled from the JSON key dlss3Supported; a missing key leaves it false.
	 */
	public boolean isDlss2022Supported() { return dlss3Supported; }

	@JsonProperty("dlss3Supported")
	public void setDlss2022Supported(boolean dlss2022Supported) { this.dlss3Supported = dlss2022Supported; }

	public boolean isDlssG2022Supported() { return dlss3GSupported; }

	@JsonProperty("dlss3GSupported")
	public void setDlssG2022Supported(boolean dlssG2022Supported) {
		this.dlss3GSupported = dlssG2022Supported;
	}

	@JsonProperty("dlss1NeedsDriverUpdate")
	public void setDlssNeedsDriverUpdate(Boolean dlssNeedsDriverUpdate) {
		this.dlssNeedsDriverUpdate = dlssNeedsDriverUpdate;
	}

	/**
	 * The JSON key is capitalized as DriverVersion, unlike the other keys.
	 */
	@JsonProperty("DriverVersion")
	public void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	/**
	 * Returns false rather than null when the JSON had no dlss1NeedsDriverUpdate key.
	 */
	public Boolean getDlssNeedsDriverUpdate() {
		return dlssNeedsDriverUpdate == null ? false : dlssNeedsDriverUpdate;
	}

	/**
	 * The dlss2 keys fill the V21 fields, here and in the min-driver and version setters below.
	 */
	@JsonProperty("dlss2NeedsDriverUpdate")
	public void setDlssV21NeedsDriverUpdate(Boolean dlssNeedsDriverUpdate) {
		this.dlssV21NeedsDriverUpdate = dlssNeedsDriverUpdate;
	}

	public Boolean getDlssV21NeedsDriverUpdate() {
		return dlssV21NeedsDriverUpdate == null ? false : dlssV21NeedsDriverUpdate;
	}

	@JsonProperty("dlss1MinDriverVersion")
	public void setDlssMinDriverVersion(String dlssMinDriverVersion) {
		this.dlssMinDriverVersion = dlssMinDriverVersion;
	}

	public String getDlssMinDriverVersion() {
		return dlssMinDriverVersion;
	}

	@JsonProperty("dlss2MinDriverVersion")
	public void setDlssV21MinDriverVersion(String dlssMinDriverVersion) {
		this.dlssV21MinDriverVersion = dlssMinDriverVersion;
	}

	public String getDlssV21MinDriverVersion() {
		return dlssV21MinDriverVersion;
	}

	@JsonProperty("dlss1Version")
	public void setDlssVersion(String dlssVersion) {
		this.dlssVersion = dlssVersion;
	}

	public String getDlssVersion() {
		return dlssVersion;
	}

	@JsonProperty("dlss2Version")
	public void setDlssV21Version(String dlssVersion) {
		this.dlssV21Version = dlssVersion;
	}

	public String getDlssV21Version() {
		return dlssV21Version;
	}

	/**
	 * True when dlssVersion is present and its major part is at least 1; a null version gives
	 * false without parsing.
	 */
	public boolean isDlssCompatibleDriver() {
		boolean compatible = false;
		if (dlssVersion != null) {
			Version version = new Version(dlssVersion);
			compatible = version.getMajor() >= 1;
		}
		return compatible;
	}

	public boolean isDlssV21CompatibleDriver() {
		boolean compatible = false;
		if (dlssV21Version != null) {
			Version version = new Version(dlssV21Version);
			// Requires at least 2.1: major 3 with minor 0 passes, major 2 with minor 1 passes,
			// major 2 with minor 0 fails.
			compatible = version.getMajor() > 2 || (version.getMajor() == 2 && version.getMinor() >= 1);
		}
		return compatible;
	}

	public Boolean getVulkan11Supported() {
		return vulkan11Supported == null ? Boolean.FALSE : vulkan11Supported;
	}

	public void setVulkan11Supported(Boolean vulkan11Supported) {
		this.vulkan11Supported = vulkan11Supported;
	}

	public boolean getXessSupported() {
		return xessResult == 0;
	}

	@JsonProperty("XeSSResult")
	public void setXeSSResult(int value) {
		this.xessResult = value;
	}

	public Boolean getAdditionalShadingRatesSupported() {
		return additionalShadingRatesSupported;
	}

	public void setAdditionalShadingRatesSupported(Boolean additionalShadingRatesSupported) {
		this.additionalShadingRatesSupported = additionalShadingRatesSupported;
	}

	public int getShadingRateTier() {
		return shadingRateTier;
	}

	public void setShadingRateTier(int shadingRateTier) {
		this.shadingRateTier = shadingRateTier;
	}

	public int getShadingRateImageTileSize() {
		return shadingRateImageTileSize;
	}

	public void setShadingRateImageTileSize(int shadingRateImageTileSize) {
		this.shadingRateImageTileSize = shadingRateImageTileSize;
	}

	public List<MonitorInfo> getMonitors() {
		return monitors;
	}

	public void setMonitors(List<MonitorInfo> monitors) {
		this.monitors = monitors;
	}

	/**
	 * Pairs the two halves of the adapter identifier read from adapterUid; its constructor is
	 * private, so instances come only from unpackNested.
	 */
	public static class AdapterLuid {
		private long LowPart;
		private long HighPart;
		private AdapterLuid(long LowPart, long HighPart) {
			this.LowPart = LowPart;
			this.HighPart = HighPart;
		}
		public long getLowPart() {
			return LowPart;
		}
		public void setLowPart(long LowPart) {
			this.LowPart = LowPart;
		}
		public long getHighPart() {
			return HighPart;
		}
		public void setHighPart(long HighPart) {
			this.HighPart = HighPart;
		}
		/**
		 * Combines the halves into one long by shifting HighPart into the upper 32 bits; for
		 * HighPart 1 and LowPart 5 the result is 4294967301.
		 */
		public long getId() {
			return HighPart << 32 | LowPart;
		}
		@Override
		public String toString() {
			// The text form is the combined decimal id, not the two halves.
			return ""+ getId();
		}
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	@JsonIgnore
	public boolean isUsed() {
		return used;
	}

	@JsonIgnore
	public List<UiBenchmarkProblem> getProblems() {
		return problems;
	}

	public void setProblems(List<UiBenchmarkProblem> problems) {
		this.problems = problems;
	}

	@JsonIgnore
	public Boolean isIntegrated() {
		// Null until setIntegrated is called, since the field is a Boolean with no default.
		return integrated;
	}
	public void setIntegrated(boolean integrated) { this.integrated = integrated; }

	/**
	 * Parses meshShaderTier as an integer and requires 10 or more; a value that does not parse is
	 * logged and counted as 0, so "10" gives true while "abc" or null gives false.
	 */
	public Boolean hasMeshShaderSupport() {
		boolean meshShaderSupported = false;
		if (meshShaderTier != null) {
			int version = 0;
			try {
				version = Integer.parseInt(meshShaderTier);
			} catch (Exception e) {
				log.error("Cannot parse meshShaderTier from value {}", meshShaderTier);
			}
			meshShaderSupported = version >= 10;
		}
		return meshShaderSupported;
	}

	public void setMeshShaderTier(String meshShaderTier) {
		this.meshShaderTier = meshShaderTier;
	}

	/**
	 * Same scheme as hasMeshShaderSupport with a threshold of 90: "90" gives true, while "89" or
	 * an unparsable value gives false.
	 */
	public Boolean hasSamplerFeedbackSupport() {
		boolean samplerFeedbackSupported = false;
		if (samplerFeedbackTier != null) {
			int version = 0;
			try {
				version = Integer.parseInt(samplerFeedbackTier);
			} catch (Exception e) {
				log.error("Cannot parse samplerFeedbackTier from value {}", samplerFeedbackTier);
			}
			samplerFeedbackSupported = version >= 90;
		}
		return samplerFeedbackSupported;
	}

	public void setSamplerFeedbackTier(String samplerFeedbackTier) {
		this.samplerFeedbackTier = samplerFeedbackTier;
	}
}
