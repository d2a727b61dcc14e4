/*
 * Runtime class annotation that lists the products a quirk plugin applies to; subclasses inherit
 * it. QuirksModeImpl reads it by reflection, and an empty array means every product.
 */
package com.nornetec.arielle.quirks.annotations;

import com.nornetec.arielle.model.types.Product;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface QuirkConfig {
  Product[] value();
}
