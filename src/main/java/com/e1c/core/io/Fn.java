/*
 * Static helpers for file and folder path strings that treat both '/' and '\\' as separators on
 * any platform. One group splits a path into its name, folder, parent and extension by scanning
 * back for the last separator or dot. Another group joins path items: buildPath keeps the first
 * item's leading separators, and appendPath trims each item and joins the items with exactly one
 * delimiter. buildAbsPath forces a single leading delimiter. Every joining overload either takes a
 * delimiter predicate or derives one from the delimiter char, and then reaches the Enumeration
 * form of appendPath.
 */
package com.e1c.core.io;

import com.e1c.base.text.CharPredicate;
import com.e1c.base.text.parsers.ParsedValue;
import com.e1c.core.collection.En;
import com.e1c.core.text.CountWhile;
import com.e1c.core.text.IgnoreCase;
import com.e1c.core.text.Str;
import com.e1c.meta.Dto;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/** Набор полезных статических методов для работы с файлами, папками и путями к ним. */
public class Fn {
    /** Не предусматривается создание экземпляров - ТОЛЬКО СТАТИЧЕСКИЕ МЕТОДЫ! */
    private Fn() {
    }

    /** Проверяет символ с точки зрения разделителя имён файлов и папок. */
    public static boolean isFileSeparator(char c) {
        // Both slashes count as separators whatever the platform separator is.
        return (c == '\\' || c == '/');
    }

    /** Возвращает основной символ-разделитель имен файлов и папок. */
    public static char getFileSeparator() {
        return File.separatorChar;
    }

    /**
     * Возвращает имя файла из указанного пути к файлу.
     * Для пути без разделителей, оканчивающегося на ':', возвращает пустую строку.
     */
    public static String getFileName(String path) {
        // Examples: "a/b/c.txt" gives "c.txt", "a/b/" gives "", and "file" gives "file".
        int i = Str.lastIndexOf(path, Fn::isFileSeparator);
        if (i >= 0) {
            return path.substring(i + 1);
        }
        // A bare drive-like name such as "C:" has no file name.
        if (path.length() > 0 && path.charAt(path.length() - 1) == ':') {
            return "";
        }
        return path;
    }

    /** Возвращает имя папки из указанного пути к файлу/папке. */
    public static String getFolderName(String path) {
        // Trailing separators and whitespace are skipped first, so "a/b/c/" and "a/b/c" both give
        // "c".
        int start = skipEndSeparators(path);
        if (start < 0) {
            return "";
        }
        int i = Str.lastIndexOf(path, start, Fn::isFileSeparator);
        if (i >= 0) {
            // The result runs from just after the last separator before start up to start,
            // inclusive.
            return path.substring(i + 1, start + 1);
        }
        // A path such as "C:" or "C:/" has no folder name.
        if (path.charAt(start) == ':') {
            return "";
        }
        return path.substring(0, start + 1);
    }

    /**
     * Пропускает все завершающие разделители и пробельные символы.
     * @return Индекс последнего символа, не являющегося разделителем или пробелом, либо -1.
     */
    public static int skipEndSeparators(String path) {
        // Example: "a/b/ " returns 2, the index of 'b', and a path made only of separators or
        // spaces returns -1.
        int start = path.length() - 1;
        for (; start >= 0; --start) {
            char c = path.charAt(start);
            if (!isFileSeparator(c) && !Character.isWhitespace(c)) {
                break;
            }
        }
        return start;
    }

    /** Возвращает путь, содержащий родительскую папку для переданного пути. */
    public static String getParentFolder(String path) {
        int start = skipEndSeparators(path);
        if (start < 0) {
            return "";
        }
        // The result keeps its trailing separator. For example, "a/b/c/" gives "a/b/", and a name
        // with no separator, such as "c", gives "".
        int i = Str.lastIndexOf(path, start, Fn::isFileSeparator);
        if (i >= 0) {
            return path.substring(0, i + 1);
        }
        return "";
    }

