/*
 * Fixed lookup data that links the platform's DLC names and numeric ids to the internal chops test
 * names, plus string constants for command prefixes and leaderboard keys. Each lookup method scans
 * WEGAME_DLC_DATAS in order and returns the first match, or null when nothing matches. Time Spy is
 * the special case: two rows share the chops name time-spy-test, so the lookups from a chops name
 * ask WegameData whether the full upgrade is owned and choose between the full and free entries
 * from that.
 */
package com.nornetec.choros.wegame.model;

import com.nornetec.arielle.model.Version;
import com.google.common.collect.ImmutableList;

public class WegameConstants {
	public static final String WEGAME_COMMAND_PREFIX = "WEGAME COMMAND:";
	public static final String FIELD_SEPARATOR = ":";
	public static final String ADVANCED_DLC_NAME = "3DMark Advanced";
    public static final String TIME_SPY_FREE = "3DMark Time Spy benchmark";
    public static final String TIME_SPY_FULL = "3DMark Time Spy upgrade";
	/**
	 * Both the TIME_SPY_FREE and TIME_SPY_FULL rows below map to this chops name, which is why the
	 * reverse lookups branch on it before scanning the table.
	 */
	public static final String TIME_SPY_CHOPS = "time-spy-test";

    public static final String PORT_ROYAL = "3DMark Port Royal upgrade";

    public static final String NVIDIA_DLSS = "3DMark Nvidia DLSS upgrade";

    public static final String VRS_TEST = "3DMark VRS feature test";

    public static final String STORAGE = "3DMark Storage Benchmark";

    /**
     * Row order matters, because every lookup stops at the first match. The three flags are owned,
     * installed and upgradeable, in that order. Rows built with an empty WegameDlcId carry id -1,
     * so several rows share -1, and a lookup by id -1 returns the first of them, sling-shot-test.
     * The storage and speed-way rows are the only ones with owned and installed set to false.
     */
    public static final ImmutableList<WegameDlcData> WEGAME_DLC_DATAS = ImmutableList.of(
		new WegameDlcData(new WegameDlcId(2000726), "3DMark Ice Storm benchmark", "ice-storm-test", true, true, false),
		new WegameDlcData(new WegameDlcId(2000727), "3DMark Fire Strike benchmark", "fire-strike-test", true, true, false),
		new WegameDlcData(new WegameDlcId(2000704), "3DMark Cloud Gate benchmark", "cloud-gate-test", true, true, false),
		new WegameDlcData(new WegameDlcId(2000724), "3DMark Sky Diver benchmark", "sky-diver-test", true, true, false),
        new WegameDlcData(new WegameDlcId(2000705), "3DMark API Overhead feature test", "api-overhead-test", true, true, false),
		new WegameDlcData(new WegameDlcId(), "3DMark Sling Shot Extreme benchmark", "sling-shot-test", true, true, false),
		new WegameDlcData(new WegameDlcId(2000723), "3DMark Time Spy upgrade", "time-spy-test", true, true, false),
		new WegameDlcData(new WegameDlcId(), "3DMark Time Spy benchmark", "time-spy-test", true, true, false),
		new WegameDlcData(new WegameDlcId(), "VRMark Preview", "vr-teaser", true, true, false),
		new WegameDlcData(new WegameDlcId(2000725), "3DMark Night Raid benchmark", "night-raid-test", true, true, false),
		new WegameDlcData(new WegameDlcId(2000831), "3DMark Port Royal upgrade", "port-royal-test", true, true, false),
        new WegameDlcData(new WegameDlcId(2001067), "3DMark Nvidia DLSS upgrade", "nvidia-dlss-test", true, true, false),
        new WegameDlcData(new WegameDlcId(2001085), "2001085", "pci-express-test", true, true, false),
        new WegameDlcData(new WegameDlcId(), VRS_TEST, "vrs-feature-test", true, true, false),
        new WegameDlcData(new WegameDlcId(), "3DMark Wild Life benchmark", "wild-life-test", true, true, false),
        new WegameDlcData(new WegameDlcId(), "3DMark DirectX Raytracing feature test", "directx-raytracing-feature-test", true, true, false),
        new WegameDlcData(new WegameDlcId(), "3DMark Mesh Shader feature test", "mesh-shader-feature-test", true, true, false),
        new WegameDlcData(new WegameDlcId(), "3DMark Sampler Feedback feature test", "sampler-feedback-feature-test", true, true, false),
        new WegameDlcData(new WegameDlcId(), "3DMark CPU Profile test", "cpu-profile-test", true, true, false),
        new WegameDlcData(new WegameDlcId(2001453), STORAGE, "storage-test", false, false, false),
		new WegameDlcData(new WegameDlcId(), "3DMark Intel XeSS feature test", "intel-xess-feature-test", true, true, false),
		new WegameDlcData(new WegameDlcId(2001830), "3DMark Speed Way test", "speed-way-test", false, false, false));

