/*
 * Fills a new bean, or a single value, from a request's parameters by reflection, and renders a
 * bean property back to text. introspect flattens the request into a name-to-values map (String[]
 * for text fields, FileField[] for uploads) and maps each name to a setter through a per-class
 * method cache. It then picks a TypeIntrospector by the setter's argument type to convert text
 * into an array, a collection or a single value. getBeanPropertyAsString runs the other way,
 * through a getter and getAsText. Each getTypeIntrospector call makes a new stateful converter,
 * while the type registry and method cache are static and shared.
 */
package com.renvilia.jdk.bean;

import com.renvilia.jdk.io.MultipartHandler;
import com.renvilia.jdk.lang.Date;
import com.renvilia.jdk.lang.DateFormat;
import com.renvilia.jdk.lang.DateTime;
import com.renvilia.jdk.lang.Time;
import com.renvilia.jdk.log.Logger;
import com.renvilia.jdk.servlet.Request;

import java.beans.MethodDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Introspector
{
    private static final Logger LOGGER = Logger.get();

    /**
     * The pattern strings double as placeholder text: each date or time introspector returns its
     * pattern from getAsText when it holds null, and setFromText reads that same text back as
     * null, so a field still showing the pattern round-trips to an empty value.
     */
    private final static String LONG_TEXT_DATE_FORMAT = "MM/dd/yyyy";
    private final static String SHORT_TEXT_DATE_FORMAT = "yyyy-MM-dd";
    private final static String TEXT_DATE_FORMAT = "MM/dd/yy";
    private final static DateFormat DEFAULT_FORMAT = new DateFormat(TEXT_DATE_FORMAT);
    private final static DateFormat LONG_FORMAT = new DateFormat(LONG_TEXT_DATE_FORMAT);
    private final static DateFormat SHORT_FORMAT = new DateFormat(SHORT_TEXT_DATE_FORMAT);

    private final static String TEXT_TIME_FORMAT = "HH:mm";
    private final static DateFormat TIME_FORMAT = new DateFormat(TEXT_TIME_FORMAT);

    /**
     * Keys are exact classes; getTypeIntrospector adds only one fallback, from any Number subclass
     * to the Number entry. Among primitives only boolean, long and int have entries, so lookups
     * for other primitives give null. Values are classes because a converter holds the value it
     * converts, so each lookup gets its own instance.
     */
    private final static Map<Class<?>, Class<? extends TypeIntrospector<?>>> TYPE_INTROSPECTOR_MAP = new HashMap<Class<?>, Class<? extends TypeIntrospector<?>>>();

    /**
     * Per bean class, maps a method name to its Method. It is keyed by name alone, so for
     * overloaded names the last descriptor seen wins. Request threads share it.
     */
    private final static Map<Class<?>, Map<String, Method>> METHOD_CACHE = new ConcurrentHashMap<Class<?>, Map<String, Method>>();

    static
    {
        TYPE_INTROSPECTOR_MAP.put(String.class, StringIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(BigDecimal.class, BigDecimalIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(DateTime.class, DateTimeIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(Date.class, DateIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(Time.class, TimeIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(Boolean.class, BooleanIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(boolean.class, BooleanIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(Number.class, NumberIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(long.class, NumberIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(Integer.class, IntIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(int.class, IntIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(Double.class, DoubleIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(Float.class, FloatIntrospector.class);
        TYPE_INTROSPECTOR_MAP.put(Short.class, ShortIntrospector.class);
    }

    /**
     * Adds a converter for a type not yet registered, for later introspect and
     * getBeanPropertyAsString calls. A class already mapped, including the built-in ones, is
     * rejected with an IntrospectionException rather than replaced.
     */
    public static void registerIntrospector(Class<?> clazz, Class<? extends TypeIntrospector<?>> introspectorClass) throws IntrospectionException
    {
        if (TYPE_INTROSPECTOR_MAP.containsKey(clazz))
        {
            throw new IntrospectionException(clazz + " already has a " + TypeIntrospector.class.getSimpleName() + " registered.");
        }
        else
        {
            TYPE_INTROSPECTOR_MAP.put(clazz, introspectorClass);
        }
    }

    private Introspector()
    {
    }

    /**
     * If a parameter is named exactly like T's simple name, T is treated as a value type, e.g.
     * Integer with "Integer" = ["42"] returns 42 from the first entry. Otherwise T needs an
     * accessible no-argument constructor, and each parameter "x" goes to a method named setX;
     * parameters with no such method are ignored. Runtime failures such as NumberFormatException
     * reach the caller unwrapped, and checked failures arrive wrapped in IntrospectionException.
     */
    public static <T> T introspect(Class<T> clazz, Request req) throws IntrospectionException
    {
        try
        {
            Map<String, ? extends Object> parameterMap;
            if (MultipartHandler.isMultipart(req))
            {
                parameterMap = processMultipartToMap(new MultipartHandler(req));
            }
            else
            {
                parameterMap = req.getParameterMap();
            }

            if (parameterMap.containsKey(clazz.getSimpleName()))
            {
                final TypeIntrospector<T> editor = (TypeIntrospector<T>) getTypeIntrospector(clazz);
                final String[] val = (String[]) parameterMap.get(clazz.getSimpleName());
                editor.setFromText(trim(val[0]));
                return editor.getValue();
            }

            final T bean = clazz.newInstance();
            final Map<String, Method> methods = getBeanMethods(clazz);
            for (Map.Entry<String, ? extends Object> pair : parameterMap.entrySet())
            {
                final String paramName = pair.getKey();
                final String methodName = getMethodName("set", paramName);

                // Lookup is by name only, so the first parameter type of whichever method holds
                // that name decides the conversion.
                final Method method = methods.get(methodName);
                if (method != null)
                {
                    // argType is the declared type and argTypeUnwrapped the type that picks the
                    // converter: the component type for an array, the first type argument for a
                    // parameterized Collection (List<Integer> gives Integer), and argType itself
                    // otherwise.
                    Class<?> argType = method.getParameterTypes()[0];

                    Class<?> argTypeUnwrapped = argType;
                    if (argType.isArray())
                    {
                        argTypeUnwrapped = argType.getComponentType();
                    }
                    else if (Collection.class.isAssignableFrom(argType))
                    {
                        final java.lang.reflect.Type type = method.getGenericParameterTypes()[0];
                        if (type instanceof ParameterizedType)
                        {
                            final ParameterizedType parameterizedType = (ParameterizedType) type;
                            final java.lang.reflect.Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                            argTypeUnwrapped = (Class<?>) actualTypeArguments[0];
                        }
                    }
                    // editor is null when no introspector matches, as for a FileField property.
                    TypeIntrospector<?> editor = getTypeIntrospector(argTypeUnwrapped);
                    final Object o = pair.getValue();

                    if (argType.isArray()) //this is how the param comes over the wire: e.g. String[]
                    {
                        if (o.getClass().equals(MultipartHandler.FileField[].class)) //its compatible with an array.
                        {
                            //okay, send 'em all
                            if (argType.equals(MultipartHandler.FileField[].class))
                            {
                                method.invoke(bean, o);
                            }
                            //reduce the array to a single element and send that
                            else if (argType.equals(MultipartHandler.FileField.class) && Array.getLength(o) == 1)
                            {
                                method.invoke(bean, Array.get(o, 0));
                            }
                            else
                            {
                                except(o, methodName, bean, argType);
                            }
                        }
                        else if (o.getClass().equals(String[].class))
                        {
                            // The same editor converts every entry in turn, e.g. int[] from ["1",
                            // " 2 "] becomes {1, 2} after trimming.
                            final int length = Array.getLength(o);
                            final Object oArr = Array.newInstance(argTypeUnwrapped, length);
                            for (int i = 0; i < length; i++)
                            {
                                editor.setFromText(trim((String) Array.get(o, i)));
                                // A blank entry of a primitive array, such as int[], keeps its 0.
                                if (editor.getValue() != null)
                                {
                                    Array.set(oArr, i, editor.getValue());
                                }
                            }
                            method.invoke(bean, new Object[]{oArr});
                        }
                        else
                        {
                            editor.setFromText(trim((String) o)); //nulls get called here here
                            Object val = editor.getValue();
                            Object[] oArr = (Object[]) Array.newInstance(argTypeUnwrapped, 1);
                            oArr[0] = val;
                            method.invoke(bean, new Object[]{oArr});
                        }
                    }
                    else if (argType.equals(MultipartHandler.FileField.class))
                    {
                        if (o instanceof MultipartHandler.FileField[])
                        {
                            //pass in the first element
                            method.invoke(bean, ((MultipartHandler.FileField[]) o)[0]);
                        }
                        else
                        {
                            except(o, methodName, bean, argType);
                        }
                    }
                    else if (Collection.class.isAssignableFrom(argType))
                    {
                        // Converts entries 0, 1, 2, ... until handleValueToEditorFromObject
                        // reports an index past the end of the array.
                        boolean handled = true;
                        final List objects = new ArrayList();
                        for (int i = 0; handled; i++)
                        {
                            handled = handleValueToEditorFromObject(bean, methodName, argTypeUnwrapped, editor, o, i);
                            if (handled)
                            {
                                // A fresh editor matters because setStringInEditor skips "" for
                                // Number types: List<Integer> from ["1", "", "3"] meets the blank
                                // entry with a new editor and adds null, giving [1, null, 3],
                                // where a reused editor would have repeated 1.
                                objects.add(editor.getValue());
                                editor = getTypeIntrospector(argTypeUnwrapped); // need fresh editor
                            }
                        }
                        // Interfaces cannot be instantiated, so Set becomes HashSet and List or
                        // Collection becomes ArrayList. Any other interface reaches newInstance
                        // and fails with InstantiationException, wrapped as
                        // IntrospectionException. Concrete collection types are built with their
                        // no-argument constructor.
                        if (argType.isInterface())
                        {
                            if (argType.equals(Set.class))
                            {
                                argType = HashSet.class;
                            }
                            else if (argType.equals(List.class) || argType.equals(Collection.class))
                            {
                                argType = ArrayList.class;
                            }
                        }
                        final Collection coll = (Collection) argType.newInstance();
                        coll.addAll(objects);
                        method.invoke(bean, coll);

                    }
                    else // simple case: there is 1 value in the param map
                    {
                        // a second value for a single-valued property is an error
                        boolean handled = handleValueToEditorFromObject(bean, methodName, argType, editor, o, 0);
                        // value1 is read before index 1 is tried, because the second call either
                        // overwrites the editor or, past the end, leaves it holding value1. An
                        // empty array counts as handled without touching the fresh editor, so
                        // value1 is null.
                        Object value1 = editor.getValue();
                        boolean handled2 = handleValueToEditorFromObject(bean, methodName, argType, editor, o, 1);
                        Object value2 = editor.getValue();

                        // Fails when the value is neither a String nor a String[], such as an
                        // upload sent to a text setter, or when a first and a second value both
                        // convert to non-null. For a String property ["a", ""] gives value2 null
                        // and sets "a", but for an Integer property ["5", ""] skips the blank,
                        // leaves the editor at 5 and fails.
                        if (!handled || (handled && handled2 && value1 != null && value2 != null))
                        {
                            except(o, methodName, bean, argType);
                        }
                        // A blank field gives null, which a primitive setter cannot take, so the
                        // property keeps its initial value.
                        if (value1 != null || !argType.isPrimitive())
                        {
                            method.invoke(bean, value1);
                        }
                    }
                }
            }
            return bean;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // The IntrospectionException thrown by except or a helper inside the try is also
            // caught here, so the caller receives it as the cause of a new one, while runtime
            // failures from parsing or reflection pass through the clause above unchanged.
            throw new IntrospectionException(e);
        }
    }

    private static String trim(String o)
    {
        return o == null ? null : o.trim();
    }

    /**
     * Loads the entry at arrayIdxPos of a parameter value into editor and reports whether there
     * was one. A single String is loaded whatever the index and counts as handled. For ["a", "b"],
     * index 1 loads "b" and returns true while index 2 returns false; an empty array returns true
     * and leaves the editor as it is. Any other value, e.g. a FileField[], returns false.
     */
    private static boolean handleValueToEditorFromObject(Object bean, String methodName, Class<?> argType, TypeIntrospector<?> editor, Object o, int arrayIdxPos) throws IntrospectionException
    {
        if (o instanceof String) // there is exactly 1 string in the param map
        {
            setStringInEditor(argType, editor, trim((String) o));
        }
        else if (o instanceof String[])
        {
            final String[] stringArr = (String[]) o;
            //a collection means multiple entries to be created from the array. so a collection
            //wont have a position arg, where as most other types do
            if (stringArr.length != 0)
            {
                if ((stringArr.length == 1 && arrayIdxPos == 0)
                        ||
                        (arrayIdxPos >= 0 && stringArr.length > arrayIdxPos))
                {
                    String str = arrayIdxPos >= 0 ? stringArr[arrayIdxPos]
                            : stringArr[0];
                    str = trim(str);
                    // A null editor means no introspector is registered for argType, so the type
                    // and the value are written to the debug log.
                    if (editor == null)
                    {
                        LOGGER.debug(argType);
                        LOGGER.debug(str);
                    }
                    setStringInEditor(argType, editor, str);
                }
                else
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Upper-cases the first character, e.g. ("set", "firstName") gives "setFirstName". paramName
     * needs at least one character, since charAt(0) throws on an empty string.
     */
    private static String getMethodName(String prefix, String paramName)
    {
        return prefix + Character.toUpperCase(paramName.charAt(0)) + paramName.substring(1, paramName.length());
    }

    /**
     * Builds the map on first use from java.beans introspection, which lists public methods
     * including inherited ones, and caches an unmodifiable view. Two threads that miss at once
     * each build a map, and the later put stays in the cache.
     */
    private static Map<String, Method> getBeanMethods(Class<?> clazz) throws IntrospectionException
    {
        Map<String, Method> methods = METHOD_CACHE.get(clazz);
        if (methods == null)
        {
            methods = new HashMap<String, Method>();
            final MethodDescriptor[] descriptors;
            try
            {
                descriptors = java.beans.Introspector.getBeanInfo(clazz).getMethodDescriptors();

                for (MethodDescriptor desc : descriptors)
                {
                    methods.put(desc.getMethod().getName(), desc.getMethod());
                }
            }
            catch (java.beans.IntrospectionException e)
            {
                throw new IntrospectionException(e);
            }
            METHOD_CACHE.put(clazz, Collections.unmodifiableMap(methods));
        }
        return methods;
    }

    /**
     * Calls the no-argument getter "get" plus the capitalized name, picks an introspector by the
     * getter's declared return type, loads the result with setValue and formats it with getAsText.
     * A null Date gives the text MM/dd/yyyy, a null String gives null, and a null number or
     * Boolean gives "".
     */
    public static String getBeanPropertyAsString(Object bean, String propertyName) throws IntrospectionException
    {
        final String methodName = getMethodName("get", propertyName);
        final Map<String, Method> beanMethods = getBeanMethods(bean.getClass());
        final Method method = beanMethods.get(methodName);
        try
        {
            Object o = method.invoke(bean, (Object[]) null);
            Class retType = method.getReturnType();
            TypeIntrospector typeIntrospector = getTypeIntrospector(retType);
            typeIntrospector.setValue(o);
            return typeIntrospector.getAsText();
        }
        catch (IllegalAccessException e)
        {
            throw new IntrospectionException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new IntrospectionException(e);
        }
    }

    /**
     * Returns a new introspector, or null if none applies. An array type is first reduced to its
     * component type, so int[] gets IntIntrospector.
     */
    private static TypeIntrospector<?> getTypeIntrospector(Class<?> argTypeElement) throws IntrospectionException
    {
        try
        {
            if (argTypeElement.isArray())
            {
                argTypeElement = argTypeElement.getComponentType();
            }

            Class<? extends TypeIntrospector<?>> clazz = TYPE_INTROSPECTOR_MAP.get(argTypeElement);
            // Number subclasses without their own entry, such as Long, fall back to
            // NumberIntrospector, which parses with Long.valueOf.
            if (clazz == null && Number.class.isAssignableFrom(argTypeElement))
            {
                clazz = TYPE_INTROSPECTOR_MAP.get(Number.class);
            }
            return clazz == null ? null : clazz.newInstance();
        }
        catch (Exception e)
        {
            throw new IntrospectionException(e);
        }
    }

    /**
     * Gives multipart requests the same shape as plain ones: each text field becomes a String[]
     * and each file field a FileField[]. File fields are put second, so a name present in both
     * keeps only its files.
     */
    private static Map<String, Object> processMultipartToMap(MultipartHandler handler)
    {
        final Map<String, Object> map = new HashMap<String, Object>();
        final Map<String, List<String>> fields = handler.getFields();

        for (Map.Entry<String, List<String>> entry : fields.entrySet())
        {
            final String key = entry.getKey();
            final List<String> val = entry.getValue();
            map.put(key, val.toArray(new String[val.size()]));
        }

        final Map<String, List<MultipartHandler.FileField>> fileFields = handler.getFileFields();

        for (Map.Entry<String, List<MultipartHandler.FileField>> entry : fileFields.entrySet())
        {
            final List<MultipartHandler.FileField> fileList = entry.getValue();
            map.put(entry.getKey(), fileList.toArray(new MultipartHandler.FileField[fileList.size()]));
        }

        return map;
    }

    private static void setStringInEditor(Class<?> argType, TypeIntrospector<?> editor, String str)
    {
        // For a Number wrapper type, an empty string is not passed on, and the editor keeps its
        // current value. Primitive types are not Number subclasses, so they still receive "", which
        // gives null.
        if (!(Number.class.isAssignableFrom(argType) && "".equals(str)))
        {
            editor.setFromText(str);
        }
    }

    /**
     * Always throws, with a message naming the setter, the bean class, the declared type and the
     * actual value type, plus the array length when the value is an array.
     */
    private static void except(Object o, String methodName, Object bean, Class<?> argType) throws IntrospectionException
    {
        final Class<?> actualArgType = o.getClass();
        String msg = methodName + " method on " + bean.getClass().getSimpleName() + " has an arg type of " + argType.getSimpleName() + " but the argument is of type " + actualArgType.getSimpleName();
        if (actualArgType.isArray())
        {
            msg += " with an array length of " + Array.getLength(o);
        }
        throw new IntrospectionException(msg);
    }

    /**
     * The cause constructor is private, so only code inside Introspector can wrap another
     * exception; outside code can create one only from a message.
     */
    public static class IntrospectionException extends Exception
    {
        private static final long serialVersionUID = -4225454644591475959L;

        private IntrospectionException(Throwable cause)
        {
            super(cause);
        }

        public IntrospectionException(String message)
        {
            super(message);
        }
    }

    /**
     * Two-way converter holding one value: introspect calls setFromText then getValue, and
     * getBeanPropertyAsString calls setValue then getAsText. Nothing resets an instance, so its
     * value stays until the next set.
     */
    public interface TypeIntrospector<T>
    {
        void setValue(T value);

        T getValue();

        String getAsText();

        void setFromText(String s);
    }

    /**
     * Blank or null text gives null; other text goes to toNumber, whose NumberFormatException
     * propagates unwrapped. Subclasses change only toNumber, e.g. IntIntrospector makes "7" an
     * Integer where this class makes it a Long.
     */
    public static class NumberIntrospector implements TypeIntrospector<Number>
    {
        private Number mNumber;

        @Override
        public String getAsText()
        {
            return mNumber == null ? "" : mNumber.toString();
        }

        @Override
        public Number getValue()
        {
            return mNumber;
        }

        @Override
        public void setFromText(String text)
        {
            mNumber = text == null || text.equals("") ? null : toNumber(text);
        }

        protected Number toNumber(String text)
        {
            return Long.valueOf(text);
        }

        @Override
        public void setValue(Number t)
        {
            mNumber = t;
        }
    }

    public static class IntIntrospector extends NumberIntrospector
    {
        @Override
        protected Number toNumber(String text)
        {
            return Integer.valueOf(text);
        }
    }

    public static class DoubleIntrospector extends NumberIntrospector
    {
        @Override
        protected Number toNumber(String text)
        {
            return Double.valueOf(text);
        }
    }

    public static class FloatIntrospector extends NumberIntrospector
    {
        @Override
        protected Number toNumber(String text)
        {
            return Float.valueOf(text);
        }
    }

    /**
     * Short.valueOf rejects values outside -32768 to 32767, so "40000" throws
     * NumberFormatException.
     */
    public static class ShortIntrospector extends NumberIntrospector
    {
        @Override
        protected Number toNumber(String text)
        {
            return Short.valueOf(text);
        }
    }

    /**
     * Same null and blank rules as NumberIntrospector; new BigDecimal throws NumberFormatException
     * for text it cannot parse.
     */
    public static class BigDecimalIntrospector implements TypeIntrospector<BigDecimal>
    {
        private BigDecimal mValue;

        @Override
        public void setValue(BigDecimal value)
        {
            mValue = value;
        }

        @Override
        public BigDecimal getValue()
        {
            return mValue;
        }

        @Override
        public String getAsText()
        {
            return mValue == null ? "" : mValue.toString();
        }

        @Override
        public void setFromText(String text)
        {
            mValue = text == null || "".equals(text) ? null : new BigDecimal(text);
        }
    }

    /**
     * Empty text is stored as null, so a blank field sets a String property to null. Unlike the
     * other introspectors, getAsText returns null rather than "" when nothing is held.
     */
    public static class StringIntrospector implements TypeIntrospector<String>
    {
        private String mString;

        @Override
        public void setValue(String value)
        {
            mString = value;
            if (mString != null && mString.equals(""))
            {
                mString = null;
            }
        }

        @Override
        public String getValue()
        {
            return mString;
        }

        @Override
        public String getAsText()
        {
            return mString;
        }

        @Override
        public void setFromText(String text)
        {
            setValue(text);
        }
    }

    public static class BooleanIntrospector implements TypeIntrospector<Boolean>
    {
        private Boolean mBoolean;

        @Override
        public void setValue(Boolean value)
        {
            mBoolean = value;
        }

        @Override
        public Boolean getValue()
        {
            return mBoolean;
        }

        @Override
        public String getAsText()
        {
            return mBoolean == null ? "" : mBoolean.toString();
        }

        @Override
        public void setFromText(String text)
        {
            // Never yields null: "on" in any case, which a checked HTML checkbox sends by default,
            // or "true" in any case gives true, and anything else, including null or blank, gives
            // false.
            mBoolean = "on".equalsIgnoreCase(text) || Boolean.valueOf(text);
        }
    }

    /**
     * Reads and writes with the MM/dd/yy pattern; text that fails to parse becomes an
     * IllegalArgumentException carrying the text, which introspect rethrows unwrapped.
     */
    public static class DateTimeIntrospector implements TypeIntrospector<DateTime>
    {
        private DateTime mDateTime;

        @Override
        public void setValue(DateTime value)
        {
            mDateTime = value;
        }

        @Override
        public DateTime getValue()
        {
            return mDateTime;
        }

        @Override
        public String getAsText()
        {
            return mDateTime == null ? TEXT_DATE_FORMAT : DEFAULT_FORMAT.format(mDateTime);
        }

        @Override
        public void setFromText(String text)
        {
            try
            {
                mDateTime = text == null || text.equals("") || text.equals(TEXT_DATE_FORMAT) ? null : DEFAULT_FORMAT.parse(text);
            }
            catch (DateFormat.ParseException e)
            {
                throw new IllegalArgumentException(text);
            }
        }
    }

    public static class TimeIntrospector implements TypeIntrospector<Time>
    {
        private Time mTime;

        @Override
        public void setValue(Time value)
        {
            mTime = value;
        }

        @Override
        public Time getValue()
        {
            return mTime;
        }

        @Override
        public String getAsText()
        {
            // The formatter works on a DateTime, so the time is combined with a newly constructed
            // Date before formatting.
            return mTime == null ? TEXT_TIME_FORMAT : TIME_FORMAT.format(new DateTime(new Date(), mTime));
        }

        @Override
        public void setFromText(String text)
        {
            try
            {
                mTime = text == null || text.equals("") || text.equals(TEXT_TIME_FORMAT) ? null : TIME_FORMAT.parse(text).getTime();
            }
            catch (DateFormat.ParseException e)
            {
                throw new IllegalArgumentException(text);
            }
        }
    }

    public static class DateIntrospector implements TypeIntrospector<Date>
    {
        private Date mDate;

        @Override
        public void setValue(Date value)
        {
            mDate = value;
        }

        @Override
        public Date getValue()
        {
            return mDate;
        }

        @Override
        public String getAsText()
        {
            return mDate == null ? LONG_TEXT_DATE_FORMAT : LONG_FORMAT.format(mDate);
        }

        @Override
        public void setFromText(String text)
        {
            try
            {
                // A hyphen selects the yyyy-MM-dd format and any other text the MM/dd/yyyy format,
                // while getAsText always writes MM/dd/yyyy; only the longer pattern text is read
                // as null.
                mDate = text == null || text.equals("") || text.equals(LONG_TEXT_DATE_FORMAT) ? null : text.contains("-") ? SHORT_FORMAT.parse(text).getDate() : LONG_FORMAT
                        .parse(text).getDate();
            }
            catch (DateFormat.ParseException e)
            {
                throw new IllegalArgumentException(text);
            }
        }
    }

}
