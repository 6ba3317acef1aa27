/*
 * Exercises the file-system and file-name helpers inside a JUnit temporary folder. It covers
 * creating nested folders, sizes, pattern searches, backups, name parsing and deletion. It also
 * checks that failed operations leave files as they were, and that search patterns treat regex
 * characters as plain text.
 */
package com.e1c.core.io;

import com.e1c.base.exception.FileNotFoundException;
import com.e1c.base.exception.FsException;
import com.e1c.base.exception.IllegalFormatException;
import com.e1c.base.exception.ThisIsNotFileException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FsTest {
    @Test
    void filesFoldersAndPaths(@TempDir Path tmp) {
        String root = tmp.toString();
        String sub = Fn.buildPath(root, "a", "b");
        Fs.createPath(sub);
        Io.writeAllText(Fn.buildPath(sub, "x.log"), "hello");
        Io.writeAllText(Fn.buildPath(sub, "y.txt"), "hi");
        assertEquals(5, Fs.getFileSize(Fn.buildPath(sub, "x.log")));
        // The folder size adds up both files below root: 5 bytes from "hello" and 2 from "hi".
        assertEquals(7, Fs.calcFolderSize(root));
        assertEquals(CompoundPath.of(() -> sub, "x.log"), Fs.findSingleFile(sub, "*.log"));
        // Both x.log and y.txt fit "?.*", and with two matches no single file is returned.
        assertNull(Fs.findSingleFile(sub, "?.*"));
        // Each pattern matches one path level in turn: "a*" matches folder a, "*" matches b, and
        // "*.txt" matches only y.txt.
        List<PathByPattern> found = Fs.findFilePaths(root, "a*", "*", "*.txt");
        assertEquals(1, found.size());
        assertEquals(Fn.buildPath(sub, "y.txt"), found.get(0).get());
        Fs.BackupName bn = Fs.backupFile(sub, "y.txt");
        // The backup name is the base name, then a date with underscores, then counter 1, and then
        // the original extension.
        assertTrue(bn.backupName.matches("y_\\d{4}_\\d\\d_\\d\\d_1\\.txt"), bn.backupName);
        assertTrue(Fs.fileExists(bn.fullPath));

        assertEquals("c.txt", Fn.getFileName("a/b\\c.txt"));
        assertEquals("c", Fn.getFolderName("a/b/c/"));
        // Only the last extension is returned, and it is lower-cased.
        assertEquals(".gz", Fn.getFileExtension("a.tar.GZ"));
        // The parts are trimmed, their own separators are dropped, and they are joined with '/'.
        assertEquals("/usr/local/bin", Fn.buildPath(List.of("/usr/", " local ", "bin/"), '/', Fn::isFileSeparator));
        assertEquals(2, Fs.deleteFolder(Fn.buildPath(root, "a")));
        assertFalse(Fs.folderExists(sub));
    }

    @Test
    void failuresLeaveFilesInPlace(@TempDir Path tmp) {
        String dir = tmp.toString();
        Io.writeAllText(Fn.buildPath(dir, "old.txt"), "old");
        // The replacement is missing, so the call fails; the next lines confirm that the old file
        // keeps its text and that nothing else appears in the folder.
        assertThrows(FileNotFoundException.class, () -> Fs.replaceFile(dir, "old.txt", "none.txt"));
        assertEquals("old", Io.readAllText(Fn.buildPath(dir, "old.txt")).toString());
        assertEquals(1, new java.io.File(dir).list().length);
        assertThrows(FileNotFoundException.class, () -> Fs.deleteFile(Fn.buildPath(dir, "none.txt")));
        // A pattern may not contain a path separator.
        assertThrows(IllegalFormatException.class, () -> Fs.searchPatternToRegex("a/*.txt"));
        assertThrows(ThisIsNotFileException.class, () -> Fs.deleteFileIfExists(dir));
        assertThrows(FileNotFoundException.class, () -> Fs.getFileSize(dir));
        // "?" stands for exactly one character, so "abc" does not match "a.?".
        assertFalse(Fs.searchPatternToFilter("a.?").test(dir, "abc"));
    }

    @Test
    void namesWithRegexCharacters(@TempDir Path tmp) {
        String dir = tmp.toString();
        assertTrue(Fs.searchPatternToFilter("report (1).txt").test(dir, "report (1).txt"));
        assertTrue(Fs.searchPatternToFilter("c++ ^$|*.txt").test(dir, "c++ ^$|notes.txt"));
        // '+' is taken literally here, so "a+.txt" does not match "aa.txt".
        assertFalse(Fs.searchPatternToFilter("a+.txt").test(dir, "aa.txt"));
    }

    @Test
    void bareFileName() {
        // The tests run in the project folder, where pom.xml is already there: the file is not
        // created again, and the missing parent folder is no error.
        assertThrows(FsException.class, () -> Fs.createPathAndFile("pom.xml"));
        Fs.createParentPath("pom.xml");
    }
}
