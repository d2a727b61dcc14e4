/*
 * Enumerates benchmark presets, each holding a numeric id, a display name and a short code, and
 * converts between a preset and those values. Jackson writes a preset as its short code through
 * getShortNameOrDefaultD and reads it back through getPresetByShortName, with DEFAULT's empty code
 * written as "D" and "D" read back as DEFAULT. getPresetByShortName throws on an unmatched code,
 * while getPreset and the try-parse methods fall back to DEFAULT instead. Every lookup scans
 * values() in declaration order and returns the first match.
 */
package com.nornetec.arielle.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

public enum Preset
{
    UNKNOWN(0, "Unknown", "*"),
    ENTRY(1, "Entry", "E"),
    PERFORMANCE(2, "Performance", "P"),
    HIGH(3, "High", "H"),
    EXTREME(4, "Extreme", "X"),
    UNLIMITED(5, "Unlimited", "U"),
    ENTRY_UNLIMITED(7, "Entry Unlimited", "Y"),
    ULTRA(6, "Ultra", "R"),
    ES_30_HDR(11, "Open GL ES 3.0 HDR", "I"),
    ES_31_HDR(12, "Open GL ES 3.1 HDR", "J"),
    ES_30_HDR_UNLIMITED(13, "Open GL ES 3.0 HDR Unlimited", "K"),
    ES_31_HDR_UNLIMITED(14, "Open GL ES 3.1 HDR Unlimited", "L"),
    ES_30(15, "Open GL ES 3.0", "M"),
    ES_31(16, "Open GL ES 3.1", "N"),
    ES_30_UNLIMITED(17, "Open GL ES 3.0 Unlimited", "V"),
    ES_31_UNLIMITED(18, "Open GL ES 3.1 Unlimited", "W"),
    METAL(19, "Metal", "F"),
    METAL_UNLIMITED(20, "Metal Unlimited", "G"),
    CONVENTIONAL(21, "Conventional", "O"),
    ACCELERATED(22, "Accelerated", "A"),
    VULKAN(23, "Vulkan", "B"),
    VULKAN_UNLIMITED(24, "Vulkan Unlimited", "H"),
    DX_11(25, "DirectX 11", "Z"),
    DX_11_UNLIMITED(26, "DirectX 11 Unlimited", "S"),
    EXTREME_UNLIMITED(27, "Extreme Unlimited", "XU"),
    EXTREME_CUSTOM(28, "Extreme custom", "XC"),
    EXTREME_DX12(29, "DirectX 12", "XDX"),
    EXTREME_DX12_UNLIMITED(29, "DirectX 12", "XDXU"),
    EXTREME_DX12_CUSTOM(29, "DirectX 12", "XDXC"),
    DESKTOP(202, "Desktop", "DE"),
    HMD(203, "HMD", "HMD"),
    EXPERIENCE_DESKTOP(204, "Experience Desktop", "EXPD"),
    EXPERIENCE_HMD(204, "Experience HMD", "EXPH"),
    STRESS(205, "Stress", "STR"),
    SUST_QUICK(206, "Sustainability Quick", "SUSTQUICK"),
    SUST_HOUR(207, "Sustainability Hour", "SUSTHOUR"),
    SUST_DAY(208, "Sustainability Day", "SUSTDAY"),
    SUST_WEEK(209, "Sustainability Week", "SUSTWEEK"),
    INTERACTIVE(210, "Interactive", "IA"),
    INTERACTIVE_CUSTOM(211, "Interactive Custom", "IAC"),
    BATTERY_COMPLETE_DISCHARGE(301, "Battery Complete Discharge", "BCD"),
    LEVEL_1(666, "Level 1", "L1"),
    LEVEL_2(667, "Level 2", "L2"),
    CUSTOM(99, "Custom", "C"),
    QUICKRUN(44, "Quickrun", "QR"),
    PCMARK(999, "PCMARK", "PCMARK"),
    ESSENTIALS(100, "Essentials", "Essentials"),
    PRODUCTIVITY(101, "Productivity", "Productivity"),
    DCC(102, "Digital Content Creation", "DCC"),
    GAMING(103, "Gaming", "Gaming"),
    DEFAULT(0, "Default", "");
    
