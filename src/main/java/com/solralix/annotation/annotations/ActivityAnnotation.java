package com.solralix.annotation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ActivityAnnotation {
	
	/**
	 * 注解成activity的布局文件
	 * 使用方法
	 * 		@ContentView(value=R.layout.xxx)
	 * 		public class Xxxx extends Base {
     *
	 *		}
	 */
	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ContentView{
		
		/**
		 * -1 means no layout, and the injector then does nothing.
		 */
		int value() default -1;
		
	}
	
	/**
	 * 注解Activity中的组件组件
	 * 使用方法
	 * 		@ViewInject( value = R.id.xxx )
	 * 		private ImageView avatar;
	 */
	
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ViewInject {

	    /**
	     * -1 marks the field as skipped by the injector.
	     */
	    int value() default -1;
	    
	}
	
}
