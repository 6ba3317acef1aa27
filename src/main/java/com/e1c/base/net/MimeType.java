/*
 * Common MIME types of HTTP bodies. toString gives the type text as sent in Content-Type, and
 * fromName finds a type by that text, ignoring case and surrounding spaces; text that names no
 * known type gives Unknown, which is sent as a binary body.
 */
package com.e1c.base.net;

public enum MimeType {
	Text_Plain("text/plain"),
	Text_Html("text/html"),
	Text_Xml("text/xml"),
	Text_Csv("text/csv"),
	Application_Json("application/json"),
	Application_Xml("application/xml"),
	Application_Form("application/x-www-form-urlencoded"),
	Application_Bin("application/octet-stream"),
	Unknown("application/octet-stream");

	private final String name;

	MimeType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static MimeType fromName(String name) {
		if (name == null)
			return Unknown;
		String s = name.trim();
		for (MimeType t : values()) {
			if (t != Unknown && t.name.equalsIgnoreCase(s))
				return t;
		}
		return Unknown;
	}
}
