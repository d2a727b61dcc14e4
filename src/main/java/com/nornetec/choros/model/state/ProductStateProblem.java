/*
 * Problems a product state can report in its problems list.
 */
package com.nornetec.choros.model.state;

public enum ProductStateProblem {
    DX_INFO_MISSING
}
