/*
 * An immutable value that pairs a benchmark test family with a preset and carries its name
 * variants and a map from product to test API family. Jackson builds instances through the
 * annotated constructor and writes them back as the constant name through toString. IRRELEVANT is
 * a placeholder whose family and preset are both UNKNOWN, so isUnknown is true for it. Ordering
 * uses only family and preset, while equality covers all eight fields.
 */
package com.nornetec.arielle.model.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.util.ODataValue;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class TestAndPresetType
    implements Comparable<TestAndPresetType> {
  /**
   * Every name of this placeholder is IRRELEVANT and its product map is empty, so getProducts
   * returns an empty set.
   */
  @JsonIgnore
  public static final TestAndPresetType IRRELEVANT =
      new TestAndPresetType(BenchmarkTestFamily.UNKNOWN, Preset.UNKNOWN, "IRRELEVANT", "IRRELEVANT", "IRRELEVANT", "IRRELEVANT", "IRRELEVANT", ImmutableMap.<Product, BenchmarkTestApiFamily>of());
  @Nonnull
  private final BenchmarkTestFamily benchmarkTestFamily;
  @Nonnull
  private final Preset preset;
  @Nonnull
  private final String uiName;
  @Nonnull
  private final String xmlExportName;
  @Nonnull
  private final String javaConstantName;
  @Nonnull
  private final String camelCaseName;
  @Nonnull
  private final String shortName;
  /**
   * The keys of this map form getProducts; each value gives the API family for that product.
   */
  @Nonnull
  private final ImmutableMap<Product, BenchmarkTestApiFamily> benchmarkTestApiFamilyMapping;

  public TestAndPresetType(@JsonProperty("benchmarkTestFamily") BenchmarkTestFamily benchmarkTestFamily,
                           @JsonProperty("preset") Preset preset,
                           @JsonProperty("uiName") String uiName, @JsonProperty("xmlExportName") String xmlExportName,
                           @JsonProperty("javaConstantName") String javaConstantName, @JsonProperty("camelCaseName") String camelCaseName,
                           @JsonProperty("shortName") String shortName,
                           @JsonProperty("benchmarkTestApiFamilyMapping") ImmutableMap<Product, BenchmarkTestApiFamily> benchmarkTestApiFamilyMapping) {
    this.benchmarkTestFamily = benchmarkTestFamily;
    this.benchmarkTestApiFamilyMapping = benchmarkTestApiFamilyMapping;
    this.preset = preset;
    this.uiName = uiName;
    this.javaConstantName = javaConstantName;
    this.camelCaseName = camelCaseName;
    this.xmlExportName = xmlExportName;
    this.shortName = shortName;
  }

  public Preset getPreset() {
    return preset;
  }

  @Nonnull
  public BenchmarkTestFamily getBenchmarkTestFamily() {
    return benchmarkTestFamily;
  }

  @Nonnull
  public ImmutableMap<Product, BenchmarkTestApiFamily> getBenchmarkTestApiFamilyMapping() {
    return benchmarkTestApiFamilyMapping;
  }

  @ODataValue
  @Nonnull
  public String getUiName() {
    return uiName;
  }

  @Nonnull
  public String getJavaConstantName() {
    return javaConstantName;
  }

  @Nonnull
  public String getCamelCaseName() {
    return camelCaseName;
  }

  @Nonnull
  public String getXmlExportName() {
    return xmlExportName;
  }

  @Nonnull
  public String getShortName() {
    return shortName;
  }

  @JsonIgnore
  @Nonnull
  public ImmutableSet<Product> getProducts() {
    return benchmarkTestApiFamilyMapping.keySet();
  }

  @Override
  @JsonValue
  public String toString() {
    return getJavaConstantName();
  }

  /**
   * isCustom, isDmTest and isBattery hand the question to the preset or the family and are left
   * out of JSON.
   */
  @JsonIgnore
  public boolean isCustom() {
    return getPreset().isCustom();
  }

  @JsonIgnore
  public boolean isDmTest() {
    return getBenchmarkTestFamily().isDmTest();
  }

  @JsonIgnore
  public boolean isBattery() {
    return BenchmarkTestFamily.BATTERY_TESTS.contains(getBenchmarkTestFamily());
  }

  @Override
  public int compareTo(TestAndPresetType o) {
    return ComparisonChain.start()
        .compare(this.getBenchmarkTestFamily(), o.getBenchmarkTestFamily())
        .compare(this.getPreset(), o.getPreset()).result();
  }

  /**
   * Both parts must be UNKNOWN; an UNKNOWN preset paired with a real family does not count as
   * unknown.
   */
  public boolean isUnknown() {
    return getPreset() == Preset.UNKNOWN && getBenchmarkTestFamily() == BenchmarkTestFamily.UNKNOWN;
  }

  /**
   * The family's default preset, which need not match this instance's own preset.
   */
  public Preset getDefaultPreset() {
    return getBenchmarkTestFamily().getDefaultPreset();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TestAndPresetType that = (TestAndPresetType) o;

    if (benchmarkTestFamily != that.benchmarkTestFamily) return false;
    if (preset != that.preset) return false;
    if (!uiName.equals(that.uiName)) return false;
    if (!xmlExportName.equals(that.xmlExportName)) return false;
    if (!javaConstantName.equals(that.javaConstantName)) return false;
    if (!camelCaseName.equals(that.camelCaseName)) return false;
    if (!shortName.equals(that.shortName)) return false;
    return benchmarkTestApiFamilyMapping.equals(that.benchmarkTestApiFamilyMapping);
  }

  @Override
  public int hashCode() {
    int result = benchmarkTestFamily.hashCode();
    result = 31 * result + preset.hashCode();
    result = 31 * result + uiName.hashCode();
    result = 31 * result + xmlExportName.hashCode();
    result = 31 * result + javaConstantName.hashCode();
    result = 31 * result + camelCaseName.hashCode();
    result = 31 * result + shortName.hashCode();
    result = 31 * result + benchmarkTestApiFamilyMapping.hashCode();
    return result;
  }
}
