/*
 * A path found by Fs.findFolderPaths or Fs.findFilePaths: the root folder searched, the name
 * patterns used, one per folder level, and the names matched at each level below the root. The
 * relative path joins those names with the platform separator.
 */
package com.e1c.core.io;

import com.e1c.base.io.ICompoundPath;
import com.e1c.meta.Dto;

@Dto
public class PathByPattern implements ICompoundPath {
    public final String rootFolder;
    public final String[] searchPattern;
    /** Matched names, from the first level below rootFolder down. */
    public final String[] relativePath;

    public PathByPattern(String rootFolder, String[] searchPattern, String[] relativePath) {
        this.rootFolder = rootFolder;
        this.searchPattern = searchPattern;
        this.relativePath = relativePath;
    }

    @Override
    public String getBasePath() {
        return rootFolder;
    }

    @Override
    public String getRelativePath() {
        return Fn.buildPath(relativePath);
    }

    @Override
    public String get() {
        return Fn.buildPath(rootFolder, getRelativePath());
    }

    @Override
    public String toString() {
        return get();
    }
}
