/*
 * A runtime-kept marker with no attributes, placed on fields or methods and readable through
 * reflection.
 */
package com.nornetec.arielle.model.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ODataValue {
}
