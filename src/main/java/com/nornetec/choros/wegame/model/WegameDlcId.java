/*
 * Wraps an Integer DLC id; the no-argument constructor sets -1 as a placeholder value.
 */
package com.nornetec.choros.wegame.model;

public class WegameDlcId {
    private final Integer dlc_id;

    public WegameDlcId() {
        dlc_id = -1;
    }

    public WegameDlcId(Integer dlc_id) {
        this.dlc_id = dlc_id;
    }

    public Integer getDlc_id() {
        return dlc_id;
    }
}
