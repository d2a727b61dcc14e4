/*
 * Pairs a product id with a quantity for a purchase or item use; both are fixed once built.
 */
package com.nornetec.choros.wegame.model;

public class WegameProductItem { // 购买物品品目

	private final Integer product_id;// 欲购买或使用的商品的数字ID
	private final Integer quantity;// 欲购买或使用的商品的数量

	/**
	 * Uses id -1 and quantity 0 when no product is given.
	 */
	public WegameProductItem() {
		this.product_id = -1;
		this.quantity = 0;
	}

	public WegameProductItem(Integer product_id, Integer quantity) {
		this.product_id = product_id;
		this.quantity = quantity;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public Integer getProduct_id() {
		return product_id;
	}

}
