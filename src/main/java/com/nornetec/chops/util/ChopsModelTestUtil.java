/*
 * Provides fixed test data for the chunk, DLC and product-manifest model. The shared constants are
 * two content chunks with their hashes and lengths, the DLC and product keys, and three JSON
 * strings that spell out the same keys and chunks as the builder methods. Each public builder
 * returns a new manifest built from those immutable constants, so a test may change its copy
 * without touching other tests. The IceStorm helpers assemble ordered sets of setting templates.
 * generateVersion draws unique version numbers from one counter shared by all callers.
 */
package com.nornetec.chops.util;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.structure.BooleanValue;
import com.nornetec.arielle.model.structure.ChangeBehaviour;
import com.nornetec.arielle.model.structure.IntegerValue;
import com.nornetec.arielle.model.structure.SettingClassifier;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.TextValue;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class ChopsModelTestUtil {

  /**
   * Hash of the first chunk, in lowercase hex as it appears in the JSON strings below.
   */
  public final static String TEST_CHUNK_HASH = "e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc";
  /**
   * Stored in upper case in source and lowered with Locale.ROOT so that it equals the lowercase
   * hash in the JSON strings. Locale.ROOT keeps the result the same under any default locale.
   */
  public final static String TEST_CHUNK2_HASH = "868CA13B51C6DD26D1E1CF2C8D0852DCD43C628CAB2EEDD83E90660ED0A66E0A"
      .toLowerCase(Locale.ROOT);

  /**
   * Seeded from the clock once, when the class loads, and advanced only inside generateVersion
   * under the class lock. Because it is package-visible and not final, other classes in this
   * package can also read or reset it.
   */
  static long versionUniqueCounter = System.currentTimeMillis();

  public static final String testChunkContent = "This is an official test chunk\n";
  /**
   * The length and compressed length are both the content length. "This is an official test
   * chunk\n" is 31 characters, and that is the 31 found in the JSON strings.
   */
  public static final DisembodiedChunk testChunk = new DisembodiedChunk(TEST_CHUNK_HASH, testChunkContent.length(), testChunkContent.length());
  /**
   * Static fields initialise in textual order, so this list must stay below testChunk. If it moved
   * above, testChunk would still be null and ImmutableList.of would throw while the class loads.
   */
  public static final ImmutableList<DisembodiedChunk> TEST_FILE_1_CHUNKS = ImmutableList.of(testChunk);

  public static final String testChunk2Content = "This is an official test chunk 2\n";
  /**
   * Two characters longer than the first chunk (" 2"), giving length and compressed length 33, as
   * in the JSON.
   */
  public static final DisembodiedChunk testChunk2 = new DisembodiedChunk(TEST_CHUNK2_HASH, testChunk2Content.length(), testChunk2Content.length());
  /**
   * Chunks may repeat and their order matters: the list is chunk2, chunk, chunk, chunk2, for a
   * total length of 33 + 31 + 31 + 33 = 128. The JSON strings list the chunks of file2 in this
   * same order.
   */
  public static final ImmutableList<DisembodiedChunk> TEST_FILE_2_CHUNKS = ImmutableList.of(testChunk2, testChunk, testChunk, testChunk2);

  /**
   * Key of the DLC that getTestChainedDlcManifest links to dlcKeyA and dlcKeyB.
   */
  public static final ChopsDlcKey dlcKeyChained = new ChopsDlcKey("dlcChained", new Version("1.0.0"));

  /**
   * Version 1.2.6 shows up in the JSON key strings as 000001_000002_000006_000000, each part
   * padded to six digits.
   */
  public static final ChopsDlcKey dlcKeyA = new ChopsDlcKey("dlcA", new Version("1.2.6"));

  /**
   * Its version 1.3.6 appears in PRODUCT_MANIFEST_JSON_STRING and VERSIONS_JSON_STRING as
   * 000001_000003_000006_000000.
   */
  public static final ChopsDlcKey dlcKeyB = new ChopsDlcKey("dlcB", new Version("1.3.6"));

  /**
   * Three distinct names and versions, so tests can tell the IceStorm keys apart by either field.
   * Only dlcIceStorm is used by a builder here.
   */
  public static final ChopsDlcKey dlcIceStorm = new ChopsDlcKey("icestorm", new Version("1.0.0"));
  public static final ChopsDlcKey dlcIceStormExtreme = new ChopsDlcKey("icestormX", new Version("1.0.1"));
  public static final ChopsDlcKey dlcIceStormUnlimited = new ChopsDlcKey("icestormU", new Version("1.0.2"));

  /**
   * Binding keys that take the same names as dlcKeyA and dlcKeyB, but without a version.
   */
  public static final ChopsDlcToProductBindingKey dlcProductBindingKeyA = new ChopsDlcToProductBindingKey("dlcA");
  public static final ChopsDlcToProductBindingKey dlcProductBindingKeyB = new ChopsDlcToProductBindingKey("dlcB");

  /**
   * The JSON key for this version reads 000001_000002_000003_001246____s64, with the s64 suffix
   * kept after the padded number parts.
   */
  public static final Version testProductVersion = new Version("1.2.3.1246s64");

  /**
   * Key for Product.TEST at testProductVersion. getTestDlcsManifest and getTestManifestNoFiles use
   * it, and the JSON strings name it.
   */
  public static final ChopsProductManifestKey testChopsProductManifestKey
      = new ChopsProductManifestKey(Product.TEST, testProductVersion);

  /**
   * Key of the versions container that getChopsVersions fills and that VERSIONS_JSON_STRING names
   * under "product" : "test".
   */
  public static final ChopsVersionsKey testVersionsKey = new ChopsVersionsKey(Product.TEST);

  /**
   * JSON form of getTestProductManifest(): dlcA and dlcB each hold file1 with one 31-byte chunk
   * and file2 with the four chunks of TEST_FILE_2_CHUNKS. Every file's hash and checksum is null
   * because the builders create ChopsFile from only a path and chunks. The flag, localization and
   * chained lists are all empty.
   */
  public static final String PRODUCT_MANIFEST_JSON_STRING =
      "{\n"
          + "  \"key\" : \"product-test-000001_000002_000003_001246____s64\",\n"
          + "  \"dlcs\" : [ {\n"
          + "    \"key\" : \"dlcA_000001_000002_000006_000000_______\",\n"
          + "    \"flags\" : [ ],\n"
          + "    \"chopsFiles\" : [ {\n"
          + "      \"path\" : \"file1\",\n"
          + "      \"hash\" : null,\n"
          + "      \"chunks\" : [ {\n"
          + "        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n"
          + "        \"length\" : 31,\n"
          + "        \"compressedLength\" : 31\n"
          + "      } ],\n"
          + "      \"checksum\" : null\n"
          + "    }, {\n"
          + "      \"path\" : \"file2\",\n"
          + "      \"hash\" : null,\n"
          + "      \"chunks\" : [ {\n"
          + "        \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n"
          + "        \"length\" : 33,\n"
          + "        \"compressedLength\" : 33\n"
          + "      }, {\n"
          + "        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n"
          + "        \"length\" : 31,\n"
          + "        \"compressedLength\" : 31\n"
          + "      }, {\n"
          + "        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n"
          + "        \"length\" : 31,\n"
          + "        \"compressedLength\" : 31\n"
          + "      }, {\n"
          + "        \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n"
          + "        \"length\" : 33,\n"
          + "        \"compressedLength\" : 33\n"
          + "      } ],\n"
          + "      \"checksum\" : null\n"
          + "    } ],\n"
          + "    \"localizations\" : [ ],\n"
          + "    \"chainedDlcs\" : [ ]\n"
          + "  }, {\n"
          + "    \"key\" : \"dlcB_000001_000003_000006_000000_______\",\n"
          + "    \"flags\" : [ ],\n"
          + "    \"chopsFiles\" : [ {\n"
          + "      \"path\" : \"file1\",\n"
          + "      \"hash\" : null,\n"
          + "      \"chunks\" : [ {\n"
          + "        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n"
          + "        \"length\" : 31,\n"
          + "        \"compressedLength\" : 31\n"
          + "      } ],\n"
          + "      \"checksum\" : null\n"
          + "    }, {\n"
          + "      \"path\" : \"file2\",\n"
          + "      \"hash\" : null,\n"
          + "      \"chunks\" : [ {\n"
          + "        \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n"
          + "        \"length\" : 33,\n"
          + "        \"compressedLength\" : 33\n"
          + "      }, {\n"
          + "        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n"
          + "        \"length\" : 31,\n"
          + "        \"compressedLength\" : 31\n"
          + "      }, {\n"
          + "        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n"
          + "        \"length\" : 31,\n"
          + "        \"compressedLength\" : 31\n"
          + "      }, {\n"
          + "        \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n"
          + "        \"length\" : 33,\n"
          + "        \"compressedLength\" : 33\n"
          + "      } ],\n"
          + "      \"checksum\" : null\n"
          + "    } ],\n"
          + "    \"localizations\" : [ ],\n"
          + "    \"chainedDlcs\" : [ ]\n"
          + "  } ],\n"
          + "  \"chainedDlcs\" : [ ],\n"
          + "  \"changeNotes\" : \"\"\n"
          + "}";

  /**
   * JSON form of getTestDlcManifest(), which is dlcA alone. It carries the same two files and
   * chunk lists as the dlcA entry of PRODUCT_MANIFEST_JSON_STRING.
   */
  public static final String DLC_JSON_STRING =
      "{\n"
          + "  \"key\" : \"dlcA_000001_000002_000006_000000_______\",\n"
          + "  \"flags\" : [ ],\n"
          + "  \"chopsFiles\" : [ {\n"
          + "    \"path\" : \"file1\",\n"
          + "    \"hash\" : null,\n"
          + "    \"chunks\" : [ {\n"
          + "      \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n"
          + "      \"length\" : 31,\n"
          + "      \"compressedLength\" : 31\n"
          + "    } ],\n"
          + "    \"checksum\" : null\n"
          + "  }, {\n"
          + "    \"path\" : \"file2\",\n"
          + "    \"hash\" : null,\n"
          + "    \"chunks\" : [ {\n"
          + "      \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n"
          + "      \"length\" : 33,\n"
          + "      \"compressedLength\" : 33\n"
          + "    }, {\n"
          + "      \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n"
          + "      \"length\" : 31,\n"
          + "      \"compressedLength\" : 31\n"
          + "    }, {\n"
          + "      \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n"
          + "      \"length\" : 31,\n"
          + "      \"compressedLength\" : 31\n"
          + "    }, {\n"
          + "      \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n"
          + "      \"length\" : 33,\n"
          + "      \"compressedLength\" : 33\n"
          + "    } ],\n"
          + "    \"checksum\" : null\n"
          + "  } ],\n"
          + "  \"localizations\" : [ ],\n"
          + "  \"chainedDlcs\" : [ ]\n"
          + "}";

  /**
   * JSON form of getChopsVersions(): one manifest under the Product.TEST key. Its DLC entries
   * carry only a key, flags, localizations and chained DLCs, with no file or chunk lists, unlike
   * PRODUCT_MANIFEST_JSON_STRING.
   */
  public static final String VERSIONS_JSON_STRING = "{\n"
      + "  \"key\" : {\n"
      + "    \"product\" : \"test\"\n"
      + "  },\n"
      + "  \"manifests\" : [ {\n"
      + "    \"key\" : \"product-test-000001_000002_000003_001246____s64\",\n"
      + "    \"dlcs\" : [ {\n"
      + "      \"key\" : \"dlcA_000001_000002_000006_000000_______\",\n"
      + "      \"flags\" : [ ],\n"
      + "      \"localizations\" : [ ],\n"
      + "      \"chainedDlcs\" : [ ]\n"
      + "    }, {\n"
      + "      \"key\" : \"dlcB_000001_000003_000006_000000_______\",\n"
      + "      \"flags\" : [ ],\n"
      + "      \"localizations\" : [ ],\n"
      + "      \"chainedDlcs\" : [ ]\n"
      + "    } ],\n"
      + "    \"chainedDlcs\" : [ ],\n"
      + "    \"changeNotes\" : \"\"\n"
      + "  } ]\n"
      + "}";


  /**
   * Builds a new versions container and stores in it the single manifest from
   * getTestProductManifest(), at testProductVersion.
   */
  public static ChopsVersions getChopsVersions() {
    ChopsVersions versions = new ChopsVersions(testVersionsKey);
    versions.putManifest(getTestProductManifest());
    return versions;
  }

  /**
   * Gives the same content as getTestProductManifest(), dlcA from getTestDlcManifest() plus a
   * newly built dlcB, but uses the shared key constant instead of building a new key.
   */
  public static ChopsProductManifest getTestDlcsManifest() {
    ChopsProductManifest product = new ChopsProductManifest(testChopsProductManifestKey);
    product.setDlcs(ImmutableList.of(
        getTestDlcManifest(),
        new ChopsDlcManifest<>(dlcKeyB,
            ImmutableList.of(
                new ChopsFile("file1", TEST_FILE_1_CHUNKS),
                new ChopsFile("file2", TEST_FILE_2_CHUNKS)))));
    return product;
  }

  public static ChopsProductManifest getTestProductManifest() {
    // Delegates with testProductVersion, so its result lines up with PRODUCT_MANIFEST_JSON_STRING.
    return getTestProductManifest(testProductVersion);
  }

  /**
   * Lets a test create several manifests that differ only in version. Every call builds new dlcA
   * and dlcB manifests, each with file1 and file2, over the shared immutable chunk lists.
   */
  public static ChopsProductManifest getTestProductManifest(Version version) {
    ChopsProductManifest product = new ChopsProductManifest(new ChopsProductManifestKey(Product.TEST, version));
    product.setDlcs(ImmutableList.of(
        getTestDlcManifest(),
        new ChopsDlcManifest<>(dlcKeyB,
            ImmutableList.of(
                new ChopsFile("file1", TEST_FILE_1_CHUNKS),
                new ChopsFile("file2", TEST_FILE_2_CHUNKS)))));
    return product;
  }

  /**
   * Registers dlcA and dlcB through addChainedDlc and never calls setDlcs, so the manifest's DLC
   * list stays as the constructor left it. The same two files are attached to both DLCs.
   */
  public static ChopsProductManifest getTestProductManifestWithChainedDlcs(Version version) {
    ChopsProductManifest testProductManifest =
        new ChopsProductManifest(new ChopsProductManifestKey(Product.TEST, version));

    testProductManifest.addChainedDlc(new ChopsDlcManifest<>(dlcKeyA,
        ImmutableList.of(
            new ChopsFile("file1", TEST_FILE_1_CHUNKS),
            new ChopsFile("file2", TEST_FILE_2_CHUNKS))));

    testProductManifest.addChainedDlc(new ChopsDlcManifest<>(dlcKeyB,
        ImmutableList.of(
            new ChopsFile("file1", TEST_FILE_1_CHUNKS),
            new ChopsFile("file2", TEST_FILE_2_CHUNKS))));

    return testProductManifest;
  }

  /**
   * Version-less form of the method below; it uses testProductVersion.
   */
  public static ChopsProductManifest getTestProductManifestWithoutDlcs() {
    return getTestProductManifestWithoutDlcs(testProductVersion);
  }

  /**
   * Returns a manifest that has only its key, with nothing added after construction.
   */
  public static ChopsProductManifest getTestProductManifestWithoutDlcs(Version version) {
    ChopsProductManifest product = new ChopsProductManifest(new ChopsProductManifestKey(Product.TEST, version));
    return product;
  }

  public static ChopsDlcManifest<DisembodiedChunk> getTestDlcManifest() {
    // Uses dlcKeyA's name and version, giving the DLC that DLC_JSON_STRING describes.
    return getTestDlcManifest(dlcKeyA.getName(), dlcKeyA.getVersion());
  }

  /**
   * Builds a new key from name and v, so callers can vary the DLC identity while the files stay
   * file1 with one chunk and file2 with four chunks.
   */
  public static ChopsDlcManifest<DisembodiedChunk> getTestDlcManifest(String name, Version v) {
    ChopsDlcKey dlcKey = new ChopsDlcKey(name, v);
    return new ChopsDlcManifest<>(dlcKey, ImmutableList.of(
        new ChopsFile("file1", TEST_FILE_1_CHUNKS),
        new ChopsFile("file2", TEST_FILE_2_CHUNKS)));
  }

  /**
   * Builds a DLC with no files whose content consists only of links to dlcA and dlcB, added in
   * that order.
   */
  public static ChopsDlcManifest<DisembodiedChunk>
      getTestChainedDlcManifest() {

    ChopsDlcManifest<DisembodiedChunk> chainedDlc =
        new ChopsDlcManifest<>(dlcKeyChained, ImmutableList.of());

    chainedDlc.addChainedDlc(dlcKeyA);
    chainedDlc.addChainedDlc(dlcKeyB);

    return chainedDlc;
  }

  /**
   * Two locale property sets share the keys "locale" and "color" but differ in their values (Color
   * vs Colour), so a test can tell which localization it received.
   */
  public static ChopsDlcManifest<DisembodiedChunk>
      getTestDlcManifestWithTestsAndLocalizations() {

    Properties enUs = new Properties();
    Properties enUk = new Properties();

    enUs.setProperty("locale", "en_US");
    enUs.setProperty("color", "Color");

    enUk.setProperty("locale", "en_UK");
    enUk.setProperty("color", "Colour");

    // In this five-argument constructor the file list comes second and the two Properties objects
    // go fourth, in enUs, enUk order. The third and fifth lists are empty.
    return new ChopsDlcManifest<>(dlcKeyA, ImmutableList.of(
        new ChopsFile("file1", TEST_FILE_1_CHUNKS),
        new ChopsFile("file2", TEST_FILE_2_CHUNKS)),
        ImmutableList.of(),
        ImmutableList.of(enUs, enUk), ImmutableList.of());

  }

  /**
   * IceStorm DLC with no files and all four lists empty, through the same five-argument
   * constructor as above.
   */
  public static ChopsDlcManifest<DisembodiedChunk> getTestIceStormDlcManifest() {
    return new ChopsDlcManifest<>(dlcIceStorm, ImmutableList.of(), ImmutableList.of(), ImmutableList.of(),
        ImmutableList.of());
  }

  /**
   * A LinkedHashSet keeps the 32 templates in the order listed; each setting type appears once.
   * The immutable argument goes to every value. THREAD_COUNT is the only entry classified
   * DEPENDS_ON_HW_INTERNAL; all others are CONSTANT_FOR_WORKLOAD. Every integer value allows the
   * range 0 to Integer.MAX_VALUE, with defaults of 0 except 1280 for the render width and 10 for
   * the fixed fps.
   */
  private static Set<SettingTemplate> createIceStormBaseSettings(boolean immutable) {
    return Sets.newLinkedHashSet(
        Lists.newArrayList(
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.CONFIG_XML_PATH,
                new TextValue("", immutable, ImmutableList.of()), ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.BLOOM,
                new BooleanValue(true, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.DEPTH_FOG,
                new BooleanValue(true, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.MOTION_BLUR,
                new BooleanValue(true, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.TRILINEAR_FILTERING,
                new BooleanValue(true, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),

            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.QUALITY_TEXTURES,
                new BooleanValue(false, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.QUALITY_POST_PROCESSING,
                new BooleanValue(false, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),

            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.CULLING_ENABLED,
                new BooleanValue(true, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.DRAWING_ENABLED,
                new BooleanValue(true, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),

            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.FORCE_SINGLE_THREAD,
                new BooleanValue(false, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.DEPENDS_ON_HW_INTERNAL,
                SettingType.THREAD_COUNT,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),

            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.LOOPING,
                new BooleanValue(false, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.WATERMARK,
                new TextValue("", immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.LICENSE_KEY,
                new TextValue("", immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),

            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.RENDERING_RESOLUTION_WIDTH,
                new IntegerValue(1280, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.LOOP_COUNT,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.LOADING_SCREEN_ENABLED,
                new BooleanValue(true, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.EGL_MSAA,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.EGL_COLOR_BPP,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.EGL_DEPTH_BPP,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.FIRST_FRAME,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.FRAME_COUNT,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.OFFSCREEN_MODE,
                new BooleanValue(false, immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.FIXED_FPS,
                new IntegerValue(10, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.WRITE_BENCHMARK_RUN_XML_PATH,
                new TextValue("", immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.WRITE_SET_XML_PATH,
                new TextValue("", immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.IMAGE_DUMP_PATH,
                new TextValue("", immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.FPS_LOG_INTERVAL,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.IMAGE_DUMP_TIMES,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.TIMELINE_FIXED_FPS,
                new IntegerValue(0, immutable, 0, Integer.MAX_VALUE, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.DATA_FILE_PATH_1,
                new TextValue("3DMark/data0001.dat", immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR),
            new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD,
                SettingType.DATA_FILE_PATH_2,
                new TextValue("3DMark/data0002.dat", immutable, ImmutableList.of()),
                ChangeBehaviour.NO_BEHAVIOUR)));
  }

  /**
   * Starts from one mutable CONFIG_XML_PATH template holding configPath, then applies the
   * overrides.
   */
  private static Set<SettingTemplate> createIceStormPerformanceCustomSettings(String configPath,
      SettingTemplate... overrides) {
    Set<SettingTemplate> s =
        Sets.newLinkedHashSet(
            Lists.newArrayList(
                new SettingTemplate(
                    SettingClassifier.CONSTANT_FOR_WORKLOAD,
                    SettingType.CONFIG_XML_PATH,
                    new TextValue(configPath, false, ImmutableList.of()),
                    ChangeBehaviour.NO_BEHAVIOUR)));
    // Set.add does nothing when an equal element is already present. Removing the overrides first
    // means each one replaces any equal template, by SettingTemplate's equals, and the new
    // instance is stored. In the linked set, a replaced CONFIG_XML_PATH entry moves from first
    // place to after the other entries.
    s.removeAll(Arrays.asList(overrides));
    s.addAll(Arrays.asList(overrides));
    return s;
  }

  /**
   * Begins with the base settings in mutable form (immutable = false).
   */
  private static Set<SettingTemplate> createIceStormExtremeCustomSettings() {
    Set<SettingTemplate> s = createIceStormBaseSettings(false);
    // The arguments match the base set's first entry. Set.add keeps an existing equal element, so
    // whether this adds a second CONFIG_XML_PATH entry depends on how SettingTemplate defines
    // equality.
    s.add(new SettingTemplate(
        SettingClassifier.CONSTANT_FOR_WORKLOAD,
        SettingType.CONFIG_XML_PATH,
        new TextValue("", false, ImmutableList.of()),
        ChangeBehaviour.NO_BEHAVIOUR));
    return s;
  }

  /**
   * Uses the shared product key and gives dlcA and dlcB with only their keys, which lets tests
   * check manifests whose DLCs list no files.
   */
  public static ChopsProductManifest getTestManifestNoFiles() {
    ChopsProductManifest product = new ChopsProductManifest(testChopsProductManifestKey);
    product.setDlcs(ImmutableList.of(
        new ChopsDlcManifest(dlcKeyA),
        new ChopsDlcManifest(dlcKeyB)));
    return product;
  }

  /**
   * synchronized on the class makes the read and increment of the shared counter atomic, so
   * callers on different threads get distinct values. Within one run every call yields a different
   * string because the digits themselves differ.
   */
  public synchronized static Version generateVersion() {
    String millis = Long.toString(versionUniqueCounter++);
    // Splits the counter's digits into three groups after a leading 1. For example, counter
    // 1234567890123 gives "1.1234.5678.90123". The counter needs at least eight digits or
    // substring throws StringIndexOutOfBoundsException; a thirteen-digit millisecond count meets
    // this. A group may start with zeros, such as "0042".
    String versionString = "1." + millis.substring(0, 4) + "." + millis.substring(4, 8) + "." + millis.substring(8);
    return new Version(versionString);
  }

}
