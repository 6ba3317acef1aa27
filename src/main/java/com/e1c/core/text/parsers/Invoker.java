/*
 * Calls public methods of registered objects by name, taking every argument as a string and
 * converting it to the parameter type. Registration scans each object's declared public methods
 * into a name-keyed map of overload lists, each kept ordered by parameter count. A string call
 * walks the overloads of that name and picks the first whose arity matches and whose arguments all
 * convert through the shared converters. It then runs that overload by reflection and turns
 * anything it throws into an unchecked exception. Methods registered after construction become
 * callable on the next call.
 */
package com.e1c.core.text.parsers;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.convert.INeedTextConvert;
import com.e1c.base.exception.UncheckedError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Утилита для вызова методов по строковому имени метода и строковым аргументам.
 *
 * Методы управляются вне зависимости от наличия аннотации. Важен только флаг public.
 *
 */
@Deprecated
public class Invoker {
    /**
     * Информация о методе
     */
    public static class MethodInfo {
        /**
         * Функция
         */
        public Object target;
        /**
         * Метод
         */
        public Method method;
    }

    /**
     * Maps a method name to its overloads across all registered targets; each list is
     * copy-on-write, so calls can iterate it while registration adds to it.
     */
    protected Map<String, List<MethodInfo>> methods = new ConcurrentHashMap<>();

    /**
     * Конвертеры используемые при вызове функции
     */
    protected final INeedTextConvert converters;

    /**
     * Инициализация списка вызываемых методов
     *
     * @param converters конвертеры используемые для конвертации аргументов
     * @param functions список объектов с вызываемыми методами
     */
    public Invoker(INeedTextConvert converters, Object... functions) {
        this(converters, Arrays.asList(functions));
    }

    /**
     * Инициализация списка вызываемых методов
     *
     * @param converters конвертеры используемые для конвертации аргументов
     * @param functions список объектов с вызываемыми методами
     */
    public Invoker(INeedTextConvert converters, Iterable<Object> functions) {
        this.converters = converters;
        for (Object target : functions) {
            registerFunctions(target);
        }
    }

    /**
     * Регистрация всех функций на которые есть ссылка
     *
     * @param obj ссылка на функцию
     */
    public void registerFunctions(Object obj) {
        // Only methods declared by the object's own class are seen, so inherited public methods
        // are never registered; public static methods are included and later called with the
        // target ignored.
        Method[] allMethods = obj.getClass().getDeclaredMethods();
        for (Method method : allMethods) {
            if (false == Modifier.isPublic(method.getModifiers())) {
                // метод должен быть описан как public
                continue;
            }

            List<MethodInfo> group =
                methods.computeIfAbsent(method.getName(), k -> new CopyOnWriteArrayList<>());

            MethodInfo methodInfo = new MethodInfo();
            methodInfo.method = method;
            methodInfo.target = obj;
            group.add(methodInfo);

            // Re-sorting after each add keeps the list ordered by ascending parameter count; the
            // sort is stable, so overloads of equal arity keep registration order and the earlier
            // one is tried first.
            Collections.sort(group, (MethodInfo o1, MethodInfo o2) -> {
                int l1 = o1.method.getParameterTypes().length;
                int l2 = o2.method.getParameterTypes().length;
                return Integer.compare(l1, l2);
            });
        }
    }

    /**
     * Вызов метода по строковому имени и набору строковых аргументов
     *
     * @param method имя метода
     * @param args аргументы функции
     * @return результат выполнения функции или null
     */
    public Object invoke(String method, String... args) {
        List<MethodInfo> group = methods.get(method);
        // An unknown name throws, while a known name with no fitting overload yields null.
        if (group == null || group.size() == 0) {
            throw new IllegalArgumentException();
        }
        // One array serves every candidate; each conversion attempt resets and rewrites all slots,
        // so values left by a rejected candidate never reach the chosen call.
        Object[] typedArgs = new Object[args.length];
        for (MethodInfo mInfo : group) {
            Class<?>[] pTypes = mInfo.method.getParameterTypes();
            if (pTypes.length != typedArgs.length) {
                continue;
            }

            if (tryConvertStringArgs(args, pTypes, typedArgs)) {
                return invoke(mInfo.method, mInfo.target, typedArgs);
            }
        }

        // Reached when no overload accepts the arguments, so this null cannot be told apart from a
        // method that returns null.
        return null;
    }

    /**
     * Each string is converted by the converter that the shared converters return for its
     * parameter type; any exception, from the lookup or the conversion, rejects the whole
     * candidate. The caller has already checked that both arrays have equal length.
     */
    protected boolean tryConvertStringArgs(String[] args, Class<?>[] argTypes, Object[] typedArgs) {
        for (int i = 0; i < args.length; i++) {
            String str = args[i];
            typedArgs[i] = null;

            Class<?> toType = argTypes[i];

            try {
                IDirectConvert conv = converters.fromText(toType);
                typedArgs[i] = conv.convert(str);

            } catch (Exception ex) {
                return false;
            }
        }

        return true;
    }

    /**
     * Вызов метода с уже приведёнными аргументами
     *
     * @param method метод
     * @param target функция
     * @param args аргументы
     * @return результат выполнения функции или null
     */
    public Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException ex) {
            Throwable th = ex.getTargetException();
            // Exceptions thrown by the called method are unwrapped from InvocationTargetException
            // and passed to UncheckedError.wrapError; Errors and other throwables go into a plain
            // RuntimeException instead.
            if (th instanceof Exception) {
                throw UncheckedError.wrapError((Exception) ex.getTargetException());
            } else {
                throw new RuntimeException(th);
            }
        } catch (IllegalAccessException ex) {
            throw UncheckedError.wrapError(ex);
        }
    }

    /**
     * Идентификатор метода по имени и типам аргументов
     *
     * @param methodName имя функции
     * @param argTypes типы всех аргументов
     * @return идентификатор метода
     */
    public MethodId getMethodId(String methodName, Class<?>... argTypes) {
        return new MethodId(methodName, argTypes);
    }

    /**
     * Идентификатор метода по прототипу
     *
     * @param method метод
     * @return идентификатор метода
     */
    public MethodId getMethodId(Method method) {
        return new MethodId(method.getName(), method.getParameterTypes());
    }
}