    /**
     * Ищет индекс точки расширения имени файла.
     * Расширением считается часть, начиная с последней точки,
     * если после неё нет символа разделителя файлов/папок.
     * @return Индекс точки расширения или 
     *          <code>-1</code>, если расширение не найдено.
     */
    public static int fileExtensionIndex(String filename) {
        // One backward scan finds the nearer of the last dot and the last separator, and only a
        // dot counts. So "dir.d/file" gives -1, "a.tar.gz" gives the index of the last dot, and
        // ".bashrc" gives 0.
        int i = Str.lastIndexOf(filename, c -> (c == '.' || Fn.isFileSeparator(c)));
        if (i >= 0 && filename.charAt(i) == '.') {
            return i;
        }
        return -1;
    }

    /**
     * Возвращает расширение имени файла в нижнем регистре. Расширение это все символы, начиная с
     * последней (включая) точки и до конца строки.
     * Если в тексте строки после последней точки встречается символ, 
     * определенный как разделителя имен файлов или папок, считаем его за начало
     * следующей папки и воспринимаем как признак отсутствия расширения файла.
     * @param filename Строка, содержащая имя файла/папки.
     * @return Расширение имени файла или пустую строку ("").
     */
    public static String getFileExtension(String filename) {
        int i = fileExtensionIndex(filename);
        if (i >= 0) {
            // Only this method lowercases the extension; splitFileExtension keeps its case.
            return filename.substring(i).toLowerCase();
        }
        return "";
    }

    /**
     * Заменяет расширение имени файла. Расширение это все символы, начиная с
     * последней (включая) точки и до конца строки.
     * Если в исходной строке отсутствует расширение файла, имя возвращается без изменений.
     * Если новое расширение не начинается с точки, точка добавляется перед ним.
     * @param filename Строка с именем файла - без путей.
     * @param newExt Новое расширение, с точкой или без неё.
     * @return Строка с новым расширением.
     */
    public static String replaceFileExtension(String filename, String newExt) {
        int i = fileExtensionIndex(filename);
        if (i >= 0) {
            // For example, ("a.txt", "log") and ("a.txt", ".log") both give "a.log", while ("a",
            // "log") returns "a" unchanged.
            String p = newExt.startsWith(".") ? "" : ".";
            return Str.concat(filename.substring(0, i), p, newExt);
        }
        return filename;
    }

    /**
     * Удаляет расширение имени файла. Расширение это все символы, начиная с
     * последней (включая) точки и до конца строки.
     * Если в тексте строки после последней точки встречается символ, 
     * определенный как разделитель имен файлов или папок, то считает это 
     * отсутствием расширения и ничего не удаляет.
     * @param filename Строка с именем файла - без путей.
     * @return Строка без расширения.
     */
    public static String removeFileExtension(String filename) {
        int i = fileExtensionIndex(filename);
        if (i >= 0) {
            // For example, "a.tar.gz" gives "a.tar", since only the last extension is removed.
            return filename.substring(0, i);
        }
        return filename;
    }

    /**
     * Проверяет, содержит ли путь поисковые маски файла.
     * Если проверяемый путь содержит символы * или ?, считаем, что это
     * шаблон файлового поиска, а не готовый путь файла/папки.
     */
    public static boolean isSearchPattern(String path) {
        // No escaping is recognised: any '*' or '?' anywhere in the path counts.
        return (path.lastIndexOf('*') >= 0
            || path.lastIndexOf('?') >= 0);
    }

    /**
     * Контейнер, содержащий разделенное на отдельные части имя файла. 
     * Содержит два поля - в первом - имя файла без расширения, а во втором
     * -  точку и расширение файла.
     * При отсутствии расширения, второе поле содержит пустую строку.
     */
    @Dto
    public static class SplitExt {
        /** Имя файла без расширения */
        public String withoutExt;
        /** Расширение файла, включая точку */
        public String extension;

        @Override
        public String toString() {
            // Joining the two fields gives back the original input string.
            return this.withoutExt + this.extension;
        }
    }

