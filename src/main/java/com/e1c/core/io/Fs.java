/*
 * Static helpers wrap java.io.File for existence checks, sizes, creation, deletion, moving,
 * backups and wildcard search, and turn boolean failures and IOExceptions into the project's
 * unchecked exceptions. Each path is identified by its canonical path, compared case-insensitively
 * when the file system ignores case. The hash of that id picks a lock from fileLocks or
 * folderLocks, so backup, replace and folder creation on one path run one at a time within this
 * process. Deletion goes bottom-up: deleteFolder empties a folder with clearFolder, which recurses
 * into subfolders and retries failed files, then removes the folder itself. Listing uses filters
 * that call back for each entry and reject it, and wildcard patterns become regexes matched
 * against single names.
 */
package com.e1c.core.io;

import com.e1c.base.BoxedLong;
import com.e1c.base.BoxedValue;
import com.e1c.base.ISharedRef;
import com.e1c.base.collection.ILineList;
import com.e1c.base.exception.FileNotFoundException;
import com.e1c.base.exception.FolderNotFoundException;
import com.e1c.base.exception.FsException;
import com.e1c.base.exception.IllegalFormatException;
import com.e1c.base.exception.ThisIsNotFileException;
import com.e1c.base.exception.ThisIsNotFolderException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.id.IId;
import com.e1c.base.id.IgnoreCaseId;
import com.e1c.base.id.TextId;
import com.e1c.base.io.ICompoundPath;
import com.e1c.core.SharedRef;
import com.e1c.core.app.App;
import com.e1c.core.app.OsType;
import com.e1c.core.collection.ArrayTools;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.ReadList;
import com.e1c.core.concurrent.SimpleStripedLocks;
import com.e1c.core.concurrent.ThreadSleep;
import com.e1c.core.text.IReplacement;
import com.e1c.core.text.Regexes;
import com.e1c.core.text.Str;
import com.e1c.core.time.SimpleDateFormatSupplier;
import com.e1c.meta.Dto;
import com.e1c.meta.NotNull;
import com.e1c.meta.Nullable;
import com.e1c.meta.PassNull;
import com.e1c.meta.ReturnNull;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fs {
    /**
     * Draws the random part of temporary names; only its absolute value, written in hexadecimal,
     * ends up in a name.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Locks for backupFile and replaceFile, keyed by the hash code of the file's path id; kept
     * separate from folderLocks, which guards createPath and backupFolder.
     */
    private static final SimpleStripedLocks fileLocks = new SimpleStripedLocks();
    private static final SimpleStripedLocks folderLocks = new SimpleStripedLocks();
    /**
     * Gives the year_month_day format used for the date part in generateBackupName.
     */
    public static final Supplier<DateFormat> dateFormatSupplier = new SimpleDateFormatSupplier("yyyy_MM_dd");

    /**
     * File.lastModified returns 0 both for a missing file and on an I/O error, so either case is
     * reported as not found; a file whose real timestamp is 0 is reported the same way.
     */
    public static long getLastModified(String filePath) {
        File f = new File(filePath);
        long t = f.lastModified();
        if (t == 0)
            throw FileNotFoundException.notFound(filePath);
        return t;
    }

    /**
     * Holder class: the probe below runs once, on the first call to isCaseSensitive, not when Fs
     * is loaded.
     */
    protected static final class CaseSensitive {
        protected static final boolean Value;
        static {
            File file1 = new File("/Dir1/File1");
            File file2 = new File("/dir1/file1");
            // File.equals compares paths the way the platform's file system does, so two paths
            // that differ only in case are unequal exactly when that file system is
            // case-sensitive; neither file needs to exist.
            Value = !file1.equals(file2);
        }
    }

    public static boolean isCaseSensitive() {
        return CaseSensitive.Value;
    }

    /**
     * Sums the lengths of regular files under the folder, recursing into subfolders; a missing
     * path gives 0, while a path that exists but can't be listed, such as a regular file, makes
     * forEachChildren throw FolderNotFoundException.
     */
    public static long calcFolderSize(String folderPath) {
        File file = new File(folderPath);
        if (!file.exists())
            return 0;
        // Boxed so the lambda below can add to it; a captured local long would have to be
        // effectively final.
        BoxedLong folderSize = BoxedLong.of(0L);
        Fs.forEachChildren(folderPath, (path, name) -> {
            File fi = new File(path, name);
            if (fi.isDirectory()) {
                folderSize.value += calcFolderSize(fi.getAbsolutePath());
            } else if (fi.isFile()) {
                folderSize.value += fi.length();
            }
        });
        return folderSize.value;
    }

    /**
     * A missing path and a path that is not a regular file, such as a folder, are reported as two
     * distinct FileNotFoundException cases.
     */
    public static long getFileSize(String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        if (!file.exists())
            throw FileNotFoundException.notFound(filePath);
        if (!file.isFile())
            throw FileNotFoundException.notFile(filePath);
        return file.length();
    }

    /**
     * The path may also be a file; File.getFreeSpace then reports on the partition that holds it,
     * and returns 0 when the path names no partition.
     */
    public static long getFreeSpace(String path) throws FolderNotFoundException {
        File file = new File(path);
        if (!file.exists())
            throw new FolderNotFoundException("Folder not found: '" + path + "'");
        return file.getFreeSpace();
    }

    public static long getTotalSpace(String path) throws FolderNotFoundException {
        File file = new File(path);
        if (!file.exists())
            throw new FolderNotFoundException("Folder not found: '" + path + "'");
        return file.getTotalSpace();
    }

    /**
     * Calls getTotalSpace first, so a missing path throws before free space is read; e.g. 25 GB
     * free of 100 GB gives 25.0.
     */
    public static double getFreeSpacePercent(String path) {
        long total = getTotalSpace(path);
        long free = getFreeSpace(path);
        return free * 100.0 / total;
    }

    /**
     * Two spellings of the same location get equal ids: the path is canonicalized against
     * user.dir, and on a case-insensitive file system the id ignores case, so /Data and /data
     * match.
     */
    public static IId getPathId(String path) {
        path = getFullPath(path);
        if (isCaseSensitive())
            return TextId.of(path);
        return IgnoreCaseId.of(path);
    }

    /**
     * File-based variant used for lock keys; a relative File is resolved by getCanonicalPath
     * itself.
     */
    private static IId getPathId(File path) {
        String id = getCanonicalPath(path);
        if (isCaseSensitive())
            return TextId.of(id);
        return IgnoreCaseId.of(id);
    }

    /**
     * Either branch returns the canonical path text; an IOException from canonicalization is
     * rethrown as an unchecked error.
     */
    private static String getCanonicalPath(File path) {
        String cp = null;
        try {
            cp = path.getCanonicalPath();
            if (!cp.equals(path.getPath()))
                return cp;
            return path.getPath();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Marker passed to replaceFile to keep the replaced file's backup; replaceFile compares it by
     * identity.
     */
    public static final Fs.IOption MAKE_BACKUP = new Fs.IOption() {
    };

    /**
     * Makes up to 100 random names of the form prefix, hex number, suffix in dir and returns the
     * first that doesn't exist yet. The file is not created here, so callers create it and fail if
     * another process took the name in the meantime.
     */
    private static File generateTempName(String prefix, String suffix, String dir) throws FsException {
        for (int i = 0; i < 100; i++) {
            long n = random.nextLong();
            if (n == Long.MIN_VALUE) {
                n = 777777777L; // Math.abs(Long.MIN_VALUE) stays negative
            } else {
                n = Math.abs(n);
            }
            String name = Str.concat(prefix, Long.toString(n, 16), suffix);
            File file = new File(dir, name);
            // A name that can't be canonicalized means the parts themselves are bad, so another
            // random number would not help; this fails at once instead of retrying.
            if (!isCanonicalPath(file))
                throw new IllegalArgumentException("Invalid prefix or suffix or base directory. Prefix: " + prefix + ", Suffix: " + suffix + ", baseDir: " + dir);
            if (!file.exists())
                return file;
        }
        throw new FsException("Too many attempts to generate unique file name. Prefix: " + prefix + ", Suffix: " + suffix + ", baseDir: " + dir);
    }

    /**
     * Result of generateBackupName: backupName is the bare name, parentPath the folder, fullPath
     * both joined, index the counter value that made the name free, and date the timestamp used,
     * or null when none.
     */
    @Dto
    public static class BackupName {
        public String backupName;
        public String parentPath;
        public int index;
        public Date date;
        public String fullPath;
    }

    /**
     * Uses the current date and starts counting at 1.
     */
    public static BackupName generateBackupName(String folderPath, String existName) {
        return generateBackupName(folderPath, existName, new Date(), 1);
    }

    public static BackupName generateBackupName(String folderPath, String existName, int startIndex) {
        return generateBackupName(folderPath, existName, new Date(), startIndex);
    }

    /**
     * Builds the name from the existing name without its extension, then an underscore and the
     * formatted date when date is non-null, then an underscore and the index, then the extension.
     * The index grows by one until no entry with that name exists; with a null date the date part
     * is left out. Checking and the later rename are separate steps, so backupFile and
     * backupFolder wrap this in a lock.
     */
    public static BackupName generateBackupName(String folderPath, String existName, Date date, int startIndex) {
        String dateText = "";
        if (date != null)
            dateText = "_" + dateFormatSupplier.get().format(date);
        Fn.SplitExt oldName = Fn.splitFileExtension(existName);
        BackupName result = new BackupName();
        result.date = date;
        result.parentPath = folderPath;
        result.index = startIndex;
        while (true) {
            result.backupName = Str.concat(oldName.withoutExt, dateText, "_", result.index, oldName.extension);
            File path = new File(result.parentPath, result.backupName);
            result.fullPath = path.getPath();
            if (!path.exists())
                return result;
            result.index++;
        }
    }

    /**
     * True when getCanonicalPath succeeds; the path need not exist, this only checks that the
     * platform can resolve its text.
     */
    private static boolean isCanonicalPath(File file) {
        try {
            file.getCanonicalPath();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isValidPath(String path) {
        return isCanonicalPath(new File(path));
    }

    /**
     * The folder goes into the application's temp folder.
     */
    public static ISharedRef<String> createTempFolder(String prefix, String suffix) throws FsException {
        return createTempFolder(prefix, suffix, null);
    }

    /**
     * The returned reference carries deleteFolderIfExists as its cleanup action for the new
     * folder; createNewFolder fails if another process created the same name after
     * generateTempName checked it.
     */
    public static ISharedRef<String> createTempFolder(String prefix, String suffix, String parentFolder) throws FsException {
        if (parentFolder == null)
            parentFolder = App.settings().getTempFolder();
        File temp = generateTempName(prefix, suffix, parentFolder);
        createNewFolder(temp);
        return SharedRef.of(temp.getPath(), Fs::deleteFolderIfExists);
    }

    public static String createTempFile(String suffix) throws FsException {
        return createTempFile(null, suffix, null);
    }

    public static String createTempFile(String prefix, String suffix) throws FsException {
        return createTempFile(prefix, suffix, null);
    }

    /**
     * A null folder means the application's temp folder and a null prefix means the application
     * name; the file is created empty and its path returned, with no cleanup attached, unlike
     * createTempFolder.
     */
    public static String createTempFile(String prefix, String suffix, String folderPath) throws FsException {
        if (folderPath == null)
            folderPath = App.settings().getTempFolder();
        if (prefix == null)
            prefix = App.settings().getAppName();
        File temp = generateTempName(prefix, suffix, folderPath);
        createNewFile(temp);
        return temp.getPath();
    }

    public static void createNewFile(String filePath) throws FsException {
        createNewFile(new File(filePath));
    }

    /**
     * Creates any missing parent folders first, then the file itself; an existing file is an
     * error.
     */
    public static void createPathAndFile(String filePath) throws FsException {
        File path = new File(filePath);
        createPath(path.getAbsoluteFile().getParent());
        createNewFile(path);
    }

    /**
     * createNewFile returns false when the file already exists, so an existing file is reported as
     * a failure just like an I/O error.
     */
    private static void createNewFile(File file) throws FsException {
        try {
            if (!file.createNewFile())
                throw new FsException("Failed to create file: " + file);
        } catch (IOException ex) {
            throw new FsException("Failed to create file: " + file, ex);
        }
    }

    public static void createPath(String folderPath) throws FsException {
        createPath(new File(folderPath));
    }

    /**
     * mkdirs returns false both on failure and when the folder is already there, so exists() tells
     * the two apart. The lock, chosen by the path id's hash, makes concurrent callers in this
     * process create the same tree one at a time instead of racing on intermediate folders.
     */
    private static void createPath(File folderPath) throws FsException {
        Object lock = folderLocks.get(Fs.getPathId(folderPath).hashCode());
        synchronized (lock) {
            if (!folderPath.mkdirs()) {
                if (folderPath.exists())
                    return;
                throw new FsException("Failed to create folder: " + folderPath);
            }
        }
    }

    public static void createParentPath(String filePath) throws FsException {
        createPath(new File(filePath).getAbsoluteFile().getParentFile());
    }

    public static void createNewFolder(String folderPath) throws FsException {
        createNewFolder(new File(folderPath));
    }

    public static boolean isAbsolute(String path) {
        return new File(path).isAbsolute();
    }

    @PassNull
    public static String getAbsolutePath(String relativePath) {
        return getAbsolutePath(() -> System.getProperty("user.dir"), relativePath);
    }

    /**
     * Resolves a relative path against the supplied folder without canonicalizing, so segments
     * like .. and symbolic links stay as written; null in gives null out.
     */
    @PassNull
    public static String getAbsolutePath(Supplier<String> currentDir, String relativePath) {
        if (relativePath == null)
            return null;
        File file = new File(relativePath);
        if (!file.isAbsolute()) {
            file = new File(currentDir.get(), relativePath);
        }
        return file.getAbsolutePath();
    }

    /**
     * Unlike getAbsolutePath, the result is canonical, and an IOException from canonicalization is
     * rethrown unchecked.
     */
    @PassNull
    public static String getFullPath(Supplier<String> currentDir, String relativePath) {
        if (relativePath == null)
            return null;
        try {
            File file = new File(relativePath);
            if (!file.isAbsolute()) {
                file = new File(currentDir.get(), relativePath);
                return file.getCanonicalPath();
            }
            if (file.getPath() == relativePath) { //reference comparison: could be already absolute
                String cp = file.getCanonicalPath();
                // When the canonical text equals the input, the caller's own String instance is
                // returned rather than the new one.
                if (cp.equals(relativePath))
                    return relativePath;
                else
                    return cp;
            }
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Returns the canonical path; a relative path is resolved against the "user.dir" folder.
     */
    @PassNull
    public static String getFullPath(String relativePath) {
        return getFullPath(() -> System.getProperty("user.dir"), relativePath);
    }

    /**
     * mkdir creates only the last segment: it fails if the folder already exists or its parent is
     * missing.
     */
    private static void createNewFolder(File folder) throws FsException {
        if (!folder.mkdir())
            throw new FsException("Failed to create new folder: " + folder);
    }

    public static void createFolderIfNotExists(String folderPath) throws FsException {
        createFolderIfNotExists(new File(folderPath));
    }

    /**
     * Accepts an existing folder but not a file at that path; as with createNewFolder, the parent
     * must already exist.
     */
    private static void createFolderIfNotExists(File folder) throws FsException {
        if (!folder.mkdir()) {
            if (folder.exists() && folder.isDirectory())
                return;
            throw new FsException("Failed to create folder: " + folder);
        }
    }

    /**
     * Returns quietly when nothing is there, including when delete fails because another thread or
     * process removed the file first; a folder at the path throws ThisIsNotFileException.
     */
    public static void deleteFileIfExists(String filePath) {
        File file = new File(filePath);
        if (!file.exists())
            return;
        if (!file.isFile() && file.exists())
            throw new ThisIsNotFileException("Not a file: " + file);
        if (!file.delete()) {
            if (!file.exists())
                return;
            throw new FsException("Failed to delete file: " + file);
        }
    }

    public static void deleteFile(String filePath) {
        deleteFile(new File(filePath));
    }

    /**
     * Stricter than deleteFileIfExists: a missing file, even one that vanishes between the check
     * and the delete, throws FileNotFoundException.
     */
    private static void deleteFile(File file) {
        if (!file.isFile() && file.exists())
            throw new ThisIsNotFileException("Not a file: " + file);
        if (!file.exists())
            throw new FileNotFoundException("File not found: " + file);
        if (!file.delete()) {
            if (!file.exists())
                throw new FileNotFoundException("File not found: " + file);
            throw new FsException("Failed to delete file: " + file);
        }
    }

    public static void deleteEmptyFolderIfExists(String folderPath) {
        File folder = new File(folderPath);
        if (folder.exists())
            deleteEmptyFolder(folder);
    }

    public static void deleteEmptyFolder(String folder) {
        deleteEmptyFolder(new File(folder));
    }

    /**
     * File.delete refuses non-empty folders, so any content leads to FsException; deleteFolder
     * removes a whole tree.
     */
    private static void deleteEmptyFolder(File folder) {
        if (!folder.isDirectory())
            throw new ThisIsNotFolderException("Not a folder: " + folder);
        if (!folder.delete())
            throw new FsException("Failed to delete folder: " + folder);
    }


    /**
     * Returns the number of files removed, or 0 when the folder was absent. If deletion throws but
     * the folder is gone afterwards, e.g. removed concurrently, the error is dropped and 0
     * returned even if this call deleted some files.
     */
    public static int deleteFolderIfExists(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists())
            return 0;
        try {
            return deleteFolder(folder);
        } catch (Throwable t) {
            if (!folder.exists())
                return 0;
            throw t;
        }
    }

    public static int deleteFolder(String folder) {
        File path = new File(folder);
        checkFolderExists(path);
        return deleteFolder(path);
    }

    /**
     * Returns how many files were deleted under the folder; folders themselves are not counted. If
     * the folder still exists after the first clear and delete, it waits 10 ms and clears once
     * more, picking up entries that appeared or were locked meanwhile, before giving up.
     */
    private static int deleteFolder(File folder) {
        int sleepOnAttempt = 10;
        checkFolderExists(folder);
        int nFiles = clearFolder(folder, sleepOnAttempt);
        if (folder.delete())
            return nFiles;
        if (!folder.exists())
            return nFiles;
        ThreadSleep.sleepCancelable(sleepOnAttempt);
        int nAdd = clearFolder(folder, sleepOnAttempt);
        if (folder.delete())
            return nFiles + nAdd;
        throw new FsException("Failed to delete folder: " + folder);
    }

    public static int clearFolder(String folderPath) {
        File folder = new File(folderPath);
        checkFolderExists(folder);
        return clearFolder(folder, 10);
    }

    /**
     * Makes up to 4 passes over the folder's entries. Each pass deletes files and recurses into
     * subfolders with deleteFolder, which throws rather than counting a failure. The running count
     * is returned once a pass has no failed files, or the folder has vanished or become empty;
     * otherwise it sleeps and lists again. After the fourth failing pass the error names the
     * remaining entries when there are fewer than 20, else only their count.
     */
    private static int clearFolder(File folder, int sleepOnAttempt) {
        final Supplier<String> msg = () -> "Failed to clear folder: " + folder;
        // listFiles returns null when the path isn't a readable folder.
        File[] childs = folder.listFiles();
        if (childs == null)
            throw new FsException(msg.get());
        int count = 0;
        for (int iAttempt = 0; iAttempt < 4; iAttempt++) {
            int nFails = 0;
            for (File child : childs) {
                if (child.isDirectory()) {
                    count += deleteFolder(child);
                } else {
                    if (!child.delete())
                        nFails++;
                    else
                        count++;
                }
            }
            if (nFails == 0)
                return count;
            if (!folder.exists())
                return count;
            // A sleep of 0 or less makes the retries immediate.
            if (sleepOnAttempt > 0)
                ThreadSleep.sleepCancelable(sleepOnAttempt);
            if (!folder.exists())
                return count;
            // Relisting drops entries already deleted, so the next pass retries only what is left,
            // plus anything new.
            childs = folder.listFiles();
            if (childs == null)
                throw new FsException(msg.get());
            if (childs.length == 0)
                return count;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(msg.get());
        if (childs.length < 20) {
            sb.append("\r\nExisting files: ");
            Str.join(sb, "\r\n", ReadList.of(childs));
        } else {
            sb.append("\r\nCount existing files: ");
            sb.append(childs.length);
        }
        throw new FsException(sb.toString());
    }

    public static void moveFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        checkFileExists(src);
        move(src, dest);
    }

    public static void moveFolder(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        checkFolderExists(src);
        move(src, dest);
    }

    /**
     * Refuses an existing destination up front; renameTo reports any failure only as false, and
     * whether it can move across file systems depends on the platform.
     */
    private static void move(File src, File dest) {
        if (dest.exists())
            throw new FsException(String.format("'%s' already exists.", dest));

        if (!src.renameTo(dest))
            throw new FsException(String.format("Failed to move '%s' into '%s'.", src, dest));
    }

    /**
     * Both names are resolved in the same folder, and the old one must be a regular file; unlike
     * move, nothing here checks whether the new name is taken.
     */
    public static void renameFile(String folderPath, String oldFileName, String newFileName) {
        File oldFile = new File(folderPath, oldFileName);
        File newFile = new File(folderPath, newFileName);
        checkFileExists(oldFile);
        rename(oldFile, newFile);
    }

    /**
     * Returns the new folder's path, built from parentPath and the new name.
     */
    public static String renameFolder(String parentPath, String oldFolderName, String newFolderName) {
        File oldFolder = new File(parentPath, oldFolderName);
        File newFolder = new File(parentPath, newFolderName);
        checkFolderExists(oldFolder);
        rename(oldFolder, newFolder);
        return newFolder.getPath();
    }

    private static void rename(File src, File dest) {
        if (!src.renameTo(dest)) {
            throw new FsException(String.format("Failed to rename '%s' into '%s'.", src, dest));
        }
    }

    /**
     * A null name gives false instead of testing dir alone.
     */
    public static boolean exists(String dir, String name) {
        if (name == null)
            return false;
        File file = new File(dir, name);
        return file.exists();
    }

    public static boolean exists(String path) {
        if (path == null)
            return false;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Атомарно переименовывает файл для резервной копии.
     */
    public static BackupName backupFile(String parentDir, String childName) {
        // Holding the file lock while choosing the name and renaming means two callers backing up
        // the same file in this process can't pick the same free name; afterwards childName no
        // longer exists in parentDir.
        IId id = getPathId(new File(parentDir, childName));
        Object lock = fileLocks.get(id.hashCode());
        synchronized (lock) {
            BackupName backup = generateBackupName(parentDir, childName);
            renameFile(parentDir, childName, backup.backupName);
            return backup;
        }
    }

    /**
     * Атомарно переименовывает папку для резервной копии.
     */
    public static BackupName backupFolder(String fullPath) {
        // Splits the path into its parent folder and last segment and delegates.
        String childName = Fn.getFolderName(fullPath);
        String parentDir = Fn.getParentFolder(fullPath);
        return backupFolder(parentDir, childName);
    }

    /**
     * Атомарно переименовывает папку для резервной копии.
     */
    public static BackupName backupFolder(String parentDir, String childName) {
        // Same as backupFile but with folderLocks and renameFolder, which requires an existing
        // folder.
        IId id = getPathId(new File(parentDir, childName));
        Object lock = folderLocks.get(id.hashCode());
        synchronized (lock) {
            BackupName backup = generateBackupName(parentDir, childName);
            renameFolder(parentDir, childName, backup.backupName);
            return backup;
        }
    }

    public static void replaceFile(String dir, String oldName, String newName) {
        replaceFile(dir, oldName, newName, null);
    }

    /**
     * Swaps newName into oldName's place. An existing oldName is first renamed to a backup; if
     * moving newName then fails, the backup is renamed back and the error rethrown. The backup is
     * then deleted and null returned, unless opt is MAKE_BACKUP, in which case its BackupName is
     * returned; null also comes back when oldName did not exist.
     */
    public static BackupName replaceFile(String dir, String oldName, String newName, IOption opt) {
        IId id = getPathId(new File(dir, oldName));
        Object lock = fileLocks.get(id.hashCode());
        synchronized (lock) {
            BackupName bn = null;
            if (exists(dir, oldName)) // если в следующей операции произойдет ошибка, всегда можно вернуть файл на место
            {
                bn = generateBackupName(dir, oldName);
                renameFile(dir, oldName, bn.backupName);
            }
            try {
                // renameFile checks that newName is a regular file, so a missing source throws
                // here and triggers the restore.
                renameFile(dir, newName, oldName);
            } catch (Exception e) {
                if (bn != null)
                    renameFile(dir, bn.backupName, oldName);
                throw e;
            }
            if (opt == Fs.MAKE_BACKUP || bn == null)
                return bn;
            deleteFile(new File(dir, bn.backupName));
            return null;
        }
    }

    public static boolean fileExists(String file) {
        return fileExists(new File(file));
    }

    private static boolean fileExists(File file) {
        if (!file.exists())
            return false;
        if (!file.isFile())
            return false;
        return true;
    }

    public static void checkFileExists(String file) {
        checkFileExists(new File(file));
    }

    /**
     * A missing path and a non-file both throw FileNotFoundException, differing only in message.
     */
    private static void checkFileExists(File file) {
        if (!file.exists())
            throw new FileNotFoundException("File does not exist: " + file);
        if (!file.isFile())
            throw new FileNotFoundException("Not a file: " + file);
    }

    /**
     * A failed listing (null) counts as empty rather than as an error.
     */
    public static boolean folderIsNotEmpty(String folder) {
        if (!folderExists(folder))
            return false;
        String[] files = new File(folder).list();
        return files != null && files.length > 0;
    }

    public static boolean folderExists(String folder) {
        return folderExists(new File(folder));
    }

    private static boolean folderExists(File folder) {
        if (!folder.exists())
            return false;
        if (!folder.isDirectory())
            return false;
        return true;
    }

    public static void checkFolderExists(String folder) {
        checkFolderExists(new File(folder));
    }

    private static void checkFolderExists(File folder) {
        if (!folder.exists())
            throw FolderNotFoundException.notFound(folder.getPath());
        if (!folder.isDirectory())
            throw FolderNotFoundException.notFolder(folder.getPath());
    }

    /**
     * Wraps the checked java.io.FileNotFoundException, thrown for missing, unreadable or directory
     * paths, into an unchecked error.
     */
    public static FileInputStream openInputStream(String filePath) {
        try {
            return new FileInputStream(filePath);
        } catch (java.io.FileNotFoundException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * The filter calls next for each entry and rejects it, so the result array stays empty; a null
     * result means the path is not a listable folder. Exceptions thrown by next propagate out of
     * listFiles and stop the walk, which findSingleFile relies on.
     */
    public static void forEachChildren(String parentPath, FnNext next) {
        File root = new File(parentPath);

        File[] result = root.listFiles((dir, name) -> {
            next.next(dir.getPath(), name);
            return false;
        });

        if (result == null)
            throw FolderNotFoundException.notFound(parentPath);
    }

    /**
     * Same walk as forEachChildren, but only subfolders reach next; entries that are neither files
     * nor folders are skipped here and in forEachFile.
     */
    public static void forEachFolder(String parentPath, FnNext next) {
        File root = new File(parentPath);
        File[] result = root.listFiles((FileFilter) path -> {
            if (path.isDirectory())
                next.next(root.getPath(), path.getName());
            return false;
        });
        if (result == null) {
            throw FolderNotFoundException.notFound(parentPath);
        }
    }

    /**
     * Only regular files reach next; the walk does not recurse.
     */
    public static void forEachFile(String parentPath, FnNext next) {
        File root = new File(parentPath);

        File[] result = root.listFiles((FileFilter) path -> {
            if (path.isFile())
                next.next(root.getPath(), path.getName());
            return false;
        });

        if (result == null)
            throw FolderNotFoundException.notFound(parentPath);
    }

    public static ILineList<ICompoundPath> findFiles(String parentPath, String searchPattern) {
        LineList<ICompoundPath> files = new LineList<>();
        // Each match becomes a SplitPath of folder path and name, in listing order.
        Fs.findFiles(parentPath, searchPattern, (path, name) -> files.add(SplitPath.of(path, name)));
        return files;
    }

    /**
     * The pattern is compiled once and must match the whole name, e.g. *.log matches app.log but
     * not app.log.1.
     */
    public static void findFiles(String parentPath, String searchPattern, FnNext next) {
        Pattern searchRegex = searchPatternToRegex(searchPattern);

        Fs.forEachFile(parentPath, (path, name) -> {
            if (searchRegex.matcher(name).matches())
                next.next(path, name);
        });
    }

    /**
     * Returns the only match, or null when nothing or more than one file matches; the second match
     * throws CancellationException to stop the walk early.
     */
    @ReturnNull
    public static ICompoundPath findSingleFile(String parentPath, String searchPattern) {
        try {
            BoxedValue<ICompoundPath> file = BoxedValue.of(null);
            Fs.findFiles(parentPath, searchPattern, (path, name) -> {
                if (file.value == null) {
                    file.value = SplitPath.of(path, name);
                } else {
                    throw new CancellationException();
                }
            });
            return file.value;
        } catch (CancellationException ex) {
            return null;
        }
    }

    @ReturnNull
    @PassNull
    public static ICompoundPath findSingleFile(@Nullable String filePathWithPattern) {
        if (filePathWithPattern == null || filePathWithPattern.isEmpty())
            return null;
        if (!Fn.isSearchPattern(filePathWithPattern)) {
            if (!fileExists(filePathWithPattern))
                return null;
            File f = new File(filePathWithPattern);
            return SplitPath.of(f.getParent(), f.getName());
        }
        //Ищем файл по шаблону
        filePathWithPattern = Fs.getAbsolutePath(filePathWithPattern);
        String parentDir = Fn.getParentFolder(filePathWithPattern);
        String filePattern = Fn.getFileName(filePathWithPattern);
        if (Fn.isSearchPattern(parentDir)) {
            throw new IllegalFormatException("Path to the parent folder can not be pattern: " + parentDir);
        }
        return Fs.findSingleFile(parentDir, filePattern);
    }

    /**
     * Rewrites * to .* and ? to exactly one character, escapes dot, square brackets, braces,
     * parentheses, plus, caret, dollar and bar with backslashes, and rejects slash and backslash,
     * since a pattern covers one name. The resulting regex is Unicode-aware and ignores case
     * except on Linux.
     */
    public static Pattern searchPatternToRegex(@NotNull String searchPattern) throws IllegalFormatException {
        IReplacement replacement = (text, start, end) -> {
            char c = text.charAt(start);
            switch (c) {
                case '*':
                    return ".*";
                case '?':
                    return ".{1}";
                case '.':
                    return "\\\\.";
                case '[':
                    return "\\\\[";
                case ']':
                    return "\\\\]";
                case '{':
                    return "\\\\{";
                case '}':
                    return "\\\\}";
                case '/':
                    throw new IllegalFormatException("Illegal character '/' found in the search pattern: " + searchPattern);
                case '\\':
                    throw new IllegalFormatException("Illegal character '\\' found in the search pattern: " + searchPattern);
                default:
                    return Matcher.quoteReplacement("\\" + c);
            }
        };
        // Matches each character that gets rewritten: dot, star, question mark, backslash, slash,
        // square brackets, braces, parentheses, plus, caret, dollar and bar.
        Pattern regex = Regexes.getPattern("[.*?\\\\/\\[\\]\\{\\}()+^$|]");
        String searchRegex = Regexes.replaceAll(regex, searchPattern, replacement);
        int caseFlags = (OsType.isLinux()) ? 0 : Pattern.CASE_INSENSITIVE;
        return Pattern.compile(searchRegex, Pattern.UNICODE_CHARACTER_CLASS | caseFlags);
    }

    /**
     * The filter ignores the path argument and tests only the name.
     */
    public static FnFilter searchPatternToFilter(String searchPattern) {
        Pattern searchRegex = searchPatternToRegex(searchPattern);
        return new FnFilter() {
            @Override
            public boolean test(String path, String name) {
                return searchRegex.matcher(name).matches();
            }
        };
    }

    /**
     * Each pattern element matches one folder level below parentFolder, and entries at the last
     * level must be folders; no patterns gives an empty list.
     */
    public static ILineList<PathByPattern> findFolderPaths(String parentFolder, String... searchPattern) {
        if (searchPattern.length == 0)
            return LineList.of();
        return findPathsInternal(parentFolder, new String[0], new File(parentFolder), searchPattern, 0, File::isDirectory);
    }

    /**
     * Same level-by-level matching, but entries at the last level must be regular files.
     */
    public static ILineList<PathByPattern> findFilePaths(String parentFolder, String... searchPattern) {
        if (searchPattern.length == 0)
            return LineList.of();
        return findPathsInternal(parentFolder, new String[0], new File(parentFolder), searchPattern, 0, File::isFile);
    }

    /**
     * At level deep, keeps children whose name matches searchPattern[deep]; before the last level
     * only non-files pass and are descended into, and at the last level userFilter must accept as
     * well. For patterns {"log*", "*.txt"}, level 0 picks folders such as logA and level 1 yields
     * PathByPattern(root, patterns, [logA, x.txt]). A folder that can't be listed yields an empty
     * list instead of an error.
     */
    private static ILineList<PathByPattern> findPathsInternal(String rootFolder, String[] relativePath, File parentFolder, String[] searchPattern, int deep, FileFilter userFilter) {

        // True at the last pattern element; deep counts from 0.
        boolean endOfPath = deep >= searchPattern.length - 1;
        FnFilter nameFilter = searchPatternToFilter(searchPattern[deep]);
        File[] children = parentFolder.listFiles((child) -> {
            if (endOfPath || !child.isFile()) {
                if (endOfPath && !userFilter.accept(child)) {
                    return false;
                }
                if (!nameFilter.test(child.getParent(), child.getName())) {
                    return false;
                }
                return true;
            }
            return false;
        });

        if (children == null)
            return LineList.of();

        if (!endOfPath) {
            LineList<PathByPattern> result = new LineList<>();
            for (File subFolder : children) {
                String[] path = ArrayTools.concat(relativePath, subFolder.getName());
                List<PathByPattern> sub = findPathsInternal(rootFolder, path, subFolder, searchPattern, deep + 1, userFilter);
                result.addAll(sub);
            }
            return result;
        } else {
            return LineList.copy(En.fromArray(children), (File subFolder) -> {
                String[] path = ArrayTools.concat(relativePath, subFolder.getName());
                return new PathByPattern(rootFolder, searchPattern, path);
            });
        }
    }

    /**
     * Marker type for replaceFile options; MAKE_BACKUP is its instance defined here.
     */
    public interface IOption {
    }
}
