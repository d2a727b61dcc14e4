/*
 * Read-only install-progress record for one DLC: a string id plus Integer progress, finished
 * bytes, total bytes and speed. The no-argument constructor gives an empty id and zeros. The other
 * constructor stores its arguments unchecked, nulls included.
 */
package com.nornetec.choros.wegame.model;

public class WegameDlcInstallProgress {
    private String dlc_id;
    /**
     * No range check is made here, so callers must not assume the progress value lies in any fixed
     * range.
     */
    private Integer progress;
    /**
     * Byte counts are Integer, so they cannot hold values above Integer.MAX_VALUE, about 2 GiB.
     */
    private Integer finished_bytes;
    private Integer total_bytes;
    private Integer speed;

    public WegameDlcInstallProgress() {
        this.dlc_id = "";
        this.progress = 0;
        this.finished_bytes = 0;
        this.total_bytes = 0;
        this.speed = 0;
    }

    public WegameDlcInstallProgress(String dlc_id, Integer progress,
                Integer finished_bytes, Integer total_bytes, Integer speed) {
        this.dlc_id = dlc_id;
        this.progress = progress;
        this.finished_bytes = finished_bytes;
        this.total_bytes = total_bytes;
        this.speed = speed;
    }

    public String getDlc_id() {
        return dlc_id;
    }

    public Integer getProgress() {
        return progress;
    }

    public Integer getFinished_bytes() {
        return finished_bytes;
    }

    public Integer getTotal_bytes() {
        return total_bytes;
    }

    public Integer getSpeed() {
        return speed;
    }
}