    /**
     * Fixed groupings of presets as immutable sets, so callers can test membership with contains.
     */
    public final static ImmutableSet<Preset> DEFAULT_CUSTOM = ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM);
    public final static ImmutableSet<Preset> ACC_CONV_CUSTOM = ImmutableSet.of(Preset.ACCELERATED, Preset.CONVENTIONAL, Preset.CUSTOM);
    public final static ImmutableSet<Preset> ACC_CONV = ImmutableSet.of(Preset.ACCELERATED, Preset.CONVENTIONAL);
    
    public final static ImmutableSet<Preset> DEFAULT_ONLY_SET = ImmutableSet.of(Preset.DEFAULT);
    public final static ImmutableSet<Preset> UNKNOWN_ONLY_SET = ImmutableSet.of(Preset.UNKNOWN);
    
    private final int id;
    private final String name;
    /**
     * Compact code used in JSON and by the short-name parsers; DEFAULT's is empty and is written
     * as "D" instead.
     */
    private final String shortName;
    
    Preset(int id, String name, String shortName)
    {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
    }
    
    public int getId()
    {
        return id;
    }
    
    public String getName()
    {
        return name;
    }
    
    /**
     * Returns an empty string for CUSTOM, UNKNOWN and DEFAULT, and the display name for every
     * other preset.
     */
    public String getSensibleNameOrEmpty()
    {
        switch ( this )
        {
        case CUSTOM:
        case UNKNOWN:
        case DEFAULT:
            return ""; //$NON-NLS-1$
        default:
            return name;
        }
        
    }
    
    public String getShortName()
    {
        return shortName;
    }
    
    @JsonValue
    public String getShortNameOrDefaultD()
    {
        // DEFAULT has an empty short name, so it is serialized as "D".
        if (this == DEFAULT)
        {
            return "D"; //$NON-NLS-1$
        }
        
        return shortName;
    }
    
    /**
     * Jackson factory: maps "D" to DEFAULT, otherwise returns the first preset whose short code
     * equals the input exactly and case-sensitively, and throws IllegalArgumentException when none
     * does. A null input throws NullPointerException at the "D" check.
     */
    @JsonCreator
    public static Preset getPresetByShortName( String shortName )
    {
        // "D" is the serialized form of DEFAULT, see getShortNameOrDefaultD().
        if (shortName.equals("D"))
        {
        	return DEFAULT;
        }
        
    	for ( Preset item : Preset.values() )
        {
            if ( item.getShortName().equals( shortName ) )
            {
                return item;
            }
        }
        
        throw new IllegalArgumentException( "Failed to parse Preset short name: " + shortName );
    }
    
    /**
     * Exact, case-sensitive short-code match that never throws: null, empty or unmatched input
     * yields DEFAULT. "D" is not special-cased here, but it still ends at DEFAULT through the
     * fallback.
     */
    public static Preset tryParseByShortNameOrDefault( String shortName )
    {
        if ( Strings.isNullOrEmpty( shortName ) )
        {
            return DEFAULT;
        }
        
        for ( Preset p : values() )
        {
            if ( shortName.equals( p.shortName ) )
            {
                return p;
            }
        }
        
        return DEFAULT;
    }
    
    /**
     * Case-insensitive match against the short code and then the display name of each constant, so
     * the first constant in declaration order that matches either field wins. For example "x" and
     * "extreme" both yield EXTREME; null, empty or unmatched input yields DEFAULT.
     */
    public static Preset tryParseByShortNameLongNameOrDefault( String input )
    {
        if ( Strings.isNullOrEmpty( input ) )
        {
            return DEFAULT;
        }
        
        for ( Preset p : values() )
        {
            if ( input.equalsIgnoreCase( p.shortName ) )
            {
                return p;
            }
            if ( input.equalsIgnoreCase( p.name ) )
            {
                return p;
            }
        }
        
        return DEFAULT;
    }
    
    /**
     * Returns the first preset in declaration order with the given id, or DEFAULT if none has it;
     * UNKNOWN is declared first with id 0, so getPreset(0) returns UNKNOWN.
     */
    public static Preset getPreset( int id )
    {
        for ( Preset preset : values() )
        {
            if ( id == preset.getId() )
            {
                return preset;
            }
        }
        
        return DEFAULT;
        
    }
    
    /**
     * Backs isCustom: UNKNOWN, CUSTOM and both Experience presets count as custom, while DEFAULT
     * does not.
     */
    private static final ImmutableSet<Preset> CUSTOM_PRESETS = ImmutableSet.of(UNKNOWN, Preset.CUSTOM, Preset.EXPERIENCE_DESKTOP, Preset.EXPERIENCE_HMD);
    public boolean isCustom()
    {
        return CUSTOM_PRESETS.contains( this );
    }
}
