package com.renvilia.jdk.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**Static helper methods for working with Strings
 */
public class StringUtil {

    /**
     * Letters used by generateRandomString(int) through VALID_CHARS.
     */
    public static final String VALID_ALPHA_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final String VALID_DIGITS_CHARS = "0123456789";
    /**
     * Digits come first, then upper-case and then lower-case letters.
     */
    public static final String VALID_CHARS = VALID_DIGITS_CHARS + VALID_ALPHA_CHARS;

    /**Efficiently combines elements of the specified list, placing the specified delimiter String between each
     * element
     * @param list the non-null List that holds the objects to be combined
     * @param delim the non-null delimiter to insert between each element in list (which may be the empty String)
     * @return the combined String
     */
    public static final String join(List<?> list, String delim) {
        ArgValidator.start()
            .isNotNull(list, "list")
            .isNotNull(delim, "delim")
            .check();

        StringBuilder result = new StringBuilder();
        Iterator<?> iter = list.iterator();
        // Only the first element goes in without a delimiter, so the delimiter appears only
        // between elements: [a, b, c] with "-" gives "a-b-c". An empty list gives "". A null
        // element is written as "null".
        if (iter.hasNext()) result.append(iter.next());
        while (iter.hasNext()) {
            result.append(delim);
            result.append(iter.next());
        }

        return result.toString();
    }

    /**Efficiently combines elements of the specified array, placing the specified delimiter String between each
     * element
     * @param s the non-null Strings to be combined
     * @param delim the non-null delimiter to insert between each element in s (which may be the empty String)
     * @return the combined String
     */
    public static final String join(String[] s, String delim) {
        return join(Arrays.asList(s), delim);
    }

    /**Copies the specified string a specified number of times, combined into a single String
     * @param val the non-null String to copy
     * @param delim the non-null delimiter to insert between each copy of val (which may be the empty String)
     * @param times the non-negative number of times to make the copies
     * @return the combined String
     */
    public static final String join(String val, String delim, int times) {
        ArgValidator.start()
            .isNotNull(val, "val")
            .isNotNull(delim, "delim")
            .isNotNegative(times, "times")
            .check();

        String[] vals = new String[times];
        Arrays.fill(vals, val);
        return join(vals, delim);
    }

    /**Splits the specified String into a {@link List} of Strings according to occurrences of the specified pattern.
     * According to this definition, a candidate that begins with the specified pattern will have an empty string as
     * the first String in the returned list, and a candidate that ends with the specified pattern will have an empty
     * string as the last String in the returned List. A candidate that does not contain the specified pattern will be
     * returned as a list with a single element, provided the candidate is not empty. An empty candidate String
     * has an empty list returned.
     *
     * @param candidate the non-null String to split
     * @param pattern the non-null pattern to split on
     * @return the non-null, possibly empty List of Strings that resulted from the split.
     */
    public static List<String> split(String candidate, String pattern) {
        ArgValidator.start().isNotNull(candidate, "candidate").isNotNull(pattern, "pattern").check();
        List<String> list = new ArrayList<String>();
        int pos = 0;
        int idx = candidate.indexOf(pattern);
        if (idx >= 0) {
            // Text before the first match, which is empty when the candidate starts with the
            // pattern.
            list.add(candidate.substring(pos, idx));

            pos = idx + pattern.length();
            // The length test is checked first. When pos reaches the end, idx keeps the last match
            // instead of becoming -1, and the test below depends on that.
            while ((pos < candidate.length()) && ((idx = candidate.indexOf(pattern, pos)) != -1)) {
                list.add(candidate.substring(pos, idx));
                pos = idx + pattern.length();
            }
            // Adds the trailing piece. When the candidate ends with the pattern, pos equals the
            // length and idx + pattern length equals the length, so an empty string is added.
            if ((pos < candidate.length()) || ((idx + pattern.length()) == candidate.length())) {
                list.add(candidate.substring(pos));
            }
        } else {
            // A candidate without the pattern is returned whole, except "", which gives an empty
            // list.
            if (candidate.length() > 0) list.add(candidate);
        }
        return list;
    }

    /**Finds all instances of oldValue, replacing with newValue. Null-safe: nulls cause no change in the resulting
     * output.
     * @param string the String to make the replacements in (may be null; may also be the empty String)
     * @param oldValue the String to be replaced (if null or empty, no replacement is made)
     * @param newValue the String to use to replace (may be null--which is the same as the empty String)
     * @return the String with oldValue replaced by newValue
     */
    public static String findAndReplace(String string, String oldValue, String newValue) {
        if ((oldValue != null) && (oldValue.length() > 0) && (string != null) && (string.length() > 0)) {
            newValue = (newValue == null) ? "" : newValue;
            int oldValLen = oldValue.length();
            int pos;
            int fromIdx = 0;
            StringBuilder buffer = new StringBuilder(string.length());
            while ((pos = string.indexOf(oldValue, fromIdx)) != -1) {
                buffer.append(string.substring(fromIdx, pos)).append(newValue);
                fromIdx = pos + oldValLen;
            }

            // Skipped when the last match ended the string, to avoid appending an empty tail.
            if (fromIdx != string.length()) {
                buffer.append(string.substring(fromIdx));
            }
            string = buffer.toString();
        }
        return string;
    }

