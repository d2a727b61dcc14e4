/*
 * Defines the workload constants as an enum, each built from three constructor values: a Preset,
 * an external name used as the lookup key, and a display label. When the class initializes,
 * buildByName reads values() in declaration order into one immutable map keyed by the external
 * name. get, findByName and getByCamelCaseName all read that map and differ only in how a miss is
 * handled and whether a few names are rewritten first. isDemo and isStressTest test the constant
 * identifier itself, not the external name. The static sets and lists at the end are written out
 * by hand, and none is derived from presets, names or identifiers.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * Declaration order fixes ordinal(), the order of values() and so the order in which buildByName
 * inserts keys, so inserting a constant in the middle shifts the ordinal of every later one. A new
 * constant's second argument becomes a map key and must differ from every other key, or building
 * the map fails during class initialization.
 */
public enum WorkloadType {
  @Deprecated UNKNOWN(Preset.UNKNOWN, "", ""),

  /**
   * The two IN_DEVELOPMENT constants are ordinary DEFAULT-preset entries, and their keys InDev1
   * and InDev2 resolve through get and findByName like any other key.
   */
  IN_DEVELOPMENT_1(Preset.DEFAULT, "InDev1", "In development 1"),
  IN_DEVELOPMENT_2(Preset.DEFAULT, "InDev2", "In development 2"),

  /**
   * In the PCM8_ group the key is mostly the identifier in camel case behind a Pcm8 prefix, e.g.
   * PCM8_WRITING has the key Pcm8Writing. Lookups need that exact string, not the identifier and
   * not the display label.
   */
  PCM8_THE_WEB_JUNGLE_PIN(Preset.DEFAULT, "Pcm8TheWebJunglePin", "Web Browsing - JunglePin"),
  PCM8_THE_WEB_AMAZONIA(Preset.DEFAULT, "Pcm8TheWebAmazonia", "Web Browsing - Amazonia"),
  PCM8_WRITING(Preset.DEFAULT, "Pcm8Writing", "Writing"),
  /**
   * The display labels of the two VIDEO_TO_GO constants say part 1 and part 2, while their keys
   * carry the resolution (Pcm8VideoToGo720p, Pcm8VideoToGo1080p). Only the key is used for lookup,
   * so code must pass the resolution form.
   */
  PCM8_VIDEO_TO_GO_720P(Preset.DEFAULT, "Pcm8VideoToGo720p", "Video To Go part 1"),
  PCM8_VIDEO_TO_GO_1080P(Preset.DEFAULT, "Pcm8VideoToGo1080p", "Video To Go part 2"),
  PCM8_MUSIC_TO_GO(Preset.DEFAULT, "Pcm8MusicToGo", "Music To Go"),
  PCM8_CASUAL_GAMING(Preset.DEFAULT, "Pcm8CasualGaming", "Casual Gaming"),
  /**
   * The label Photo Editing shares no wording with the key Pcm8InteractivePhotoEditing, which
   * shows that labels cannot be turned back into keys.
   */
  PCM8_INTERACTIVE_PHOTO_EDITING(
      Preset.DEFAULT, "Pcm8InteractivePhotoEditing", "Photo Editing"),
  PCM8_BATCH_PHOTO_EDITING(Preset.DEFAULT, "Pcm8BatchPhotoEditing", "Batch Photo Editing"),

  PCM8_BATCH_VIDEO_EDITING1(Preset.DEFAULT, "Pcm8BatchVideoEditing1", "Video Editing part 1"),
  @Deprecated PCM8_BATCH_VIDEO_EDITING2(Preset.UNKNOWN, "Pcm8BatchVideoEditing2", "Video Editing part 2 ?"),
  PCM8_BATCH_VIDEO_EDITING2_CONVENTIONAL(
      Preset.CONVENTIONAL, "Pcm8BatchVideoEditing2O", "Video Editing part 2 Conventional"),
  PCM8_BATCH_VIDEO_EDITING2_ACCELERATED(
      Preset.ACCELERATED, "Pcm8BatchVideoEditing2A", "Video Editing part 2 Accelerated"),

  PCM8_MAINSTREAM_GAMING1(Preset.DEFAULT, "Pcm8MainstreamGaming1", "Mainstream Gaming part 1"),
  PCM8_MAINSTREAM_GAMING2(Preset.DEFAULT, "Pcm8MainstreamGaming2", "Mainstream Gaming part 2"),

  /**
   * This is the same triple as above: a deprecated base plus O and A variants. Nothing maps the
   * base key onto a variant, so a caller that wants the CONVENTIONAL or ACCELERATED workload must
   * pass the suffixed key itself.
   */
  @Deprecated PCM8_VIDEO_CHAT_VIDEO_PLAYBACK1(
      Preset.UNKNOWN, "Pcm8VideoChatVideoPlayback1", "Video Chat playback 1 ?"),
  PCM8_VIDEO_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm8VideoChatVideoPlayback1O", "Video Chat playback 1 Conventional"),
  PCM8_VIDEO_CHAT_VIDEO_PLAYBACK1_ACCELERATED(Preset.ACCELERATED, "Pcm8VideoChatVideoPlayback1A", "Video Chat playback 1 Accelerated"),

  @Deprecated PCM8_VIDEO_CHAT_VIDEO_ENCODING(Preset.UNKNOWN, "Pcm8VideoChatVideoEncoding", "Video Chat encoding ?"),
  PCM8_VIDEO_CHAT_VIDEO_ENCODING_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm8VideoChatVideoEncodingO", "Video Chat encoding Conventional"),
  PCM8_VIDEO_CHAT_VIDEO_ENCODING_ACCELERATED(Preset.ACCELERATED, "Pcm8VideoChatVideoEncodingA", "Video Chat encoding Accelerated"),

  PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1(
      Preset.DEFAULT, "Pcm8VideoGroupChatVideoPlayback1", "Video Group Chat playback 1"),
  PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm8VideoGroupChatVideoPlayback1O", "Video Group Chat playback 1 Conventional"),
  PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_ACCELERATED(Preset.ACCELERATED, "Pcm8VideoGroupChatVideoPlayback1A", "Video Group Chat playback 1 Accelerated"),

  @Deprecated PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2(Preset.UNKNOWN, "Pcm8VideoGroupChatVideoPlayback2", "Video Group Chat playback 2"),
  PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm8VideoGroupChatVideoPlayback2O", "Video Group Chat playback 2 Conventional"),
  PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_ACCELERATED(Preset.ACCELERATED, "Pcm8VideoGroupChatVideoPlayback2A", "Video Group Chat playback 2 Accelerated"),

  @Deprecated PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3(Preset.UNKNOWN, "Pcm8VideoGroupChatVideoPlayback3", "Video Group Chat playback 3"),
  PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm8VideoGroupChatVideoPlayback3O", "Video Group Chat playback 3 Conventional"),
  PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_ACCELERATED(Preset.ACCELERATED, "Pcm8VideoGroupChatVideoPlayback3A", "Video Group Chat playback 3 Accelerated"),

  /**
   * The deprecated encoding base keeps its own key Pcm8VideoGroupChatVideoEncoding, so old stored
   * keys still resolve to it rather than failing in get.
   */
  @Deprecated PCM8_VIDEO_GROUP_CHAT_VIDEO_ENCODING(Preset.UNKNOWN, "Pcm8VideoGroupChatVideoEncoding", "Video Group Chat encoding ?"),
  PCM8_VIDEO_GROUP_CHAT_VIDEO_ENCODING_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm8VideoGroupChatVideoEncodingO", "Video Group Chat encoding Conventional"),
  PCM8_VIDEO_GROUP_CHAT_VIDEO_ENCODING_ACCELERATED(Preset.ACCELERATED, "Pcm8VideoGroupChatVideoEncodingA", "Video Group Chat encoding Accelerated"),

  /**
   * Several PCM8_STORAGE_ constants have a counterpart further down whose key lacks the Storage
   * part. The two spellings are separate map keys that resolve to separate constants, and no
   * lookup falls back from one to the other.
   */
  PCM8_STORAGE_WORLD_OF_WARCRAFT(
      Preset.DEFAULT, "Pcm8StorageWorldOfWarcraft", "Storage - World of Warcraft"),
  PCM8_STORAGE_BATTLEFIELD3(Preset.DEFAULT, "Pcm8StorageBattlefield3", "Storage - Battlefield 3"),
  PCM8_STORAGE_ADOBE_PHOTOSHOP_LIGHT(
      Preset.DEFAULT, "Pcm8StorageAdobePhotoshopLight", "Storage - Adobe Photoshop light"),
  PCM8_STORAGE_ADOBE_PHOTOSHOP_HEAVY(
      Preset.DEFAULT, "Pcm8StorageAdobePhotoshopHeavy", "Storage - Adobe Photoshop heavy"),
  PCM8_STORAGE_ADOBE_INDESIGN(
      Preset.DEFAULT, "Pcm8StorageAdobeInDesign", "Storage - Adobe InDesign"),
  PCM8_STORAGE_ADOBE_AFTER_EFFECTS(
      Preset.DEFAULT, "Pcm8StorageAdobeAfterEffects", "Storage - Adobe After Effects"),
  PCM8_STORAGE_ADOBE_ILLUSTRATOR(
      Preset.DEFAULT, "Pcm8StorageAdobeIllustrator", "Storage - Adobe Illustrator"),
  PCM8_STORAGE_MICROSOFT_WORD(
      Preset.DEFAULT, "Pcm8StorageMicrosoftWord", "Storage - Microsoft Word"),
  PCM8_STORAGE_MICROSOFT_EXCEL(
      Preset.DEFAULT, "Pcm8StorageMicrosoftExcel", "Storage - Microsoft Excel"),
  PCM8_STORAGE_MICROSOFT_POWER_POINT(
      Preset.DEFAULT, "Pcm8StorageMicrosoftPowerPoint", "Storage - Microsoft PowerPoint"),
  PCM8_EXPANDED_STORAGE_CONSISTENCY(
      Preset.DEFAULT, "Pcm8ExpandedStorageConsistency", "Expanded Storage - Consistency"),
  PCM8_EXPANDED_STORAGE_ADAPTIVITY(
      Preset.DEFAULT,
      "Pcm8ExpandedStorageAdaptivity",
      "Expanded Storage - Adaptivity (placeholder workload)"),
  /**
   * These non-storage application constants use the same Preset.DEFAULT as their storage
   * counterparts above, so getPreset cannot tell the two families apart; only the key or the
   * identifier can.
   */
  PCM8_ADOBE_PHOTOSHOP_LIGHT(
      Preset.DEFAULT, "Pcm8AdobePhotoshopLight", "Adobe Photoshop Light"),
  PCM8_ADOBE_PHOTOSHOP_HEAVY(
      Preset.DEFAULT, "Pcm8AdobePhotoshopHeavy", "Adobe Photoshop Heavy"),
  PCM8_ADOBE_INDESIGN(Preset.DEFAULT, "Pcm8AdobeInDesign", "Adobe InDesign"),
  PCM8_ADOBE_AFTER_EFFECTS(
      Preset.DEFAULT, "Pcm8AdobeAfterEffects", "Adobe After Effects"),
  PCM8_ADOBE_ILLUSTRATOR(Preset.DEFAULT, "Pcm8AdobeIllustrator", "Adobe Illustrator"),
  PCM8_MICROSOFT_WORD(Preset.DEFAULT, "Pcm8MicrosoftWord", "Microsoft Word"),
  PCM8_MICROSOFT_EXCEL(Preset.DEFAULT, "Pcm8MicrosoftExcel", "Microsoft Excel"),
  PCM8_MICROSOFT_POWER_POINT(Preset.DEFAULT, "Pcm8MicrosoftPowerPoint", "Microsoft PowerPoint"),

  /**
   * The PCM8_OPENCL_ constants are single DEFAULT-preset entries with no O/A split. Their keys put
   * an extra word right after Pcm8, so they do not collide with the split constants above that
   * name the same workload.
   */
  PCM8_OPENCL_VIDEO_CHAT_VIDEO_PLAYBACK1(
      Preset.DEFAULT, "Pcm8OpenCLVideoChatVideoPlayback1", "OpenCL test - Video Chat playback 1"),
  PCM8_OPENCL_VIDEO_CHAT_VIDEO_ENCODING(
      Preset.DEFAULT, "Pcm8OpenCLVideoChatVideoEncoding", "OpenCL test - Video Chat encoding"),
  PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1(Preset.DEFAULT,
      "Pcm8OpenCLVideoGroupChatVideoPlayback1",
      "OpenCL test - Video Group Chat playback 1"),
  PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2(Preset.DEFAULT,
      "Pcm8OpenCLVideoGroupChatVideoPlayback2",
      "OpenCL test - Video Group Chat playback 2"),
  PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3(Preset.DEFAULT,
      "Pcm8OpenCLVideoGroupChatVideoPlayback3",
      "OpenCL test - Video Group Chat playback 3"),
  PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_ENCODING(Preset.DEFAULT,
      "Pcm8OpenCLVideoGroupChatVideoEncoding",
      "OpenCL test - Video Group Chat encoding"),
  PCM8_OPENCL_BATCH_VIDEO_EDITING2(Preset.DEFAULT, "Pcm8OpenCLBatchVideoEditing2", "OpenCL test - Video Editing part 2"),

  /**
   * The PCM85_ constants reuse PCM8_ workload names with a Pcm85 key prefix. Where a label would
   * repeat a PCM8_ label it ends in v2, but the label plays no part in lookup, so the Pcm85 prefix
   * is what separates the two generations.
   */
  PCM85_OPENCL_VIDEO_CHAT_VIDEO_PLAYBACK1(Preset.DEFAULT, "Pcm85OpenCLVideoChatVideoPlayback1", "OpenCL test - Video Chat playback 1 v2"),
  PCM85_OPENCL_VIDEO_CHAT_VIDEO_ENCODING(Preset.DEFAULT, "Pcm85OpenCLVideoChatVideoEncoding", "OpenCL test - Video Chat encoding v2"),
  PCM85_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1(Preset.DEFAULT, "Pcm85OpenCLVideoGroupChatVideoPlayback1", "OpenCL test - Video Group Chat playback 1 v2"),
  PCM85_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2(Preset.DEFAULT, "Pcm85OpenCLVideoGroupChatVideoPlayback2", "OpenCL test - Video Group Chat playback 2 v2"),
  PCM85_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3(Preset.DEFAULT, "Pcm85OpenCLVideoGroupChatVideoPlayback3", "OpenCL test - Video Group Chat playback 3 v2"),
  PCM85_OPENCL_VIDEO_GROUP_CHAT_VIDEO_ENCODING(Preset.DEFAULT, "Pcm85OpenCLVideoGroupChatVideoEncoding", "OpenCL test - Video Group Chat encoding v2"),
  /**
   * PCM85_OPENCL_VIDEO_EDITING4K1 and the deprecated PCM85_VIDEO_EDITING4K1 further down are
   * unrelated map entries whose keys differ only by the inserted word, so a near-miss key resolves
   * to the wrong family instead of failing.
   */
  PCM85_OPENCL_VIDEO_EDITING4K1(Preset.DEFAULT, "Pcm85OpenCLVideoEditing4k1", "OpenCL test - Video Editing part 4k1"),
  PCM85_OPENCL_VIDEO_EDITING4K2(Preset.DEFAULT, "Pcm85OpenCLVideoEditing4k2", "OpenCL test - Video Editing part 4k2"),
  PCM85_OPENCL_LIBRE_OFFICE_CALC(Preset.DEFAULT, "Pcm85OpenCLLibreOfficeCalc", "OpenCL test - Libre Office Calc"),

