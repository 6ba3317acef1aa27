/*
 * Locates resources relative to a class's package and reads them as text, as line lists or as raw
 * streams. The path helpers turn a class plus a name into a slash-separated path. Most readers
 * then go through the application's IResourceReader and local charset, both taken from
 * App.settings(). A missing resource gives an empty string or empty list from the readers, while
 * openResource throws ResourceNotFoundException instead. I/O failures are rethrown unchecked.
 */
package com.e1c.core.resources;

import com.e1c.base.app.IAppSettings;
import com.e1c.base.exception.ResourceNotFoundException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.resources.IResource;
import com.e1c.base.resources.IResourceReader;
import com.e1c.core.app.App;
import com.e1c.core.io.Io;
import com.e1c.core.text.Str;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

public class Resources {
	/**
	 * Возвращает путь к пакету(каталогу), в котором лежит класс(не учитывая
	 * вложенность, только единственный каталог), определяется по наименованию пакета
	 * @clazz - класс, для которого определять путь
	 * @return путь в виде, разделенном слэшами и без завершающего слэша -
	 *         com/e1c/folder1/folder2
	 */
	public static String getPath(Class<?> clazz) {
		return clazz.getPackage().getName().replace('.', '/');
	}

	/**
	 * Разрешить путь в пакете, указанном для класса
	 * @clazz - класс пакет, в котором определяется полный путь файла относительно
	 *        текущего каталога
	 * @param name  - имя файла в указанном пакете
	 * @return каталог пакета(classes/jar) + "/" + name
	 */
	public static String resolveName(Class<?> clazz, String name) {
		// A leading slash marks a name that is already rooted: "/x/a.txt" becomes "x/a.txt" with
		// no package prefix.
		if (name.startsWith("/")) {
			return name.substring(1);
		}
		// Array classes are unwrapped to their innermost component type, so String[][] resolves
		// against java/lang just like String.
		while (clazz.isArray()) {
			clazz = clazz.getComponentType();
		}
		String path = Resources.getPath(clazz);
		// An empty package path leaves the name bare instead of giving it a leading slash.
		if (path.isEmpty()) {
			return name;
		}
		// For a class in com.e1c.core.resources and the name a.txt, this yields
		// com/e1c/core/resources/a.txt.
		return Str.concat(path, "/", name);
	}

	/**
	 * Читает имена каталогов/файлов из файла ресурса.
	 * @cloader - загрузчик ресурсов
	 * @path    - путь к файлу ресурса
	 * @return список имен каталогов/файлов.
	 * @exception UncheckedError
	 */
	public static List<String> findNames(ClassLoader cloader, String path) {
		try (InputStream s = cloader.getResourceAsStream(path)) {
			// A missing resource makes getResourceAsStream return null, which try-with-resources
			// skips closing, and the result is an empty list.
			return s == null ? Collections.emptyList() : Io.readAllLines(s);
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}

	/**
	 * Читает имена каталогов/файлов из файла ресурса. Файл ресурса ищется через загрузчик
	 * ресурсов, указанный как параметр класса приложения.
	 * @path - путь к файлу ресурса
	 * @return список имен каталогов/файлов.
	 * @exception UncheckedError
	 */
	public static List<String> findNames(String path) {
		// Resolves through the application's reader rather than a class loader.
		return findNames(App.settings().getResourceReader(), path);
	}
	
	/**
	 * Читает имена каталогов/файлов из файла ресурса.
	 * @path    - путь к файлу ресурса
	 * @return список имен каталогов/файлов.
	 * @exception UncheckedError
	 */
	protected static List<String> findNames(IResourceReader resourceReader, String path) {
		IResource res = resourceReader.getResource(path);
		// A nonexistent resource and a null stream both yield an empty, immutable list.
		if (!res.exists()) {
			return Collections.emptyList();
		}
		try (InputStream s = res.openStream()) {
			return s == null ? Collections.emptyList() : Io.readAllLines(s);
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	public static String getText(Class<?> clazz, String name) {
		return getText(resolveName(clazz, name));
	}

	public static String getText(String path) {
		IAppSettings app = App.settings();
		return getText(app.getResourceReader(), app.getLocalCharset(), path);
	}

	public static String getText(IResourceReader resourceReader, String path) {
		return getText(resourceReader, App.settings().getLocalCharset(), path);
	}
	
	public static InputStream openResource(Class<?> clazz, String name) {
		return openResource(resolveName(clazz, name));
	}

	public static InputStream openResource(String path) {
		IResource res = App.settings().getResourceReader().getResource(path);
		InputStream s = res.openStream();
		if (s == null) {
			// Unlike getText, absence is an error here; the caller owns the returned stream and
			// must close it.
			throw ResourceNotFoundException.byPath(path);
		}
		return s;
	}


	/**
	 * Читает файл ресурса как текст. При отсутствии файла ресурса вернется
	 * пустая строка.
	 * @resourceReader - загрузчик ресурсов
	 * @encoding    - кодировка текста
	 * @path     - путь к ресурсу
	 * @return - содержимое файла ресурса как текст.
	 * @exception UncheckedError
	 */
	public static String getText(IResourceReader resourceReader, Charset encoding, String path) {
		IResource res = resourceReader.getResource(path);
		if (!res.exists()) {
			return "";
		}
		try (InputStream s = res.openStream()) {
			if (s == null) {
				return "";
			}
			// available() only sizes the initial buffer, which grows as Io.copyStream writes, so
			// an estimate of zero does not limit what is read.
			ByteArrayOutputStream os = new ByteArrayOutputStream(s.available());
			Io.copyStream(s, os);
			// Decoding by charset name can throw UnsupportedEncodingException, an IOException,
			// which is wrapped the same way as read errors.
			return os.toString(encoding.name());
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}

}
