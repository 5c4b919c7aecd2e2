/*
 * Pins down the StringUtil helpers through worked inputs. It covers join and split,
 * find-and-replace, padding and truncation, membership and search, and conversion between enum
 * constants and display text. It also covers masking of null and empty values, random strings, and
 * the argument checks that throw IllegalArgumentException.
 */
package com.renvilia.jdk.util;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StringUtilTest
{
    /**
     * The constants contain underscores so that display-name conversion can be checked in both
     * directions.
     */
    private enum Shade
    {
        DARK_RED, LIGHT_BLUE
    }

    @Test
    public void joinsSplitsAndReplaces()
    {
        assertEquals("a-b-c", StringUtil.join(Arrays.asList("a", "b", "c"), "-"));
        assertEquals("", StringUtil.join(Collections.emptyList(), "-"));
        assertEquals("x,y", StringUtil.join(new String[]{"x", "y"}, ","));
        // The count form repeats one string with the delimiter between copies: ab three times
        // gives ab/ab/ab.
        assertEquals("ab/ab/ab", StringUtil.join("ab", "/", 3));

        // split keeps empty pieces at both ends and between adjacent delimiters, so a::::b split
        // on :: gives a, empty, b. An empty input gives an empty list, not a list holding one
        // empty string.
        assertEquals(Arrays.asList("", "a", "b", ""), StringUtil.split(",a,b,", ","));
        assertEquals(Arrays.asList("a", "", "b"), StringUtil.split("a::::b", "::"));
        assertEquals(Collections.singletonList("abc"), StringUtil.split("abc", ","));
        assertTrue(StringUtil.split("", ",").isEmpty());

        assertEquals("a+b+c", StringUtil.findAndReplace("a b c", " ", "+"));
        // A null replacement deletes each match, and an empty search string leaves the input
        // unchanged.
        assertEquals("abc", StringUtil.findAndReplace("a b c", " ", null));
        assertEquals("a b", StringUtil.findAndReplace("a b", "", "x"));
    }

    @Test
    public void padsAndTruncates()
    {
        assertEquals("007", StringUtil.padInFront("7", "0", 3));
        assertEquals("7..", StringUtil.padOnEnd("7", ".", 3));
        // A null input is padded from nothing, and input already longer than the width is returned
        // whole.
        assertEquals("--", StringUtil.padInFront(null, "-", 2));
        assertEquals("long", StringUtil.padOnEnd("long", ".", 2));

        // truncateBeginning keeps the last characters and truncateEnd keeps the first. Input
        // shorter than the limit is returned as it is.
        assertEquals("def", StringUtil.truncateBeginning("abcdef", 3));
        assertEquals("abc", StringUtil.truncateEnd("abcdef", 3));
        assertEquals("ab", StringUtil.truncateEnd("ab", 3));
    }

    @Test
    public void matchesAndFinds()
    {
        assertTrue(StringUtil.whereIn(new String[]{"a", "b"}, "b"));
        assertFalse(StringUtil.whereIn(new String[]{"a", "b"}, "B"));
        // whereIn matches case-sensitively unless the third argument is false.
        assertTrue(StringUtil.whereIn(new String[]{"a", "b"}, "B", false));
        assertFalse(StringUtil.whereIn(new String[0], "a"));

        // firstIndexOf returns the earliest position of any given string at or after the start.
        // From 0, b at 2 comes before a at 5; from 3, only a at 5 remains.
        assertEquals(2, StringUtil.firstIndexOf("xxbyya", 0, "a", "b"));
        assertEquals(5, StringUtil.firstIndexOf("xxbyya", 3, "a", "b"));
        assertEquals(-1, StringUtil.firstIndexOf("xxbyya", 0, "z"));
    }

    @Test
    public void convertsNames()
    {
        assertEquals("Hello", StringUtil.initialCaps("hELLO"));
        assertEquals("", StringUtil.initialCaps(""));
        assertEquals("firstName", StringUtil.toCamelCase("FIRST_NAME", false));
        assertEquals("FirstName", StringUtil.toCamelCase("first_name", true));
        // DARK_RED becomes Dark Red. getEnumNameFromDisplay with "_" turns Light Blue back into a
        // name that valueOf accepts.
        assertEquals("Dark Red", StringUtil.getDisplayName(Shade.DARK_RED));
        assertArrayEquals(new String[]{"Dark Red", "Light Blue"}, StringUtil.getDisplayNames(Shade.values()));
        assertEquals(Shade.LIGHT_BLUE, Shade.valueOf(StringUtil.getEnumNameFromDisplay("Light Blue", "_")));
    }

    @Test
    public void masksNullsAndEmpties()
    {
        assertEquals("", StringUtil.maskNullString(null));
        assertEquals(0, StringUtil.maskEmptyArray(null).length);
        // maskEmptyArray gives an empty array for null and for a single empty string. An array of
        // two empty strings comes back as the same instance.
        assertEquals(0, StringUtil.maskEmptyArray(new String[]{""}).length);
        final String[] kept = {"", ""};
        assertSame(kept, StringUtil.maskEmptyArray(kept));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty(" "));
    }

    @Test
    public void generatesRandomStrings()
    {
        final String s = StringUtil.generateRandomString(200);
        assertEquals(200, s.length());
        // Without an alphabet the characters are digits and ASCII letters; the second argument
        // limits them to its own characters.
        assertTrue(s.matches("[0-9A-Za-z]+"));
        assertTrue(StringUtil.generateRandomString(50, "xy").matches("[xy]{50}"));
    }

    @Test
    public void refusesNullAndNegativeArguments()
    {
        try
        {
            // Both nulls are reported in one message, so it must name list and delim together.
            StringUtil.join((List<?>) null, null);
            fail("null list and delimiter");
        }
        catch (IllegalArgumentException expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().contains("list") && expected.getMessage().contains("delim"));
        }
        try
        {
            StringUtil.truncateEnd("abc", -1);
            fail("negative length");
        }
        catch (IllegalArgumentException expected)
        {
            assertTrue(expected.getMessage().contains("maxLength"));
        }
    }
}