    /**Pads the String with the specified stringToAppend such that the length is at least minSize.
     * If the provided Strings has a length >= minSize, then this method does nothing to the Strings.
     * If the Strings has a length < minSize, then the stringToAppend is prepended to stringToPad repeatedly until the
     * size of the final String is >= minSize. This method is null-safe: if stringToPad is null, then stringToAppend is
     * used to pad the result to a length of at least minSize.
     * @param stringToPad the String to pad (may be null)
     * @param stringToAppend the String to prepend to the String until the length condition is met (must be non-null)
     * @param minSize the minimum length that stringToPad must be padded to
     * @return the String, padded to at least minSize length
     */
    public static String padInFront(String stringToPad, String stringToAppend, int minSize) {
        ArgValidator.start().isNotNull(stringToAppend, "stringToAppend").isNotNegative(minSize, "minSize").check();
        StringBuilder buffer = new StringBuilder(minSize);
        // A null stringToPad is treated as "", so the result is made of padding only.
        if (stringToPad == null) stringToPad = "";
        while(buffer.length() + stringToPad.length() < minSize) {
            buffer.append(stringToAppend);
        }
        buffer.append(stringToPad);
        return buffer.toString();
    }

    /**Pads the String with the specified stringToAppend such that the length is at least minSize.
     * If the provided Strings has a length >= minSize, then this method does nothing to the Strings.
     * If the Strings has a length < minSize, then the stringToAppend is appended to stringToPad repeatedly until the
     * size of the final String is >= minSize. This method is null-safe: if stringToPad is null, then stringToAppend is
     * used to pad the result to a length of at least minSize.
     * @param stringToPad the String to pad (may be null)
     * @param stringToAppend the String to append to the String until the length condition is met (must be non-null)
     * @param minSize the minimum length that stringToPad must be padded to
     * @return the String, padded to at least minSize length
     */
    public static String padOnEnd(String stringToPad, String stringToAppend, int minSize) {
        ArgValidator.start().isNotNull(stringToAppend, "stringToAppend").isNotNegative(minSize, "minSize").check();
        StringBuilder buffer = new StringBuilder(minSize);
        if (stringToPad == null) stringToPad = "";
        buffer.append(stringToPad);
        while(buffer.length() < minSize) {
            buffer.append(stringToAppend);
        }
        return buffer.toString();
    }

    /**Reduces the string length from the beginning, leaving only the last maxLength characters remaining.
     * If the string parameter is null or its length is not greater than maxLength, then it is returned unchanged;
     * otherwise, a new String with its characters truncated to the last maxLength characters are returned
     * @param s the String to truncate, may be null
     * @param maxLength the non-negative length to truncate the String to
     * @return the String with its length truncated to maxLength (if necessary); null if s is null.
     */
    public static String truncateBeginning(String s, int maxLength) {
        ArgValidator.start().isNotNegative(maxLength, "maxLength").check();
        String retVal = s;
        if ((s != null) && (s.length() > maxLength)) {
            retVal = s.substring(s.length() - maxLength, s.length());
        }
        return retVal;
    }

    /**Reduces the string length from the end, leaving only the first maxLength characters remaining.
     * If the string parameter is null or its length is not greater than maxLength, then it is returned unchanged;
     * otherwise, a new String with its characters truncated to the first maxLength characters are returned
     * @param s the String to truncate, may be null
     * @param maxLength the non-negative length to truncate the String to
     * @return the String with its length truncated to maxLength (if necessary); null if s is null.
     */
    public static String truncateEnd(String s, int maxLength) {
        ArgValidator.start().isNotNegative(maxLength, "maxLength").check();
        String retVal = s;
        if ((s != null) && (s.length() > maxLength)) {
            retVal = s.substring(0, maxLength);
        }
        return retVal;
    }

    /**Checks if the specified String is one of the String values in args (equivalent to the Oracle SQL function). A
     * case sensitive match is used.
     * @param args the non-null Strings to match against (may be empty, but no null elements allowed)
     * @param string the String to match
     * @return true if a match is found, false if not. Always returns false if args is empty
     */
    public static final boolean whereIn(String[] args, String string) {
        return whereIn(args, string, true);
    }

    /**Checks if the specified String is one of the String values in args (equivalent to the Oracle SQL function).
     * @param args the non-null Strings to match against (may be empty, but no null elements allowed)
     * @param string the String to match
     * @param matchCase if exact matching should be a requirement. If true, a case-sensitive match is performed; if
     * false, a case-insensitive match is performed
     * @return true if a match is found, false if not. Always returns false if args is empty
     */
    public static final boolean whereIn(String[] args, String string, boolean matchCase) {
        boolean matchFound = false;
        ArgValidator.start().isNotNull(args, "args").isNotNull(string, "string").check();

        // Stops at the first match. A null element of args throws NullPointerException when it is
        // reached.
        for (int i = 0; (i < args.length) && (!matchFound); i++) {
            matchFound = matchCase ? args[i].equals(string) : args[i].equalsIgnoreCase(string);
        }

        return matchFound;
    }

