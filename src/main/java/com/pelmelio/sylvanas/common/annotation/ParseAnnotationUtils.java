/*
 * Fills an activity's annotated View fields by reflection. It walks from the concrete class up
 * toward Activity and assigns the view found for each field's id. Call it after setContentView,
 * because findViewById only sees a layout that has already been inflated.
 */
package com.pelmelio.sylvanas.common.annotation;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 解析@InjectId注解, 为Activity的View字段赋值
 */
public class ParseAnnotationUtils {

	private static final String TAG = "ParseAnnotationUtils";

	/**
	 * 为activity(含父类)中所有@InjectId字段注入View. id()为-1时按字段名查找id;
	 * 找不到View或类型不符的字段保持原值.
	 */
	public static void autoInjectFieldsId(Activity activity) {
		// The walk stops at Activity, so only the app's own subclasses are scanned and framework
		// fields are not.
		for (Class<?> clazz = activity.getClass(); clazz != null
				&& clazz != Activity.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				InjectId injectId = field.getAnnotation(InjectId.class);
				if (injectId == null) {
					continue;
				}
				int id = injectId.id();
				if (id == -1) {
					id = activity.getResources().getIdentifier(field.getName(),
							"id", activity.getPackageName());
				}
				// getIdentifier gives 0 for an unknown name, so the lookup is skipped in that
				// case.
				View view = id == 0 ? null : activity.findViewById(id);
				if (view == null || !field.getType().isInstance(view)) {
					continue;
				}
				try {
					// Needed so that private fields can be written.
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "注入失败:" + field.getName(), e);
				}
			}
		}
	}
}
