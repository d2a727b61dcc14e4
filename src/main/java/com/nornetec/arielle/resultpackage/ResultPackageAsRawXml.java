/*
 * Result package view that gives system info and the main results as parsed DOM Documents.
 */
package com.nornetec.arielle.resultpackage;

import org.w3c.dom.Document;

public interface ResultPackageAsRawXml extends BaseResultPackage {

    Document getSystemInfoXml();

    Document getArielleXml();

}
