/*
 * Adapts a ResourceLoader to IResourceReader by handing out per-path handles. Each handle looks up
 * the underlying Resource only on first use and opens its stream on demand.
 */
package com.e1c.core.resources;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.resources.IResource;
import com.e1c.base.resources.IResourceReader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;

public class ResourceReader implements IResourceReader {

	protected static class OneResource implements IResource {
		protected final String path;
		protected final ResourceLoader resourceLoader;
		/**
		 * Resolved lazily; volatile, so the unsynchronized check in getRes sees a fully published
		 * value.
		 */
		protected volatile Resource res = null;

		public OneResource(String path, ResourceLoader resourceLoader) {
			this.path = path;
			this.resourceLoader = resourceLoader;
		}

		protected Resource getRes() {
			if (res != null) {
				return res;
			}
			synchronized (this) {
				if (res != null) {
					return res;
				}
				// Once a non-null Resource is stored, later calls on this handle return it without
				// asking the loader again.
				res = resourceLoader.getResource(path);
			}
			return res;
		}

		@Override
		public boolean exists() {
			return getRes().exists();
		}

		public String getPath() {
			return path;
		}

		@Override
		public InputStream openStream() {
			// A missing resource yields null rather than an exception, and an IOException from
			// opening is rethrown unchecked.
			if (exists()) {
				try {
					return getRes().getInputStream();
				} catch (IOException e) {
					throw UncheckedError.wrapError(e);
				}
			}
			return null;
		}

	}

	protected ResourceLoader resourceLoader;

	public ResourceReader(ResourceLoader resourceLoader) {
		if (resourceLoader == null) {
			throw new NullPointerException();
		}
		this.resourceLoader = resourceLoader;
	}

	@Override
	public IResource getResource(String path) {
		if (path == null) {
			throw new NullPointerException();
		}
		// Each call builds a new handle, so nothing is cached between calls.
		return new OneResource(path, resourceLoader);
	}

}