    /**
     * Разделяет имя файла на составляющие - имя файла и расширение. 
     * Расширение это все символы, начиная с последней (включая) точки и до 
     * конца строки.
     * Если в тексте строки после последней точки встречается символ, 
     * определенный как разделитель имен файлов или папок, то считает это 
     * отсутствием расширения.
     * @param filename Строка, содержащая имя файла или путь к нему;
     *          при передаче пути первая часть содержит весь путь без расширения.
     * @return Объект с разделенным на части именем файла.
     */
    public static SplitExt splitFileExtension(String filename) {
        int i = fileExtensionIndex(filename);
        final SplitExt sp = new SplitExt();
        if (i >= 0) {
            // The dot stays in the extension part, so "x.TXT" splits into "x" and ".TXT".
            sp.withoutExt = filename.substring(0, i);
            sp.extension = filename.substring(i);
        }
        else {
            sp.withoutExt = filename;
            sp.extension = "";
        }
        return sp;
    }

    /**
     * Объединяет заданные элементы в единый путь к файлу/папке.
     * @param pathItems Элементы пути в порядке следования. Каждый следующий
     *          элемент пути добавляется к текущему с правилами, описанными
     *          в перегрузке метода.
     * @return Полученный путь к файлу или папке, который можно 
     * использовать для создания объекта класса File.
     * @see #buildPath(List)
     */
    public static String buildPath(String... pathItems) {
        // The platform separator is used as the delimiter, and both slashes are recognised in the
        // items.
        return buildPath(Arrays.asList(pathItems));
    }

    /**
     * Объединяет заданные элементы в единый путь к файлу/папке.
     * @param pathItems Элементы пути в порядке следования. Каждый следующий
     *          элемент пути добавляется к текущему с правилами, описанными
     *          в перегрузке метода.
     * @return Полученный путь к файлу или папке, который можно 
     * использовать для создания объекта класса File.
     * @see #buildPath(List, char, CharPredicate)
     */
    public static String buildPath(List<String> pathItems) {
        return buildPath(pathItems, File.separatorChar, Fn::isFileSeparator);
    }

    /**
     * Объединяет заданные элементы в единый путь к файлу/папке.
     * Пустые элементы и null пропускаются. Первый непустой элемент сохраняет
     * число своих начальных разделителей (они заменяются символом delim),
     * концевые разделители у него отбрасываются.
     * У каждого следующего элемента разделители по краям отбрасываются,
     * и он добавляется к пути через один символ разделения.
     *  
     * @param pathItems Элементы пути в порядке следования.
     * @param delim Разделитель пути: '/', '\\', или другой.
     * @param isDelim Предикат распознавания разделяющего символа в path-строке.
     * @return Полученный путь к файлу или папке, который можно 
     *          использовать для создания объекта класса File.
     */
    public static String buildPath(List<String> pathItems, char delim, CharPredicate isDelim) {
        final StringBuilder sb = new StringBuilder();

        int iFirstItem = -1;
        String firstItem = null;
        // This finds the first item that is not null and not blank. If every item is blank,
        // firstItem keeps the last one seen, and iFirstItem ends at size so nothing more is
        // appended.
        while (++iFirstItem < pathItems.size()) {
            firstItem = pathItems.get(iFirstItem);
            if (firstItem == null) continue;
            firstItem = firstItem.trim();
            if (!firstItem.isEmpty()) {
                break;
            }
        }
        if (firstItem != null) {
            // The leading delimiters are counted after whitespace trimming, and the same number of
            // delim chars is emitted before the item. Example with '/': ["/usr/", "local", "bin/"]
            // gives "/usr/local/bin", and with '\\' a first item "\\\\server" keeps two leading
            // backslashes.
            int nDelims = CountWhile.isTrue(firstItem, isDelim);
            firstItem = Str.trim(firstItem, isDelim);
            firstItem = firstItem.trim();
            while (nDelims-- > 0) {
                sb.append(delim);
            }
            sb.append(firstItem);
        }

        // Items after the first go through appendPath, which decides whether a delimiter is needed
        // after the first item.
        appendPath(sb, delim, isDelim, pathItems, iFirstItem + 1);
        return sb.toString();
    }

