/*
 * Splits script-style call text such as foo(a, "b", c) into a function name and a list of argument
 * strings. parseFuncCall reads an identifier with idLength, skips whitespace and passes the rest
 * to parseArgs. parseArgs splits the bracketed text at top-level delimiters and steps over nested
 * groups with pairedBrackets. Results carry the span they cover, and a span that starts and ends
 * at start means nothing valid was found.
 */
package com.e1c.core.text.parsers;

import com.e1c.base.collection.ILineList;
import com.e1c.base.text.parsers.FuncArgs;
import com.e1c.base.text.parsers.ParsedFunc;
import com.e1c.base.text.parsers.ParsedValue;
import com.e1c.core.collection.LineList;
import com.e1c.core.text.CountWhile;

/**
 * Парсеры для вызова функции в скриптовом варианте
 *
 * foo(arg1, "arg2", ..., argN)
 */
public class ScriptParsers {
    /**
     * Разбор параметров внутри скобок
     *
     * @param str     строка
     * @param start   начало поиска в строке
     * @return структура, содержащая список аргументов и длину блока, или нулевую длину если аргументы
     *         сформированы неверно
     */
    public static ParsedValue<ILineList<String>> parseArgs(CharSequence str, int start) {
        return parseArgs(str, start, '(', ')', ',');
    }

    public static ParsedValue<ILineList<String>> parseArgs(CharSequence str) {
        return parseArgs(str, 0, '(', ')', ',');
    }

    /**
     * Splits only at delimiters outside nested brackets, trimming each argument; quote characters
     * get no special handling, so a delimiter inside quotes still separates arguments.
     */
    public static ParsedValue<ILineList<String>> parseArgs(CharSequence str, int start, char openBr, char closeBr, char delim) {

        final int len = str.length();

        int cur = start;
        // When start is at or past the end, this check is skipped but the loop does not run
        // either, so the result is still empty.
        if (cur < len) {
            char c = str.charAt(cur++);
            if (c != openBr) {
                // нет аргументов
                return new ParsedValue<>(new LineList<>(0), start, start);
            }
        }

        boolean exprClosed = false;
        ILineList<String> args = new LineList<>();
        int startArg = cur;

        for (; cur < len; ) {
            char c = str.charAt(cur);
            if (c == closeBr) {
                exprClosed = true;
                break;
            }

            if (c == delim) {
                args.add(getTrimmedText(str, startArg, cur));
                ++cur;
                startArg = cur;
                continue;
            }

            if (c == openBr) {
                // пропускаем все скобки
                int n = pairedBrackets(str, cur, openBr, closeBr);
                if (n == 0) {
                    // скобки не сбалансированы
                    break;
                }
                cur += n;
            } else {
                ++cur;
            }
        }

        // Without a closing bracket, or with an unbalanced nested group, the result is empty with
        // a zero-length span.
        if (exprClosed == false) {
            return new ParsedValue<>(new LineList<>(0), start, start);
        }

        // From 0, "(a, b)" gives ["a", "b"] ending at 6, one past the closing bracket. "(a,)" adds
        // an empty last argument because the delimiter precedes the bracket. "()" gives an empty
        // list, and "( )" gives one empty argument.
        if (startArg < cur) {
            args.add(getTrimmedText(str, startArg, cur));
        } else if (startArg == cur) {
            if (str.charAt(startArg - 1) == delim) {
                // разобран пустой аргумент
                args.add("");
            }
        }

        return new ParsedValue<>(args, start, cur + 1);
    }

    private static String getTrimmedText(CharSequence str, int start, int end) {
        if (start >= end) {
            return "";
        }

        int skipLeft = CountWhile.isSpace(str, start, end);
        int skipRight = CountWhile.Rev.isSpace(str, end - 1, end - start);
        start += skipLeft;
        end -= skipRight;

        if (start >= end) {
            return "";
        }

        return str.subSequence(start, end).toString();
    }

    /**
     * Поиск парной скобки
     *
     * @param str   строка
     * @param start начало поиска
     * @param openBr  открывающаяся скобка
     * @param closeBr  закрывающаяся скобка
     * @return возвращает количество символов или 0 если скобки не сбалансированы
     */
    public static int pairedBrackets(CharSequence str, int start, char openBr, char closeBr) {
        // nOpen starts at one to count the bracket at start; for "(a(b))" from 0 the balancing
        // bracket is index 5, so 6 is returned.
        final int len = str.length();
        int nOpen = 1;
        int nClose = 0;

        int cur = start;
        if (cur < len) {
            char c = str.charAt(cur++);
            if (c != openBr) {
                return 0;
            }
        }

        for (; cur < len; ++cur) {
            char c = str.charAt(cur);
            if (c == openBr) {
                ++nOpen;

            } else if (c == closeBr) {
                if (nOpen == ++nClose) {
                    break;
                }
            }
        }

        if (nOpen != nClose) {
            return 0;
        }

        return cur - start + 1;
    }

    /**
     * Вычисление длины идентификатора
     *
     * @param string строка
     * @param pos позиция от которой считается идентификатор
     * @return длина локального идентификатора
     */
    public static int idLength(CharSequence string, int pos) {
        // The first character must be an ASCII letter or underscore and later ones may also be
        // digits: "foo2(" gives 3 + 1 = 4, "2x" gives 0.
        int part1 = CountWhile.isTrue(string, pos, c -> {
            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
        });
        if (part1 == 0) {
            return 0;
        }

        int part2 = CountWhile.isTrue(string, pos + part1, c -> {
            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (c >= '0' && c <= '9');
        });

        return part1 + part2;
    }

    /**
     * Разбор вызова функции
     *
     * @param str     строка
     * @param start   начало поиска в строке
     * @return структура, содержащая функцию с аргументами и длину блока, или нулевую длину если аргументы
     *         сформированы неверно
     */
    public static ParsedFunc parseFuncCall(CharSequence str, int start) {
        int nFuncName = idLength(str, start);
        if (nFuncName == 0) {
            return new ParsedFunc(new FuncArgs("", new LineList<>(0)), start, start);
        }

        int nextPos = start + nFuncName;
        int nSpaces = CountWhile.isSpace(str, nextPos);
        nextPos += nSpaces;
        ParsedValue<ILineList<String>> args = parseArgs(str, nextPos);
        if (args.isEmpty()) {
            return new ParsedFunc(new FuncArgs("", new LineList<>(0)), start, start);
        }

        String funcName = str.subSequence(start, start + nFuncName).toString();
        // The span covers the name, the whitespace after it and the whole bracketed block, so for
        // "foo (1, 2)" it ends just after the closing bracket.
        int length = nFuncName + nSpaces + args.length();
        return new ParsedFunc(new FuncArgs(funcName, args.value), start, start + length);
    }
}
