package com.calrotia.facilitate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解标签,测试
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Annotations {

	/**
	 * Activity对应的布局文件
	 */
	int contentViewId() default -1;

	/**
	 * Actionbar标题
	 */
	String title() default "";
}
