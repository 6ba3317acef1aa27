/*
 * Helpers for tests: timing an Act once or many times with System.nanoTime, building byte streams
 * and arrays with predictable content, random strings and number lists, printing errors to
 * standard error, and finding a test-results folder. Each timing method rethrows any exception
 * from an action through UncheckedError.wrapError, which ends the loop at that run.
 */
package com.e1c.core.tests;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act;
import com.e1c.base.time.Duration;
import com.e1c.core.collection.LineList;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.math.Calc;
import com.e1c.meta.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Random;

public class TestTools {

  /**
   * The average is total elapsed nanoseconds divided by count, computed in double so count times a
   * million cannot overflow int; e.g. 5 runs taking 10,000,000 ns give 10e6 / 5e6 = 2.0 ms. A
   * count of 0 yields Infinity or NaN, not an exception.
   */
  public static double calcAverageTimeMillis(int count, Act action) {
    long start = System.nanoTime();
    try {
      for (int i = 0; i < count; i++) {
        action.apply();
      }
    } catch (Exception e) {
      throw UncheckedError.wrapError(e);
    }
    return ((System.nanoTime() - start) / (count * 1000000.e0));
  }

  /**
   * Rounds the truncated nanosecond average with Calc.nanoToRoundMillis, so the zero-count rule of
   * calcAverageTimeNanos applies here too.
   */
  public static BigDecimal calcRoundAverageTimeMillis(int count, Act action) {
    long nanos = calcAverageTimeNanos(count, action);
    return Calc.nanoToRoundMillis(nanos);
  }

  public static long calcAverageTimeNanos(int count, Act action) {
    long s = System.nanoTime();
    try {
      for (int i = 0; i < count; i++) {
        action.apply();
      }
    } catch (Exception e) {
      throw UncheckedError.wrapError(e);
    }
    s = (System.nanoTime() - s);
    // Integer division truncates: 1,000 ns over 3 runs gives 333; a count of 0 throws
    // ArithmeticException.
    return s / count;
  }

  /**
   * Runs every act in the given order, count rounds, and returns the total time of all rounds, not
   * an average.
   */
  public static Duration warmUp(int count, Act... acts) {
    long t = System.nanoTime();
    try {
      for (int i = 0; i < count; i++) {
        for (Act act : acts)
          act.apply();
      }
    } catch (Exception e) {
      throw UncheckedError.wrapError(e);
    }
    return Duration.ofNanos(System.nanoTime() - t);
  }

  public static Duration calcExecution(Act act) {
    long t = System.nanoTime();
    try {
      act.apply();
    } catch (Exception e) {
      throw UncheckedError.wrapError(e);
    }

    return Duration.ofNanos(System.nanoTime() - t);
  }

  public static ByteArrayInputStream newStream(int... bytes) {
    var bs = new byte[bytes.length];
    for (int i = 0; i < bs.length; i++)
      bs[i] = (byte)bytes[i];
    return new ByteArrayInputStream(bs);
  }

  public static byte[] fillBytes(byte[] array) {
    return fillBytes(array, 0, array.length);
  }

  public static byte[] fillBytes(byte[] array, int fromIndex, int toIndex) {
    byte b = (byte)0x80;
    // Writes a rising byte sequence into [fromIndex, toIndex) starting at 0x80; b wraps from 0x7F
    // back to 0x80, so the pattern repeats every 256 bytes.
    for (int i = fromIndex; i < toIndex; i++, b++) {
      array[i] = b;
    }
    return array;
  }

  public static String generateRandomAsciiString(int len) {
    // Chars come out in 1..127 here: nextInt(128) gives 0..127, modulo the range 127 maps 127 to
    // 0, then 1 is added.
    return generateRandomString(len, (char)1, (char)128);
  }

  public static String generateRandomString(int len) {
    return generateRandomString(len, (char)0, (char)0xffff);
  }

  public static String generateRandomString(int len, char includedMin, char excludedMax) {
    return generateRandomString(new Random(), len, includedMin, excludedMax);
  }

  public static String generateRandomString(Random rnd, int len, char includedMin, char excludedMax) {
    char[] buf = new char[len];
    int range = Math.abs(excludedMax - includedMin);
    for (int i = 0; i < len; i++) {
      char ch;
      // Repeat until the char is not a surrogate.
      for ( ; Character.isSurrogate(ch = (char)((long)includedMin + (rnd.nextInt(excludedMax) % range)));)
        ;
      buf[i] = ch;
    }

    return new String(buf);
  }

  public static LineList<Long> makeRandomLongs(Random rnd, int count) {
    LineList<Long> list = new LineList<>(count);
    for (int i = 0; i < count; i++) {
      list.add(rnd.nextLong());
    }
    return list;
  }

  public static LineList<Integer> makeRandomInts(Random rnd, int count) {
    LineList<Integer> list = new LineList<>(count);
    for (int i = 0; i < count; i++) {
      list.add(rnd.nextInt());
    }
    return list;
  }

  public static void printError(Throwable e) {
    System.err.println(ErrorTools.makeDetailedText(e));
  }

  public static void printShortError(Throwable e) {
    System.err.println(ErrorTools.makeShortText(e));
  }

  public static String getTestResultsFolder(@Nullable String subFolders) {
    // The module folder is the JVM working directory from the user.dir system property.
    return getTestResultsFolder(System.getProperty("user.dir"), subFolders);
  }

  public static String getTestResultsFolder(String moduleFolderPath, @Nullable String subFolders) {
    try {
      File modulePath = new File(moduleFolderPath);
      File targetFolder = new File(modulePath, "target");
      // Without a target folder, test-results is placed directly under the module folder.
      if (!targetFolder.exists())
        targetFolder = modulePath;

      File testResults = new File(targetFolder, "test-results");
      if (subFolders != null && !subFolders.isEmpty())
        testResults = new File(testResults, subFolders);

      // The canonical path resolves . and .. segments; its IOException is rethrown unchecked.
      return testResults.getCanonicalPath();

    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }

}