  /**
   * The v2 in these keys is lowercase, as in Pcm85StorageConsistencyv2, while the PCMA_ keys below
   * use an uppercase V2. The map compares strings exactly, so get("Pcm85StorageConsistencyV2")
   * throws and findByName returns UNKNOWN.
   */
  PCM85_STORAGE_WORLD_OF_WARCRAFTV2(Preset.DEFAULT, "Pcm85StorageWorldOfWarcraftv2", "Storage - World of Warcraft v2"),
  PCM85_STORAGE_BATTLEFIELD3V2(Preset.DEFAULT, "Pcm85StorageBattlefield3v2", "Storage - Battlefield 3 v2"),
  PCM85_STORAGE_ADOBE_PHOTOSHOP_LIGHTV2(Preset.DEFAULT, "Pcm85StorageAdobePhotoshopLightv2", "Storage - Adobe Photoshop light v2"),
  PCM85_STORAGE_ADOBE_PHOTOSHOP_HEAVYV2(Preset.DEFAULT, "Pcm85StorageAdobePhotoshopHeavyv2", "Storage - Adobe Photoshop heavy v2"),
  PCM85_STORAGE_ADOBE_INDESIGNV2(Preset.DEFAULT, "Pcm85StorageAdobeInDesignv2", "Storage - Adobe InDesign v2"),
  PCM85_STORAGE_ADOBE_AFTER_EFFECTSV2(Preset.DEFAULT, "Pcm85StorageAdobeAfterEffectsv2", "Storage - Adobe After Effects v2"),
  PCM85_STORAGE_ADOBE_ILLUSTRATORV2(Preset.DEFAULT, "Pcm85StorageAdobeIllustratorv2", "Storage - Adobe Illustrator v2"),
  PCM85_STORAGE_MICROSOFT_WORDV2(Preset.DEFAULT, "Pcm85StorageMicrosoftWordv2", "Storage - Microsoft Word v2"),
  PCM85_STORAGE_MICROSOFT_EXCELV2(Preset.DEFAULT, "Pcm85StorageMicrosoftExcelv2", "Storage - Microsoft Excel v2"),
  PCM85_STORAGE_MICROSOFT_POWER_POINTV2(Preset.DEFAULT, "Pcm85StorageMicrosoftPowerPointv2", "Storage - Microsoft PowerPoint v2"),
  /**
   * PCM85_EXPANDED_STORAGE_CONSISTENCYV2 and PCM85_STORAGE_CONSISTENCYV2 two lines below are
   * separate constants with keys that differ only by the Expanded prefix.
   */
  PCM85_EXPANDED_STORAGE_CONSISTENCYV2(Preset.DEFAULT, "Pcm85ExpandedStorageConsistencyv2", "Expanded Storage - Consistency v2"),
  PCM85_EXPANDED_STORAGE_ADAPTIVITYV2(Preset.DEFAULT, "Pcm85ExpandedStorageAdaptivityv2", "Expanded Storage - Adaptivity (placeholder workload) v2"),
  PCM85_STORAGE_CONSISTENCYV2(Preset.DEFAULT, "Pcm85StorageConsistencyv2", "Storage - Consistency v2"),
  PCM85_STORAGE_ADAPTIVITYV2(Preset.DEFAULT, "Pcm85StorageAdaptivityv2", "Storage - Adaptivity v2"),

  PCM85_ADOBE_PHOTOSHOP_LIGHTV2(Preset.DEFAULT, "Pcm85AdobePhotoshopLightv2", "Adobe Photoshop Light v2"),
  PCM85_ADOBE_PHOTOSHOP_HEAVYV2(Preset.DEFAULT, "Pcm85AdobePhotoshopHeavyv2", "Adobe Photoshop Heavy v2"),
  PCM85_ADOBE_INDESIGNV2(Preset.DEFAULT, "Pcm85AdobeInDesignv2", "Adobe InDesign v2"),
  PCM85_ADOBE_AFTER_EFFECTSV2(Preset.DEFAULT, "Pcm85AdobeAfterEffectsv2", "Adobe After Effects v2"),
  PCM85_ADOBE_ILLUSTRATORV2(Preset.DEFAULT, "Pcm85AdobeIllustratorv2", "Adobe Illustrator v2"),

  /**
   * Same deprecated-base pattern in the PCM85_ generation: the base key resolves to this
   * UNKNOWN-preset constant, and the O and A keys resolve to the two variants that follow.
   */
  @Deprecated PCM85_VIDEO_CHAT_VIDEO_PLAYBACK1(Preset.UNKNOWN, "Pcm85VideoChatVideoPlayback1", "Video Chat playback 1 v2 ?"),
  PCM85_VIDEO_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL(
      Preset.CONVENTIONAL,
      "Pcm85VideoChatVideoPlayback1O",
      "Video Chat playback 1 v2 Conventional"),
  PCM85_VIDEO_CHAT_VIDEO_PLAYBACK1_ACCELERATED(
      Preset.ACCELERATED, "Pcm85VideoChatVideoPlayback1A", "Video Chat playback 1 v2 Accelerated"),

  @Deprecated PCM85_VIDEO_CHAT_VIDEO_ENCODING(Preset.UNKNOWN, "Pcm85VideoChatVideoEncoding", "Video Chat encoding v2 ?"),
  PCM85_VIDEO_CHAT_VIDEO_ENCODING_CONVENTIONAL(
      Preset.CONVENTIONAL, "Pcm85VideoChatVideoEncodingO", "Video Chat encoding v2 Conventional"),
  PCM85_VIDEO_CHAT_VIDEO_ENCODING_ACCELERATED(
      Preset.ACCELERATED, "Pcm85VideoChatVideoEncodingA", "Video Chat encoding v2 Accelerated"),

  @Deprecated PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1(Preset.UNKNOWN, "Pcm85VideoGroupChatVideoPlayback1", "Video Group Chat playback 1 v2 ?"),
  PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm85VideoGroupChatVideoPlayback1O", "Video Group Chat playback 1 v2 Conventional"),
  PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_ACCELERATED(Preset.ACCELERATED, "Pcm85VideoGroupChatVideoPlayback1A", "Video Group Chat playback 1 v2 Accelerated"),

  @Deprecated PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2(Preset.UNKNOWN, "Pcm85VideoGroupChatVideoPlayback2", "Video Group Chat playback 2 v2 ?"),
  PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm85VideoGroupChatVideoPlayback2O", "Video Group Chat playback 2 v2 Conventional"),
  PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_ACCELERATED(Preset.ACCELERATED, "Pcm85VideoGroupChatVideoPlayback2A", "Video Group Chat playback 2 v2 Accelerated"),

  @Deprecated PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3(Preset.UNKNOWN, "Pcm85VideoGroupChatVideoPlayback3", "Video Group Chat playback 3 v2 ?"),
  PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm85VideoGroupChatVideoPlayback3O", "Video Group Chat playback 3 v2 Conventional"),
  PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_ACCELERATED(Preset.ACCELERATED, "Pcm85VideoGroupChatVideoPlayback3A", "Video Group Chat playback 3 v2 Accelerated"),

  @Deprecated PCM85_VIDEO_GROUP_CHAT_VIDEO_ENCODING(Preset.UNKNOWN, "Pcm85VideoGroupChatVideoEncoding", "Video Group Chat encoding v2 ?"),
  PCM85_VIDEO_GROUP_CHAT_VIDEO_ENCODING_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm85VideoGroupChatVideoEncodingO", "Video Group Chat encoding v2 Conventional"),
  PCM85_VIDEO_GROUP_CHAT_VIDEO_ENCODING_ACCELERATED(Preset.ACCELERATED, "Pcm85VideoGroupChatVideoEncodingA", "Video Group Chat encoding v2 Accelerated"),

  /**
   * This deprecated base and PCM85_OPENCL_LIBRE_OFFICE_CALC above are independent constants with
   * independent keys, and neither refers to the other.
   */
  @Deprecated PCM85_LIBRE_OFFICE_CALC(Preset.UNKNOWN, "Pcm85LibreOfficeCalc", "Libre Office Calc ?"),
  PCM85_LIBRE_OFFICE_CALC_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm85LibreOfficeCalcO", "Libre Office Calc Conventional"),
  PCM85_LIBRE_OFFICE_CALC_ACCELERATED(Preset.ACCELERATED, "Pcm85LibreOfficeCalcA", "Libre Office Calc Accelerated"),

  @Deprecated PCM85_VIDEO_EDITING4K1(Preset.UNKNOWN, "Pcm85VideoEditing4k1", "Video Editing 4k part 1 ?"),
  PCM85_VIDEO_EDITING4K1_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm85VideoEditing4k1O", "Video Editing 4k part 1 Conventional"),
  PCM85_VIDEO_EDITING4K1_ACCELERATED(Preset.ACCELERATED, "Pcm85VideoEditing4k1A", "Video Editing 4k part 1 Accelerated"),

  @Deprecated PCM85_VIDEO_EDITING4K2(Preset.UNKNOWN, "Pcm85VideoEditing4k2", "Video Editing 4k part 2 ?"),
  PCM85_VIDEO_EDITING4K2_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm85VideoEditing4k2O", "Video Editing 4k part 2 Conventional"),
  PCM85_VIDEO_EDITING4K2_ACCELERATED(Preset.ACCELERATED, "Pcm85VideoEditing4k2A", "Video Editing 4k part 2 Accelerated"),

  /**
   * Here identifier and key diverge: PCM85_PHOTO_EDITING1 has the key Pcm85AdvancedPhotoEditing1.
   * Camel-casing the identifier gives Pcm85PhotoEditing1, for which get throws and findByName
   * returns UNKNOWN.
   */
  @Deprecated PCM85_PHOTO_EDITING1(Preset.UNKNOWN, "Pcm85AdvancedPhotoEditing1", "Advanced Photo Editing1 ?"),
  PCM85_PHOTO_EDITING1_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm85AdvancedPhotoEditing1O", "Advanced Photo Editing1 Conventional"),
  PCM85_PHOTO_EDITING1_ACCELERATED(Preset.ACCELERATED, "Pcm85AdvancedPhotoEditing1A", "Advanced Photo Editing1 Accelerated"),

  PCM85_PHOTO_EDITING2(Preset.DEFAULT, "Pcm85AdvancedPhotoEditing2", "Advanced Photo Editing2 ?"),
  PCM85_PHOTO_EDITING2_CONVENTIONAL(Preset.CONVENTIONAL, "Pcm85AdvancedPhotoEditing2O", "Advanced Photo Editing2 Conventional"),
  PCM85_PHOTO_EDITING2_ACCELERATED(Preset.ACCELERATED, "Pcm85AdvancedPhotoEditing2A", "Advanced Photo Editing2 Accelerated"),

  /**
   * This is a single DEFAULT-preset entry whose key keeps the extra word after Pcm85, as the other
   * PCM85_OPENCL_ keys do.
   */
  PCM85_OPENCL_PHOTO_EDITING(Preset.DEFAULT, "Pcm85OpenCLPhotoEditing", "OpenCL Photo Editing"),

  /**
   * From here on, most graphics tests come in preset groups: one constant per test and preset. The
   * preset appears both as the Preset argument and as a trailing key letter. In this group the
   * PERFORMANCE keys have no letter (IceStormGt1), while EXTREME, UNLIMITED and CUSTOM add X, U
   * and C.
   */
  ICE_STORM_GT1_PERFORMANCE(Preset.PERFORMANCE, "IceStormGt1", "Ice Storm Graphics Test 1"),
  ICE_STORM_GT2_PERFORMANCE(Preset.PERFORMANCE, "IceStormGt2", "Ice Storm Graphics Test 2"),
  ICE_STORM_PHYSICS_PERFORMANCE(Preset.PERFORMANCE, "IceStormPhysics", "Ice Storm Physics Test"),
  ICE_STORM_DEMO_PERFORMANCE(Preset.PERFORMANCE, "IceStormDemo", "Ice Storm Demo"),

  ICE_STORM_GT1_EXTREME(Preset.EXTREME, "IceStormGt1X", "Ice Storm Graphics Test 1 Extreme"),
  ICE_STORM_GT2_EXTREME(Preset.EXTREME, "IceStormGt2X", "Ice Storm Graphics Test 2 Extreme"),
  ICE_STORM_PHYSICS_EXTREME(Preset.EXTREME, "IceStormPhysicsX", "Ice Storm Physics Test Extreme"),
  ICE_STORM_DEMO_EXTREME(Preset.EXTREME, "IceStormDemoX", "Ice Storm Demo Extreme"),

  ICE_STORM_GT1_UNLIMITED(Preset.UNLIMITED, "IceStormGt1U", "Ice Storm Graphics Test 1 Unlimited"),
  ICE_STORM_GT2_UNLIMITED(Preset.UNLIMITED, "IceStormGt2U", "Ice Storm Graphics Test 2 Unlimited"),
  ICE_STORM_PHYSICS_UNLIMITED(
          Preset.UNLIMITED, "IceStormPhysicsU", "Ice Storm Physics Test Unlimited"),
  ICE_STORM_DEMO_UNLIMITED(Preset.UNLIMITED, "IceStormDemoU", "Ice Storm Demo Unlimited"),

  ICE_STORM_GT1_CUSTOM(Preset.CUSTOM, "IceStormGt1C", "Ice Storm Graphics Test 1 Custom"),
  ICE_STORM_GT2_CUSTOM(Preset.CUSTOM, "IceStormGt2C", "Ice Storm Graphics Test 2 Custom"),
  ICE_STORM_PHYSICS_CUSTOM(Preset.CUSTOM, "IceStormPhysicsC", "Ice Storm Physics Test Custom"),
  ICE_STORM_DEMO_CUSTOM(Preset.CUSTOM, "IceStormDemoC", "Ice Storm Demo Custom"),

  /**
   * These PERFORMANCE keys do end in P. The unsuffixed strings CloudGateGt1, CloudGateGt2,
   * CloudGatePhysics and CloudGateDemo are not map keys and resolve only through the switch in
   * get: get("CloudGateGt2") returns CLOUD_GATE_GT2_PERFORMANCE, while findByName("CloudGateGt2")
   * returns UNKNOWN.
   */
  CLOUD_GATE_GT1_PERFORMANCE(Preset.PERFORMANCE, "CloudGateGt1P", "Cloud Gate Graphics Test 1"),
  CLOUD_GATE_GT2_PERFORMANCE(Preset.PERFORMANCE, "CloudGateGt2P", "Cloud Gate Graphics Test 2"),
  CLOUD_GATE_PHYSICS_PERFORMANCE(Preset.PERFORMANCE, "CloudGatePhysicsP", "Cloud Gate Physics Test"),
  CLOUD_GATE_DEMO_PERFORMANCE(Preset.PERFORMANCE, "CloudGateDemoP", "Cloud Gate Demo"),

  /**
   * The switch in get has no entries for these, so a custom Cloud Gate workload is found only by
   * its full C-suffixed key.
   */
  CLOUD_GATE_GT1_CUSTOM(Preset.CUSTOM, "CloudGateGt1C", "Cloud Gate Graphics Test 1 Custom"),
  CLOUD_GATE_GT2_CUSTOM(Preset.CUSTOM, "CloudGateGt2C", "Cloud Gate Graphics Test 2 Custom"),
  CLOUD_GATE_PHYSICS_CUSTOM(Preset.CUSTOM, "CloudGatePhysicsC", "Cloud Gate Physics Test Custom"),
  CLOUD_GATE_DEMO_CUSTOM(Preset.CUSTOM, "CloudGateDemoC", "Cloud Gate Demo Custom"),

  /**
   * Each FIRE_STRIKE_ preset has five tests, one more than the ICE_STORM_ and CLOUD_GATE_ groups
   * because of the COMBINED test. All twenty non-stress FIRE_STRIKE_ constants are in
   * OLD_INTERFACE_WORKLOADS.
   */
  FIRE_STRIKE_GT1_PERFORMANCE(Preset.PERFORMANCE, "FireStrikeGt1P", "Fire Strike Graphics Test 1"),
  FIRE_STRIKE_GT2_PERFORMANCE(Preset.PERFORMANCE, "FireStrikeGt2P", "Fire Strike Graphics Test 2"),
  FIRE_STRIKE_PHYSICS_PERFORMANCE(Preset.PERFORMANCE, "FireStrikePhysicsP", "Fire Strike Physics Test"),
  FIRE_STRIKE_COMBINED_PERFORMANCE(Preset.PERFORMANCE, "FireStrikeCombinedP", "Fire Strike Combined Test"),
  FIRE_STRIKE_DEMO_PERFORMANCE(Preset.PERFORMANCE, "FireStrikeDemoP", "Fire Strike Demo"),

  FIRE_STRIKE_GT1_EXTREME(Preset.EXTREME, "FireStrikeGt1X", "Fire Strike Graphics Test 1 Extreme"),
  FIRE_STRIKE_GT2_EXTREME(Preset.EXTREME, "FireStrikeGt2X", "Fire Strike Graphics Test 2 Extreme"),
  FIRE_STRIKE_PHYSICS_EXTREME(Preset.EXTREME, "FireStrikePhysicsX", "Fire Strike Physics Test Extreme"),
  FIRE_STRIKE_COMBINED_EXTREME(Preset.EXTREME, "FireStrikeCombinedX", "Fire Strike Combined Test Extreme"),
  FIRE_STRIKE_DEMO_EXTREME(Preset.EXTREME, "FireStrikeDemoX", "Fire Strike Demo Extreme"),

  /**
   * The ULTRA keys end in R, not U; for example FireStrikeGt1R is FIRE_STRIKE_GT1_ULTRA. The ULTRA
   * stress-test key further down, FireStrikeGt1UST, does use U, so a key letter alone does not
   * identify the preset, and getPreset is the reliable source.
   */
  FIRE_STRIKE_GT1_ULTRA(Preset.ULTRA, "FireStrikeGt1R", "Fire Strike Graphics Test 1 Ultra"),
  FIRE_STRIKE_GT2_ULTRA(Preset.ULTRA, "FireStrikeGt2R", "Fire Strike Graphics Test 2 Ultra"),
  FIRE_STRIKE_PHYSICS_ULTRA(Preset.ULTRA, "FireStrikePhysicsR", "Fire Strike Physics Test Ultra"),
  FIRE_STRIKE_COMBINED_ULTRA(Preset.ULTRA, "FireStrikeCombinedR", "Fire Strike Combined Test Ultra"),
  FIRE_STRIKE_DEMO_ULTRA(Preset.ULTRA, "FireStrikeDemoR", "Fire Strike Demo Ultra"),

