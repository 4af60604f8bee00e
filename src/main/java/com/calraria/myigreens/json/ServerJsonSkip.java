/*
 * Marker annotation with no members for fields. It is kept at runtime so code that reads fields by
 * reflection can detect it.
 */
package com.calraria.myigreens.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface ServerJsonSkip {

}
