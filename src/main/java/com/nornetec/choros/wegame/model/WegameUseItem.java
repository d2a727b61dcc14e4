/*
 * Names an asset id and a quantity for an item-use request, both mutable through setters.
 */
package com.nornetec.choros.wegame.model;

public class WegameUseItem { // 使用道具
	
	public WegameUseItem(String asset_id, Integer quantity){
		this.asset_id = asset_id;
		this.quantity = quantity;
	}
	
	public WegameUseItem(){
		this.asset_id = "";
		this.quantity = 0;
	}

	/**
	 * Package-private fields, declared after the constructors that set them.
	 */
	String asset_id;// 使用的道具的资产ID
    Integer quantity;// 欲使用的道具数量
    
    public String getAsset_id() {
		return asset_id;
	}
	public void setAsset_id(String asset_id) {
		this.asset_id = asset_id;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	
}