  FIRE_STRIKE_GT1_CUSTOM(Preset.CUSTOM, "FireStrikeGt1C", "Fire Strike Graphics Test 1 Custom"),
  FIRE_STRIKE_GT2_CUSTOM(Preset.CUSTOM, "FireStrikeGt2C", "Fire Strike Graphics Test 2 Custom"),
  FIRE_STRIKE_PHYSICS_CUSTOM(Preset.CUSTOM, "FireStrikePhysicsC", "Fire Strike Physics Test Custom"),
  FIRE_STRIKE_COMBINED_CUSTOM(Preset.CUSTOM, "FireStrikeCombinedC", "Fire Strike Combined Test Custom"),
  FIRE_STRIKE_DEMO_CUSTOM(Preset.CUSTOM, "FireStrikeDemoC", "Fire Strike Demo Custom"),

  /**
   * Keys start with IceStormUltra, so they stay distinct from the ICE_STORM_ keys even though both
   * PERFORMANCE groups omit a trailing letter. No ICE_STORM_ULTRA_ constant is in
   * OLD_INTERFACE_WORKLOADS or NEW_INTERFACE_WORKLOADS.
   */
  ICE_STORM_ULTRA_GT1_PERFORMANCE(Preset.PERFORMANCE, "IceStormUltraGt1", "Ice Storm Ultra Graphics Test 1"),
  ICE_STORM_ULTRA_GT2_PERFORMANCE(Preset.PERFORMANCE, "IceStormUltraGt2", "Ice Storm Ultra Graphics Test 2"),
  ICE_STORM_ULTRA_PHYSICS_PERFORMANCE(Preset.PERFORMANCE, "IceStormUltraPhysics", "Ice Storm Ultra Physics Test"),
  ICE_STORM_ULTRA_DEMO_PERFORMANCE(Preset.PERFORMANCE, "IceStormUltraDemo", "Ice Storm Ultra Demo"),

  ICE_STORM_ULTRA_GT1_CUSTOM(Preset.CUSTOM, "IceStormUltraGt1C", "Ice Storm Ultra Graphics Test 1 Custom"),
  ICE_STORM_ULTRA_GT2_CUSTOM(Preset.CUSTOM, "IceStormUltraGt2C", "Ice Storm Ultra Graphics Test 2 Custom"),
  ICE_STORM_ULTRA_PHYSICS_CUSTOM(Preset.CUSTOM, "IceStormUltraPhysicsC", "Ice Storm Ultra Physics Test Custom"),
  ICE_STORM_ULTRA_DEMO_CUSTOM(Preset.CUSTOM, "IceStormUltraDemoC", "Ice Storm Ultra Demo Custom"),

  ICE_STORM_ULTRA_GT1_UNLIMITED(Preset.UNLIMITED, "IceStormUltraGt1U", "Ice Storm Ultra Graphics Test 1 Unlimited"),
  ICE_STORM_ULTRA_GT2_UNLIMITED(Preset.UNLIMITED, "IceStormUltraGt2U", "Ice Storm Ultra Graphics Test 2 Unlimited"),
  ICE_STORM_ULTRA_PHYSICS_UNLIMITED(Preset.UNLIMITED, "IceStormUltraPhysicsU", "Ice Storm Ultra Physics Test Unlimited"),
  ICE_STORM_ULTRA_DEMO_UNLIMITED(Preset.UNLIMITED, "IceStormUltraDemoU", "Ice Storm Ultra Demo Unlimited"),

  /**
   * Each SLING_SHOT_ preset group uses its own single key letter, M here for ES_30 and N for
   * ES_31. The pairing exists only in these declarations and cannot be computed from the Preset,
   * so a new group needs a letter no other group uses.
   */
  SLING_SHOT_GT1_ES_30(Preset.ES_30, "SlingShotGt1M", "Sling Shot Graphics Test 1 ES 3.0"),
  SLING_SHOT_GT2_ES_30(Preset.ES_30, "SlingShotGt2M", "Sling Shot Graphics Test 2 ES 3.0"),
  SLING_SHOT_PHYSICS_ES_30(Preset.ES_30, "SlingShotPhysicsM", "Sling Shot Physics Test ES 3.0"),
  SLING_SHOT_DEMO_ES_30(Preset.ES_30, "SlingShotDemoM","Sling Shot Demo ES 3.0"),

  SLING_SHOT_GT1_ES_31(Preset.ES_31, "SlingShotGt1N", "Sling Shot Graphics Test 1 ES 3.1"),
  SLING_SHOT_GT2_ES_31(Preset.ES_31, "SlingShotGt2N", "Sling Shot Graphics Test 2 ES 3.1"),
  /**
   * Labels within a group vary in wording (this one adds GL), which is harmless because only the
   * key is looked up.
   */
  SLING_SHOT_PHYSICS_ES_31(Preset.ES_31, "SlingShotPhysicsN", "Sling Shot Physics Test GL ES 3.1"),
  SLING_SHOT_DEMO_ES_31(Preset.ES_31, "SlingShotDemoN", "Sling Shot Demo ES 3.1"),

  SLING_SHOT_GT1_ES_30_UNLIMITED(Preset.ES_30_UNLIMITED, "SlingShotGt1V", "Sling Shot Graphics Test 1 ES 3.0 Unlimited"),
  SLING_SHOT_GT2_ES_30_UNLIMITED(Preset.ES_30_UNLIMITED, "SlingShotGt2V", "Sling Shot Graphics Test 2 ES 3.0 Unlimited"),
  SLING_SHOT_PHYSICS_ES_30_UNLIMITED(Preset.ES_30_UNLIMITED, "SlingShotPhysicsV", "Sling Shot Physics Test ES 3.0 Unlimited"),
  SLING_SHOT_DEMO_ES_30_UNLIMITED(Preset.ES_30_UNLIMITED, "SlingShotDemoV", "Sling Shot Demo ES 3.0 Unlimited"),

  SLING_SHOT_GT1_ES_31_UNLIMITED(Preset.ES_31_UNLIMITED, "SlingShotGt1W", "Sling Shot Graphics Test 1 ES 3.1 Unlimited"),
  SLING_SHOT_GT2_ES_31_UNLIMITED(Preset.ES_31_UNLIMITED, "SlingShotGt2W", "Sling Shot Graphics Test 2 ES 3.1 Unlimited"),
  SLING_SHOT_PHYSICS_ES_31_UNLIMITED(Preset.ES_31_UNLIMITED, "SlingShotPhysicsW", "Sling Shot Physics Test ES 3.1 Unlimited"),
  SLING_SHOT_DEMO_ES_31_UNLIMITED(Preset.ES_31_UNLIMITED, "SlingShotDemoW", "Sling Shot Demo ES 3.1 Unlimited"),

  SLING_SHOT_GT1_ES_30_HDR(Preset.ES_30_HDR, "SlingShotGt1I", "Sling Shot Graphics Test 1 ES 3.0 HDR"),
  SLING_SHOT_GT2_ES_30_HDR(Preset.ES_30_HDR, "SlingShotGt2I", "Sling Shot Graphics Test 2 ES 3.0 HDR"),
  SLING_SHOT_PHYSICS_ES_30_HDR(Preset.ES_30_HDR, "SlingShotPhysicsI", "Sling Shot Physics Test ES 3.0 HDR"),
  SLING_SHOT_DEMO_ES_30_HDR(Preset.ES_30_HDR, "SlingShotDemoI", "Sling Shot Demo ES 3.0 HDR"),

  SLING_SHOT_GT1_ES_31_HDR(Preset.ES_31_HDR, "SlingShotGt1J", "Sling Shot Graphics Test 1 ES 3.1 HDR"),
  SLING_SHOT_GT2_ES_31_HDR(Preset.ES_31_HDR, "SlingShotGt2J", "Sling Shot Graphics Test 2 ES 3.1 HDR"),
  SLING_SHOT_PHYSICS_ES_31_HDR(Preset.ES_31_HDR, "SlingShotPhysicsJ", "Sling Shot Physics Test GL ES 3.1 HDR"),
  SLING_SHOT_DEMO_ES_31_HDR(Preset.ES_31_HDR, "SlingShotDemoJ", "Sling Shot Demo ES 3.1 HDR"),

  SLING_SHOT_GT1_ES_30_HDR_UNLIMITED(Preset.ES_30_HDR_UNLIMITED, "SlingShotGt1K", "Sling Shot Graphics Test 1 ES 3.0 HDR Unlimited"),
  SLING_SHOT_GT2_ES_30_HDR_UNLIMITED(Preset.ES_30_HDR_UNLIMITED, "SlingShotGt2K", "Sling Shot Graphics Test 2 ES 3.0 HDR Unlimited"),
  SLING_SHOT_PHYSICS_ES_30_HDR_UNLIMITED(Preset.ES_30_HDR_UNLIMITED, "SlingShotPhysicsK", "Sling Shot Physics Test ES 3.0 HDR Unlimited"),
  SLING_SHOT_DEMO_ES_30_HDR_UNLIMITED(Preset.ES_30_HDR_UNLIMITED, "SlingShotDemoK", "Sling Shot Demo ES 3.0 HDR Unlimited"),

  SLING_SHOT_GT1_ES_31_HDR_UNLIMITED(Preset.ES_31_HDR_UNLIMITED, "SlingShotGt1L", "Sling Shot Graphics Test 1 ES 3.1 HDR Unlimited"),
  SLING_SHOT_GT2_ES_31_HDR_UNLIMITED(Preset.ES_31_HDR_UNLIMITED, "SlingShotGt2L", "Sling Shot Graphics Test 2 ES 3.1 HDR Unlimited"),
  SLING_SHOT_PHYSICS_ES_31_HDR_UNLIMITED(Preset.ES_31_HDR_UNLIMITED, "SlingShotPhysicsL", "Sling Shot Physics Test ES 3.1 HDR Unlimited"),
  SLING_SHOT_DEMO_ES_31_HDR_UNLIMITED(Preset.ES_31_HDR_UNLIMITED, "SlingShotDemoL", "Sling Shot Demo ES 3.1 HDR Unlimited"),

  /**
   * The METAL and VULKAN groups and all the ES_ groups appear in neither OLD_INTERFACE_WORKLOADS
   * nor NEW_INTERFACE_WORKLOADS. Of the Sling Shot constants, only the DX_11, DX_11_UNLIMITED and
   * CUSTOM groups are listed in the new set.
   */
  SLING_SHOT_GT1_METAL(Preset.METAL, "SlingShotGt1F", "Sling Shot Graphics Test 1 Metal"),
  SLING_SHOT_GT2_METAL(Preset.METAL, "SlingShotGt2F", "Sling Shot Graphics Test 2 Metal"),
  SLING_SHOT_PHYSICS_METAL(Preset.METAL, "SlingShotPhysicsF", "Sling Shot Physics Test Metal"),
  SLING_SHOT_DEMO_METAL(Preset.METAL, "SlingShotDemoF", "Sling Shot Demo Metal"),

  SLING_SHOT_GT1_METAL_UNLIMITED(Preset.METAL_UNLIMITED, "SlingShotGt1G", "Sling Shot Graphics Test 1 Metal Unlimited"),
  SLING_SHOT_GT2_METAL_UNLIMITED(Preset.METAL_UNLIMITED, "SlingShotGt2G", "Sling Shot Graphics Test 2 Metal Unlimited"),
  SLING_SHOT_PHYSICS_METAL_UNLIMITED(Preset.METAL_UNLIMITED, "SlingShotPhysicsG", "Sling Shot Physics Test GL Metal Unlimited"),
  SLING_SHOT_DEMO_METAL_UNLIMITED(Preset.METAL_UNLIMITED, "SlingShotDemoG", "Sling Shot Demo Metal Unlimited"),

  SLING_SHOT_GT1_VULKAN(Preset.VULKAN, "SlingShotGt1B", "Sling Shot Graphics Test 1 Vulkan"),
  SLING_SHOT_GT2_VULKAN(Preset.VULKAN, "SlingShotGt2B", "Sling Shot Graphics Test 2 Vulkan"),
  SLING_SHOT_PHYSICS_VULKAN(Preset.VULKAN, "SlingShotPhysicsB", "Sling Shot Physics Test Vulkan"),
  SLING_SHOT_DEMO_VULKAN(Preset.VULKAN, "SlingShotDemoB", "Sling Shot Demo Vulkan"),

  SLING_SHOT_GT1_VULKAN_UNLIMITED(Preset.VULKAN_UNLIMITED, "SlingShotGt1H", "Sling Shot Graphics Test 1 Vulkan Unlimited"),
  SLING_SHOT_GT2_VULKAN_UNLIMITED(Preset.VULKAN_UNLIMITED, "SlingShotGt2H", "Sling Shot Graphics Test 2 Vulkan Unlimited"),
  SLING_SHOT_PHYSICS_VULKAN_UNLIMITED(Preset.VULKAN_UNLIMITED, "SlingShotPhysicsH", "Sling Shot Physics Test GL Vulkan Unlimited"),
  SLING_SHOT_DEMO_VULKAN_UNLIMITED(Preset.VULKAN_UNLIMITED, "SlingShotDemoH", "Sling Shot Demo Vulkan Unlimited"),

  SLING_SHOT_GT1_DX_11(Preset.DX_11, "SlingShotGt1Z", "Sling Shot Graphics Test 1 DX11"),
  SLING_SHOT_GT2_DX_11(Preset.DX_11, "SlingShotGt2Z", "Sling Shot Graphics Test 2 DX11"),
  SLING_SHOT_PHYSICS_DX_11(Preset.DX_11, "SlingShotPhysicsZ", "Sling Shot Physics Test DX11"),
  SLING_SHOT_DEMO_DX_11(Preset.DX_11, "SlingShotDemoZ", "Sling Shot Demo DX11"),

  /**
   * SLING_SHOT_DEMO_DX_11_UNLIMITED is the only constant of this group that
   * NEW_INTERFACE_WORKLOADS leaves out; the GT1, GT2 and PHYSICS unlimited constants are included.
   */
  SLING_SHOT_GT1_DX_11_UNLIMITED(Preset.DX_11_UNLIMITED, "SlingShotGt1S", "Sling Shot Graphics Test 1 DX11 Unlimited"),
  SLING_SHOT_GT2_DX_11_UNLIMITED(Preset.DX_11_UNLIMITED, "SlingShotGt2S", "Sling Shot Graphics Test 2 DX11 Unlimited"),
  SLING_SHOT_PHYSICS_DX_11_UNLIMITED(Preset.DX_11_UNLIMITED, "SlingShotPhysicsS", "Sling Shot Physics Test GL DX11 Unlimited"),
  SLING_SHOT_DEMO_DX_11_UNLIMITED(Preset.DX_11_UNLIMITED, "SlingShotDemoS", "Sling Shot Demo DX11 Unlimited"),

  SLING_SHOT_GT1_CUSTOM(Preset.CUSTOM, "SlingShotGt1C", "Sling Shot Graphics Test 1 Custom"),
  SLING_SHOT_GT2_CUSTOM(Preset.CUSTOM, "SlingShotGt2C", "Sling Shot Graphics Test 2 Custom"),
  SLING_SHOT_PHYSICS_CUSTOM(Preset.CUSTOM, "SlingShotPhysicsC", "Sling Shot Physics Test Custom"),
  SLING_SHOT_DEMO_CUSTOM(Preset.CUSTOM, "SlingShotDemoC", "Sling Shot Demo Custom"),

  /**
   * The SKY_DIVER_ PERFORMANCE and CUSTOM groups, five tests each, are in OLD_INTERFACE_WORKLOADS,
   * while the UNLIMITED group below is in no set or list here.
   */
  SKY_DIVER_GT1_PERFORMANCE(Preset.PERFORMANCE, "SkyDiverGt1P", "Sky Diver Graphics Test 1"),
  SKY_DIVER_GT2_PERFORMANCE(Preset.PERFORMANCE, "SkyDiverGt2P", "Sky Diver Graphics Test 2"),
  SKY_DIVER_PHYSICS_PERFORMANCE(Preset.PERFORMANCE, "SkyDiverPhysicsP", "Sky Diver Physics Test"),
  SKY_DIVER_COMBINED_PERFORMANCE(Preset.PERFORMANCE, "SkyDiverCombinedP", "Sky Diver Combined Test"),
  SKY_DIVER_DEMO_PERFORMANCE(Preset.PERFORMANCE, "SkyDiverDemoP", "Sky Diver Demo"),

