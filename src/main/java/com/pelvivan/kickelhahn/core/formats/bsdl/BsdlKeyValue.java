/*
 * Immutable key and value strings; getDecodedValue passes the stored value through
 * TextUtils.binaryToHex on each call and stores nothing.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import com.pelvivan.common.utils.TextUtils;

public final class BsdlKeyValue {

	private String key;
	private String value;

	public BsdlKeyValue(String key, String value) {

		this.key = key;
		this.value = value;

	}

	public final String getKey() {
		return key;
	}

	public final String getValue() {
		return value;
	}

	public final String getDecodedValue() {
		return TextUtils.binaryToHex(value);
	}

}
