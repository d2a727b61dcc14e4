/*
 * Catalogues the benchmark products, each constant holding an id, a display name, a lowercase
 * short name, GUI and command-line executable names, a Status, a Steam app id and development and
 * legacy flags. While the class initializes, SUPPORTED and WITH_ONLINE_RESULTS are built by
 * filtering values() on status, next to fixed, hand-picked product groups. Static lookups resolve
 * a product from an id, an executable name, a short name, a display name or a constant name by
 * scanning values() in declaration order. Most lookups fall back to UNKNOWN, but getByShortName
 * and parseProductByLowerCaseName throw. Jackson writes a product as its short name and reads it
 * back through parseShortName.
 */
package com.nornetec.arielle.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.util.ODataValue;
import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Locale;

public enum Product
{
    /**
     * Constants given a ninth argument of true are legacy, and the rest get isLegacy false. A
     * missing Steam app id is 0, and a missing executable name is an empty string.
     */
    DM( 27, "3DMark", "3dm", "3DMark.exe", "", Status.ONLINE_RESULTS, 223850, false ),
    DM_11( 23, "3DMark 11", "3dm11", "3DMark11.exe", "3DMark11Cmd.exe", Status.ONLINE_RESULTS, 205270, false ),
    DM_VANTAGE( 19, "3DMark Vantage", "3dmv", "3DMarkVantage.exe", "3DMarkVantageCmd.exe", Status.ONLINE_RESULTS, 205250, false, true ),
    DM_06( 14, "3DMark06", "3dm06", "3DMark06.exe", "", Status.ONLINE_RESULTS, 0, false, true ),
    DM_05( 12, "3DMark05", "3dm05", "3DMark05.exe", "", Status.ONLINE_RESULTS, 0, false, true ),
    DM_03( 10, "3DMark03", "3dm03", "3DMark03.exe", "", Status.ONLINE_RESULTS, 0, false, true ),
    DM_01( 0, "3DMark2001", "3dm01", "", "", Status.RETIRED, 0, false ),
    PCMARK_8( 25, "PCMark 8", "pcm8", "PCMark8.exe", "PCMark8Cmd.exe", Status.ONLINE_RESULTS, 236890, false ),
    PCMARK_E( 26, "PCMark Eisa", "pcme", "PCMarkE.exe", "PCMarkECmd.exe", Status.ONLINE_RESULTS, 0, false ),
    PCMARK_10( 28, "PCMark 10", "pcm10", "PCMark10.exe", "PCMark10Cmd.exe", Status.ONLINE_RESULTS, 0, false ),
    PCMARK_7( 24, "PCMark 7", "pcm7", "PCMark7.exe", "PCMark7Cmd.exe", Status.ONLINE_RESULTS, 0, false ),
    PCMARK_VANTAGE( 18, "PCMark Vantage", "pcmv", "PCMark.exe", "", Status.ONLINE_RESULTS, 0, false, true ),
    PCMARK_05( 13, "PCMark05", "pcm05", "PCMark05.exe", "", Status.ONLINE_RESULTS, 0, false, true ),
    PCM_04( 0, "PCMark2004", "pcm04", "", "", Status.RETIRED, 0, false ),
    SERVERMARK_VDI( 54, "ServermarkVdi", "smv", "ServermarkVdi.exe", "ServermarkVdiCmd.exe", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false ),
    SERVERMARK_MT( 55, "ServermarkMediaTranscode", "smm", "ServermarkMediaTranscode.exe", "ServermarkMediaTranscodeCmd.exe", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false ),
    SERVERMARK_WEB( 56, "ServermarkWeb", "smw", "ServermarkWeb.exe", "ServermarkWebCmd.exe", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false ),
    POWER_MARK( 30, "PowerMark", "pwrm", "PowerMark.exe", "PowermarkCmd.exe", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false ),
    SYSTEM_INFO( 100, "Nornetec SystemInfo", "si", "EasyFMSI.exe", "", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false ),
    VIRTUAL_MARK( 22, "VirtualMark", "vm", "fmsi.exe", "", Status.RETIRED, 0, false ),
    VRMARK( 40, "VRMark", "vrm", "VRMark.exe", "VRMarkCmd.exe", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false ),
    VRMARK_LATENCY( 41, "VRMark Latency", "vrml", "VRMarkLatency.exe", "VRMarkLatencyCmd.exe", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false ),
    DM_ANDROID( 50, "3DMarkAndroid", "dma", "", "", Status.ONLINE_RESULTS, 0, true ),
    PCM_ANDROID( 51, "PCMark for Android", "pcma", "", "", Status.ONLINE_RESULTS, 0, true ),
    VRM_ANDROID( 53, "VRMarkAndroid", "vrma", "", "", Status.ONLINE_RESULTS, 0, true ),
    TESTDRIVER_THIRD_PARTY( 42, "Third Party Product", "thirdparty", "", "", Status.UNKNOWN, 0, false ),
    @Deprecated
    DM_ANDROID_SLING_SHOT( 52, "3DMarkAndroidSlingshot", "dmass", "", "", Status.NO_PUBLIC_ONLINE_RESULTS, 0, true ),
    TEST( -2, "Tests", "test", "test", "", Status.UNKNOWN, 0, false ),
    UNSTOPPABLE_GORG( 500, "Unstoppable Gorg", "ug", "", "", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false ),
    UNKNOWN( -1, "Unknown", "unknown", "unknown", "unknown", Status.UNKNOWN, 0, false );
    
