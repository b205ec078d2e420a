/*
 * Stand-in for afinal's @ViewInject annotation (afinal is not served by any registry): marks an
 * activity field that FinalActivity fills with findViewById(id) and wires to the named handlers.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/**
	 * afinal's real annotation also has longClick, itemLongClick and select.
	 */
	int id();

	/** name of a public void method(View) of the activity */
	String click() default "";

	/** name of a public void method(AdapterView<?>, View, int, long) of the activity */
	String itemClick() default "";
}