  SKY_DIVER_GT1_UNLIMITED(Preset.UNLIMITED, "SkyDiverGt1U", "Sky Diver Graphics Test 1 Unlimited"),
  SKY_DIVER_GT2_UNLIMITED(Preset.UNLIMITED, "SkyDiverGt2U", "Sky Diver Graphics Test 2 Unlimited"),
  SKY_DIVER_PHYSICS_UNLIMITED(Preset.UNLIMITED, "SkyDiverPhysicsU", "Sky Diver Physics Test Unlimited"),
  SKY_DIVER_COMBINED_UNLIMITED(
          Preset.UNLIMITED, "SkyDiverCombinedU", "Sky Diver Combined Test Unlimited"),
  SKY_DIVER_DEMO_UNLIMITED(Preset.UNLIMITED, "SkyDiverDemoU", "Sky Diver Demo Unlimited"),

  SKY_DIVER_GT1_CUSTOM(Preset.CUSTOM, "SkyDiverGt1C", "Sky Diver Graphics Test 1 Custom"),
  SKY_DIVER_GT2_CUSTOM(Preset.CUSTOM, "SkyDiverGt2C", "Sky Diver Graphics Test 2 Custom"),
  SKY_DIVER_PHYSICS_CUSTOM(Preset.CUSTOM, "SkyDiverPhysicsC", "Sky Diver Physics Test Custom"),
  SKY_DIVER_COMBINED_CUSTOM(Preset.CUSTOM, "SkyDiverCombinedC", "Sky Diver Combined Test Custom"),
  SKY_DIVER_DEMO_CUSTOM(Preset.CUSTOM, "SkyDiverDemoC", "Sky Diver Demo Custom"),

  /**
   * Every FARANDOLE_ constant, this one included, carries Preset.CUSTOM, although this one alone
   * has a feature-test key rather than a graphics-interface one.
   */
  FARANDOLE_FT1_CUSTOM(Preset.CUSTOM, "FarandoleFt1C", "Farandole Feature Test Custom"),

  /**
   * The PCMA_ keys mark second versions with an uppercase V2 (PcmaWritingV2), unlike the lowercase
   * v2 of the PCM85_ keys. None of these constants is in any set or list below.
   */
  PCMA_VIDEO_CHAT(Preset.DEFAULT, "PcmaVideoChat", ""),
  PCMA_VIDEO_PLAYBACK(Preset.DEFAULT, "PcmaVideoPlayback", ""),
  PCMA_VIDEO_EDITING(Preset.DEFAULT, "PcmaVideoEditing", ""),
  PCMA_WEB_BROWSING(Preset.DEFAULT, "PcmaWebBrowsing", ""),
  PCMA_WEB_BROWSING_V2(Preset.DEFAULT, "PcmaWebBrowsingV2", ""),
  PCMA_WRITING(Preset.DEFAULT, "PcmaWriting", ""),
  PCMA_WRITING_V2(Preset.DEFAULT, "PcmaWritingV2", ""),
  PCMA_PHOTO_EDITING(Preset.DEFAULT, "PcmaPhotoEditing", ""),
  PCMA_PHOTO_EDITING_V2(Preset.DEFAULT, "PcmaPhotoEditingV2", ""),

  PCMA_DATA_MANIPULATION(Preset.DEFAULT, "PcmaDataManipulation", ""),
  PCMA_STORAGE(Preset.DEFAULT, "PcmaStorage", ""),
  PCMA_COMPUTER_VISION(Preset.DEFAULT, "PcmaComputerVision", ""),

  /**
   * OLD_INTERFACE_WORKLOADS lists the DX11_1, DX12, MANTLE, VULKAN and OPENGL_ES_30 variants and
   * FARANDOLE_FT1_CUSTOM, but not FARANDOLE_DX11_MULTI_THREADED_CUSTOM or
   * FARANDOLE_DX11_SINGLE_THREADED_CUSTOM, so membership there differs within this group.
   */
  FARANDOLE_DX11_1_MULTI_THREADED_CUSTOM(Preset.CUSTOM, "FarandoleDx111MultiThreadedC", "Farandole DX11.1 Multi-thread"),
  FARANDOLE_DX11_1_SINGLE_THREADED_CUSTOM(Preset.CUSTOM, "FarandoleDx111SingleThreadedC", "Farandole DX11.1 Single-thread"),
  FARANDOLE_DX11_MULTI_THREADED_CUSTOM(
      Preset.CUSTOM, "FarandoleDx11MultiThreadedC", "Farandole DX11 Multi-thread"),
  FARANDOLE_DX11_SINGLE_THREADED_CUSTOM(
      Preset.CUSTOM, "FarandoleDx11SingleThreadedC", "Farandole DX11 Single-thread"),
  FARANDOLE_DX12_CUSTOM(Preset.CUSTOM, "FarandoleDx12C", "Farandole DX12"),
  FARANDOLE_MANTLE_CUSTOM(Preset.CUSTOM, "FarandoleMantleC", "Farandole Mantle"),
  FARANDOLE_VULKAN_CUSTOM(Preset.CUSTOM, "FarandoleVulkanC", "Farandole Vulkan"),
  FARANDOLE_OPENGL_ES_30_CUSTOM(Preset.CUSTOM, "FarandoleOpenGlEs30C", "Farandole OpenGL ES30"),

  /**
   * NEW_INTERFACE_WORKLOADS lists the DISPLAY, VR and OCULUS_VR latency constants.
   * VRMARK_LATENCY_ANDROID_DEFAULT is in no set or list in this file.
   */
  VRMARK_LATENCY_DISPLAY_DEFAULT(Preset.DEFAULT, "VrmarkLatencyDisplayD", "VRMark Latency Display"),
  VRMARK_LATENCY_ANDROID_DEFAULT(Preset.DEFAULT, "VrmarkLatencyAndroidD", "VRMark Latency Android"),
  VRMARK_LATENCY_VR_DEFAULT(Preset.DEFAULT, "VrmarkLatencyVrD", "VRMark Latency VR"),
  VRMARK_LATENCY_OCULUS_VR_DEFAULT(Preset.DEFAULT, "VrmarkLatencyOculusVrD", "VRMark Latency Oculus VR"),

  /**
   * Each TIME_SPY_ preset has a demo, two graphics tests and a CPU test. Every TIME_SPY_ constant,
   * including both stress tests and the extra custom CPU test, is listed in TIME_SPY_WORKLOADS and
   * in NEW_INTERFACE_WORKLOADS.
   */
  TIME_SPY_DEMO_PERFORMANCE(Preset.PERFORMANCE, "TimeSpyDemoP", "Time Spy Demo Performance"),
  TIME_SPY_GT1_PERFORMANCE(Preset.PERFORMANCE, "TimeSpyGt1P", "Time Spy Graphics Test 1 Performance"),
  TIME_SPY_GT2_PERFORMANCE(Preset.PERFORMANCE, "TimeSpyGt2P", "Time Spy Graphics Test 2 Performance"),
  TIME_SPY_CPU_TEST_PERFORMANCE(Preset.PERFORMANCE, "TimeSpyCpuP", "Time Spy Cpu Test Performance"),

  TIME_SPY_DEMO_EXTREME(Preset.EXTREME, "TimeSpyDemoX", "Time Spy Demo Extreme"),
  TIME_SPY_GT1_EXTREME(Preset.EXTREME, "TimeSpyGt1X", "Time Spy Graphics Test 1 Extreme"),
  TIME_SPY_GT2_EXTREME(Preset.EXTREME, "TimeSpyGt2X", "Time Spy Graphics Test 2 Extreme"),
  TIME_SPY_CPU_TEST_EXTREME(Preset.EXTREME, "TimeSpyCpuX", "Time Spy Cpu Test Extreme"),
  //Adding extreme preset set on custom mode
  TIME_SPY_CPU_TEST_EXTREME_CUSTOM(Preset.CUSTOM, "TimeSpyCpuXC", "Time Spy Cpu Test Extreme"),

  /**
   * TIME_SPY_CPU_TEST_CUSTOM and TIME_SPY_CPU_TEST_EXTREME_CUSTOM both use Preset.CUSTOM and
   * differ only by key, TimeSpyCpuC versus TimeSpyCpuXC.
   */
  TIME_SPY_DEMO_CUSTOM(Preset.CUSTOM, "TimeSpyDemoC", "Time Spy Demo Custom"),
  TIME_SPY_GT1_CUSTOM(Preset.CUSTOM, "TimeSpyGt1C", "Time Spy Graphics Test 1 Custom"),
  TIME_SPY_GT2_CUSTOM(Preset.CUSTOM, "TimeSpyGt2C", "Time Spy Graphics Test 2 Custom"),
  TIME_SPY_CPU_TEST_CUSTOM(Preset.CUSTOM, "TimeSpyCpuC", "Time Spy Cpu Test Custom"),

  /**
   * NIGHT_RAID_ has PERFORMANCE and CUSTOM groups only, with no EXTREME. All nine constants, the
   * stress test included, are in NIGHT_RAID_WORKLOADS.
   */
  NIGHT_RAID_DEMO_PERFORMANCE(Preset.PERFORMANCE, "NightRaidDemoP", "NightRaid Demo Performance"),
  NIGHT_RAID_GT1_PERFORMANCE(Preset.PERFORMANCE, "NightRaidGt1P", "NightRaid Graphics Test 1 Performance"),
  NIGHT_RAID_GT2_PERFORMANCE(Preset.PERFORMANCE, "NightRaidGt2P", "NightRaid Graphics Test 2 Performance"),
  NIGHT_RAID_CPU_TEST_PERFORMANCE(Preset.PERFORMANCE, "NightRaidCpuP", "NightRaid Cpu Test Performance"),

  NIGHT_RAID_DEMO_CUSTOM(Preset.CUSTOM, "NightRaidDemoC", "NightRaid Demo Custom"),
  NIGHT_RAID_GT1_CUSTOM(Preset.CUSTOM, "NightRaidGt1C", "NightRaid Graphics Test 1 Custom"),
  NIGHT_RAID_GT2_CUSTOM(Preset.CUSTOM, "NightRaidGt2C", "NightRaid Graphics Test 2 Custom"),
  NIGHT_RAID_CPU_TEST_CUSTOM(Preset.CUSTOM, "NightRaidCpuC", "NightRaid Cpu Test Custom"),

  /**
   * PORT_ROYAL_ has only a demo and one graphics test per preset.
   */
  PORT_ROYAL_DEMO_PERFORMANCE(Preset.PERFORMANCE, "PortRoyalDemoP", "Port Royal Demo Performance"),
  PORT_ROYAL_GT1_PERFORMANCE(Preset.PERFORMANCE, "PortRoyalGt1P", "Port Royal Graphics Test 1 Performance"),

  PORT_ROYAL_DEMO_CUSTOM(Preset.CUSTOM, "PortRoyalDemoC", "Port Royal Demo Custom"),
  PORT_ROYAL_GT1_CUSTOM(Preset.CUSTOM, "PortRoyalGt1C", "Port Royal Graphics Test 1 Custom"),

  /**
   * Their keys begin with PortRoyal, yet these constants are grouped in NVIDIA_DLSS_WORKLOADS and
   * not in PORT_ROYAL_WORKLOADS. The PERFORMANCE keys carry no preset letter, while the CUSTOM
   * keys end in C.
   */
  NVIDIA_DLSS_ON_PERFORMANCE(Preset.PERFORMANCE, "PortRoyalNvidiaDLSSOn", "NVIDIA DLSS ON Graphics Test Performance"),
  NVIDIA_DLSS_OFF_PERFORMANCE(Preset.PERFORMANCE, "PortRoyalNvidiaDLSSOff", "NVIDIA DLSS OFF Graphics Test Performance"),

  NVIDIA_DLSS_ON_CUSTOM(Preset.CUSTOM, "PortRoyalNvidiaDLSSOnC", "NVIDIA DLSS ON Graphics Test Custom"),
  NVIDIA_DLSS_OFF_CUSTOM(Preset.CUSTOM, "PortRoyalNvidiaDLSSOffC", "NVIDIA DLSS OFF  Graphics Test Custom"),

  /**
   * Both PCI_EXPRESS_ constants are in NEW_INTERFACE_WORKLOADS; their labels simply repeat the key
   * letter.
   */
  PCI_EXPRESS_PERFORMANCE(Preset.PERFORMANCE, "PciExpressP", "PCI ExpressP"),
  PCI_EXPRESS_CUSTOM(Preset.CUSTOM, "PciExpressC", "PCI ExpressC"),

  /**
   * VRS_ and VRS2_ share labels pairwise (both OFF_PERFORMANCE constants read Variable Rate
   * Shading OFF), so only keys or identifiers tell them apart. All ten are in VRS_WORKLOADS and
   * NEW_INTERFACE_WORKLOADS.
   */
  VRS_OFF_PERFORMANCE(Preset.PERFORMANCE, "VrsOffP", "Variable Rate Shading OFF"),
  VRS_ON_PERFORMANCE(Preset.PERFORMANCE, "VrsOnP", "Variable Rate Shading ON"),
  VRS_OFF_CUSTOM(Preset.CUSTOM, "VrsOffC", "Variable Rate Shading OFF"),
  VRS_ON_CUSTOM(Preset.CUSTOM, "VrsOnC", "Variable Rate Shading ON"),
  /**
   * The INTERACTIVE variants here use Preset.EXPERIENCE_DESKTOP, not Preset.INTERACTIVE, yet they
   * are listed in INTERACTIVE_WORKLOADS, so membership there does not follow the preset.
   */
  VRS_INTERACTIVE(Preset.EXPERIENCE_DESKTOP, "VrsI", "Variable Rate Shading Interactive"),

  VRS2_OFF_PERFORMANCE(Preset.PERFORMANCE, "Vrs2OffP", "Variable Rate Shading OFF"),
  VRS2_ON_PERFORMANCE(Preset.PERFORMANCE, "Vrs2OnP", "Variable Rate Shading ON"),
  VRS2_OFF_CUSTOM(Preset.CUSTOM, "Vrs2OffC", "Variable Rate Shading OFF"),
  VRS2_ON_CUSTOM(Preset.CUSTOM, "Vrs2OnC", "Variable Rate Shading ON"),
  VRS2_INTERACTIVE(Preset.EXPERIENCE_DESKTOP, "Vrs2I", "Variable Rate Shading Interactive"),

  /**
   * Every WILD_LIFE_ constant has the label Graphics Test. Key parts stack in a fixed order, X
   * then Dx12 then U or C: WildLifeGt1XDx12U is WILD_LIFE_GT1_EXTREME_DX12_UNLIMITED.
   */
  WILD_LIFE_GT1_PERFORMANCE(Preset.PERFORMANCE, "WildLifeGt1P", "Graphics Test"),
  WILD_LIFE_GT1_UNLIMITED(Preset.UNLIMITED, "WildLifeGt1U", "Graphics Test"),
  WILD_LIFE_GT1_CUSTOM(Preset.CUSTOM, "WildLifeGt1C", "Graphics Test"),

  WILD_LIFE_GT1_EXTREME(Preset.EXTREME, "WildLifeGt1X", "Graphics Test"),
  WILD_LIFE_GT1_EXTREME_DX12(Preset.EXTREME_DX12, "WildLifeGt1XDx12", "Graphics Test"),

  WILD_LIFE_GT1_EXTREME_UNLIMITED(Preset.EXTREME_UNLIMITED, "WildLifeGt1XU", "Graphics Test"),
  WILD_LIFE_GT1_EXTREME_DX12_UNLIMITED(
          Preset.EXTREME_DX12_UNLIMITED, "WildLifeGt1XDx12U", "Graphics Test"),

  /**
   * This constant carries Preset.EXTREME_CUSTOM, not Preset.CUSTOM, so a comparison with
   * Preset.CUSTOM misses it despite CUSTOM in the identifier.
   */
  WILD_LIFE_GT1_EXTREME_CUSTOM(Preset.EXTREME_CUSTOM, "WildLifeGt1XC", "Graphics Test"),
  WILD_LIFE_GT1_EXTREME_DX12_CUSTOM(
          Preset.EXTREME_DX12_CUSTOM, "WildLifeGt1XDx12C", "Graphics Test"),

  /**
   * The LOOP constants are in STRESS_TEST_WORKLOADS, but their identifiers lack STRESS_TEST, so
   * isStressTest returns false for them. For example, WILD_LIFE_GT1_LOOP_PERFORMANCE is in the
   * list, yet isStressTest gives false.
   */
  WILD_LIFE_GT1_LOOP_PERFORMANCE(Preset.PERFORMANCE, "WildLifeGt1LoopP", "Graphics Test"),
  WILD_LIFE_GT1_LOOP_UNLIMITED(Preset.UNLIMITED, "WildLifeGt1LoopU", "Graphics Test"),
  WILD_LIFE_GT1_LOOP_CUSTOM(Preset.CUSTOM, "WildLifeGt1LoopC", "Graphics Test"),

