/*
 * Immutable wrapper for one Integer result; the no-argument constructor sets 1, and the other
 * keeps the given value, null included.
 */
package com.nornetec.choros.wegame.model;

public class WegameDlcCheckAllDlcsStateReady {
    private final Integer result;

    public WegameDlcCheckAllDlcsStateReady() {
        this.result = 1;
    }

    public WegameDlcCheckAllDlcsStateReady(Integer result) {
        this.result = result;
    }

    public Integer getResult() {
        return this.result;
    }
}
