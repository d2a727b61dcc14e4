/*
 * Product editions: basic, pro, developer and advanced.
 */
package com.nornetec.choros.model.type;

public enum ProductEdition {
    BASIC,
    PRO,
    DEVELOPER,
    ADVANCED
}
