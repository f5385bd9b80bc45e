/*
 * Named default value for a payload field, read from XML. The getters cast the stored object or
 * turn it into a string, and equality compares names only.
 */
package com.priviza.android.notification;

class PayloadIdentifier {
	
	private String  name;
	private Object defaultValue;
	
	public int getDefaultAsInt() {
		// Throws ClassCastException unless the default is an Integer, and NullPointerException
		// when no default was set.
		return (Integer) defaultValue;
	}
	
	public String getDefaultAsString() {
		return String.valueOf(defaultValue);
	}
	
	public void setName(String name) {
		this.name          = name;
	}
	
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue  = defaultValue;
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof PayloadIdentifier && ((PayloadIdentifier) o).name.equals(name);
	}
}