    /**
     * Добавляет дополнительные подэлементы пути к имеющемуся base-пути.
     * Добавленные элементы не должны содержать разделяющих символов.
     * Добавление несуществующих элементов (например: пустые строки, нулы, пробелы) игнорируются.
     * См. метод appendPath().
     * Для пути Windows используйте этот метод только в том случае,
     * когда точно уверены, что добавляемые фрагменты пути валидны и не придется
     * потом проводить их нормализацию.
     */
    public static void appendPath(StringBuilder basePath, char delim, String... pathItems) {
        // For '/' or '\\', both slashes are stripped from the items. For any other delimiter, only
        // that char itself is stripped.
        final CharPredicate isDelim = (Fn.isFileSeparator(delim)
            ? Fn::isFileSeparator
            : c -> (c == delim));
        appendPath(basePath, delim, isDelim, Arrays.asList(pathItems));
    }

    /**
     * Добавляет дополнительные подэлементы пути к имеющемуся base-пути.
     * Добавленные элементы не должны содержать разделяющих символов.
     * Добавление несуществующих элементов (например: пустые строки, нулы, пробелы) игнорируются.
     * См. метод appendPath().
     * Для пути Windows используйте этот метод только в том случае,
     * когда точно уверены, что добавляемые фрагменты пути валидны и не придется
     * потом проводить их нормализацию.
     */
    public static void appendPath(StringBuilder basePath, char delim, CharPredicate isDelim, String... pathItems) {
        appendPath(basePath, delim, isDelim, Arrays.asList(pathItems));
    }

    /**
     * Добавляет дополнительные подэлементы пути к имеющемуся base-пути.
     * Добавленные элементы не должны содержать разделяющих символов.
     * Добавление несуществующих элементов (например: пустые строки, нулы, пробелы) игнорируются.
     * См. метод appendPath().
     */
    public static void appendPath(StringBuilder basePath, char delim, List<String> pathItems) {
        final CharPredicate isDelim = (Fn.isFileSeparator(delim)
            ? Fn::isFileSeparator
            : c -> (c == delim));
        appendPath(basePath, delim, isDelim, pathItems);
    }

    /**
     * Добавляет дополнительные подэлементы пути к имеющемуся base-пути.
     * Добавленные элементы не должны содержать разделяющих символов.
     * Добавление несуществующих элементов (например: пустые строки, нулы, пробелы) игнорируются.
     * См. метод appendPath().
     */
    public static void appendPath(StringBuilder basePath, char delim, CharPredicate isDelim, List<String> pathItems) {
        appendPath(basePath, delim, isDelim, pathItems, 0);
    }

    /**
     * Добавляет дополнительные подэлементы пути к имеющемуся base-пути.
     * Добавленные элементы не должны содержать разделяющих символов.
     * Добавление несуществующих элементов (например: пустые строки, нулы, пробелы) игнорируются.
     * См. метод appendPath().
     * Для пути Windows используйте этот метод только в том случае,
     * когда точно уверены, что добавляемые фрагменты пути валидны и не придется
     * потом проводить их нормализацию.
     */
    public static void appendPath(StringBuilder basePath, char delim, List<String> pathItems, int startIndex) {
        // The predicate is chosen the same way as in the other char-only overloads, then the call
        // is delegated with the start index.
        final CharPredicate isDelim = (Fn.isFileSeparator(delim)
            ? Fn::isFileSeparator
            : c -> (c == delim));
        appendPath(basePath, delim, isDelim, pathItems, startIndex);
    }

