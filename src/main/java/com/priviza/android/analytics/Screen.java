/*
 * Plain holder for a screen's display name, class name and public id, with simple accessors.
 */
package com.priviza.android.analytics;

public class Screen {
	String cls, name;
	public String id;
	
	public String getName() {
		return name;
	}
	public void setScreenClassName(String m) {
		cls = m;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScreenClassName() {
		return cls;
	}
	
}
