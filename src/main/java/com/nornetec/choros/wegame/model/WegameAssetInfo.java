/*
 * Immutable record of one asset entry: string id and name, a Long position, a String progress, and
 * several Integer counts and codes. The no-argument constructor fills every field with an empty
 * string or zero, so none of its getters returns null. The full constructor copies its eleven
 * arguments as given, nulls included, so values from it need null checks before unboxing.
 */
package com.nornetec.choros.wegame.model;

public class WegameAssetInfo {

    private final String asset_id;
    private final Integer product_id;
    private final String product_name;
    private final Long position;
    /**
     * Progress is a String here, not a number as in WegameDlcInstallProgress, so numeric use needs
     * parsing.
     */
    private final String progress;
    private final Integer quantity;
    private final Integer state;
    private final Integer flag;
    private final Integer origin;
    private final Integer expire_time;
    private final Integer usage_count;

    public WegameAssetInfo() {
        this.asset_id = "";
        this.product_id = 0;
        this.product_name = "";
        this.position = 0L;
        this.progress = "";
        this.quantity = 0;
        this.state = 0;
        this.flag = 0;
        this.origin = 0;
        this.expire_time = 0;
        this.usage_count = 0;
    }

    /**
     * Arguments are taken in field order, asset_id first and usage_count last; several adjacent
     * parameters share the type Integer, so the compiler cannot catch two of them being swapped.
     */
    public WegameAssetInfo(String asset_id, Integer product_id,
            String product_name, Long position, String progress,
            Integer quantity, Integer state, Integer flag, Integer origin,
            Integer expire_time, Integer usage_count) {
        this.asset_id = asset_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.position = position;
        this.progress = progress;
        this.quantity = quantity;
        this.state = state;
        this.flag = flag;
        this.origin = origin;
        this.expire_time = expire_time;
        this.usage_count = usage_count;
    }

    public String getAsset_id() {
        return asset_id;
    }

    public Integer getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public Long getPosition() {
        return position;
    }

    public String getProgress() {
        return progress;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getState() {
        return state;
    }

    public Integer getFlag() {
        return flag;
    }

    public Integer getOrigin() {
        return origin;
    }

    public Integer getExpire_time() {
        return expire_time;
    }

    public Integer getUsage_count() {
        return usage_count;
    }
}
