package com.renvilia.jdk.lang;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

public class LangUtil
{
    /**
     * Marks a field that takes part in equals(Object, Object).
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EqualityMember
    {
    }

    private LangUtil()
    {
    }

    /**
     * True when both are of the same class and every @EqualityMember field of that class and its
     * superclasses holds equal values, nulls included.
     */
    public static boolean equals(Object a, Object b)
    {
        if (a == b)
        {
            return true;
        }
        if (a == null || b == null || !a.getClass().equals(b.getClass()))
        {
            return false;
        }
        try
        {
            for (Class<?> clazz = a.getClass(); clazz != null; clazz = clazz.getSuperclass())
            {
                for (Field field : clazz.getDeclaredFields())
                {
                    if (field.isAnnotationPresent(EqualityMember.class))
                    {
                        field.setAccessible(true);
                        final Object valueA = field.get(a);
                        final Object valueB = field.get(b);
                        if (valueA == null ? valueB != null : !valueA.equals(valueB))
                        {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
