/*
 * Tests JdbcUrlValidator through a stub ProcessingClient built from literal field strings: MySQL,
 * PostgreSQL, Oracle thin and H2 URLs must pass, while another jdbc subprotocol, a URL without the
 * jdbc prefix, and two fields at once must fail.
 */
package com.renvilia.ops.izpack;

import com.izforge.izpack.panels.ProcessingClient;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JdbcUrlValidatorTest {

    /**
     * getText reads the first field, so it throws if called with no fields; hasParams false and
     * null params leave the validator without configuration.
     */
    private static ProcessingClient client(final String... fields) {
        return new ProcessingClient() {
            public int getNumFields() { return fields.length; }
            public String getFieldContents(int index) { return fields[index]; }
            public String getText() { return fields[0]; }
            public boolean hasParams() { return false; }
            public Map<String, String> getValidatorParams() { return null; }
        };
    }

    @Test
    public void acceptsTheFourSupportedDatabases() {
        JdbcUrlValidator validator = new JdbcUrlValidator();
        assertTrue(validator.validate(client("jdbc:mysql://localhost:3306/rv")));
        assertTrue(validator.validate(client("jdbc:postgresql://localhost/rv")));
        assertTrue(validator.validate(client("jdbc:oracle:thin:@localhost:1521:rv")));
        assertTrue(validator.validate(client("jdbc:h2:mem:rv")));
    }

    @Test
    public void refusesOtherUrlsAndFieldCounts() {
        JdbcUrlValidator validator = new JdbcUrlValidator();
        assertFalse(validator.validate(client("jdbc:sqlserver://localhost")));
        assertFalse(validator.validate(client("mysql://localhost/rv")));
        // Both URLs are valid H2 ones, so only the field count can cause this refusal.
        assertFalse(validator.validate(client("jdbc:h2:mem:a", "jdbc:h2:mem:b")));
    }
}
