/*
 * Holds a product list and a separate product count, both replaceable through setters.
 */
package com.nornetec.choros.wegame.model;

import java.util.List;

public class WegameProductsList { // 获取商品清单
	private List<WegameProductInfo> products_list;// 商品资讯清单
	private Integer products_number;// 商品数量

	public WegameProductsList() {
		// The default list is null rather than empty.
		this.products_list = null;
		this.products_number = 0;
	}
	
	public WegameProductsList(List<WegameProductInfo> products_list, Integer products_number) {
		this.products_list = products_list;
		// products_number is stored as given and is not checked against the list's size.
		this.products_number = products_number;
	}

	public List<WegameProductInfo> getProducts_list() {
		return this.products_list;
	}

	public void setProducts_list(List<WegameProductInfo> products_list) {
		this.products_list = products_list;
	}

	public Integer getProducts_number() {
		return this.products_number;
	}

	public void setProducts_number(Integer products_number) {
		this.products_number = products_number;
	}
}
