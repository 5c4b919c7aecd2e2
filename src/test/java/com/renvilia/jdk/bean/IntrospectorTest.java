/*
 * Exercises Introspector.introspect, which builds a bean of a given class from a request, and
 * getBeanPropertyAsString, which renders one property back as text. Url-encoded requests come from
 * the form helper and a multipart one from a hand-built body. FormBean holds one property of each
 * type under test. Color and ColorIntrospector show how to register a type that has no built-in
 * conversion. The expectations cover trimming, repeated names that fill arrays, lists and sets,
 * blank values for primitives, two date layouts and the exceptions thrown for values that do not
 * fit.
 */
package com.renvilia.jdk.bean;

import com.renvilia.jdk.io.MultipartHandler.FileField;
import com.renvilia.jdk.lang.Date;
import com.renvilia.jdk.lang.DateTime;
import com.renvilia.jdk.lang.Time;
import com.renvilia.jdk.servlet.Request;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class IntrospectorTest
{
    /**
     * file and files have only setters, so bindsAMultipartUpload reads mFile and mFiles directly.
     * notify has only a getter and is never bound, so it renders as empty text.
     */
    public static class FormBean
    {
        private String mName;
        private int mCount;
        private Integer mAmount;
        private long mTotal;
        private boolean mActive;
        private BigDecimal mPrice;
        private Date mStartDate;
        private Date mEndDate;
        private DateTime mStamp;
        private Time mAt;
        private Integer[] mNumbers;
        private List<Integer> mIds;
        private Set<String> mLabels;
        private FileField mFile;
        private FileField[] mFiles;
        private Double mRate;
        private int[] mScores;
        private Boolean mNotify;

        public String getName() { return mName; }
        public void setName(String name) { mName = name; }
        public int getCount() { return mCount; }
        public void setCount(int count) { mCount = count; }
        public Integer getAmount() { return mAmount; }
        public void setAmount(Integer amount) { mAmount = amount; }
        public long getTotal() { return mTotal; }
        public void setTotal(long total) { mTotal = total; }
        public boolean isActive() { return mActive; }
        public void setActive(boolean active) { mActive = active; }
        public BigDecimal getPrice() { return mPrice; }
        public void setPrice(BigDecimal price) { mPrice = price; }
        public Date getStartDate() { return mStartDate; }
        public void setStartDate(Date startDate) { mStartDate = startDate; }
        public Date getEndDate() { return mEndDate; }
        public void setEndDate(Date endDate) { mEndDate = endDate; }
        public DateTime getStamp() { return mStamp; }
        public void setStamp(DateTime stamp) { mStamp = stamp; }
        public Time getAt() { return mAt; }
        public void setAt(Time at) { mAt = at; }
        public Integer[] getNumbers() { return mNumbers; }
        public void setNumbers(Integer[] numbers) { mNumbers = numbers; }
        public List<Integer> getIds() { return mIds; }
        public void setIds(List<Integer> ids) { mIds = ids; }
        public Set<String> getLabels() { return mLabels; }
        public void setLabels(Set<String> labels) { mLabels = labels; }
        public void setFile(FileField file) { mFile = file; }
        public void setFiles(FileField[] files) { mFiles = files; }
        public Double getRate() { return mRate; }
        public void setRate(Double rate) { mRate = rate; }
        public int[] getScores() { return mScores; }
        public void setScores(int[] scores) { mScores = scores; }
        public Boolean getNotify() { return mNotify; }
    }

    /**
     * Has only a package-private constructor and no built-in text form, so binding it relies on
     * the registered ColorIntrospector.
     */
    public static class Color
    {
        private final String mName;

        Color(String name) { mName = name; }
    }

    /**
     * setFromText upper-cases its input, so "red" binds as RED, and getAsText returns that name
     * unchanged.
     */
    public static class ColorIntrospector implements Introspector.TypeIntrospector<Color>
    {
        private Color mColor;

        public void setValue(Color value) { mColor = value; }
        public Color getValue() { return mColor; }
        public String getAsText() { return mColor.mName; }
        public void setFromText(String s) { mColor = new Color(s.toUpperCase()); }
    }

    public static class PaintBean
    {
        private Color mColor;

        public Color getColor() { return mColor; }
        public void setColor(Color color) { mColor = color; }
    }

    /**
     * Arguments alternate name and value. Repeating a name adds another value under it, which is
     * how the tests send arrays and collections. An odd count of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Request form(String... pairs)
    {
        final MockHttpServletRequest req = new MockHttpServletRequest("POST", "/");
        req.setContentType("application/x-www-form-urlencoded");
        for (int i = 0; i < pairs.length; i += 2)
        {
            req.addParameter(pairs[i], pairs[i + 1]);
        }
        return new Request(req);
    }

    @Test
    public void bindsAUrlEncodedForm() throws Exception
    {
        // The input includes a padded name, a long beyond the int range, a checkbox-style "on",
        // two date layouts for Date, a DateTime and a Time, and repeated names for an array, a
        // list and a set. It also includes a name that no property takes, which must not fail the
        // bind.
        final FormBean bean = Introspector.introspect(FormBean.class, form("name", " Ann ", "count", "3", "amount", "7",
                "total", "9000000000", "active", "on", "price", "12.50", "startDate", "03/05/2024", "endDate", "2024-12-31",
                "stamp", "07/04/26", "at", "13:45", "numbers", "1", "numbers", "2", "ids", "4", "ids", "5",
                "labels", "a", "labels", "b", "labels", "a", "unknown", "x"));

        // Leading and trailing spaces are dropped from the text value.
        assertEquals("Ann", bean.getName());
        assertEquals(3, bean.getCount());
        assertEquals(Integer.valueOf(7), bean.getAmount());
        assertEquals(9000000000L, bean.getTotal());
        assertTrue(bean.isActive());
        assertEquals(new BigDecimal("12.50"), bean.getPrice());
        assertEquals("03/05/2024", Introspector.getBeanPropertyAsString(bean, "startDate"));
        // 2024-12-31 is accepted on input but rendered in the MM/dd/yyyy layout as 12/31/2024.
        assertEquals("12/31/2024", Introspector.getBeanPropertyAsString(bean, "endDate"));
        // The DateTime keeps the two-digit year it was given.
        assertEquals("07/04/26", Introspector.getBeanPropertyAsString(bean, "stamp"));
        assertEquals("13:45", Introspector.getBeanPropertyAsString(bean, "at"));
        assertArrayEquals(new Integer[]{1, 2}, bean.getNumbers());
        assertEquals(Arrays.asList(4, 5), bean.getIds());
        // The duplicate "a" collapses because the target is a Set.
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), bean.getLabels());
    }

    @Test
    public void bindsBlankPrimitivesDecimalsAndPrimitiveArrays() throws Exception
    {
        // A blank value leaves an int at 0, and a blank inside a repeated int array becomes 0 in
        // that slot: 4, blank, 6 gives {4, 0, 6}.
        final FormBean bean = Introspector.introspect(FormBean.class, form("count", "", "rate", "1.5",
                "scores", "4", "scores", "", "scores", "6"));

        assertEquals(0, bean.getCount());
        assertEquals(Double.valueOf(1.5), bean.getRate());
        assertArrayEquals(new int[]{4, 0, 6}, bean.getScores());
    }

    @Test
    public void bindsAWholeRequestToTheValueNamedLikeTheClass() throws Exception
    {
        // When the target class is not a bean, the parameter named after the class's simple name,
        // Integer here, supplies the value.
        assertEquals(Integer.valueOf(42), Introspector.introspect(Integer.class, form("Integer", "42")));
    }

    @Test
    public void refusesValuesThatDoNotFit() throws Exception
    {
        try
        {
            // Two values for a single-valued int property are refused with IntrospectionException.
            Introspector.introspect(FormBean.class, form("count", "1", "count", "2"));
            fail("two values for one int");
        }
        catch (Introspector.IntrospectionException expected)
        {
        }
        try
        {
            // February 30 fails date parsing; the IllegalArgumentException's message is exactly
            // the rejected text.
            Introspector.introspect(FormBean.class, form("startDate", "02/30/2024"));
            fail("no such day");
        }
        catch (IllegalArgumentException expected)
        {
            assertEquals("02/30/2024", expected.getMessage());
        }
        try
        {
            // A non-numeric Integer surfaces as a bare NumberFormatException.
            Introspector.introspect(FormBean.class, form("amount", "seven"));
            fail("not a number");
        }
        catch (NumberFormatException expected)
        {
        }
    }

    @Test
    public void bindsAMultipartUpload() throws Exception
    {
        // Each part starts with --XyZ and the body ends with --XyZ--, matching the boundary in the
        // content type. Two parts share the name files, so they fill the FileField array in order.
        final String body = "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"name\"\r\n\r\nBob\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nalpha\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"files\"; filename=\"b.txt\"\r\n\r\nbeta\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"files\"; filename=\"c.txt\"\r\n\r\ngamma\r\n"
                + "--XyZ--\r\n";
        final MockHttpServletRequest req = new MockHttpServletRequest("POST", "/");
        req.setContentType("multipart/form-data; boundary=XyZ");
        req.setContent(body.getBytes(StandardCharsets.UTF_8));

        final FormBean bean = Introspector.introspect(FormBean.class, new Request(req));

        assertEquals("Bob", bean.getName());
        assertEquals("a.txt", bean.mFile.getFileName());
        assertEquals("alpha", new String(bean.mFile.getBytes(), StandardCharsets.UTF_8));
        assertEquals(2, bean.mFiles.length);
        assertEquals("c.txt", bean.mFiles[1].getFileName());
        assertEquals("gamma", new String(bean.mFiles[1].getBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void rendersPropertiesAsText() throws Exception
    {
        final FormBean bean = Introspector.introspect(FormBean.class, form("startDate", "1999-01-02", "at", "08:05", "total", "12"));

        assertEquals("01/02/1999", Introspector.getBeanPropertyAsString(bean, "startDate"));
        assertEquals("08:05", Introspector.getBeanPropertyAsString(bean, "at"));
        assertEquals("12", Introspector.getBeanPropertyAsString(bean, "total"));
        // An unset Date renders as its pattern MM/dd/yyyy. An unset BigDecimal and the getter-only
        // Boolean render as empty text.
        assertEquals("MM/dd/yyyy", Introspector.getBeanPropertyAsString(bean, "endDate"));
        assertEquals("", Introspector.getBeanPropertyAsString(bean, "price"));
        assertEquals("", Introspector.getBeanPropertyAsString(bean, "notify"));
    }

    @Test
    public void registersAnIntrospectorForANewTypeOnce() throws Exception
    {
        // The second call to registerIntrospector for the same Color class throws
        // IntrospectionException.
        Introspector.registerIntrospector(Color.class, ColorIntrospector.class);
        final PaintBean bean = Introspector.introspect(PaintBean.class, form("color", "red"));
        assertEquals("RED", Introspector.getBeanPropertyAsString(bean, "color"));
        try
        {
            Introspector.registerIntrospector(Color.class, ColorIntrospector.class);
            fail("second registration");
        }
        catch (Introspector.IntrospectionException expected)
        {
        }
    }
}