    /**
     * isSupported accepts ONLINE_RESULTS and NO_PUBLIC_ONLINE_RESULTS, and only ONLINE_RESULTS
     * places a product in WITH_ONLINE_RESULTS.
     */
    public enum Status
    {
        UNKNOWN, ONLINE_RESULTS, NO_PUBLIC_ONLINE_RESULTS, RETIRED
    }
    
    private final int id;
    // Product name visible to user, like "3DMark".
    private final String name;
    // Short name, like "pcm8"
    private final String shortName;
    // executable file name
    private final String exeName;
    private final Status status;
    /**
     * Steam application id, 0 for constants not given one.
     */
    private final int steamAppId;
    /**
     * Empty when a product has none; findByExeName checks it before exeName.
     */
    private final String cmdLineExeName;
    private final boolean isInDevelopment;           // Product is "in development"
    private final boolean isLegacy;                  // Product is legacy
    
    // Matches every character that is not an ASCII letter or digit.
    private final static CharMatcher matchNonAsciiDigitsAndLetters = CharMatcher.ASCII.and( CharMatcher.JAVA_LETTER_OR_DIGIT ).negate();
    
    /**
     * Holds every constant whose status is ONLINE_RESULTS or NO_PUBLIC_ONLINE_RESULTS, in
     * declaration order.
     */
    static public final ImmutableSet<Product> SUPPORTED = getSupported();
    
    /**
     * Same construction keeping only ONLINE_RESULTS; for example DM and PCMARK_10 are in it, but
     * VRMARK is not.
     */
    public static final ImmutableSet<Product> WITH_ONLINE_RESULTS = getHasOnlineResultsSet();
    
    /**
     * Products which can have multiple product specific results per run.
     */
    public static final ImmutableSet<Product> WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT = ImmutableSet.of( DM, PCMARK_8, PCM_ANDROID, DM_ANDROID );
    
    /**
     * These groups are listed by hand rather than derived from status, so adding or changing a
     * constant does not update them.
     */
    public static final ImmutableSet<Product> DM_PRODUCTS = ImmutableSet.of( DM, Product.DM_ANDROID, DM_11, DM_VANTAGE, DM_06, DM_03, Product.DM_05, Product.DM_01 );
    
    public static final ImmutableSet<Product> DM_WINDOWS_ONLY_SET = ImmutableSet.of( DM );
    
    public static final ImmutableSet<Product> DM_VRM_SET = ImmutableSet.of( DM, VRMARK );
    
    public static final ImmutableSet<Product> VRM_ONLY_SET = ImmutableSet.of( VRMARK );
    
    public static final ImmutableSet<Product> PCM8_ONLY_SET = ImmutableSet.of( PCMARK_8 );
    
    public static final ImmutableSet<Product> PCM10_DM_SET = ImmutableSet.of( PCMARK_10, DM );
    
    public static final ImmutableSet<Product> PCM10_ONLY_SET = ImmutableSet.of( PCMARK_10 );
    
    public static final ImmutableSet<Product> SERVERMARK_ONLY_SET = ImmutableSet.of( SERVERMARK_VDI, SERVERMARK_MT, SERVERMARK_WEB );
    
    public static final ImmutableSet<Product> PCMA_ONLY_SET = ImmutableSet.of( PCM_ANDROID );
    
