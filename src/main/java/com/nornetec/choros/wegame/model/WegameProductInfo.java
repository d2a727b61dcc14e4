/*
 * Describes one store product: its id, whether it can be bought, its texts, its thumbnail, extra
 * info, price, currency and discount. Every field is final except type, which neither constructor
 * takes; it starts empty and can only be changed through setType.
 */
package com.nornetec.choros.wegame.model;

public class WegameProductInfo { // Wegame 商品资讯

	private final Integer product_id;// 商品的数字ID
	private final Boolean is_purchasable;// 是否可购买
	private final String name;// 商品名称
	private final String description;// 商品描述
	private final String category;// 商品所属种类
	private final String product_thumbnail;// 商品图示
	private final Extra_info extra_info;// 商品额外的信息
	private final Float original_price;// 商品原始标价
	private final String currency;// 商品价格单位
	private final Product_discount discount;// 商品折扣状态
	private String type;										// 商品类型

	/**
	 * The defaults are id 0, price 0.0, empty strings and null for extra_info and discount, so
	 * readers of those two fields check for null.
	 */
	public WegameProductInfo() {
		this.product_id = 0;
		this.is_purchasable = false;
		this.name = "";
		this.description = "";
		this.category = "";
		this.product_thumbnail = "";
		this.extra_info = null;
		this.original_price = (float) 0.0;
		this.currency = "";
		this.discount = null;
		this.type = "";
	}

	/**
	 * Stores each argument as given without checks and starts type as an empty string.
	 */
	public WegameProductInfo(Integer product_id, Boolean is_purchasable, String name, String description, String category, String product_thumbnail, Extra_info extra_info, Float original_price, String currency, Product_discount discount) {
		this.product_id = product_id;
		this.is_purchasable = is_purchasable;
		this.name = name;
		this.description = description;
		this.category = category;
		this.product_thumbnail = product_thumbnail;
		this.extra_info = extra_info;
		this.original_price = original_price;
		this.currency = currency;
		this.discount = discount;
		this.type = "";
	}

	public Integer getProduct_id() {
		return product_id;
	}

	public Boolean getIs_purchasable() {
		return is_purchasable;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	public String getProduct_thumbnail() {
		return product_thumbnail;
	}

	public Extra_info getExtra_info() {
		return extra_info;
	}

	public Float getOriginal_price() {
		return original_price;
	}

	public String getCurrency() {
		return currency;
	}

	public Product_discount getDiscount() {
		return discount;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * type is the one mutable field, so it can be set after the product has been read in.
	 */
	public void setType(String newType) {
		this.type = newType;
	}
}
