/*
 * An immutable path made of a folder path and a name or path relative to it, e.g. a file found in
 * a folder. get() joins the two with Fn.buildPath and the platform separator. Equality with
 * another ICompoundPath needs both parts equal; with a CharSequence, the full path.
 */
package com.e1c.core.io;

import com.e1c.base.io.ICompoundPath;

import java.util.Objects;

public final class SplitPath implements ICompoundPath {
    private final String basePath;
    private final String relativePath;

    private SplitPath(String basePath, String relativePath) {
        this.basePath = basePath;
        this.relativePath = relativePath;
    }

    /** A null base path, e.g. the parent of a bare file name, leaves the relative path alone. */
    public static SplitPath of(String basePath, String relativePath) {
        return new SplitPath(basePath, relativePath);
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public String getRelativePath() {
        return relativePath;
    }

    @Override
    public String get() {
        return Fn.buildPath(basePath, relativePath);
    }

    @Override
    public String toString() {
        return get();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof ICompoundPath) {
            ICompoundPath that = (ICompoundPath) o;
            return Objects.equals(basePath, that.getBasePath()) && Objects.equals(relativePath, that.getRelativePath());
        }
        if (o instanceof CharSequence) {
            return o.toString().equals(get());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(basePath, relativePath);
    }
}
