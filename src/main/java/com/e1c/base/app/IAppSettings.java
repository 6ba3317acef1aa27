/*
 * Settings of the running application: its name, its temp and logs folders, the charset of local
 * text and the reader of its resources.
 */
package com.e1c.base.app;

import com.e1c.base.resources.IResourceReader;

import java.nio.charset.Charset;

public interface IAppSettings {
	String getAppName();

	String getTempFolder();

	String getLogsFolder();

	Charset getLocalCharset();

	IResourceReader getResourceReader();
}
