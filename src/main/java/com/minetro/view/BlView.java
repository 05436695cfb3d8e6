/*
 * Field annotation kept at runtime so reflection can read it; click defaults to an empty string.
 */
package com.minetro.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按字段名绑定控件, click 为点击时调用的方法名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BlView {
	String click() default "";
}