  WILD_LIFE_GT1_LOOP_EXTREME(Preset.EXTREME, "WildLifeGt1LoopX", "Graphics Test"),
  WILD_LIFE_GT1_LOOP_EXTREME_UNLIMITED(
          Preset.EXTREME_UNLIMITED, "WildLifeGt1LoopXU", "Graphics Test"),
  WILD_LIFE_GT1_LOOP_EXTREME_DX12(
          Preset.EXTREME_DX12, "WildLifeGt1LoopXDx12", "Graphics Test"),
  WILD_LIFE_GT1_LOOP_EXTREME_DX12_UNLIMITED(
          Preset.EXTREME_DX12_UNLIMITED, "WildLifeGt1LoopXDx12U", "Graphics Test"),

  /**
   * Key order is Gt1, then Loop, then the preset letter, as with the WILD_LIFE_ loop keys
   * (SpeedWayGt1LoopP).
   */
  SPEED_WAY_GT1_PERFORMANCE(Preset.PERFORMANCE, "SpeedWayGt1P", "Graphics Test"),
  SPEED_WAY_GT1_CUSTOM(Preset.CUSTOM, "SpeedWayGt1C", "Graphics Test"),

  /**
   * This one uses Preset.INTERACTIVE but is not in INTERACTIVE_WORKLOADS.
   * SPEED_WAY_GT1_LOOP_PERFORMANCE below is in STRESS_TEST_WORKLOADS.
   */
  SPEED_WAY_GT1_INTERACTIVE(Preset.INTERACTIVE, "SpeedWayGt1I", "Graphics Test"),
  SPEED_WAY_GT1_LOOP_PERFORMANCE(Preset.PERFORMANCE, "SpeedWayGt1LoopP", "Graphics Test"),

  /**
   * Labels repeat between the PERFORMANCE and CUSTOM constants (both 16-thread constants read 16
   * Thread), so only preset or key tells them apart. All twelve are in CPU_PROFILE_WORKLOADS and
   * NEW_INTERFACE_WORKLOADS.
   */
  CPU_PROFILE_UNLIMITED_THREADS_PERFORMANCE(Preset.PERFORMANCE, "CpuProfileUnlimitedThreadsP", "Unlimited"),
  CPU_PROFILE_16_THREAD_PERFORMANCE(Preset.PERFORMANCE, "CpuProfile16ThreadP", "16 Thread"),
  CPU_PROFILE_8_THREAD_PERFORMANCE(Preset.PERFORMANCE, "CpuProfile8ThreadP", "8 Thread"),
  CPU_PROFILE_4_THREAD_PERFORMANCE(Preset.PERFORMANCE, "CpuProfile4ThreadP", "4 Thread"),
  CPU_PROFILE_2_THREAD_PERFORMANCE(Preset.PERFORMANCE, "CpuProfile2ThreadP", "2 Thread"),
  CPU_PROFILE_1_THREAD_PERFORMANCE(Preset.PERFORMANCE, "CpuProfile1ThreadP", "1 Thread"),

  CPU_PROFILE_UNLIMITED_THREADS_CUSTOM(Preset.CUSTOM, "CpuProfileUnlimitedThreadsC", "Unlimited"),
  CPU_PROFILE_16_THREAD_CUSTOM(Preset.CUSTOM, "CpuProfile16ThreadC", "16 Thread"),
  CPU_PROFILE_8_THREAD_CUSTOM(Preset.CUSTOM, "CpuProfile8ThreadC", "8 Thread"),
  CPU_PROFILE_4_THREAD_CUSTOM(Preset.CUSTOM, "CpuProfile4ThreadC", "4 Thread"),
  CPU_PROFILE_2_THREAD_CUSTOM(Preset.CUSTOM, "CpuProfile2ThreadC", "2 Thread"),
  CPU_PROFILE_1_THREAD_CUSTOM(Preset.CUSTOM, "CpuProfile1ThreadC", "1 Thread"),

  /**
   * NEW_INTERFACE_WORKLOADS lists the two PERFORMANCE constants and the INTERACTIVE one, but not
   * the two CUSTOM ones. The INTERACTIVE key ends in IA rather than a single letter.
   */
  SAMPLER_FEEDBACK_FT_ON_PERFORMANCE(Preset.PERFORMANCE, "SamplerFeedbackFtOnP", "Sampler Feedback ft on"),
  SAMPLER_FEEDBACK_FT_OFF_PERFORMANCE(Preset.PERFORMANCE, "SamplerFeedbackFtOffP", "Sampler Feedback ft off"),
  SAMPLER_FEEDBACK_FT_ON_CUSTOM(Preset.CUSTOM, "SamplerFeedbackFtOnC", "Sampler Feedback ft on custom"),
  SAMPLER_FEEDBACK_FT_OFF_CUSTOM(Preset.CUSTOM, "SamplerFeedbackFtOffC", "Sampler Feedback ft off custom"),

  SAMPLER_FEEDBACK_FT_INTERACTIVE(Preset.INTERACTIVE, "SamplerFeedbackFtIA", "Sampler Feedback ft Interactive"),

  /**
   * Same membership as the sampler-feedback constants: PERFORMANCE and INTERACTIVE are in
   * NEW_INTERFACE_WORKLOADS, the CUSTOM pair is not, and only the INTERACTIVE one is in
   * INTERACTIVE_WORKLOADS.
   */
  MESH_SHADER_FT_ON_PERFORMANCE(Preset.PERFORMANCE, "MeshShaderFtOnP", "Mesh Shader ft on"),
  MESH_SHADER_FT_OFF_PERFORMANCE(Preset.PERFORMANCE, "MeshShaderFtOffP", "Mesh Shader ft off"),
  MESH_SHADER_FT_ON_CUSTOM(Preset.CUSTOM, "MeshShaderFtOnC", "Mesh Shader ft on custom"),
  MESH_SHADER_FT_OFF_CUSTOM(Preset.CUSTOM, "MeshShaderFtOffC", "Mesh Shader ft off custom"),

  MESH_SHADER_FT_INTERACTIVE(Preset.INTERACTIVE, "MeshShaderFtIA", "Mesh Shader ft Interactive"),

  /**
   * All five are in INTEL_XESS_WORKLOADS and NEW_INTERFACE_WORKLOADS, but none of the three
   * INTERACTIVE-preset ones is in INTERACTIVE_WORKLOADS.
   */
  INTEL_XESS_FT_XESS_ON_PERFORMANCE(Preset.PERFORMANCE, "IntelXessFtXessOnP", "Intel XeSS ft XeSS On"),
  INTEL_XESS_FT_XESS_OFF_PERFORMANCE(Preset.PERFORMANCE, "IntelXessFtXessOffP", "Intel XeSS ft XeSS Off"),
  INTEL_XESS_FT_XESS_INTERACTIVE(Preset.INTERACTIVE, "IntelXessFtXessIA", "Intel XeSS ft XeSS Interactive"),
  INTEL_XESS_FT_TAA_INTERACTIVE(Preset.INTERACTIVE, "IntelXessFtTaaIA", "Intel XeSS ft TAA Interactive"),
  INTEL_XESS_FT_REFERENCE_INTERACTIVE(Preset.INTERACTIVE, "IntelXessFtReferenceIA", "Intel XeSS ft Reference Interactive"),

  /**
   * The PERFORMANCE key has no preset letter. The INTERACTIVE constant uses
   * Preset.EXPERIENCE_DESKTOP and is in INTERACTIVE_WORKLOADS.
   */
  DIRECTX_RAYTRACING_FT_PERFORMANCE(Preset.PERFORMANCE, "DirectxRaytracingFt", "DirectxRaytracingFt"),
  DIRECTX_RAYTRACING_FT_INTERACTIVE(Preset.EXPERIENCE_DESKTOP, "DirectxRaytracingFtIA", "DirectxRaytracingFt Interactive"),

  /**
   * Both DM_STORAGE_ constants are in NEW_INTERFACE_WORKLOADS.
   */
  DM_STORAGE_DEFAULT(Preset.DEFAULT, "3dmarkStorage", "3DMark Storage Test"),
  DM_STORAGE_CUSTOM(Preset.CUSTOM, "3dmarkStorageC", "3DMark Storage Test Custom"),

  /**
   * The DM_11_ keys are short generic words such as GraphicsTest1 or PhysicsTest, with E, X or C
   * added for ENTRY, EXTREME and CUSTOM. The demo keys are lowercase and must be passed that way.
   * Any future key equal to one of these words would collide.
   */
  DM_11_DEMO_P(Preset.PERFORMANCE, "demo", "demo"),
  DM_11_GRAPHICS_TEST_1_P(Preset.PERFORMANCE, "GraphicsTest1", "Graphics Test 1"),
  DM_11_GRAPHICS_TEST_2_P(Preset.PERFORMANCE, "GraphicsTest2", "Graphics Test 2"),
  DM_11_GRAPHICS_TEST_3_P(Preset.PERFORMANCE, "GraphicsTest3", "Graphics Test 3"),
  DM_11_GRAPHICS_TEST_4_P(Preset.PERFORMANCE, "GraphicsTest4", "Graphics Test 4"),
  DM_11_PHYSICS_TEST_P(Preset.PERFORMANCE, "PhysicsTest", "Physics Test"),
  DM_11_COMBINED_TEST_P(Preset.PERFORMANCE, "CombinedTest", "Combined Test"),

  /**
   * Preset.ENTRY is used by these seven constants and by no other constant here.
   */
  DM_11_DEMO_E(Preset.ENTRY, "demoE", "demoE"),
  DM_11_GRAPHICS_TEST_1_E(Preset.ENTRY, "GraphicsTest1E", "Graphics Test 1 Entry"),
  DM_11_GRAPHICS_TEST_2_E(Preset.ENTRY, "GraphicsTest2E", "Graphics Test 2 Entry"),
  DM_11_GRAPHICS_TEST_3_E(Preset.ENTRY, "GraphicsTest3E", "Graphics Test 3 Entry"),
  DM_11_GRAPHICS_TEST_4_E(Preset.ENTRY, "GraphicsTest4E", "Graphics Test 4 Entry"),
  DM_11_PHYSICS_TEST_E(Preset.ENTRY, "PhysicsTestE", "Physics Test Entry"),
  DM_11_COMBINED_TEST_E(Preset.ENTRY, "CombinedTestE", "Combined Test Entry"),

  DM_11_DEMO_X(Preset.EXTREME, "demoX", "demoX"),
  DM_11_GRAPHICS_TEST_1_X(Preset.EXTREME, "GraphicsTest1X", "Graphics Test 1 Extreme"),
  DM_11_GRAPHICS_TEST_2_X(Preset.EXTREME, "GraphicsTest2X", "Graphics Test 2 Extreme"),
  DM_11_GRAPHICS_TEST_3_X(Preset.EXTREME, "GraphicsTest3X", "Graphics Test 3 Extreme"),
  DM_11_GRAPHICS_TEST_4_X(Preset.EXTREME, "GraphicsTest4X", "Graphics Test 4 Extreme"),
  DM_11_PHYSICS_TEST_X(Preset.EXTREME, "PhysicsTestX", "Physics Test Extreme"),
  DM_11_COMBINED_TEST_X(Preset.EXTREME, "CombinedTestX", "Combined Test Extreme"),

  DM_11_DEMO_C(Preset.CUSTOM, "demoC", "demoC"),
  DM_11_GRAPHICS_TEST_1_C(Preset.CUSTOM, "GraphicsTest1C", "Graphics Test 1 Custom"),
  DM_11_GRAPHICS_TEST_2_C(Preset.CUSTOM, "GraphicsTest2C", "Graphics Test 2 Custom"),
  DM_11_GRAPHICS_TEST_3_C(Preset.CUSTOM, "GraphicsTest3C", "Graphics Test 3 Custom"),
  DM_11_GRAPHICS_TEST_4_C(Preset.CUSTOM, "GraphicsTest4C", "Graphics Test 4 Custom"),
  DM_11_PHYSICS_TEST_C(Preset.CUSTOM, "PhysicsTestC", "Physics Test Custom"),
  DM_11_COMBINED_TEST_C(Preset.CUSTOM, "CombinedTestC", "Combined Test Custom"),

  /**
   * VR_TEASER carries Preset.CUSTOM without CUSTOM in its identifier, and it is in
   * NEW_INTERFACE_WORKLOADS but not in VRMARK_WORKLOADS.
   */
  VR_TEASER(Preset.CUSTOM, "VrTeaser", "VR Teaser"),

  /**
   * The labels equal the keys. Neither constant is in VRMARK_WORKLOADS, though both are in
   * NEW_INTERFACE_WORKLOADS.
   */
  VR_PERFORMANCE_LEVEL_1(Preset.PERFORMANCE, "VrPerformanceLevel1", "VrPerformanceLevel1"),
  VR_PERFORMANCE_LEVEL_2(Preset.PERFORMANCE, "VrPerformanceLevel2", "VrPerformanceLevel2"),

  /**
   * For each room, the non-custom constants use the DESKTOP, HMD, EXPERIENCE_DESKTOP and
   * EXPERIENCE_HMD presets, and every *_CUSTOM constant uses Preset.CUSTOM.
   */
  VR_BENCHMARK_ORANGE_ROOM_DESKTOP(Preset.DESKTOP, "VrBenchmarkOrangeRoomDesktop", "VR Benchmark Orange Room Desktop"),
  VR_BENCHMARK_BLUE_ROOM_DESKTOP(Preset.DESKTOP, "VrBenchmarkBlueRoomDesktop", "VR Benchmark Blue Room Desktop"),

  VR_BENCHMARK_ORANGE_ROOM_HMD(Preset.HMD, "VrBenchmarkOrangeRoomHmd", "VR Benchmark Orange Room HMD"),
  VR_BENCHMARK_BLUE_ROOM_HMD(Preset.HMD, "VrBenchmarkBlueRoomHmd", "VR Benchmark Blue Room HMD"),

  VR_EXPERIENCE_ORANGE_ROOM_DESKTOP(Preset.EXPERIENCE_DESKTOP, "VrExperienceOrangeRoomDesktop", "VR Experience Orange Room Desktop"),
  VR_EXPERIENCE_BLUE_ROOM_DESKTOP(Preset.EXPERIENCE_DESKTOP, "VrExperienceBlueRoomDesktop", "VR Experience Blue Room Desktop"),

  VR_EXPERIENCE_ORANGE_ROOM_HMD(Preset.EXPERIENCE_HMD, "VrExperienceOrangeRoomHmd", "VR Experience Orange Room HMD"),
  VR_EXPERIENCE_BLUE_ROOM_HMD(Preset.EXPERIENCE_HMD, "VrExperienceBlueRoomHmd", "VR Experience Blue Room HMD"),

  /**
   * Each room has DESKTOP_CUSTOM, HMD_CUSTOM and bare ROOM_CUSTOM variants for both benchmark and
   * experience. The bare experience ones, such as VR_EXPERIENCE_BLUE_ROOM_CUSTOM, are in
   * VR_EXPERIENCE_TYPES but not in VRMARK_WORKLOADS, and no bare ROOM_CUSTOM is in
   * NEW_INTERFACE_WORKLOADS.
   */
  VR_BENCHMARK_ORANGE_ROOM_DESKTOP_CUSTOM(Preset.CUSTOM, "VrBenchmarkOrangeRoomDesktopCustom", "VR Benchmark Orange Room Desktop Custom"),
  VR_BENCHMARK_ORANGE_ROOM_HMD_CUSTOM(Preset.CUSTOM, "VrBenchmarkOrangeRoomHmdCustom", "VR Benchmark Orange Room Hmd Custom"),
  VR_BENCHMARK_BLUE_ROOM_HMD_CUSTOM(Preset.CUSTOM, "VrBenchmarkBlueRoomHmdCustom", "VR Benchmark Blue Room Hmd Custom"),
  VR_BENCHMARK_ORANGE_ROOM_CUSTOM(Preset.CUSTOM, "VrBenchmarkOrangeRoomCustom", "VR Benchmark Orange Room Custom"),
  VR_BENCHMARK_BLUE_ROOM_CUSTOM(Preset.CUSTOM, "VrBenchmarkBlueRoomCustom", "VR Benchmark Blue Room Custom"),

  VR_EXPERIENCE_ORANGE_ROOM_CUSTOM(Preset.CUSTOM, "VrExperienceOrangeRoomCustom", "VR Experience Orange Room Custom"),
  VR_EXPERIENCE_BLUE_ROOM_DESKTOP_CUSTOM(Preset.CUSTOM, "VrExperienceBlueRoomDesktopCustom", "VR Experience Blue Room Desktop Custom"),
  VR_EXPERIENCE_BLUE_ROOM_HMD_CUSTOM(Preset.CUSTOM, "VrExperienceBlueRoomHmdCustom", "VR Experience Blue Room Hmd Custom"),

  VR_EXPERIENCE_ORANGE_ROOM_DESKTOP_CUSTOM(Preset.CUSTOM, "VrExperienceOrangeRoomDesktopCustom", "VR Experience Orange Room Desktop Custom"),
  VR_EXPERIENCE_ORANGE_ROOM_HMD_CUSTOM(Preset.CUSTOM, "VrExperienceOrangeRoomHmdCustom", "VR Experience Orange Room Hmd Custom"),

