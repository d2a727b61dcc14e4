/*
 * Mutable, package-private discount record holding a type, start and end times, an off amount and
 * a discount price, all as boxed numbers with getters and setters.
 */
package com.nornetec.choros.wegame.model;

class Product_discount {

	 /**
	  * These fields have package visibility, so classes in this package can change them without
	  * the setters.
	  */
	 Integer type;
	 Integer start_time;
	 Float off;
	 Integer end_time;
	 Float discount_price;

	/**
	 * Sets every field to zero except discount_price, which starts at 0.1f, so a default instance
	 * never reports a zero discount price.
	 */
	public Product_discount() {
		this.type = 0;
		this.start_time = 0;
		this.off = 0.0f;
		this.end_time = 0;
		this.discount_price = 0.1f;
	}

        /**
         * Arguments are stored as given, nulls included, so code that unboxes the getters' results
         * must check for null first.
         */
        public Product_discount(Integer type, Integer start_time, Float off,
            Integer end_time, Float discount_price) {
        this.type = type;
        this.start_time = start_time;
        this.off = off;
        this.end_time = end_time;
        this.discount_price = discount_price;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStart_time() {
        return start_time;
    }

    public void setStart_time(Integer start_time) {
        this.start_time = start_time;
    }

    public Float getOff() {
        return off;
    }

    public void setOff(Float off) {
        this.off = off;
    }

    public Integer getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Integer end_time) {
        this.end_time = end_time;
    }

    public Float getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(Float discount_price) {
        this.discount_price = discount_price;
    }
}
