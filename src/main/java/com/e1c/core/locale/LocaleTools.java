/*
 * Keeps an optional per-thread locale and turns text codes into Locale objects. findLocale first
 * tries strict forms made of underscore-separated segments, then reads the code as a hyphenated
 * language tag. Plain language codes and tag results pass through getRealLocale, which swaps
 * languages unknown to the display data for a two-letter code or Locale.ROOT.
 */
package com.e1c.core.locale;

import com.e1c.core.text.Str;
import com.e1c.meta.PassNull;
import com.e1c.meta.ReturnNull;

import java.util.Locale;
import java.util.MissingResourceException;

public class LocaleTools {

	private static final ThreadLocal<Locale> threadLocale = new ThreadLocal<>();
	
	@ReturnNull
	public static Locale getThreadLocale() {
		return threadLocale.get();
	}
	
	/**
	 * Returns the previous value so the caller can restore it afterwards; passing null stores null
	 * for this thread.
	 */
	public static Locale setThreadLocale(Locale loc) {
		Locale prev = threadLocale.get();
		threadLocale.set(loc);
		return prev;
	}
	
	public static void removeThreadLocale() {
		threadLocale.remove();
	}
	
	/**
	Example
	"uk"
	"uk_UK"
	*/
	@PassNull
	public static Locale findLocale(String code) {
		if (code == null) {
			return null;
		}
		
		if (LocaleTools.isISO639LanguageCode(code)) {
			return getRealLocale(new Locale(code));
		}
		
		// The -1 limit keeps trailing empty segments, so "uk_UA_" splits into three with an empty
		// variant, which the three-segment branch rejects.
		String[] segments = code.split("_", -1);
		String language = segments[0];
		if (segments.length == 2) {
			String country  = segments[1];
			// Two segments: "uk_UA" yields new Locale("uk", "UA") directly, without the
			// getRealLocale check.
			if (isISO639LanguageCode(language)
			&&  (isISO3166CountryCode(country) || isNumericAreaCode(country))) {
				return new Locale(language, country);
			}
		} else if (segments.length == 3) {
			String country  = segments[1];
			String variant  = segments[2];
			// Three segments allow an empty country, so "uk__X" yields language "uk", no country
			// and variant "X".
			if ((isISO639LanguageCode(language)
			&&  (country.isEmpty() || isISO3166CountryCode(country) || isNumericAreaCode(country))
			&&  !variant.isEmpty())) {
				return new Locale(language, country, variant);
			}
		}
		
		if (code.isEmpty()) {
			return Locale.ROOT;
		}

		// Codes not matched above, such as those with a lower-case country, are read as language
		// tags once underscores become hyphens.
		code = code.replace('_', '-');
		Locale loc = Locale.forLanguageTag(code);
		
		// Защита от некорректной локали.
		if (loc.toLanguageTag() == null) {
			return Locale.ROOT;
		}
		
		return getRealLocale(loc);
	}

	private static boolean isNumericAreaCode(String str) {
		return Str.isAllDigit(str) && str.length() == 3;
	}

	private static boolean isISO639LanguageCode(String str) {
		return Str.isAllLowerCase(str, 0, str.length()) && (str.length() == 2 || str.length() == 3);
	}

	private static boolean isISO3166CountryCode(String str) {
		return Str.isAllUpperCase(str, 0, str.length()) && str.length() == 2;
	}

	/**
	Locale.getLanguage() может вернуть ISO-639 код для неизвестного языка (например, "aaaa").
	Locale.getDisplayLanguage() или getDisplayCountry() может кидать MissingResourceException.
	В итоге нет точного способа удостовериться в том, что язык не настоящий. ROOT надёжный вариант.
	*/
	public static Locale getRealLocale(Locale loc) {
		// If display name, three-letter code and plain code all come back as one string, the
		// language is treated as unknown. In that state "deu" is mapped to "de" by the table. A
		// code missing from the table gives ROOT, and so does a missing three-letter code.
		try {
			String dn = loc.getDisplayLanguage();
			String c3 = loc.getISO3Language();
			String c2 = loc.getLanguage();
			if (dn.equals(c3) && c3.equals(c2)) {
				c2 = repairIso3ToIso2(c2);
				if (c2 == null) {
					return Locale.ROOT;
				}
				return new Locale(c2);
			}
		} catch (MissingResourceException e) {
			return Locale.ROOT;
		}
		return loc;
	}
	
	@ReturnNull
	protected static String repairIso3ToIso2(String iso3Code) {
		// Следующая таблица делает мапинг 3->2.
		return switch (iso3Code) {
			case "nld" -> "nl"; // Dutch, Flemish
			case "mkd" -> "mk"; // Macedonian
			case "ron" -> "ro"; // Romanian, Moldavian
			case "deu" -> "de"; // German
			case "sqi" -> "sq"; // Albanian
			case "msa" -> "ms"; // Malay
			case "isl" -> "is"; // Icelandic
			case "ell" -> "el"; // Modern Greek (1453-)
			case "slk" -> "sk"; // Slovak
			case "ces" -> "cs"; // Czech
			case "fra" -> "fr"; // French
			case "zho" -> "zh"; // Chinese
			case "bod" -> "bo"; // Tibetan
			case "fas" -> "fa"; // Persian
			case "eus" -> "eu"; // Basque
			case "hye" -> "hy"; // Armenian
			case "mya" -> "my"; // Burmese
			case "kat" -> "ka"; // Georgian
			case "cym" -> "cy"; // Welsh
			default    -> null;
		};
	}
	

}
