/*
 * Runs the installer's ConfigurationAction against a temporary install directory. install builds
 * two small war files, each holding an old properties entry and an index page; it also writes two
 * winstone property files and sets the installer variables. configure sets the auth and email
 * choices, runs executeAction and loads the properties file written into the install directory.
 * run then applies one pack's step with the pack name, install path and a JRE path. The tests
 * check the written properties for each auth and email kind, that a failed step leaves the war and
 * properties as they were, and that each pack updates its target.
 */
package com.renvilia.ops.izpack;

import com.izforge.izpack.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;
import com.renvilia.jdk.io.IOUtil;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ConfigurationActionTest {

    /**
     * Every method of this proxy returns null, so the action's calls to the handler do nothing. A
     * handler method with a primitive return type would throw NullPointerException.
     */
    private static final AbstractUIProcessHandler HANDLER = (AbstractUIProcessHandler) Proxy.newProxyInstance(
        ConfigurationActionTest.class.getClassLoader(), new Class<?>[]{AbstractUIProcessHandler.class}, (proxy, method, args) -> null);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File installPath;
    private AutomatedInstallData data;

    @Before
    public void install() throws IOException {
        installPath = folder.getRoot();
        // Both wars get the same two entries, so later checks can tell a replaced properties entry
        // from a carried-over index.html.
        for (String war : new String[]{"obsidian.war", "standaloneObsidianAdmin.war"}) {
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(installPath, war)))) {
                zos.putNextEntry(new ZipEntry("WEB-INF/classes/com.renvilia.properties"));
                zos.write("old=1".getBytes());
                zos.putNextEntry(new ZipEntry("index.html"));
                zos.write("<p>hi</p>".getBytes());
            }
        }
        folder.newFolder("standalone");
        folder.newFolder("winstone");
        Files.write(new File(installPath, "winstone/winstone.properties").toPath(), "httpPort=8080".getBytes());
        Files.write(new File(installPath, "winstone/winstoneAdminOnly.properties").toPath(), "httpPort=8081".getBytes());

        // The installer holds one AutomatedInstallData per JVM
        data = AutomatedInstallData.getInstance() == null ? new AutomatedInstallData() : AutomatedInstallData.getInstance();
        // The install path is set again every time because the shared instance may still point at
        // an earlier test's folder.
        data.setInstallPath(installPath.getPath());
        // A fresh list clears packs that an earlier test selected on the shared instance.
        data.selectedPacks = new ArrayList<Pack>();
        // These are the values the property assertions look for; for example, database.url comes
        // back as com.renvilia.obsidian.db.url, and licence.key is empty.
        String[][] variables = {{"log.path", "/var/log/rv.log"}, {"licence.key", ""}, {"company.name", "Acme"},
            {"database.url", "jdbc:h2:mem:rv"}, {"database.username", "sa"}, {"database.password", "pw"},
            {"database.max.connections", "10"}, {"database.connection.timeout", "3000"}, {"database.table.prefix", "rv_"},
            {"db.schema", "public"}, {"auth.type", "db"}, {"email.type", "no"}, {"smtp.host", "mail.local"},
            {"smtp.port", "465"}, {"smtp.user", "u"}, {"smtp.pass", "p"}, {"tls.ssl", "false"}, {"auth.classname", "com.acme.Auth"},
            {"ldap.url", "ldap://localhost"}, {"ldap.base.dn", "dc=acme"}, {"ldap.base.attribute", "uid"}, {"accessDN", "cn=r"},
            {"writeDN", "cn=w"}, {"adminDN", "cn=a"}, {"limitedReadDN", "cn=l"}, {"restApiDN", "cn=api"},
            {"securityAuthorization", "simple"}};
        for (String[] variable : variables) {
            data.setVariable(variable[0], variable[1]);
        }
    }

    private void select(String... packs) {
        for (String pack : packs) {
            // Each pack is built with the same fixed arguments; only its name varies.
            data.selectedPacks.add(new Pack(pack, null, "", null, null, false, true, false, null, true));
        }
    }

    private Properties configure(String authType, String emailType) throws IOException {
        // A null authType removes auth.type altogether, so the unset case is covered rather than
        // an empty value.
        if (authType == null) {
            data.getVariables().remove("auth.type");
        } else {
            data.setVariable("auth.type", authType);
        }
        data.setVariable("email.type", emailType);
        // executeAction writes com.renvilia.properties into the install directory, and the file is
        // read back from there.
        new ConfigurationAction().executeAction(data, HANDLER);
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(new File(installPath, "com.renvilia.properties"))) {
            props.load(in);
        }
        return props;
    }

    private void run(String pack) {
        // The arguments are the pack name, the install directory and a JRE path. The last test
        // expects a javaHome taken from JAVA_HOME, or /opt/jdk, this path without /jre, when
        // JAVA_HOME is unset.
        new ConfigurationAction().run(HANDLER, new String[]{pack, installPath.getPath(), "/opt/jdk/jre"});
    }

    private static String entry(File zip, String name) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(name);
            // getBytes with close set to true closes the entry stream, and try-with-resources
            // closes the ZipFile. A missing entry gives null.
            return entry == null ? null : new String(IOUtil.getBytes(zipFile.getInputStream(entry), true));
        }
    }

    @Test
    public void writesThePropertiesForEachAuthenticationAndEmailKind() throws IOException {
        Properties props = configure("db", "no");
        assertEquals("com.renvilia.suite.security.DBAuthenticator", props.getProperty("com.renvilia.suite.security.Authenticator"));
        assertEquals("jdbc:h2:mem:rv", props.getProperty("com.renvilia.obsidian.db.url"));
        assertEquals("/var/log/rv.log", props.getProperty("log4j.appender.FILE.File"));
        // With email type no, no SMTP host is written.
        assertNull(props.getProperty("mail.smtp.host"));

        // For an auth type other than db or ldap, the authenticator class comes from
        // auth.classname. ssl email puts smtp.port on the socket factory port and writes no
        // STARTTLS flag.
        props = configure("other", "ssl");
        assertEquals("com.acme.Auth", props.getProperty("com.renvilia.suite.security.Authenticator"));
        assertEquals("465", props.getProperty("mail.smtp.socketFactory.port"));
        assertEquals("p", props.getProperty("mail.smtp.password"));
        assertNull(props.getProperty("mail.smtp.starttls.enable"));

        // ldap writes the base DN and role DNs from the LDAP variables, and tls turns STARTTLS on.
        // The SSL socket factory class appears only after tls.ssl is set to true.
        props = configure("ldap", "tls");
        assertEquals("com.renvilia.suite.security.LdapAuthenticator", props.getProperty("com.renvilia.suite.security.Authenticator"));
        assertEquals("dc=acme", props.getProperty("com.renvilia.suite.security.LdapAuthenticator.dn.base"));
        assertEquals("cn=api", props.getProperty("com.renvilia.suite.security.LdapAuthenticator.role.api.dn"));
        assertEquals("true", props.getProperty("mail.smtp.starttls.enable"));
        assertNull(props.getProperty("mail.smtp.socketFactory.class"));

        data.setVariable("tls.ssl", "true");
        assertEquals("javax.net.ssl.SSLSocketFactory", configure("ldap", "tls").getProperty("mail.smtp.socketFactory.class"));

        // An unset auth.type and a missing variable
        data.getVariables().remove("company.name");
        // Without auth.type the DB authenticator is chosen, and a missing company.name yields an
        // empty licence name rather than a failure.
        props = configure(null, "no");
        assertEquals("com.renvilia.suite.security.DBAuthenticator", props.getProperty("com.renvilia.suite.security.Authenticator"));
        assertEquals("", props.getProperty("com.renvilia.obsidian.licence.name"));
        assertEquals("sa", props.getProperty("com.renvilia.obsidian.db.userId"));
    }

    @Test
    public void aFailedJobKeepsTheOriginalWarAndThePropertiesAndReportsTheFailure() throws IOException {
        select("Obsidian WAR");
        configure("db", "no");
        File war = new File(installPath, "obsidian.war");
        // Seeded random bytes barely compress, so app.jar stays larger than the 4096 bytes kept
        // below and the cut lands inside it.
        byte[] random = new byte[8192];
        new Random(1).nextBytes(random);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(war))) {
            zos.putNextEntry(new ZipEntry("WEB-INF/classes/com.renvilia.properties"));
            zos.write("old=1".getBytes());
            zos.putNextEntry(new ZipEntry("WEB-INF/lib/app.jar"));
            zos.write(random);
        }
        // A war cut short inside app.jar
        byte[] damaged = Arrays.copyOf(Files.readAllBytes(war.toPath()), 4096);
        Files.write(war.toPath(), damaged);
        try {
            // Running the pack against the damaged war must end in a RuntimeException.
            run("Obsidian WAR");
            fail("a damaged war");
        } catch (RuntimeException expected) {
        }
        // The war must still be byte for byte the damaged file, and the properties file must still
        // exist.
        assertArrayEquals(damaged, Files.readAllBytes(war.toPath()));
        assertTrue(new File(installPath, "com.renvilia.properties").exists());
    }

    @Test
    public void configuresEachSelectedPackThenDeletesThePropertiesEachTime() throws IOException {
        // Winstone runs last in each round; the properties file is still present after the three
        // earlier steps and gone after Winstone.
        select("Core", "Obsidian WAR", "Obsidian Standalone Admin WAR", "Standalone Obsidian runtime", "Winstone");
        File props = new File(installPath, "com.renvilia.properties");
        String propsText = null;
        // A second install over the first one leaves the winstone files with a single javaHome
        for (int install = 0; install < 2; install++) {
            configure("db", "plain");
            // The text written in this round is what each war and the standalone jar must hold at
            // the end.
            propsText = new String(Files.readAllBytes(props.toPath()));
            run("Obsidian WAR");
            run("Obsidian Standalone Admin WAR");
            run("Standalone Obsidian runtime");
            assertTrue(props.exists());
            run("Winstone");
            assertFalse(props.exists());
        }

        for (String war : new String[]{"obsidian.war", "standaloneObsidianAdmin.war"}) {
            // The properties entry holds the new text, while other entries such as index.html are
            // carried over unchanged.
            assertEquals(propsText, entry(new File(installPath, war), "WEB-INF/classes/com.renvilia.properties"));
            assertEquals("<p>hi</p>", entry(new File(installPath, war), "index.html"));
        }
        // No temp.war is left behind after the wars are rewritten.
        assertFalse(new File(installPath, "temp.war").exists());
        assertEquals(propsText, entry(new File(installPath, "standalone/obsidian-props.jar"), "com.renvilia.properties"));

        // The expected javaHome uses forward slashes, so a Windows JAVA_HOME is compared after its
        // backslashes are replaced.
        String javaHome = System.getenv("JAVA_HOME") == null ? "/opt/jdk" : System.getenv("JAVA_HOME").replace('\\', '/');
        // Exactly one javaHome line is expected after two installs, so the second install must not
        // add another.
        assertEquals("httpPort=8080\njavaHome=" + javaHome,
            new String(Files.readAllBytes(new File(installPath, "winstone/winstone.properties").toPath())));
        assertEquals("httpPort=8081\njavaHome=" + javaHome,
            new String(Files.readAllBytes(new File(installPath, "winstone/winstoneAdminOnly.properties").toPath())));
    }
}