    public static final ImmutableSet<Product> DM_ALL_PLATFORMS_SET = ImmutableSet.of( DM, DM_ANDROID, DM_ANDROID_SLING_SHOT );
    
    public static final ImmutableSet<Product> DM_MOBILE_PLATFORMS_SET = ImmutableSet.of( DM_ANDROID );
    
    public static final ImmutableSet<Product> VRM_MOBILE_SET = ImmutableSet.of( VRM_ANDROID );
    
    /**
     * Runs during class initialization after every constant exists, so values() is complete here.
     */
    private static ImmutableSet<Product> getSupported()
    {
        ImmutableSet.Builder<Product> builder = new ImmutableSet.Builder<>();
        
        for ( Product product : Product.values() )
        {
            if ( product.isSupported() )
            {
                builder.add( product );
            }
        }
        return builder.build();
    }
    
    private static ImmutableSet<Product> getHasOnlineResultsSet()
    {
        ImmutableSet.Builder<Product> builder = new ImmutableSet.Builder<>();
        
        for ( Product product : Product.values() )
        {
            if ( product.getStatus() == Status.ONLINE_RESULTS )
            {
                builder.add( product );
            }
        }
        return builder.build();
    }
    
    /**
     * Used only by the constants that pass a ninth argument, all of which pass true.
     */
    Product( int id, final String name, final String shortName, final String exeName, final String cmdLineExeName, final Status status, final int steamAppId, final boolean isInDevelopment, final boolean isLegacy )
    {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.exeName = exeName;
        this.cmdLineExeName = cmdLineExeName;
        this.status = status;
        this.steamAppId = steamAppId;
        this.isInDevelopment = isInDevelopment;
        this.isLegacy = isLegacy;
    }
    
    /**
     * Eight-argument form for the remaining constants; isLegacy is always false.
     */
    Product( int id, final String name, final String shortName, final String exeName, final String cmdLineExeName, final Status status, final int steamAppId, final boolean isInDevelopment )
    {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.exeName = exeName;
        this.cmdLineExeName = cmdLineExeName;
        this.status = status;
        this.steamAppId = steamAppId;
        this.isInDevelopment = isInDevelopment;
        isLegacy = false;
    }
    
    public int getId()
    {
        return id;
    }
    
    @ODataValue
    public String getName()
    {
        return name;
    }
    
    @JsonValue
    public String getShortName()
    {
        return shortName;
    }
    
    public String getExeName()
    {
        return exeName;
    }
    
