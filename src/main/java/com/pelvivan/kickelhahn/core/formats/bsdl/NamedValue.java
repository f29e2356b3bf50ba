/*
 * Mutable name and value strings whose equality depends on the name alone. The value starts empty
 * when only a name is given.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

public final class NamedValue {

	private String name, value;

	public NamedValue(String name) {
		this.name = "";
		this.value = "";
		this.name = name;
	}

	public NamedValue(String name, String value) {
		this.name = "";
		this.value = "";
		this.name = name;
		this.value = value;
	}

	public final void setName(String s) {
		name = s;
	}

	public final String getName() {
		return name;
	}

	public final void setValue(String s) {
		value = s;
	}

	public final String getValue() {
		return value;
	}

	/**
	 * Equality compares names only. For example, ("A","1") equals ("A","2"), so list lookups such
	 * as indexOf find the first entry with the same name whatever its value.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof NamedValue)) {
			return false;
		} else if (((NamedValue) obj).getName().equals(name)) {
			return true;
		} else
			return false;
	}

}
