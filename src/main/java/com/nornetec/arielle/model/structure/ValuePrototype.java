/*
 * Lists the kinds of setting value; StringArrayValue and TextValue report TEXT.
 */
package com.nornetec.arielle.model.structure;

public enum ValuePrototype
{
  BOOLEAN, INTEGER, FLOAT, TEXT, OBJECT;
}