    /**
     * Returns the first constant with the id in declaration order, so id 0 resolves to DM_01; an
     * unmatched id yields UNKNOWN.
     */
    public static Product getProductById( int id )
    {
        for ( Product type : Product.values() )
        {
            if ( type.getId() == id )
            {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * Exact, case-sensitive comparison with the GUI executable name only, not the command-line
     * one; findByExeName checks both and ignores case. Unmatched input yields UNKNOWN.
     */
    public static Product getProductByExeName( String exeName )
    {
        for ( Product type : Product.values() )
        {
            if ( type.getExeName().equals( exeName ) )
            {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * Jackson factory using an exact short-name match, so "PCM8" yields UNKNOWN rather than
     * PCMARK_8; tryParseProductByShortName lowercases first.
     */
    @JsonCreator
    public static Product parseShortName( String name )
    {
        for ( Product type : Product.values() )
        {
            if ( type.getShortName().equals( name ) )
            {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * Same matching as parseShortName, but throws IllegalArgumentException instead of returning
     * UNKNOWN; the short name "unknown" still returns UNKNOWN.
     */
    @JsonIgnore
    public static Product getByShortName( String name )
    {
        for ( Product type : Product.values() )
        {
            if ( type.getShortName().equals( name ) )
            {
                return type;
            }
        }
        throw new IllegalArgumentException( "No product short name for: '" + name + "'" );
    }
    
    /**
     * Tries the short name, then the enum constant name such as "PCMARK_8", never the display
     * name; input matching neither, including null, yields UNKNOWN.
     */
    public static Product parseNameOrShortName( String name )
    {
        Product fromShortName = Product.parseShortName( name );
        if ( fromShortName == UNKNOWN )
        {
            // then try the enum constant name
            for ( Product type : Product.values() )
            {
                if ( type.name().equals( name ) )
                {
                    return type;
                }
            }
            
            return UNKNOWN;
        }
        else
        {
            return fromShortName;
        }
    }
    
    /**
     * Matches the display-name field (type.name here is the field, not Enum.name())
     * case-sensitively: "PCMark 8" yields PCMARK_8, while "PCMARK_8" yields UNKNOWN.
     */
    public static Product parseName( String name )
    {
        for ( Product type : Product.values() )
        {
            if ( type.name.equals( name ) )
            {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * Case-insensitive short-name lookup: "PCM8" becomes "pcm8" and resolves to PCMARK_8, and null
     * or unmatched input yields UNKNOWN. Locale.ROOT keeps the lowercasing independent of the
     * default locale.
     */
    public static Product tryParseProductByShortName( String shortName )
    {
        if ( shortName == null )
        {
            return UNKNOWN;
        }
        
        // short names are lower case
        shortName = shortName.toLowerCase( Locale.ROOT );
        
        for ( Product type : Product.values() )
        {
            if ( type.getShortName().equals( shortName ) )
            {
                return type;
            }
        }
        
        return UNKNOWN;
    }
    
    /**
     * Inverse of getLowerCaseName: "pcmark_8" yields PCMARK_8. Null throws NullPointerException,
     * and no match throws IllegalArgumentException.
     */
    public static Product parseProductByLowerCaseName( final String lowerCaseName )
    {
        Preconditions.checkNotNull( lowerCaseName );
        
        for ( Product type : Product.values() )
        {
            if ( type.getLowerCaseName().equals( lowerCaseName ) )
            {
                return type;
            }
        }
        throw new IllegalArgumentException( "No product for lower case name " + lowerCaseName );
    }
    
    public Status getStatus()
    {
        return status;
    }
    
    public boolean isSupported()
    {
        return getStatus() == Status.ONLINE_RESULTS || getStatus() == Status.NO_PUBLIC_ONLINE_RESULTS;
    }
    
    /**
     * Returns an immutable list of the constants with the given status in declaration order, or an
     * empty list if none match.
     */
    public static List<Product> getByStatus( final Status status )
    {
        ImmutableList.Builder<Product> builder = new ImmutableList.Builder<>();
        for ( Product type : Product.values() )
        {
            if ( type.getStatus() == status )
            {
                builder.add( type );
            }
        }
        return builder.build();
    }
    
    public int getSteamAppId()
    {
        return steamAppId;
    }
    
    /**
     * Case-insensitive match on either executable name, trying each constant's command-line name
     * before its GUI name. Empty names are skipped, so a blank entry never matches. For example
     * "PCMark8Cmd.EXE" yields PCMARK_8, and null or unmatched input yields UNKNOWN.
     */
    public static Product findByExeName( String exeName )
    {
        if ( exeName == null )
        {
            return UNKNOWN;
        }
        
        exeName = exeName.toLowerCase( Locale.ROOT );
        
        for ( Product type : Product.values() )
        {
            if ( type.getCmdLineExeName().length() > 0 && type.getCmdLineExeName().toLowerCase( Locale.ROOT ).equals( exeName ) )
            {
                return type;
            }
            
            if ( type.getExeName().length() > 0 && type.getExeName().toLowerCase( Locale.ROOT ).equals( exeName ) )
            {
                return type;
            }
        }
        
        return UNKNOWN;
    }
    
    public String getCmdLineExeName()
    {
        return cmdLineExeName;
    }
    
    /**
     * Product is "in development"
     */
    public boolean isInDevelopment()
    {
        return isInDevelopment;
    }
    
    /**
     * Product is legacy
     */
    public boolean isLegacy()
    {
        return isLegacy;
    }
    
    /**
     * @return lower case enum constant name.
     */
    public String getLowerCaseName()
    {
        return name().toLowerCase( Locale.ROOT );
    }
    
    /**
     * @return name for use in file names, e.g. pcmark-8 for "PCMark 8".
     * The name is lower case, runs of characters other than ASCII letters and digits
     * are replaced with '-' and trimmed from both ends.
     */
    public String getFilePackageName()
    {
        // For "3DMark Vantage" the lowercase form "3dmark vantage" has its space replaced, giving
        // "3dmark-vantage".
        String mangledName = matchNonAsciiDigitsAndLetters.trimAndCollapseFrom( getName().toLowerCase( Locale.ROOT ), '-' );
        
        return mangledName;
    }
}