    public static final Version VERSION_ZERO = new Version("0.0");

    public static final String WEGAME_LEADERBOARD_APIOVERHEAD = "API_OVERHEAD";
    public static final String WEGAME_LEADERBOARD_CLOUDGATE = "CLOUD_GATE";
    public static final String WEGAME_LEADERBOARD_FIRESTRIKE = "FIRE_STRIKE";
    public static final String WEGAME_LEADERBOARD_ICESTORM = "ICE_STORM";
	public static final String WEGAME_LEADERBOARD_NIGHTRAID = "NIGHT_RAID";
    public static final String WEGAME_LEADERBOARD_SKYDIVER = "SKY_DIVER";
	public static final String WEGAME_LEADERBOARD_TIMESPY = "TIME_SPY";

	/**
	 * Matches the exact, case-sensitive platform name, for example "3DMark Time Spy upgrade" gives
	 * "time-spy-test". equals is called on the table value, so a null or unknown name returns null
	 * rather than throwing.
	 */
	public static String getChopsDlcNameFromWegameDlcName(String wegameDlcName) {
		String chopsDlcName = null;
		for(WegameDlcData wegameDlcData: WEGAME_DLC_DATAS) {
			if(wegameDlcData.getWegameDlcName().equals(wegameDlcName)) {
				chopsDlcName = wegameDlcData.getChopsDlcName();
				break;
			}
		}
		return chopsDlcName;
	}

	/**
	 * equals is called on chopsDlcName, so a null argument throws NullPointerException. For
	 * time-spy-test the table is not scanned. An owned TIME_SPY_FULL record in wegameData gives
	 * the upgrade name, and a missing or unowned record gives the free benchmark name. Other names
	 * take the first table row with that chops name, or null.
	 */
	public static String getWegameDlcNameFromChopsDlcName(WegameData wegameData, String chopsDlcName) {
		String wegameDlcName = null;
		if(chopsDlcName.equals(TIME_SPY_CHOPS)) {
			InstallState fullVersionInstallState = wegameData.getInstallStateByDlcName(TIME_SPY_FULL);
			if(fullVersionInstallState != null && fullVersionInstallState.isOwned()) {
				wegameDlcName = TIME_SPY_FULL;
			} else {
				wegameDlcName = TIME_SPY_FREE;
			}
		} else {
			for(WegameDlcData wegameDlcData: WEGAME_DLC_DATAS) {
				if(wegameDlcData.getChopsDlcName().equals(chopsDlcName)) {
					wegameDlcName = wegameDlcData.getWegameDlcName();
					break;
				}
			}
		}
		return wegameDlcName;
	}

	/**
	 * Same Time Spy rule as above, but when the full upgrade is missing or not owned the result is
	 * null instead of an id, since the free benchmark row has no real id. It builds a new id of
	 * 2000723, the same value as the upgrade row. Other chops names return the row's own
	 * WegameDlcId object, which may hold the -1 placeholder.
	 */
	public static WegameDlcId getWegameDlcIdFromChopsDlcName(WegameData wegameData, String chopsDlcName) {
		WegameDlcId wegameDlcId = null;
		if(chopsDlcName.equals(TIME_SPY_CHOPS)) {
			InstallState fullVersionInstallState = wegameData.getInstallStateByDlcName(TIME_SPY_FULL);
			if(fullVersionInstallState != null && fullVersionInstallState.isOwned()) {
				wegameDlcId = new WegameDlcId(2000723);
			}
		} else {
			for(WegameDlcData wegameDlcData: WEGAME_DLC_DATAS) {
				if(wegameDlcData.getChopsDlcName().equals(chopsDlcName)) {
					wegameDlcId = wegameDlcData.getDlcId();
					break;
				}
			}
		}
		return wegameDlcId;
	}

	/**
	 * Compares Integer values with equals, so a new WegameDlcId with the same number matches;
	 * dlcId and the number it holds must not be null. Example: 2000723 gives "time-spy-test", and
	 * -1 gives "sling-shot-test", the first row with the placeholder.
	 */
	public static String getChopsDlcNameFromWegameDlcId(WegameData wegameData, WegameDlcId dlcId) {
		String chopsDlcName = null;
		for(WegameDlcData wegameDlcData: WEGAME_DLC_DATAS) {
			if(wegameDlcData.getDlcId().getDlc_id().equals(dlcId.getDlc_id())) {
				chopsDlcName = wegameDlcData.getChopsDlcName();
				break;
			}
		}
		return chopsDlcName;
	}
}
