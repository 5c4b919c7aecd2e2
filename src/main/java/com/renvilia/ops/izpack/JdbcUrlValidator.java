/*
 * Accepts the panel's input only when it has exactly one field whose text starts with a MySQL,
 * PostgreSQL, Oracle or H2 JDBC prefix.
 */
package com.renvilia.ops.izpack;

import com.izforge.izpack.panels.ProcessingClient;
import com.izforge.izpack.panels.Validator;

import java.util.ArrayList;
import java.util.List;

public class JdbcUrlValidator implements Validator {

    @Override
    public boolean validate(ProcessingClient client) {
        List<String> values = getValues(client);
        if (values.size() == 1) {
            String jdbcUrl = values.get(0);
            if (jdbcUrl.startsWith("jdbc:")) {
                return jdbcUrl.startsWith("jdbc:mysql:") || jdbcUrl.startsWith("jdbc:postgresql:") || jdbcUrl.startsWith("jdbc:oracle:") || jdbcUrl.startsWith("jdbc:h2:");
            }
        }
        return false;
    }

    private List<String> getValues(ProcessingClient client) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < client.getNumFields(); i++) {
            values.add(client.getFieldContents(i));
        }
        return values;
    }
}
