/*
 * An immutable pair made of a base path, obtained from a Supplier on every use, and a fixed
 * relative path. The full path is built by Fn.buildPath with the platform separator. Equality and
 * hashing read the supplier's current value, so results follow changes in what the supplier
 * returns.
 */
package com.e1c.core.io;

import com.e1c.base.io.ICompoundPath;

import java.util.Objects;
import java.util.function.Supplier;

/** Представление иерархического пути файла или папки как двух строк - базового пути и пути, относительно базового. */
public final class CompoundPath implements ICompoundPath {
    /** Базовый путь */
    private final Supplier<String> basePath;
    /** Путь, относительно базового */
    private final String relativePath;

    /** Конструктор - используйте статический метод {@link #of(Supplier, String)}. */
    private CompoundPath(Supplier<String> basePath, String relativePath) {
        // Both parts must be non-null; null fails here with NullPointerException.
        this.basePath = Objects.requireNonNull(basePath);
        this.relativePath = Objects.requireNonNull(relativePath);
    }

    /**
     * Создаёт представление иерархического пути из базового пути и пути относительно него.
     */
    public static CompoundPath of(Supplier<String> basePath, String relativePath) {
        return new CompoundPath(basePath, relativePath);
    }

    @Override
    public String getBasePath() {
        // The supplier is called on each access, so the base can differ between calls.
        return basePath.get();
    }

    @Override
    public String getRelativePath() {
        return relativePath;
    }

    @Override
    public String get() {
        // The two parts are joined with the platform separator; separator and blank handling
        // follow Fn.buildPath.
        return Fn.buildPath(basePath.get(), relativePath);
    }

    @Override
    public String toString() {
        return get();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (o instanceof ICompoundPath) {
            ICompoundPath that = (ICompoundPath) o;
            // Against another ICompoundPath, both parts must match exactly and case-sensitively.
            // The same full path split differently is therefore not equal.
            return that.getBasePath().equals(basePath.get()) && that.getRelativePath().equals(relativePath);
        }
        else if (o instanceof CharSequence) {
            CharSequence that = (CharSequence) o;
            // Against a CharSequence, the joined full path is compared with its text.
            return Objects.equals(that.toString(), get());
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() { 
        // The hash uses the supplier's current value, so it changes if the base changes, which
        // matters while the object is a key in a hash collection.
        return Objects.hash(basePath.get(), relativePath);
    }
}
