/*
 * Contract with two methods, show and hide, taking no arguments.
 */
package com.sollenex.temp.classes;

public interface PageVisibility {
	void show();
	void hide();
}
