/*
 * Marker interface with no members; SimpleSettingTemplate implements it.
 */
package com.nornetec.arielle.model.structure;

public interface UiSettingTemplate
{

}
