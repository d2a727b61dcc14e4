/*
 * Code in this package fills the map lazily through getOrCreateEntry. Outside callers can only
 * look entries up with get, which returns null for an unknown key.
 */
package com.nornetec.arielle.productdb;

import com.nornetec.arielle.model.types.ProductVersionKey;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;

// Product entries keyed by product version.
public class ProductDb {

    HashMap<ProductVersionKey, ProductDbEntry> db = new HashMap<>();

    ProductDbEntry getOrCreateEntry(ProductVersionKey key){
        if(!db.containsKey(key)){
            db.put(key,new ProductDbEntry(key));
        }
        return db.get(key);
    }

    ImmutableSet<ProductVersionKey> getKeys(){
        // A copied snapshot, so later inserts do not change it.
        return ImmutableSet.copyOf(db.keySet());
    }
    public ProductDbEntry get(ProductVersionKey productVersionKey){
        return db.get(productVersionKey);
    }
}