  VR_BENCHMARK_BLUE_ROOM_DESKTOP_CUSTOM(Preset.CUSTOM, "VrBenchmarkBlueRoomDesktopCustom", "VR Benchmark Blue Room Desktop Custom"),
  VR_EXPERIENCE_BLUE_ROOM_CUSTOM(Preset.CUSTOM, "VrExperienceBlueRoomCustom", "VR Experience Blue Room Custom"),

  /**
   * The cyan room follows the same preset layout as the orange and blue rooms, and its
   * non-experience-bare constants form CYAN_ROOM.
   */
  VR_BENCHMARK_CYAN_ROOM_DESKTOP(Preset.DESKTOP, "VrBenchmarkCyanRoomDesktop", "VR Benchmark Cyan Room Desktop"),
  VR_BENCHMARK_CYAN_ROOM_HMD(Preset.HMD, "VrBenchmarkCyanRoomHmd", "VR Benchmark Cyan Room HMD"),

  VR_EXPERIENCE_CYAN_ROOM_DESKTOP(Preset.EXPERIENCE_DESKTOP, "VrExperienceCyanRoomDesktop", "VR Experience Cyan Room Desktop"),
  VR_EXPERIENCE_CYAN_ROOM_HMD(Preset.EXPERIENCE_HMD, "VrExperienceCyanRoomHmd", "VR Experience Cyan Room HMD"),

  VR_BENCHMARK_CYAN_ROOM_DESKTOP_CUSTOM(Preset.CUSTOM, "VrBenchmarkCyanRoomDesktopCustom", "VR Benchmark Cyan Room Desktop Custom"),
  VR_BENCHMARK_CYAN_ROOM_HMD_CUSTOM(Preset.CUSTOM, "VrBenchmarkCyanRoomHmdCustom", "VR Benchmark Cyan Room Hmd Custom"),
  VR_BENCHMARK_CYAN_ROOM_CUSTOM(Preset.CUSTOM, "VrBenchmarkCyanRoomCustom", "VR Benchmark Cyan Room Custom"),

  VR_EXPERIENCE_CYAN_ROOM_CUSTOM(Preset.CUSTOM, "VrExperienceCyanRoomCustom", "VR Experience Cyan Room Custom"),
  VR_EXPERIENCE_CYAN_ROOM_DESKTOP_CUSTOM(Preset.CUSTOM, "VrExperienceCyanRoomDesktopCustom", "VR Experience Cyan Room Desktop Custom"),
  VR_EXPERIENCE_CYAN_ROOM_HMD_CUSTOM(Preset.CUSTOM, "VrExperienceCyanRoomHmdCustom", "VR Experience Cyan Room Hmd Custom"),

  /**
   * isStressTest is true here because each identifier contains STRESS_TEST. The keys append ST
   * after the preset letter, e.g. TimeSpyGt1PST.
   */
  TIME_SPY_GT1_PERFORMANCE_STRESS_TEST(Preset.PERFORMANCE, "TimeSpyGt1PST", "Time Spy Graphics Test 1 Performance Stress Test"),
  TIME_SPY_GT1_EXTREME_STRESS_TEST(Preset.EXTREME, "TimeSpyGt1XST", "Time Spy Graphics Test 1 Extreme Stress Test"),

  FIRE_STRIKE_GT1_PERFORMANCE_STRESS_TEST(Preset.PERFORMANCE, "FireStrikeGt1PST", "Fire Strike Graphics Test 1 Performance Stress Test"),
  FIRE_STRIKE_GT1_EXTREME_STRESS_TEST(Preset.EXTREME, "FireStrikeGt1XST", "Fire Strike Graphics Test 1 Extreme Stress Test"),
  /**
   * This key uses U for ULTRA (FireStrikeGt1UST), while the other ULTRA keys use R. The three
   * FIRE_STRIKE_ stress tests are in STRESS_TEST_WORKLOADS but not in OLD_INTERFACE_WORKLOADS.
   */
  FIRE_STRIKE_GT1_ULTRA_STRESS_TEST(Preset.ULTRA, "FireStrikeGt1UST", "Fire Strike Graphics Test 1 Ultra Stress Test"),

  NIGHT_RAID_GT1_PERFORMANCE_STRESS_TEST(Preset.PERFORMANCE, "NightRaidGt1PST", "Night Raid Graphics Test 1 Performance Stress Test"),
  PORT_ROYAL_GT1_PERFORMANCE_STRESS_TEST(Preset.PERFORMANCE, "PortRoyalGt1PST", "Port Royal Graphics Test 1 Performance Stress Test"),

  SKY_DIVER_GT1_PERFORMANCE_STRESS_TEST(Preset.PERFORMANCE, "SkyDiverGt1PST", "Sky Diver Graphics Test 1 Performance Stress Test"),

  /**
   * PCM10_ keys spell the workload in long form (Pcm10VideoConferencingDefault) while the
   * identifier uses a short form (CHAT), so camel-casing an identifier does not give the key.
   */
  PCM10_APPS_DEFAULT(Preset.DEFAULT, "Pcm10AppStartUpDefault", "Apps"),
  PCM10_WEB_DEFAULT(Preset.DEFAULT, "Pcm10WebBrowsingDefault", "Web"),
  PCM10_CHAT_DEFAULT(Preset.DEFAULT, "Pcm10VideoConferencingDefault", "Chat"),
  PCM10_WRITING_DEFAULT(Preset.DEFAULT, "Pcm10WritingDefault", "Writing"),
  PCM10_SPREADSHEET_DEFAULT(Preset.DEFAULT, "Pcm10SpreadsheetDefault", "Spreadsheet"),
  PCM10_PHOTO_DEFAULT(Preset.DEFAULT, "Pcm10PhotoEditingDefault", "Photo"),
  PCM10_VIDEO_DEFAULT(Preset.DEFAULT, "Pcm10VideoEditingDefault", "Video"),
  PCM10_PROGRAPHICS_DEFAULT(Preset.DEFAULT, "Pcm10RenderingAndVisualizationDefault", "ProGraphics"),
  PCM10_IDLE_DEFAULT(Preset.DEFAULT, "Pcm10IdleDefault", "Idle"),
  PCM10_VIDEO_PLAYBACK_DEFAULT(Preset.DEFAULT, "Pcm10VideoPlaybackDefault", "VideoPlayback"),

  /**
   * The first eight custom constants use ESSENTIALS, PRODUCTIVITY or DCC, and only IDLE and
   * VIDEO_PLAYBACK use Preset.CUSTOM, so a comparison with Preset.CUSTOM matches just those two.
   */
  PCM10_APPS_CUSTOM(Preset.ESSENTIALS, "Pcm10AppStartUpCustom", "Apps Custom"),
  PCM10_WEB_CUSTOM(Preset.ESSENTIALS, "Pcm10WebBrowsingCustom", "Web Custom"),
  PCM10_CHAT_CUSTOM(Preset.ESSENTIALS, "Pcm10VideoConferencingCustom", "Chat Custom"),
  PCM10_WRITING_CUSTOM(Preset.PRODUCTIVITY, "Pcm10WritingCustom", "Writing Custom"),
  PCM10_SPREADSHEET_CUSTOM(Preset.PRODUCTIVITY, "Pcm10SpreadsheetCustom", "Spreadsheet Custom"),
  PCM10_PHOTO_CUSTOM(Preset.DCC, "Pcm10PhotoEditingCustom", "Photo"),
  PCM10_VIDEO_CUSTOM(Preset.DCC, "Pcm10VideoEditingCustom", "Video Custom"),
  PCM10_PROGRAPHICS_CUSTOM(Preset.DCC, "Pcm10RenderingAndVisualizationCustom", "ProGraphics Custom"),
  PCM10_IDLE_CUSTOM(Preset.CUSTOM, "Pcm10IdleCustom", "Idle Custom"),
  PCM10_VIDEO_PLAYBACK_CUSTOM(Preset.CUSTOM, "Pcm10VideoPlaybackCustom", "VideoPlayback Custom"),

  /**
   * Of these eight storage constants, only PCM10_STORAGE_DEFAULT is in NEW_INTERFACE_WORKLOADS.
   */
  PCM10_STORAGE_DEFAULT(Preset.DEFAULT, "Pcm10StorageDefault", "Pcm10StorageBenchmarkDefault"),
  PCM10_STORAGE_CUSTOM(Preset.CUSTOM, "Pcm10StorageCustom", "Pcm10StorageBenchmarkCustom"),
  PCM10_STORAGE_LITE_DEFAULT(Preset.DEFAULT, "Pcm10StorageLiteDefault", "Pcm10StorageLiteBenchmarkDefault"),
  PCM10_STORAGE_LITE_CUSTOM(Preset.CUSTOM, "Pcm10StorageLiteCustom", "Pcm10StorageLiteBenchmarkCustom"),
  PCM10_STORAGE_EXTERNAL_DEFAULT(Preset.DEFAULT, "Pcm10StorageExternalDefault", "Pcm10StorageExternalBenchmarkDefault"),
  PCM10_STORAGE_EXTERNAL_CUSTOM(Preset.CUSTOM, "Pcm10StorageExternalCustom", "Pcm10StorageExternalBenchmarkCustom"),
  PCM10_STORAGE_CONSISTENCY_DEFAULT(Preset.DEFAULT, "Pcm10StorageConsistencyDefault", "Pcm10StorageConsistencyBenchmarkDefault"),
  PCM10_STORAGE_CONSISTENCY_CUSTOM(Preset.CUSTOM, "Pcm10StorageConsistencyCustom", "Pcm10StorageConsistencyBenchmarkCustom"),

  /**
   * Labels repeat between DEFAULT and CUSTOM (both WORD constants read Word), and none of these
   * ten is in any set or list here.
   */
  PCM10_APPLICATION_MICROSOFT_WORD_DEFAULT(Preset.DEFAULT, "Pcm10ApplicationMicrosoftWordDefault", "Word"),
  PCM10_APPLICATION_MICROSOFT_EXCEL_DEFAULT(Preset.DEFAULT, "Pcm10ApplicationMicrosoftExcelDefault", "Excel"),
  PCM10_APPLICATION_MICROSOFT_POWERPOINT_DEFAULT(Preset.DEFAULT, "Pcm10ApplicationMicrosoftPowerPointDefault", "PowerPoint"),
  PCM10_APPLICATION_MICROSOFT_EDGE_DEFAULT(Preset.DEFAULT, "Pcm10ApplicationMicrosoftEdgeDefault", "Edge"),
  PCM10_APPLICATION_MICROSOFT_OUTLOOK_DEFAULT(Preset.DEFAULT, "Pcm10ApplicationMicrosoftOutlookDefault", "Outlook"),

  PCM10_APPLICATION_MICROSOFT_WORD_CUSTOM(Preset.CUSTOM, "Pcm10ApplicationMicrosoftWordCustom", "Word"),
  PCM10_APPLICATION_MICROSOFT_EXCEL_CUSTOM(Preset.CUSTOM, "Pcm10ApplicationMicrosoftExcelCustom", "Excel"),
  PCM10_APPLICATION_MICROSOFT_POWERPOINT_CUSTOM(Preset.CUSTOM, "Pcm10ApplicationMicrosoftPowerPointCustom", "PowerPoint"),
  PCM10_APPLICATION_MICROSOFT_EDGE_CUSTOM(Preset.CUSTOM, "Pcm10ApplicationMicrosoftEdgeCustom", "Edge"),
  PCM10_APPLICATION_MICROSOFT_OUTLOOK_CUSTOM(Preset.CUSTOM, "Pcm10ApplicationMicrosoftOutlookCustom", "Outlook"),

  /**
   * All six use Preset.DEFAULT and are in NEW_INTERFACE_WORKLOADS. The LOWMOTION key says
   * LowMotion, while its label says Static.
   */
  SERVERMARK_VDI_UNIVERSAL_DEFAULT(Preset.DEFAULT, "ServermarkVdiUniversalDefault", "VDI Universal"),
  SERVERMARK_VDI_VMWARE_DEFAULT(Preset.DEFAULT, "ServermarkVdiVMwareDefault", "VDI VMware"),
  SERVERMARK_MT_HIGHMOTION_DEFAULT(Preset.DEFAULT, "ServermarkMediaTranscodeHighMotionDefault", "Media Transcode High Motion"),
  SERVERMARK_MT_LOWLIGHT_DEFAULT(Preset.DEFAULT, "ServermarkMediaTranscodeLowLightDefault", "Media Transcode Low Light"),
  SERVERMARK_MT_LOWMOTION_DEFAULT(Preset.DEFAULT, "ServermarkMediaTranscodeLowMotionDefault", "Media Transcode Static"),
  SERVERMARK_WEB_SOCIAL_MEDIA_DEFAULT(Preset.DEFAULT, "ServermarkWebSocialMediaDefault", "Web Social Media"),

  /**
   * Each VRMA_ room has the same seven presets: PERFORMANCE, four SUST_ presets, EXPERIENCE_HMD
   * and CUSTOM. Keys spell the preset out as a word rather than a letter. No VRMA_ constant is in
   * any set or list below.
   */
  VRMA_INDIGO_ROOM_PERFORMANCE(Preset.PERFORMANCE, "VrmaIndigoRoomPerformance", "VR Android Indigo Room Performance"),
  VRMA_INDIGO_ROOM_SUST_QUICK(Preset.SUST_QUICK, "VrmaIndigoRoomSustainabilityQuick", "VR Android Indigo Room Sustainability Quick"),
  VRMA_INDIGO_ROOM_SUST_HOUR(Preset.SUST_HOUR, "VrmaIndigoRoomSustainabilityHour", "VR Android Indigo Room Sustainability Hour"),
  VRMA_INDIGO_ROOM_SUST_DAY(Preset.SUST_DAY, "VrmaIndigoRoomSustainabilityDay", "VR Android Indigo Room Sustainability Day"),
  VRMA_INDIGO_ROOM_SUST_WEEK(Preset.SUST_WEEK, "VrmaIndigoRoomSustainabilityWeek", "VR Android Indigo Room Sustainability Week"),
  VRMA_INDIGO_ROOM_EXPERIENCE_HMD(Preset.EXPERIENCE_HMD, "VrmaIndigoRoomExperienceHMD", "VR Android Indigo Room Hmd"),
  VRMA_INDIGO_ROOM_CUSTOM(Preset.CUSTOM, "VrmaIndigoRoomCustom", "VR Indigo Room Custom"),

  VRMA_PURPLE_ROOM_PERFORMANCE(Preset.PERFORMANCE, "VrmaPurpleRoomPerformance", "VR Android Purple Room Performance"),
  VRMA_PURPLE_ROOM_SUST_QUICK(Preset.SUST_QUICK, "VrmaPurpleRoomSustainabilityQuick", "VR Android Purple Room Sustainability Quick"),
  VRMA_PURPLE_ROOM_SUST_HOUR(Preset.SUST_HOUR, "VrmaPurpleRoomSustainabilityHour", "VR Android Purple Room Sustainability Hour"),
  VRMA_PURPLE_ROOM_SUST_DAY(Preset.SUST_DAY, "VrmaPurpleRoomSustainabilityDay", "VR Android Purple Room Sustainability Day"),
  VRMA_PURPLE_ROOM_SUST_WEEK(Preset.SUST_WEEK, "VrmaPurpleRoomSustainabilityWeek", "VR Android Purple Room Sustainability Week"),
  VRMA_PURPLE_ROOM_EXPERIENCE_HMD(Preset.EXPERIENCE_HMD, "VrmaPurpleRoomExperienceHMD", "VR Android Purple Room Hmd"),
  VRMA_PURPLE_ROOM_CUSTOM(Preset.CUSTOM, "VrmaPurpleRoomCustom", "VR Purple Room Custom"),

  VRMA_AMBER_ROOM_PERFORMANCE(Preset.PERFORMANCE, "VrmaAmberRoomPerformance", "VR Android Amber Room Performance"),
  VRMA_AMBER_ROOM_SUST_QUICK(Preset.SUST_QUICK, "VrmaAmberRoomSustainabilityQuick", "VR Android Amber Room Sustainability Quick"),
  VRMA_AMBER_ROOM_SUST_HOUR(Preset.SUST_HOUR, "VrmaAmberRoomSustainabilityHour", "VR Android Amber Room Sustainability Hour"),
  VRMA_AMBER_ROOM_SUST_DAY(Preset.SUST_DAY, "VrmaAmberRoomSustainabilityDay", "VR Android Amber Room Sustainability Day"),
  VRMA_AMBER_ROOM_SUST_WEEK(Preset.SUST_WEEK, "VrmaAmberRoomSustainabilityWeek", "VR Android Amber Room Sustainability Week"),
  VRMA_AMBER_ROOM_EXPERIENCE_HMD(Preset.EXPERIENCE_HMD, "VrmaAmberRoomExperienceHMD", "VR Android Amber Room Hmd"),
  VRMA_AMBER_ROOM_CUSTOM(Preset.CUSTOM, "VrmaAmberRoomCustom", "VR Amber Room Custom");

