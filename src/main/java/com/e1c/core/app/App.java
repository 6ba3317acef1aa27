/*
 * Holds the application's settings. Until others are set, the settings come from the JVM: the
 * name from the app.name system property (else "app"), the temp folder from java.io.tmpdir, the
 * logs folder "logs" under user.dir, the platform default charset, and resources read through a
 * class-path resource loader.
 */
package com.e1c.core.app;

import com.e1c.base.app.IAppSettings;
import com.e1c.base.resources.IResourceReader;
import com.e1c.core.resources.ResourceReader;
import org.springframework.core.io.DefaultResourceLoader;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Objects;

public class App {
	private static volatile IAppSettings settings = null;

	public static IAppSettings settings() {
		IAppSettings s = settings;
		if (s == null) {
			synchronized (App.class) {
				if (settings == null) {
					settings = new DefaultSettings();
				}
				s = settings;
			}
		}
		return s;
	}

	public static void setSettings(IAppSettings newSettings) {
		settings = Objects.requireNonNull(newSettings);
	}

	protected static class DefaultSettings implements IAppSettings {
		protected final IResourceReader resourceReader = new ResourceReader(new DefaultResourceLoader());

		@Override
		public String getAppName() {
			return System.getProperty("app.name", "app");
		}

		@Override
		public String getTempFolder() {
			return System.getProperty("java.io.tmpdir");
		}

		@Override
		public String getLogsFolder() {
			return new File(System.getProperty("user.dir"), "logs").getPath();
		}

		@Override
		public Charset getLocalCharset() {
			return Charset.defaultCharset();
		}

		@Override
		public IResourceReader getResourceReader() {
			return resourceReader;
		}
	}
}
