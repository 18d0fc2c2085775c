/*
 * Field annotation kept at runtime so that code can read it by reflection; id is -1 when it is not
 * given.
 */
package com.pelmelio.sylvanas.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation元素的InjectId
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectId {
	int id() default -1;
}
