/*
 * Runtime-retained annotation for types, carrying a single autoRegister flag that is true unless
 * set otherwise.
 */
package com.calraria.myigreens.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventBus {
    boolean autoRegister() default true;
}
