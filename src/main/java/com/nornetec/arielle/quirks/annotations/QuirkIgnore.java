/*
 * Runtime marker annotation: QuirksModeImpl skips any plugin class that carries it, or inherits
 * it, before it checks QuirkConfig.
 */
package com.nornetec.arielle.quirks.annotations;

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
public @interface QuirkIgnore {

}
