/*
 * Immutable description of one result type read from test-database JSON. It holds its export, UI,
 * camel-case, short and URL names, its base type, an ordering priority and an optional formatter.
 * Jackson builds it through the annotated constructor, matching each argument by property name,
 * not position. Alphabetic property order makes serialized output list keys sorted by name,
 * whatever order the fields or constructor use, so written files stay stable.
 * TestDbResultTypeGroup holds these keyed by Java constant name.
 */
package com.nornetec.arielle.model.testdb.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.arielle.model.types.ResultBaseType;

import javax.annotation.Nullable;

@JsonPropertyOrder(alphabetic = true)
public final class TestDbResultType {
  private final String xmlExportName;
  private final String uiName;
  private final ResultBaseType resultBaseType;
  private final String shortName;
  private final String urlName;
  private final int orderingPriority;
  /**
   * The only field marked Nullable, so callers of getFormatter must handle a null result.
   */
  @Nullable
  private final String formatter;
  private final String camelCaseName;


  /**
   * The assignment order below differs from the parameter order; each field is paired with its
   * parameter by name, so reordering either list is harmless.
   */
  @JsonCreator
  public TestDbResultType(@JsonProperty("xmlExportName") String xmlExportName,
                          @JsonProperty("uiName") String uiName,
                          @JsonProperty("resultBaseType") ResultBaseType resultBaseType,
                          @JsonProperty("camelCaseName") String camelCaseName,
                          @JsonProperty("shortName") String shortName,
                          @JsonProperty("urlName") String urlName,
                          @JsonProperty("orderingPriority") int orderingPriority,
                          @JsonProperty("formatter") @Nullable String formatter) {
    this.camelCaseName = camelCaseName;
    this.resultBaseType = resultBaseType;
    this.shortName = shortName;
    this.uiName = uiName;
    this.urlName = urlName;
    this.xmlExportName = xmlExportName;
    this.orderingPriority = orderingPriority;
    this.formatter = formatter;
  }

  public String getXmlExportName() {
    return xmlExportName;
  }

  public String getUiName() {
    return uiName;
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

  public int getOrderingPriority() {
    return orderingPriority;
  }

  @Nullable
  public String getFormatter() {
    return formatter;
  }
}
