/*
 * Read-only description of one DLC: string id, version, name and description, plus original and
 * discount prices as Double. The no-argument constructor fills the strings with empty values and
 * the prices with 0.0, so none is null. The full constructor keeps its arguments as given. The
 * fields are not final, but there are no setters, so they do not change after construction.
 */
package com.nornetec.choros.wegame.model;

public class WegameDlcInfo {
    /**
     * The id is a String here, while WegameDlcId holds an Integer, so matching the two needs a
     * conversion.
     */
    private String dlc_id;
    private String version;
    private String name;
    private String description;
    private Double original_price;
    private Double discount_price;

    public WegameDlcInfo() {
        this.dlc_id = "";
        this.version = "";
        this.name = "";
        this.description = "";
        this.original_price = 0.0;
        this.discount_price = 0.0;
    }

    public WegameDlcInfo(String dlc_id, String version, String name,
                String description, Double original_price, Double discount_price) {
        this.dlc_id = dlc_id;
        this.version = version;
        this.name = name;
        this.description = description;
        this.original_price = original_price;
        this.discount_price = discount_price;
    }

    public String getDlc_id() {
        return dlc_id;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Double getOriginal_price() {
        return original_price;
    }

    public Double getDiscount_price() {
        return discount_price;
    }
}
