/*
 * Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): an XML element as a named object
 * whose properties are its child elements, text for a leaf and a SoapObject for a nested element.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> keys = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	void addProperty(String key, Object value) {
		keys.add(key);
		values.add(value);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** name{key=value; key=value; } */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < keys.size(); i++) {
			text.append(keys.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return text.append('}').toString();
	}
}
