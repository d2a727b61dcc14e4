/*
 * Jackson mixin for Product: its annotations make a product serialize as its name() string and
 * deserialize through valueOf, while the short-name members are kept out of that.
 */
package com.nornetec.arielle.model.testdb.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.types.Product;

public class ProductMixin {
  @JsonIgnore
  public static Product parseShortName(String shortName) {
    return null;
  }

  @JsonValue
  public String name() {
    return null;
  }

  @JsonValue(value = false)
  public String getShortName() {
    return null;
  }

  @JsonCreator
  public static Product valueOf(String name) {
    return null;
  }
}