  /**
   * This is the lookup key, the only string byNameMap is keyed on, and it is separate from
   * Enum.name(). For DM_11_GRAPHICS_TEST_1_P, getName() gives GraphicsTest1 while name() gives the
   * identifier, which is what isDemo and isStressTest read.
   */
  private final String name;
  /**
   * The label is not unique (every WILD_LIFE_ constant shares one) and is not indexed, so it
   * cannot be used to find a constant.
   */
  private final String uiName;
  private final Preset preset;
  /**
   * Initialized during class initialization after all constants exist, from buildByName.
   * ImmutableMap keeps insertion order, so iterating it follows declaration order.
   */
  private static final ImmutableMap<String, WorkloadType> byNameMap = buildByName();

  /**
   * The arguments run preset, key, label, so swapping the two Strings would still compile but
   * would index the constant by its label.
   */
  WorkloadType(Preset preset, final String name, final String uiName) {
    this.preset = preset;
    this.name = name;
    this.uiName = uiName;
  }

  /**
   * Puts each constant's key into the builder in values() order. ImmutableMap.Builder.build()
   * throws IllegalArgumentException on a duplicate key, and inside the static initializer that
   * becomes ExceptionInInitializerError on first use of the enum, so no constant would be usable.
   */
  private static ImmutableMap<String, WorkloadType> buildByName() {
    ImmutableMap.Builder<String, WorkloadType> builder= ImmutableMap.builder();
    for(final WorkloadType workloadType : WorkloadType.values()) {
      builder.put(workloadType.getName(), workloadType);
    }
    return builder.build();
  }

  /**
   * Returns the key that get and findByName accept, so findByName(t.getName()) returns t for every
   * constant t, because keys must be unique for the map to build.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the display label. Labels repeat across constants, so use it only for display and
   * never to identify a workload.
   */
  @Deprecated
  public String getUiName() {
    return uiName;
  }

  /**
   * Rewrites the four strings in the switch, then looks up exactly and case-sensitively. A miss
   * throws IllegalArgumentException. A null name throws NullPointerException from the String
   * switch before the map is consulted. E.g. get("GraphicsTest1") returns DM_11_GRAPHICS_TEST_1_P,
   * while get("graphicstest1") throws.
   */
  public static WorkloadType get(String name) {
    // Legacy Cloud Gate names map to their performance variants
    name = switch (name) {
      case "CloudGateDemo" -> "CloudGateDemoP";
      case "CloudGateGt1" -> "CloudGateGt1P";
      case "CloudGateGt2" -> "CloudGateGt2P";
      case "CloudGatePhysics" -> "CloudGatePhysicsP";
      // Other names, including the P-suffixed forms themselves, pass through unchanged, so
      // get("CloudGateGt1P") resolves directly.
      default -> name;
    };
    if (byNameMap.containsKey(name)) {
      return byNameMap.get(name);
    } else {
      // The message shows the name after rewriting. The four rewrite targets are all keys, so a
      // rewritten name never reaches this branch and the message always echoes the caller's input.
      throw new IllegalArgumentException("WorkloadType not found with name: " + name);
    }
  }

  /**
   * Same map and same UNKNOWN fallback as findByName, with an identical body, so the two return
   * the same result for every input. Neither applies the rewrite that get does.
   */
  @Deprecated
  public static WorkloadType getByCamelCaseName(String name) {
    if ( byNameMap.containsKey(name) ) {
      return byNameMap.get(name);
    } else {
      return UNKNOWN;
    }
  }

  /**
   * A non-throwing lookup: a miss yields UNKNOWN, so callers must check for it. With no rewrite,
   * findByName("CloudGateDemo") returns UNKNOWN, while get("CloudGateDemo") returns
   * CLOUD_GATE_DEMO_PERFORMANCE.
   */
  public static WorkloadType findByName(String name) {
    if ( byNameMap.containsKey(name) ) {
      return byNameMap.get(name);
    } else {
      return UNKNOWN;
    }
  }

  /**
   * A case-sensitive substring test on the identifier from Enum.name(). DM_11_DEMO_P gives true
   * even though its key is lowercase demo. Renaming a constant changes the result.
   */
  @Deprecated
  public boolean isDemo() {
    return this.name().contains("DEMO");
  }

  /**
   * Follows the identifier, not STRESS_TEST_WORKLOADS. The *_STRESS_TEST constants give true,
   * while the LOOP constants listed there give false, so the method and the list are not
   * interchangeable.
   */
  public boolean isStressTest() {
    return this.name().contains("STRESS_TEST");
  }

  /**
   * Delegates to the Preset, not the identifier. WILD_LIFE_GT1_EXTREME_CUSTOM carries
   * Preset.EXTREME_CUSTOM and PCM10_WEB_CUSTOM carries Preset.ESSENTIALS, and whether either
   * counts as custom is decided by Preset.isCustom.
   */
  @Deprecated
  public boolean isCustom() {
    return preset.isCustom();
  }

  public Preset getPreset() {
    return preset;
  }

  /**
   * This membership is explicit, so a new constant is never added here automatically.
   * ImmutableSet.of drops repeats and iterates in first-insertion order. It covers every
   * non-stress FIRE_STRIKE_, ICE_STORM_ and CLOUD_GATE_ constant, the SKY_DIVER_ PERFORMANCE and
   * CUSTOM groups, and part of the FARANDOLE_ group.
   */
  public static final ImmutableSet<WorkloadType> OLD_INTERFACE_WORKLOADS = ImmutableSet.of(
      FIRE_STRIKE_DEMO_PERFORMANCE, FIRE_STRIKE_GT1_PERFORMANCE, FIRE_STRIKE_GT2_PERFORMANCE,
      FIRE_STRIKE_PHYSICS_PERFORMANCE, FIRE_STRIKE_COMBINED_PERFORMANCE, FIRE_STRIKE_DEMO_EXTREME,
      FIRE_STRIKE_GT1_EXTREME, FIRE_STRIKE_GT2_EXTREME, FIRE_STRIKE_PHYSICS_EXTREME,
      FIRE_STRIKE_COMBINED_EXTREME, FIRE_STRIKE_DEMO_ULTRA, FIRE_STRIKE_GT1_ULTRA,
      FIRE_STRIKE_GT2_ULTRA, FIRE_STRIKE_PHYSICS_ULTRA, FIRE_STRIKE_COMBINED_ULTRA,
      FIRE_STRIKE_DEMO_CUSTOM, FIRE_STRIKE_GT1_CUSTOM, FIRE_STRIKE_GT2_CUSTOM,
      FIRE_STRIKE_PHYSICS_CUSTOM, FIRE_STRIKE_COMBINED_CUSTOM, SKY_DIVER_DEMO_PERFORMANCE,
      SKY_DIVER_GT1_PERFORMANCE, SKY_DIVER_GT2_PERFORMANCE, SKY_DIVER_PHYSICS_PERFORMANCE,
      SKY_DIVER_COMBINED_PERFORMANCE, SKY_DIVER_DEMO_CUSTOM, SKY_DIVER_GT1_CUSTOM,
      SKY_DIVER_GT2_CUSTOM, SKY_DIVER_PHYSICS_CUSTOM, SKY_DIVER_COMBINED_CUSTOM,
      FARANDOLE_VULKAN_CUSTOM, FARANDOLE_MANTLE_CUSTOM, FARANDOLE_OPENGL_ES_30_CUSTOM,
      FARANDOLE_DX11_1_MULTI_THREADED_CUSTOM, FARANDOLE_DX11_1_SINGLE_THREADED_CUSTOM,
      FARANDOLE_DX12_CUSTOM, FARANDOLE_FT1_CUSTOM, CLOUD_GATE_DEMO_PERFORMANCE,
      CLOUD_GATE_GT1_PERFORMANCE, CLOUD_GATE_GT2_PERFORMANCE, CLOUD_GATE_PHYSICS_PERFORMANCE,
      CLOUD_GATE_DEMO_CUSTOM, CLOUD_GATE_GT1_CUSTOM, CLOUD_GATE_GT2_CUSTOM, CLOUD_GATE_PHYSICS_CUSTOM,
      ICE_STORM_DEMO_PERFORMANCE, ICE_STORM_GT1_PERFORMANCE, ICE_STORM_GT2_PERFORMANCE,
      ICE_STORM_PHYSICS_PERFORMANCE, ICE_STORM_DEMO_EXTREME, ICE_STORM_GT1_EXTREME,
      ICE_STORM_GT2_EXTREME, ICE_STORM_PHYSICS_EXTREME, ICE_STORM_DEMO_UNLIMITED,
      ICE_STORM_GT1_UNLIMITED, ICE_STORM_GT2_UNLIMITED, ICE_STORM_PHYSICS_UNLIMITED,
      ICE_STORM_DEMO_CUSTOM, ICE_STORM_GT1_CUSTOM, ICE_STORM_GT2_CUSTOM, ICE_STORM_PHYSICS_CUSTOM);

  /**
   * Also hand-kept and not implied by family. For example, it includes the Sling Shot DX_11
   * constants but not the ES ones, PCM10_STORAGE_DEFAULT but not the other storage constants, and
   * the PERFORMANCE and INTERACTIVE sampler-feedback constants but not the CUSTOM ones. Check each
   * new constant against it explicitly.
   */
  public static final ImmutableSet<WorkloadType> NEW_INTERFACE_WORKLOADS = ImmutableSet.of(
      TIME_SPY_DEMO_CUSTOM, TIME_SPY_GT1_CUSTOM, TIME_SPY_GT2_CUSTOM, TIME_SPY_CPU_TEST_CUSTOM,
      TIME_SPY_DEMO_PERFORMANCE, TIME_SPY_GT1_PERFORMANCE, TIME_SPY_GT2_PERFORMANCE,
      TIME_SPY_CPU_TEST_PERFORMANCE, TIME_SPY_DEMO_EXTREME, TIME_SPY_GT1_EXTREME,
      TIME_SPY_GT2_EXTREME, TIME_SPY_CPU_TEST_EXTREME, TIME_SPY_CPU_TEST_EXTREME_CUSTOM,
      TIME_SPY_GT1_PERFORMANCE_STRESS_TEST, TIME_SPY_GT1_EXTREME_STRESS_TEST,
      NIGHT_RAID_DEMO_CUSTOM, NIGHT_RAID_GT1_CUSTOM, NIGHT_RAID_GT2_CUSTOM, NIGHT_RAID_CPU_TEST_CUSTOM,
      NIGHT_RAID_DEMO_PERFORMANCE, NIGHT_RAID_GT1_PERFORMANCE, NIGHT_RAID_GT2_PERFORMANCE,
      NIGHT_RAID_CPU_TEST_PERFORMANCE, NIGHT_RAID_GT1_PERFORMANCE_STRESS_TEST,
      PORT_ROYAL_DEMO_CUSTOM, PORT_ROYAL_GT1_CUSTOM, PORT_ROYAL_DEMO_PERFORMANCE,
      PORT_ROYAL_GT1_PERFORMANCE, PORT_ROYAL_GT1_PERFORMANCE_STRESS_TEST,
      NVIDIA_DLSS_ON_CUSTOM, NVIDIA_DLSS_OFF_CUSTOM, NVIDIA_DLSS_ON_PERFORMANCE,
      NVIDIA_DLSS_OFF_PERFORMANCE,
      SLING_SHOT_DEMO_DX_11, SLING_SHOT_GT1_DX_11, SLING_SHOT_GT2_DX_11,
      SLING_SHOT_PHYSICS_DX_11, SLING_SHOT_DEMO_CUSTOM, SLING_SHOT_GT1_CUSTOM,
      SLING_SHOT_GT2_CUSTOM, SLING_SHOT_PHYSICS_CUSTOM, SLING_SHOT_GT1_DX_11_UNLIMITED,
      SLING_SHOT_GT2_DX_11_UNLIMITED, SLING_SHOT_PHYSICS_DX_11_UNLIMITED,

      VRMARK_LATENCY_DISPLAY_DEFAULT, VRMARK_LATENCY_OCULUS_VR_DEFAULT,
      VRMARK_LATENCY_VR_DEFAULT, VR_TEASER,
      VR_BENCHMARK_ORANGE_ROOM_DESKTOP, VR_BENCHMARK_BLUE_ROOM_DESKTOP,
      VR_BENCHMARK_ORANGE_ROOM_HMD,VR_BENCHMARK_BLUE_ROOM_HMD,
      VR_EXPERIENCE_ORANGE_ROOM_DESKTOP, VR_EXPERIENCE_BLUE_ROOM_DESKTOP,
      VR_EXPERIENCE_ORANGE_ROOM_HMD, VR_EXPERIENCE_BLUE_ROOM_HMD,
      VR_PERFORMANCE_LEVEL_1, VR_PERFORMANCE_LEVEL_2,
      VR_BENCHMARK_CYAN_ROOM_DESKTOP, VR_BENCHMARK_CYAN_ROOM_HMD,
      VR_EXPERIENCE_CYAN_ROOM_DESKTOP, VR_EXPERIENCE_CYAN_ROOM_HMD,
      VR_BENCHMARK_ORANGE_ROOM_DESKTOP_CUSTOM,
      VR_BENCHMARK_BLUE_ROOM_DESKTOP_CUSTOM, VR_BENCHMARK_ORANGE_ROOM_HMD_CUSTOM,
      VR_BENCHMARK_BLUE_ROOM_HMD_CUSTOM, VR_EXPERIENCE_ORANGE_ROOM_DESKTOP_CUSTOM,
      VR_EXPERIENCE_BLUE_ROOM_DESKTOP_CUSTOM, VR_EXPERIENCE_ORANGE_ROOM_HMD_CUSTOM,
      VR_EXPERIENCE_BLUE_ROOM_HMD_CUSTOM, VR_BENCHMARK_CYAN_ROOM_DESKTOP_CUSTOM,
      VR_BENCHMARK_CYAN_ROOM_HMD_CUSTOM, VR_EXPERIENCE_CYAN_ROOM_DESKTOP_CUSTOM,
      VR_EXPERIENCE_CYAN_ROOM_HMD_CUSTOM,

      PCM10_APPS_DEFAULT, PCM10_WEB_DEFAULT, PCM10_CHAT_DEFAULT,
      PCM10_WRITING_DEFAULT,PCM10_SPREADSHEET_DEFAULT, PCM10_PHOTO_DEFAULT,
      PCM10_VIDEO_DEFAULT, PCM10_PROGRAPHICS_DEFAULT,
      PCM10_APPS_CUSTOM, PCM10_WEB_CUSTOM, PCM10_CHAT_CUSTOM,
      PCM10_WRITING_CUSTOM,PCM10_SPREADSHEET_CUSTOM, PCM10_PHOTO_CUSTOM,
      PCM10_VIDEO_CUSTOM, PCM10_PROGRAPHICS_CUSTOM,
      PCM10_STORAGE_DEFAULT,
      PCM10_VIDEO_PLAYBACK_DEFAULT, PCM10_VIDEO_PLAYBACK_CUSTOM,
      PCM10_IDLE_DEFAULT, PCM10_IDLE_CUSTOM,

      SERVERMARK_VDI_UNIVERSAL_DEFAULT, SERVERMARK_VDI_VMWARE_DEFAULT,
      SERVERMARK_MT_HIGHMOTION_DEFAULT, SERVERMARK_MT_LOWLIGHT_DEFAULT, SERVERMARK_MT_LOWMOTION_DEFAULT,
      SERVERMARK_WEB_SOCIAL_MEDIA_DEFAULT,

      PCI_EXPRESS_PERFORMANCE, PCI_EXPRESS_CUSTOM,

      VRS_OFF_PERFORMANCE, VRS_ON_PERFORMANCE,
      VRS_OFF_CUSTOM, VRS_ON_CUSTOM, VRS_INTERACTIVE,
      VRS2_OFF_PERFORMANCE, VRS2_ON_PERFORMANCE,
      VRS2_OFF_CUSTOM, VRS2_ON_CUSTOM, VRS2_INTERACTIVE,

      WILD_LIFE_GT1_PERFORMANCE, WILD_LIFE_GT1_UNLIMITED, WILD_LIFE_GT1_CUSTOM,
      WILD_LIFE_GT1_EXTREME, WILD_LIFE_GT1_EXTREME_UNLIMITED, WILD_LIFE_GT1_EXTREME_DX12,
      WILD_LIFE_GT1_EXTREME_DX12_UNLIMITED, WILD_LIFE_GT1_EXTREME_CUSTOM, WILD_LIFE_GT1_EXTREME_DX12_CUSTOM,
      WILD_LIFE_GT1_LOOP_PERFORMANCE, WILD_LIFE_GT1_LOOP_UNLIMITED, WILD_LIFE_GT1_LOOP_CUSTOM,
      WILD_LIFE_GT1_LOOP_EXTREME, WILD_LIFE_GT1_LOOP_EXTREME_UNLIMITED,
      WILD_LIFE_GT1_LOOP_EXTREME_DX12, WILD_LIFE_GT1_LOOP_EXTREME_DX12_UNLIMITED,

      SAMPLER_FEEDBACK_FT_ON_PERFORMANCE, SAMPLER_FEEDBACK_FT_OFF_PERFORMANCE,
      SAMPLER_FEEDBACK_FT_INTERACTIVE,

      MESH_SHADER_FT_ON_PERFORMANCE, MESH_SHADER_FT_OFF_PERFORMANCE,
      MESH_SHADER_FT_INTERACTIVE,

      DIRECTX_RAYTRACING_FT_PERFORMANCE, DIRECTX_RAYTRACING_FT_INTERACTIVE,

      CPU_PROFILE_1_THREAD_PERFORMANCE, CPU_PROFILE_2_THREAD_PERFORMANCE,
      CPU_PROFILE_4_THREAD_PERFORMANCE, CPU_PROFILE_8_THREAD_PERFORMANCE,
      CPU_PROFILE_16_THREAD_PERFORMANCE, CPU_PROFILE_UNLIMITED_THREADS_PERFORMANCE,
      CPU_PROFILE_1_THREAD_CUSTOM, CPU_PROFILE_2_THREAD_CUSTOM,
      CPU_PROFILE_4_THREAD_CUSTOM, CPU_PROFILE_8_THREAD_CUSTOM,
      CPU_PROFILE_16_THREAD_CUSTOM, CPU_PROFILE_UNLIMITED_THREADS_CUSTOM,

      DM_STORAGE_DEFAULT, DM_STORAGE_CUSTOM,

      SPEED_WAY_GT1_PERFORMANCE, SPEED_WAY_GT1_INTERACTIVE, SPEED_WAY_GT1_CUSTOM,
      SPEED_WAY_GT1_LOOP_PERFORMANCE,
      INTEL_XESS_FT_XESS_ON_PERFORMANCE, INTEL_XESS_FT_XESS_OFF_PERFORMANCE,
      INTEL_XESS_FT_TAA_INTERACTIVE, INTEL_XESS_FT_XESS_INTERACTIVE,
      INTEL_XESS_FT_REFERENCE_INTERACTIVE
  );

