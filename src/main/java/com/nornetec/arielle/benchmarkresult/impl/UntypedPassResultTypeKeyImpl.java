/*
 * Supplies a pass result key from a pass index and a bare name, using that one name as both the
 * export and the UI name and reporting its result type as unknown.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.ResultType;

public class UntypedPassResultTypeKeyImpl implements PassResultTypeKey {

  private final int pass;
  private final String name;

  public UntypedPassResultTypeKeyImpl(int pass, String name) {
    this.pass = pass;
    this.name = name;
  }

  @Override
  public String getExportName() {
    return this.name;
  }

  @Override
  public String getUiName() {
    return this.name;
  }

  @Override
  public int getPassIndex() {
    return this.pass;
  }

  @Override
  public ResultType getResultType() {
    return UnknownResultType.UNKNOWN;
  }
}
