/*
 * Names the kinds of workload output items, each with a long name, a short name, a visibility flag
 * and, for some, a link to another constant. get resolves either name form to a constant, and
 * getRealType redirects the five application entries to their version entries. parseValue builds a
 * display label; for the version entries only, it appends the software part of a "... application
 * on ... machine" value. Unmatched names resolve to UNKNOWN.
 */
package com.nornetec.arielle.model.types;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum OutputItemType {
    UNKNOWN("unknown", "unknown", false),
    OPENCL_DEVICE("opencl_device", "opencl", true),
    VIDEO_ENCODER("video_encoder", "MFTVideoEncoder", true),
    ENCODING_DEVICE("encoding_device", "encoding", true),
    WINDOWED_MODE("windowed_mode", "windowed", true),
    EXTRA_FILE("workload_extra_file", "extrafile", false),
    CPU_INSTRUCTION_SET("cpu_instruction_set", "instructions", true),
    VIDEO_PLAYBACK_MODE("video_playback_mode", "videoplaybackmode", true),
    DEVICE_SELECTION("device_selection", "deviceselection", true),

    /**
     * These five are the only entries with isOfficeData true, so only they get the extended label
     * from parseValue.
     */
    OFFICE_WORD_VERSION("office_word_version", "officeword", true, true),
    OFFICE_EXCEL_VERSION("office_excel_version", "officeexcel", true, true),
    EDGE_VERSION("edge_version", "edge", true, true),
    OFFICE_POWERPOINT_VERSION("office_powerpoint_version", "officepowerpoint", true, true),
    OFFICE_OUTLOOK_VERSION("office_outlook_version", "officeoutlook", true, true),

    /**
     * Each of these points at a version entry declared above it, and Java forbids a constant's
     * arguments from naming a constant declared later, so the version entries must stay first.
     * They share short names with those entries, and get checks constants in declaration order, so
     * get("officeword") returns OFFICE_WORD_VERSION, never OFFICE_WORD.
     */
    OFFICE_WORD("Office_Word", "officeword", OFFICE_WORD_VERSION),
    OFFICE_EXCEL("Office_Excel", "officeexcel", OFFICE_EXCEL_VERSION),
    EDGE("Edge", "edge", EDGE_VERSION),
    OFFICE_POWERPOINT("Office_Powerpoint", "officepowerpoint", OFFICE_POWERPOINT_VERSION),
    OFFICE_OUTLOOK("Office_Outlook", "officeoutlook", OFFICE_OUTLOOK_VERSION),

    STORAGE_PATH("storage_path", "storage_path", false),
    STORAGE_DRIVE("storage_physical_drive", "storage_physical_drive", false),
    STORAGE_DRIVE_NAME("storage_physical_drive_name", "storage_physical_drive_name", false),

    VOLUME_PATH("volume_path", "volume_path", false),
    VOLUME_NAME("volume_name", "volume_name", false),
    VOLUME_SERIAL("volume_serial", "volume_serial", false),
    VOLUME_FLAGS("volume_flags", "volume_flags", false),
    VOLUME_MAX_COMPONENT_LENGTH("volume_max_component_length", "volume_max_component_length", false),
    VOLUME_FILESYSTEM("volume_filesystem", "volume_filesystem", false),

    ORIGINAL_POWER_SCHEME_NAME("original_power_scheme_name", "original_power_scheme_name", false),
    ;

    private final static Logger log = LoggerFactory.getLogger(OutputItemType.class);

    private final String name;
    private final String shortname;
    private final OutputItemType realType;
    private final boolean isOfficeData;
    private final boolean visible;

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public boolean isVisible() { return visible; }

    public OutputItemType getRealType() {
        // Constants without a link return themselves, so the result is never null.
        return (realType != null) ? realType: this;
    }

    // This is a hack for Office Versions they have sw-hw naming
    public String parseValue(String name, String value) {

        // Example: for OFFICE_EXCEL_VERSION with name "Excel" and value "16.0 application on x64
        // machine", software becomes "16.0" and the result is "Excel (16.0)". A null or
        // non-matching value yields "Excel (unknown)". The label uses the name argument, not this
        // constant's name field.
        if(this.isOfficeData) {
            String software = "unknown";
            String machine = "unknown";
            if (value != null) {
                String regex = "(.*) application on (.*) machine";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(value);

                // Each further match overwrites the captured groups, so the last match in the
                // value wins.
                while (matcher.find()) {
                    software = matcher.group(1);
                    machine = matcher.group(2);
                }
            }
            return String.format("%s (%s)", name, software);
        }
        return name;
    }


    /**
     * Linked entries are always visible and never office data.
     */
    OutputItemType(final String name, final String shortname, final OutputItemType realType) {
        this.name = name;
        this.shortname = shortname;
        this.realType = realType;
        isOfficeData = false;
        this.visible = true;
    }

    /**
     * Only the version entries use this form, which also takes the office-data flag.
     */
    OutputItemType(final String name, final String shortname, final boolean isOfficeData, final boolean visible) {
        this.name = name;
        this.shortname = shortname;
        this.realType = null;
        this.isOfficeData = isOfficeData;
        this.visible = visible;
    }

    OutputItemType(final String name, final String shortname, final boolean visible) {
        this.name = name;
        this.shortname = shortname;
        this.realType = null;
        this.isOfficeData = false;
        this.visible = visible;
    }

    public static OutputItemType get(String name) {
        for (OutputItemType type : OutputItemType.values()) {
            // A name is tested against both forms of one constant before moving to the next, so an
            // earlier constant's short name beats a later constant's long name. A null name
            // matches nothing and yields UNKNOWN.
            if (type.getName().equals(name)) {
                return type;
            } else if (type.getShortname().equals(name)) {
                return type;
            }
        }
        if(log.isDebugEnabled()) {
            log.debug("InfoItemType not found with name: {}", name);
        }
        return UNKNOWN;
    }
}
