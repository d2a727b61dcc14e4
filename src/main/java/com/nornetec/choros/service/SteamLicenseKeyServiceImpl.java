/*
 * Declares a public class with no fields, methods or constructors beyond the default.
 */
package com.nornetec.choros.service;

public class SteamLicenseKeyServiceImpl {
}
