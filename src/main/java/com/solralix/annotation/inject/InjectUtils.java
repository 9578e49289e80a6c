/*
 * Applies the annotations from ActivityAnnotation to an activity by reflection. The class-level
 * ContentView id goes to the activity's public setContentView(int), and each ViewInject field gets
 * the result of findViewById(int). Fields should be bound after the content view is set, since
 * findViewById searches the current layout.
 */
package com.solralix.annotation.inject;

import android.app.Activity;

import com.solralix.annotation.annotations.ActivityAnnotation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InjectUtils {

	/**
	 * 现在让activity内的注解组件生效
	 * @param act
	 */
	public static void injectSetContentView(Activity act){
		
		if (act != null) {
			
			Class<? extends Activity> clazz = act.getClass();
			
			//确定使用方法映射
			ActivityAnnotation.ContentView contentAnnotation = clazz.getAnnotation(ActivityAnnotation.ContentView.class);
			
			// A missing annotation or the default value -1 leaves the activity's layout untouched.
			if (contentAnnotation == null || contentAnnotation.value() == -1) {
				return;
			}
			
			int contentViewLayoutid = contentAnnotation.value();
			
			try {
				
				/**
				 * 这里直接用的activity中获取setContentView(int id)
				 */
				Method contentMethod = clazz.getMethod(
						InjectKeys.ACTIVITY_SET_CONTENT_VIEW, int.class);
				
				contentMethod.setAccessible(true);
				contentMethod.invoke(act, contentViewLayoutid);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
	}
	
	public static void injectFindViewById(Activity act){
		
		Class<? extends Activity> clazz = act.getClass();
		
		// getDeclaredFields returns only fields declared on the activity's own class, so annotated
		// fields in a superclass are not bound.
		Field[] fields = clazz.getDeclaredFields();
		
		if (fields == null || fields.length <= 0) {
			return;
		}
		
		for (Field field : fields) {
			
			ActivityAnnotation.ViewInject viewInjectAnnotation = field.getAnnotation(ActivityAnnotation.ViewInject.class);
			
			if (viewInjectAnnotation == null
					|| viewInjectAnnotation.value() == -1) {
				continue;
			}
			
			int viewId = viewInjectAnnotation.value();
			
			try {
				
				Method findViewById = clazz.getMethod(
						InjectKeys.ACTIVITY_FIND_VIEW_BY_ID, int.class);
				
				findViewById.setAccessible(true);
				
				/**
				 * 在字段中设置能够操作私有的属性
				 */
				field.setAccessible(true);
				
				/**
				 * 利用反射调用findViewById方法
				 */
				Object view = findViewById.invoke(act, viewId);
				
				/**
				 * 对应字段赋值
				 */
				field.set(act, view);
				
			} catch (Exception e) {
				
				// A failure is printed and the loop moves on, so one bad field does not stop the
				// others from being bound.
				e.printStackTrace();
				
			}
			
		}
		
	}
	
}