    /**Finds the index in a string of the first matching member of toMatch, starting at fromIdx
     * @param str the String to find within
     * @param fromIdx the index to begin the search from
     * @param toMatch the non-null, non-empty set of Strings to search for in the str
     * @return the index into str at which the first string of toMatch is found; -1 if not found
     */
    public static final int firstIndexOf(String str, int fromIdx, String... toMatch) {
        ArgValidator.start().isNotNull(str, "str").isNotNegative(fromIdx, "fromIdx").isNotNull(toMatch, "toMatch").check();

        int result = -1;
        for (String s : toMatch) {
            int thisResult = str.indexOf(s, fromIdx);
            if (thisResult != -1) {
                // -1 means nothing has been found yet, so it must not take part in Math.min.
                if (result == -1) {
                    result = thisResult;
                } else {
                    result = Math.min(thisResult, result);
                }
            }
        }
        return result;
    }

    /**Applies first-letter capitalization to the String provided. This applies a simplified policy: namely that the
     * first character of the string is upper-cased, and any other characters are lower-cased
     * @param str the String to have initial caps applied, must be non-null
     * @return the String with the capitalization applied
     */
    public static final String initialCaps(String str) {
        ArgValidator.start().isNotNull(str, "str").check();
        return (str.length() > 0) ?
            Character.toUpperCase(str.charAt(0)) + str.substring(1).toLowerCase() : str;
    }

    public static String maskNullString(String s) {
        return s == null ? "" : s;
    }

    // A null array, or one holding a single empty element, becomes an empty array
    public static String[] maskEmptyArray(String[] s) {
        return s == null || s.length == 1 && isEmpty(s[0]) ? new String[0] : s;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // Converts an underscore-separated name (e.g. a database column) to camel case
    public static String toCamelCase(String dbName, boolean initialCaps) {
        StringBuilder sb = new StringBuilder();
        boolean nextCharUpperCase = initialCaps;
        for (int i = 0; i < dbName.length(); i++) {
            char chr = dbName.charAt(i);
            if (chr == '_') {
                nextCharUpperCase = true;
            } else if (nextCharUpperCase) {
                sb.append(Character.toUpperCase(chr));
                nextCharUpperCase = false;
            } else {
                sb.append(Character.toLowerCase(chr));
            }
        }

        return sb.toString();
    }

    /**
     * Names are returned in the same order as enumValues.
     */
    public static <T extends Enum<T>> String[] getDisplayNames(T[] enumValues) {
        String[] names = new String[enumValues.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getDisplayName(enumValues[i]);
        }

        return names;
    }

    // Turns an enum name such as SOME_VALUE into "Some Value"
    public static <T extends Enum<T>> String getDisplayName(T enumValue) {
        StringBuilder sb = new StringBuilder();
        boolean nextCharUpperCase = true;
        String enumName = enumValue.toString();
        for (int i = 0; i < enumName.length(); i++) {
            char chr = enumName.charAt(i);
            if ((chr == '_') || (chr == ' ')) {
                nextCharUpperCase = true;
                sb.append(' ');
            } else if (nextCharUpperCase) {
                sb.append(Character.toUpperCase(chr));
                nextCharUpperCase = false;
            } else {
                sb.append(Character.toLowerCase(chr));
            }
        }

        return sb.toString();
    }

    // Upper-cases the display name; before each upper-case letter, the preceding character is replaced by stringBetweenWords
    public static String getEnumNameFromDisplay(String displayName, String stringBetweenWords) {
        StringBuilder sb = new StringBuilder();
        // displayName must be non-empty, or charAt(0) throws.
        sb.append(displayName.charAt(0));

        for (int i = 1; i < displayName.length(); i++) {
            char chr = displayName.charAt(i);
            char chrUpper = Character.toUpperCase(chr);
            // Characters that upper-casing leaves unchanged, such as digits, also count as upper
            // case. ("Some Value", "_") gives "SOME_VALUE", because the space before V is
            // replaced.
            if ((chr != ' ') && (chr != '_') && (chr == chrUpper)) {
                sb.replace(sb.length() - 1, sb.length(), stringBetweenWords);
            }
            sb.append(chrUpper);
        }

        return sb.toString();
    }

    /**Generates a random String of the specified length using the default set of characters
     * @param len the length of the random String
     * @return the generated String, of the desired length
     */
    public static String generateRandomString(int len) {
        return generateRandomString(len, VALID_CHARS);
    }

    /**Generates a random String of the specified length with the specified validChars
     * @param len the length of the random String
     * @param validChars the non-empty, non-null candidate characters that may appear in the random String
     * @return the generated String, of the desired length
     */
    public static String generateRandomString(int len, String validChars) {
        Random rand = new Random();
        char[] c = new char[len];
        for (int i = 0; i < c.length; i++) {
            int idx = rand.nextInt(validChars.length());
            c[i] = validChars.charAt(idx);
        }

        return new String(c);
    }
}