  /**
   * An ordered list mixing *_STRESS_TEST constants with the WILD_LIFE_ and SPEED_WAY_ loop
   * constants, whose identifiers lack STRESS_TEST. contains() on it is a linear scan.
   */
  public static final ImmutableList<WorkloadType> STRESS_TEST_WORKLOADS = ImmutableList.of(
      TIME_SPY_GT1_PERFORMANCE_STRESS_TEST, TIME_SPY_GT1_EXTREME_STRESS_TEST,
      NIGHT_RAID_GT1_PERFORMANCE_STRESS_TEST, PORT_ROYAL_GT1_PERFORMANCE_STRESS_TEST,
      WILD_LIFE_GT1_LOOP_PERFORMANCE, WILD_LIFE_GT1_LOOP_UNLIMITED,
      WILD_LIFE_GT1_LOOP_CUSTOM, WILD_LIFE_GT1_LOOP_EXTREME, WILD_LIFE_GT1_LOOP_EXTREME_UNLIMITED,
      WILD_LIFE_GT1_LOOP_EXTREME_DX12, WILD_LIFE_GT1_LOOP_EXTREME_DX12_UNLIMITED,
      FIRE_STRIKE_GT1_PERFORMANCE_STRESS_TEST, FIRE_STRIKE_GT1_EXTREME_STRESS_TEST,
      FIRE_STRIKE_GT1_ULTRA_STRESS_TEST, SKY_DIVER_GT1_PERFORMANCE_STRESS_TEST,
      SPEED_WAY_GT1_LOOP_PERFORMANCE
  );

  /**
   * Holds every TIME_SPY_ constant, in an order unrelated to declaration order.
   */
  public static final ImmutableList<WorkloadType> TIME_SPY_WORKLOADS = ImmutableList.of(
      TIME_SPY_CPU_TEST_CUSTOM, TIME_SPY_CPU_TEST_PERFORMANCE,
      TIME_SPY_DEMO_CUSTOM, TIME_SPY_DEMO_PERFORMANCE, TIME_SPY_DEMO_EXTREME,
      TIME_SPY_GT1_CUSTOM, TIME_SPY_GT1_PERFORMANCE,
      TIME_SPY_GT2_CUSTOM, TIME_SPY_GT2_PERFORMANCE,
      TIME_SPY_GT1_PERFORMANCE_STRESS_TEST, TIME_SPY_GT1_EXTREME_STRESS_TEST,
      TIME_SPY_CPU_TEST_EXTREME, TIME_SPY_GT1_EXTREME, TIME_SPY_GT2_EXTREME, TIME_SPY_CPU_TEST_EXTREME_CUSTOM

  );

  /**
   * Holds all nine NIGHT_RAID_ constants, the stress test included.
   */
  public static final ImmutableList<WorkloadType> NIGHT_RAID_WORKLOADS = ImmutableList.of(
      NIGHT_RAID_DEMO_PERFORMANCE, NIGHT_RAID_DEMO_CUSTOM,
      NIGHT_RAID_GT1_PERFORMANCE, NIGHT_RAID_GT1_CUSTOM,
      NIGHT_RAID_GT2_PERFORMANCE, NIGHT_RAID_GT2_CUSTOM,
      NIGHT_RAID_CPU_TEST_PERFORMANCE, NIGHT_RAID_CPU_TEST_CUSTOM,
      NIGHT_RAID_GT1_PERFORMANCE_STRESS_TEST
  );

  /**
   * Holds all five PORT_ROYAL_ constants. The NVIDIA_DLSS_ constants share the PortRoyal key
   * prefix but are not listed here.
   */
  public static final ImmutableList<WorkloadType> PORT_ROYAL_WORKLOADS = ImmutableList.of(
      PORT_ROYAL_DEMO_PERFORMANCE, PORT_ROYAL_DEMO_CUSTOM,
      PORT_ROYAL_GT1_PERFORMANCE, PORT_ROYAL_GT1_CUSTOM,
      PORT_ROYAL_GT1_PERFORMANCE_STRESS_TEST
  );

  /**
   * Holds all four NVIDIA_DLSS_ constants, PERFORMANCE and CUSTOM for each of ON and OFF.
   */
  public static final ImmutableList<WorkloadType> NVIDIA_DLSS_WORKLOADS = ImmutableList.of(
          NVIDIA_DLSS_ON_PERFORMANCE, NVIDIA_DLSS_ON_CUSTOM,
          NVIDIA_DLSS_OFF_PERFORMANCE, NVIDIA_DLSS_OFF_CUSTOM
  );

  /**
   * Holds all ten VRS_ and VRS2_ constants, including both interactive ones.
   */
  public static final ImmutableList<WorkloadType> VRS_WORKLOADS = ImmutableList.of(
      VRS_OFF_PERFORMANCE, VRS_OFF_CUSTOM, VRS_ON_PERFORMANCE, VRS_ON_CUSTOM,
      VRS_INTERACTIVE, VRS2_OFF_PERFORMANCE, VRS2_OFF_CUSTOM,
      VRS2_ON_PERFORMANCE, VRS2_ON_CUSTOM, VRS2_INTERACTIVE
  );

  /**
   * This list is the two INTERACTIVE constants from VRS_WORKLOADS, both on
   * Preset.EXPERIENCE_DESKTOP.
   */
  public static final ImmutableList<WorkloadType> VRS_INTERACTIVE_WORKLOADS = ImmutableList.of(
      VRS_INTERACTIVE, VRS2_INTERACTIVE
  );

  /**
   * Membership is not tied to preset: three entries use Preset.EXPERIENCE_DESKTOP and two use
   * Preset.INTERACTIVE, while SPEED_WAY_GT1_INTERACTIVE and the INTEL_XESS_ interactive constants
   * are absent.
   */
  public static final ImmutableList<WorkloadType> INTERACTIVE_WORKLOADS = ImmutableList.of(
      VRS_INTERACTIVE, VRS2_INTERACTIVE, DIRECTX_RAYTRACING_FT_INTERACTIVE,
      SAMPLER_FEEDBACK_FT_INTERACTIVE, MESH_SHADER_FT_INTERACTIVE
  );

  /**
   * Holds every VR_EXPERIENCE_ constant, five per room, including the bare ROOM_CUSTOM ones that
   * VRMARK_WORKLOADS omits. The VRMA_ experience constants are not listed.
   */
  public static final ImmutableList<WorkloadType> VR_EXPERIENCE_TYPES = ImmutableList.of(
      VR_EXPERIENCE_BLUE_ROOM_CUSTOM,
      VR_EXPERIENCE_BLUE_ROOM_DESKTOP, VR_EXPERIENCE_BLUE_ROOM_DESKTOP_CUSTOM,
      VR_EXPERIENCE_BLUE_ROOM_HMD, VR_EXPERIENCE_BLUE_ROOM_HMD_CUSTOM,
      VR_EXPERIENCE_ORANGE_ROOM_CUSTOM,
      VR_EXPERIENCE_ORANGE_ROOM_DESKTOP, VR_EXPERIENCE_ORANGE_ROOM_DESKTOP_CUSTOM,
      VR_EXPERIENCE_ORANGE_ROOM_HMD, VR_EXPERIENCE_ORANGE_ROOM_HMD_CUSTOM,
      VR_EXPERIENCE_CYAN_ROOM_CUSTOM,
      VR_EXPERIENCE_CYAN_ROOM_DESKTOP, VR_EXPERIENCE_CYAN_ROOM_DESKTOP_CUSTOM,
      VR_EXPERIENCE_CYAN_ROOM_HMD, VR_EXPERIENCE_CYAN_ROOM_HMD_CUSTOM
  );

  /**
   * Holds the FIRE_STRIKE_ graphics, physics and combined tests for PERFORMANCE and CUSTOM only.
   * The demos and the EXTREME and ULTRA groups are not listed.
   */
  public static final ImmutableList<WorkloadType> PCM_DOES_NOT_REPORT_PROGRESS = ImmutableList.of(
      FIRE_STRIKE_GT1_PERFORMANCE, FIRE_STRIKE_GT2_PERFORMANCE,
      FIRE_STRIKE_PHYSICS_PERFORMANCE, FIRE_STRIKE_COMBINED_PERFORMANCE,
      FIRE_STRIKE_GT1_CUSTOM, FIRE_STRIKE_GT2_CUSTOM,
      FIRE_STRIKE_PHYSICS_CUSTOM, FIRE_STRIKE_COMBINED_CUSTOM
  );

  /**
   * Holds every VR_BENCHMARK_ constant and every VR_EXPERIENCE_ constant except the three bare
   * experience ROOM_CUSTOM ones. VR_TEASER, the VR_PERFORMANCE_LEVEL_ and VRMARK_LATENCY_
   * constants, and the VRMA_ constants are not included.
   */
  public static final ImmutableList<WorkloadType> VRMARK_WORKLOADS = ImmutableList.of(
      VR_BENCHMARK_BLUE_ROOM_CUSTOM, VR_BENCHMARK_BLUE_ROOM_DESKTOP, VR_BENCHMARK_BLUE_ROOM_DESKTOP_CUSTOM,
      VR_EXPERIENCE_BLUE_ROOM_DESKTOP, VR_EXPERIENCE_BLUE_ROOM_DESKTOP_CUSTOM,
      VR_BENCHMARK_BLUE_ROOM_HMD, VR_BENCHMARK_BLUE_ROOM_HMD_CUSTOM,
      VR_EXPERIENCE_BLUE_ROOM_HMD, VR_EXPERIENCE_BLUE_ROOM_HMD_CUSTOM,

      VR_BENCHMARK_ORANGE_ROOM_CUSTOM, VR_BENCHMARK_ORANGE_ROOM_DESKTOP, VR_BENCHMARK_ORANGE_ROOM_DESKTOP_CUSTOM,
      VR_EXPERIENCE_ORANGE_ROOM_DESKTOP, VR_EXPERIENCE_ORANGE_ROOM_DESKTOP_CUSTOM,
      VR_BENCHMARK_ORANGE_ROOM_HMD, VR_BENCHMARK_ORANGE_ROOM_HMD_CUSTOM,
      VR_EXPERIENCE_ORANGE_ROOM_HMD, VR_EXPERIENCE_ORANGE_ROOM_HMD_CUSTOM,

      VR_BENCHMARK_CYAN_ROOM_CUSTOM, VR_BENCHMARK_CYAN_ROOM_DESKTOP, VR_BENCHMARK_CYAN_ROOM_DESKTOP_CUSTOM,
      VR_EXPERIENCE_CYAN_ROOM_DESKTOP, VR_EXPERIENCE_CYAN_ROOM_DESKTOP_CUSTOM,
      VR_BENCHMARK_CYAN_ROOM_HMD, VR_BENCHMARK_CYAN_ROOM_HMD_CUSTOM,
      VR_EXPERIENCE_CYAN_ROOM_HMD, VR_EXPERIENCE_CYAN_ROOM_HMD_CUSTOM
  );

  /**
   * Same elements in the same order as the cyan block of VRMARK_WORKLOADS.
   * VR_EXPERIENCE_CYAN_ROOM_CUSTOM is in VR_EXPERIENCE_TYPES but not here.
   */
  public static final ImmutableList<WorkloadType> CYAN_ROOM = ImmutableList.of(
      VR_BENCHMARK_CYAN_ROOM_CUSTOM, VR_BENCHMARK_CYAN_ROOM_DESKTOP, VR_BENCHMARK_CYAN_ROOM_DESKTOP_CUSTOM,
      VR_EXPERIENCE_CYAN_ROOM_DESKTOP, VR_EXPERIENCE_CYAN_ROOM_DESKTOP_CUSTOM,
      VR_BENCHMARK_CYAN_ROOM_HMD, VR_BENCHMARK_CYAN_ROOM_HMD_CUSTOM,
      VR_EXPERIENCE_CYAN_ROOM_HMD, VR_EXPERIENCE_CYAN_ROOM_HMD_CUSTOM
  );

  /**
   * Holds all sixteen WILD_LIFE_ constants, in an order that differs from declaration order.
   */
  public static final ImmutableList<WorkloadType> WILD_LIFE_WORKLOADS = ImmutableList.of(
      WILD_LIFE_GT1_PERFORMANCE, WILD_LIFE_GT1_UNLIMITED, WILD_LIFE_GT1_CUSTOM,
      WILD_LIFE_GT1_EXTREME, WILD_LIFE_GT1_EXTREME_DX12, WILD_LIFE_GT1_EXTREME_UNLIMITED,
      WILD_LIFE_GT1_EXTREME_DX12_UNLIMITED, WILD_LIFE_GT1_EXTREME_CUSTOM,WILD_LIFE_GT1_LOOP_PERFORMANCE,
      WILD_LIFE_GT1_LOOP_UNLIMITED, WILD_LIFE_GT1_LOOP_CUSTOM,
      WILD_LIFE_GT1_LOOP_EXTREME, WILD_LIFE_GT1_LOOP_EXTREME_UNLIMITED, WILD_LIFE_GT1_EXTREME_DX12_CUSTOM,
      WILD_LIFE_GT1_LOOP_EXTREME_DX12, WILD_LIFE_GT1_LOOP_EXTREME_DX12_UNLIMITED
  );

  /**
   * Holds all twelve CPU_PROFILE_ constants, the six PERFORMANCE ones first.
   */
  public static final ImmutableList<WorkloadType> CPU_PROFILE_WORKLOADS = ImmutableList.of(
      CPU_PROFILE_UNLIMITED_THREADS_PERFORMANCE, CPU_PROFILE_16_THREAD_PERFORMANCE,
      CPU_PROFILE_8_THREAD_PERFORMANCE, CPU_PROFILE_4_THREAD_PERFORMANCE,
      CPU_PROFILE_2_THREAD_PERFORMANCE, CPU_PROFILE_1_THREAD_PERFORMANCE,
      CPU_PROFILE_UNLIMITED_THREADS_CUSTOM, CPU_PROFILE_16_THREAD_CUSTOM,
      CPU_PROFILE_8_THREAD_CUSTOM, CPU_PROFILE_4_THREAD_CUSTOM,
      CPU_PROFILE_2_THREAD_CUSTOM, CPU_PROFILE_1_THREAD_CUSTOM
      );

  /**
   * Holds all five INTEL_XESS_ constants, the interactive ones first.
   */
  public static final ImmutableList<WorkloadType> INTEL_XESS_WORKLOADS = ImmutableList.of(
      INTEL_XESS_FT_REFERENCE_INTERACTIVE, INTEL_XESS_FT_TAA_INTERACTIVE, INTEL_XESS_FT_XESS_INTERACTIVE,
      INTEL_XESS_FT_XESS_OFF_PERFORMANCE, INTEL_XESS_FT_XESS_ON_PERFORMANCE
  );
}
