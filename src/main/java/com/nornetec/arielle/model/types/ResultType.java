/*
 * Describes one kind of result: its constant name, preset, base type, an ordering priority and the
 * names it uses in the UI, XML export, URLs and short labels. The short constructor derives those
 * names from the constant name, while the long one takes them as given. Formatters, units, level,
 * the custom-preset requirement and target subsystems all come from the ResultBaseType. Instances
 * sort by priority and then by constant name, and they are equal only when every stored field
 * matches.
 */
package com.nornetec.arielle.model.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.types.internal.ResultValueFormatter;
import com.nornetec.arielle.model.util.ODataValue;
import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class ResultType implements Comparable<ResultType>
{
  private final String javaConstantName;
  private final ResultBaseType resultBaseType;
  /**
   * Stored, and checked in equals and hashCode, but getFormatter reads the formatter from the base
   * type rather than from this key.
   */
  private final String formatterKey;

  private final Preset preset;
  private final String uiName;
  private final String xmlExportName;
  private final String camelCaseName;
  private final String shortName;
  private final String urlName;
  /**
   * The primary sort key in compareTo; lower values sort first.
   */
  private final int orderingPriority;


  public ResultType(String javaConstantName, Preset preset, String xmlExportName, String uiName, String camelCaseName,
                    ResultBaseType resultBaseType, String shortName, String urlName, int orderingPriority, String formatter){
    this.javaConstantName = javaConstantName;
    this.preset  = preset;
    this.xmlExportName = xmlExportName;
    this.uiName = uiName;

    this.camelCaseName = camelCaseName;
    this.resultBaseType = resultBaseType;
    this.shortName = shortName;
    this.urlName = urlName;
    this.orderingPriority = orderingPriority;
    this.formatterKey = formatter;
  }

  /**
   * Splits javaConstantName on underscores, so every segment must be non-empty: an empty name, or
   * a leading or doubled underscore, makes substring(0,1) throw. Example: CPU_SCORE gives the
   * camel-case name CpuScore and the UI name Cpu Score, and the URL name cpu+score+ followed by
   * the lower-cased preset name.
   */
  public ResultType(String javaConstantName, Preset preset, ResultBaseType resultBaseType, int orderingPriority, String formatter)
  {
    this.javaConstantName = javaConstantName;
    this.resultBaseType = resultBaseType;
    this.orderingPriority = orderingPriority;

    this.preset = preset;
    this.camelCaseName = parseCamelCaseName(javaConstantName);
    this.urlName = parseUrlName(javaConstantName, this.preset);
    this.uiName = parseUiName(javaConstantName);
    this.formatterKey = formatter;

    //init stuff that can be defaulted from camelCaseName
    shortName = camelCaseName;
    // The short and XML export names both reuse the camel-case form, for example CpuScore; only
    // the long constructor lets them differ.
    xmlExportName = camelCaseName;
  }

  public String getXmlExportName() {
    return xmlExportName;
  }

  /**
   * Jackson writes a ResultType as this constant name alone.
   */
  @JsonValue
  public String getJavaConstantName() {
    return javaConstantName;
  }

  public Preset getPreset(){
    return this.preset;
  }

  @ODataValue
  public String getUiName(){
    return this.uiName;
  }

  @Override
  public String toString()
  {
    return javaConstantName;
  }

  /**
   * A debug form that lists the main fields, while toString stays the bare constant name.
   */
  public String toStringLong() {
    return Objects.toStringHelper(this)
        .add("javaConstantName", javaConstantName)
        .add("preset", preset)
        .add("xmlExportName", xmlExportName)
        .add("uiName", uiName)
        .add("resultBaseType", resultBaseType)
        .toString();
  }

  public String getCamelCaseName() {
    return camelCaseName;
  }

  public ResultBaseType getResultBaseType() {
    return resultBaseType;
  }

  public String getShortName() {
    return shortName;
  }

  public String getUrlName() {
    return urlName;
  }

  public ResultLevelType getResultLevelType() {
    return getResultBaseType().getResultLevelType();
  }

  public boolean isCustom() {
    return getPreset().isCustom();
  }

  public boolean isCustomPresetRequired() {
    return this.resultBaseType.isCustomPresetRequired();
  }

  public ResultValueFormatter getFormatter() { return resultBaseType.getFormatter(); }

  /**
   * Orders by orderingPriority and then alphabetically by javaConstantName. It returns 0 whenever
   * both of these match, even if the preset or names differ, which equals would treat as unequal.
   */
  @Override
  public int compareTo(ResultType o) {
    return ComparisonChain.start()
        .compare(this.orderingPriority, o.orderingPriority)
        .compare(this.javaConstantName, o.javaConstantName)
        .result();
  }

  public ImmutableSet<ResultTargetSubsystem> getTargetSubsystem() {
    return this.resultBaseType.getScoreTargetSubsystems();
  }

  /**
   * True when the base type's target subsystems include the given one; a base type whose set is
   * empty gives false for every argument.
   */
  public boolean isDependentOn(ResultTargetSubsystem subsystem){
    return getTargetSubsystem().contains(subsystem);
  }

  public String getEnglishUnit(){
    return getFormatter().getUnit().getEnglishUnit();
  }

  /**
   * Unlike getEnglishUnit, this reads the formatter's UI unit, so the two results can differ for
   * the same type.
   */
  public String getEnglishUnitForUi(){
    return getFormatter().getUnitForUi().getEnglishUnit();
  }

  @Nonnull
  public int getOrderingPriority() {
    return orderingPriority;
  }

  public ResultValueFormatter getXmlExportFormatter(){
    return this.resultBaseType.getExportFormatter();
  }

  public ResultValueFormatter getPdfExportFormatter(){
    return this.resultBaseType.getPdfExportFormatter();
  }

  @JsonIgnore
  private String parseCamelCaseName(String javaConstantName){
    String[] split = javaConstantName.split("_");
    StringBuilder stringBuilder = new StringBuilder();
    for (String s : split) {
      String camelCased = s.substring(0,1).toUpperCase() + s.substring(1).toLowerCase();
      stringBuilder.append(camelCased);
    }
    return stringBuilder.toString();
  }

  @JsonIgnore
  private String parseUiName(String javaConstantName) {
    String[] split = javaConstantName.split("_");
    StringBuilder stringBuilder = new StringBuilder();
    for (String s : split) {
      String camelCased = s.substring(0,1).toUpperCase() + s.substring(1).toLowerCase();
      stringBuilder.append(camelCased).append(" ");
    }

    return stringBuilder.toString().trim();
  }

  @JsonIgnore
  private String parseUrlName(String javaConstantName, Preset preset){
    String[] split = javaConstantName.split("_");
    StringBuilder url = new StringBuilder();
    for (String s : split) {
      String lowerCaseUrlPart = s.toLowerCase();
      if(s.length()>1 || s.matches("-?\\d+")){  // if a part is only 1 char long, it should be a number
        url.append(lowerCaseUrlPart);
        url.append("+");
      }
    }
    url.append(preset.getName().toLowerCase());
    return url.toString();
  }

  @JsonIgnore
  private Preset parsePreset(String javaConstantName){
    String[] split = javaConstantName.split("_");
    String presetOption = split[split.length - 1];
    return Preset.tryParseByShortNameLongNameOrDefault(presetOption);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ResultType that = (ResultType) o;
    return orderingPriority == that.orderingPriority &&
            Objects.equal(javaConstantName, that.javaConstantName) &&
            preset == that.preset &&
            Objects.equal(xmlExportName, that.xmlExportName) &&
            Objects.equal(uiName, that.uiName) &&
            Objects.equal(camelCaseName, that.camelCaseName) &&
            resultBaseType == that.resultBaseType &&
            Objects.equal(shortName, that.shortName) &&
            Objects.equal(urlName, that.urlName) &&
            Objects.equal(formatterKey, that.formatterKey);
  }

  @Override
  public int hashCode() {
    // Hashes the same ten fields that equals compares, so equal instances get equal hashes.
    return Objects.hashCode(javaConstantName, preset, xmlExportName, uiName, camelCaseName, resultBaseType, shortName, urlName, orderingPriority, formatterKey);
  }
}