    /**
     * Добавляет дополнительные подэлементы пути к имеющемуся base-пути.
     * Каждый добавляемый элемент не должен содержать разделяющих символов.
     * Добавление несуществующих элементов (например: пустые строки, нулы, пробелы) игнорируются.
     * Для пути Windows используйте этот метод только в том случае,
     * когда точно уверены, что добавляемые фрагменты пути валидны,
     * либо вам придется нормализовать базовый путь или пути подэлементов!
     * @param basePath base-путь - строка с уже готовым путем,
     *          куда добавляются подэлементы через разделители.
     * @param pathItems Элементы пути, которые нужно добавить к базовому.
     * @param isDelim Предикат распознавания разделяющего символа в path-строке.
     */
    public static void appendPath(StringBuilder basePath, char delim, CharPredicate isDelim, Enumeration<String> pathItems) {
        // A null enumeration leaves the base untouched, without even trimming it.
        if (pathItems == null) return;
        boolean first = true;
        // Trailing whitespace on the base is removed so the delimiter check below looks at a real
        // character.
        Str.trimRight(basePath, Character::isWhitespace);
        while (pathItems.hasMoreElements()) {
            String item = pathItems.nextElement();
            if (item == null) continue;
            // Items are trimmed of whitespace, then of delimiters at both ends, then of whitespace
            // again. This way " /x/ " becomes "x", and an item of only separators is dropped.
            item = item.trim();
            item = Str.trim(item, isDelim);
            item = item.trim();
            if (item.isEmpty()) continue;

            if (first) {
                first = false;
                // Before the first item, a delimiter is added only if the base is non-empty and
                // does not already end with one. An empty base therefore gets no leading
                // delimiter. Example with '\\': base "C:\\dir\\" and items "sub", "", "/f.txt/"
                // give "C:\\dir\\sub\\f.txt".
                if (basePath.length() > 0) {
                    char c = basePath.charAt(basePath.length() - 1);
                    if (!isDelim.test(c)) {
                        basePath.append(delim);
                    }
                }
            }
            else {
                basePath.append(delim);
            }

            basePath.append(item);
        }
    }

    /**
     * Добавляет дополнительные подэлементы пути к имеющемуся base-пути.
     * Каждый добавляемый элемент не должен содержать разделяющих символов.
     * Добавление несуществующих элементов (например: пустые строки, нулы, пробелы) игнорируются.
     * Для пути Windows используйте этот метод только в том случае,
     * когда точно уверены, что добавляемые фрагменты пути валидны,
     * либо вам придется нормализовать базовый путь или пути подэлементов!
     * @param basePath base-путь - строка с уже готовым путем,
     *          куда добавляются подэлементы через разделители.
     * @param pathItems Элементы пути, которые нужно добавить к базовому.
     * @param isDelim Предикат распознавания разделяющего символа в path-строке.
     * @param startIndex Позиция, с которой, в списке pathItems, будет происходить добавление.
     */
    public static void appendPath(StringBuilder basePath, char delim, CharPredicate isDelim, List<String> pathItems, int startIndex) {
        if (pathItems == null) {
            // A null list is handed on as En.empty() rather than returned early.
            appendPath(basePath, delim, isDelim, En.empty());
        }
        else {
            appendPath(basePath, delim, isDelim, new Enumeration<String>() {
                protected int index;

                {
                    // Reading starts at startIndex; an index at or past the size yields no items.
                    index = startIndex;
                }

                @Override
                public boolean hasMoreElements() {
                    // The list size is read on each call, so the list is walked by index up to its
                    // current size.
                    return index < pathItems.size();
                }

                @Override
                public String nextElement() {
                    return pathItems.get(index++);
                }
            });
        }
    }

    /**
     * Generates the absolute path from <code>pathItems</code> list.
     * The path looks like: <code>/path_item_0[/path_item_1]</code>.
     * Slashes placement is adapted to avoid duplicates.
     * In case pathItems is <code>null</code> or contains no non-empty items,
     * empty string is returned.
     * @param pathItems A list with path components:
     *      "dir1/dir2/file"<br>
     *      e.g.: <code>"dir1"</code>, <code>"dir2"</code>, <code>"file"</code>.
     */
    public static String buildAbsPath(List<String> pathItems, char delim, CharPredicate isDelim) {
        StringBuilder sb = new StringBuilder();
        // The base starts with one delimiter, so appendPath sees it already ends with one and does
        // not double it. For example, ["a", "b"] gives "/a/b".
        sb.append(delim);
        Fn.appendPath(sb, delim, isDelim, pathItems, 0);
        // If no item was added, the lone delimiter is dropped and "" is returned.
        if (sb.length() == 1) {
            sb.setLength(0);
        }
        return sb.toString();
    }

