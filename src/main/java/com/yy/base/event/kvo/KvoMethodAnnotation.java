package com.yy.base.event.kvo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method (one KvoEventIntent parameter) called when the value `name` of a bound source of
 * type sourceClass changes. thread = 1: called on the main thread; 0: on the thread that changed it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface KvoMethodAnnotation {
    /**
     * Retention is RUNTIME because KvoBinder finds these methods by reflection.
     */
    String name();

    Class<?> sourceClass();

    int thread() default 0;
}