    /**
     * Generates the absolute path from path elements enumeration.
     * The path looks like: <code>/path_item_0[/path_item_1]</code>.
     * Slashes placement is adapted to avoid duplicates.
     * In case pathItems is <code>null</code> or contains no non-empty items,
     * empty string is returned.
     * @param pathItems An enumeration with path components:
     *      "dir1/dir2/file"<br>
     *      e.g.: <code>"dir1"</code>, <code>"dir2"</code>, <code>"file"</code>.
     */
    public static String buildAbsPath(Enumeration<String> pathItems, char delim, CharPredicate isDelim) {
        StringBuilder sb = new StringBuilder();
        sb.append(delim);
        Fn.appendPath(sb, delim, isDelim, pathItems);
        // This also covers a null enumeration, which appendPath leaves untouched.
        if (sb.length() == 1) {
            sb.setLength(0);
        }
        return sb.toString();
    }

    /**
     * Generates the absolute path from path elements enumeration,
     * using the system file separator.
     * The path looks like: <code>/path_item_0[/path_item_1]</code>.
     * Slashes placement is adapted to avoid duplicates.
     * If there are no non-empty items, empty string is returned.
     * @param pathItems An enumeration with path components:
     *      "dir1/dir2/file"<br>
     *      e.g.: <code>"dir1"</code>, <code>"dir2"</code>, <code>"file"</code>.
     */
    public static String buildAbsPath(Enumeration<String> pathItems) {
        return buildAbsPath(pathItems, File.separatorChar, Fn::isFileSeparator);
    }

    /**
     * Generates the absolute path from path elements,
     * using the system file separator.
     * The path looks like: <code>/path_item_0[/path_item_1]</code>.
     * Slashes placement is adapted to avoid duplicates.
     * If there are no non-empty items, empty string is returned.
     * @param pathItems Path components:
     *      "dir1/dir2/file"<br>
     *      e.g.: <code>"dir1"</code>, <code>"dir2"</code>, <code>"file"</code>.
     */
    public static String buildAbsPath(String... pathItems) {
        return buildAbsPath(Arrays.asList(pathItems), File.separatorChar, Fn::isFileSeparator);
    }

    /**
     * Retrieves first item in path (or name).
     * Strips whitespaces & file/folder separators, then extracts name.
     * Returns [name, start-pos (offset), end-pos (offset)].
     */
    public static ParsedValue<String> fetchFirstName(String path) {
        // Skip leading separators and whitespace
        int tSkip = CountWhile.isTrue(
            path, (c) -> (Fn.isFileSeparator(c) || Character.isWhitespace(c)));
        // The name runs from the first non-separator, non-blank char up to the next slash. For
        // example, "  /dir name /x" gives tSkip 3 and raw text "dir name ".
        String rawName = Str.takeWhile(path, tSkip, path.length(),
            (c) -> (c != '\\' && c != '/'));

        // Clean node name
        String trimName = rawName.trim();

        // Leading whitespace was already skipped, so trimming removes only trailing blanks and the
        // end offset is tSkip plus the trimmed length. In the example above, the result is "dir
        // name", 3, 11.
        return new ParsedValue<String>(
            trimName, tSkip, tSkip + trimName.length());
    }

    /**
     * Checks, ignoring case, whether the path (after leading separators and whitespace)
     * starts with <code>firstName</code>.
     */
    public static boolean pathStartsWith(String path, String firstName) {
        int len = path.length();
        int skip = 0;
        while (skip < len) {
            char c = path.charAt(skip);
            if (isFileSeparator(c) || Character.isWhitespace(c)) {
                skip += 1;
                continue;
            }
            break;
        }
        // A path made only of separators or whitespace gives false, even for an empty firstName.
        if (skip >= len) return false;
        // This is a plain prefix test from the first real char, not a whole-name match. For
        // example, "/Docs/x" and "/docsX" both start with "docs".
        return IgnoreCase.startsWith(path, skip, firstName, 0, firstName.length());
    }

}
