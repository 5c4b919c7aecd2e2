/*
 * Builds a properties configuration for the installed server from installer variables and injects
 * it into whichever installed artifact a processing job names. executeAction, which afterPacks
 * also calls, writes com.renvilia.properties into the install directory and stores the selected
 * pack names in the PACKS_LIST system property. run is called once per job: it counts how many
 * selected packs are configurable, dispatches to the handlers that read the properties file back,
 * and deletes the file once the counter shows every configurable pack has been handled.
 * executeAction must therefore run before any run call, and the system property, the file and the
 * static counter are the state they share.
 */
package com.renvilia.ops.izpack;

import com.renvilia.jdk.io.IOUtil;
import com.izforge.izpack.Pack;
import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.PanelAction;
import com.izforge.izpack.installer.PanelActionConfiguration;
import com.izforge.izpack.util.AbstractUIHandler;
import com.izforge.izpack.util.AbstractUIProcessHandler;
import com.izforge.izpack.util.AbstractUIProgressHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * executeAction writes com.renvilia.properties into the install path and records the selected pack
 * names. run then copies that file into whichever pack args[0] names. args[1] is the install path,
 * and args[2] is a fallback Java home.
 */
public class ConfigurationAction extends SimpleInstallerListener implements PanelAction {

    /**
     * System property key written by executeAction and read by run; its value holds one selected
     * pack name per line.
     */
    private static final String PACKS_LIST = "PACKS_LIST";
    /**
     * Counts the run calls that reach the completion check. It is static, so every instance of
     * this class in the JVM shares it.
     */
    private static final AtomicInteger RUN_COUNTER = new AtomicInteger();
    /**
     * Pack names whose jobs use the properties file; the number of these that were selected sets
     * how many run calls happen before cleanup.
     */
    private static final List<String> CONFIGURABLE_PACKS = Arrays.asList("Obsidian WAR",
        "Obsidian Standalone Admin WAR", "Standalone Obsidian runtime", "Winstone");

    @Override
    public void initialize(PanelActionConfiguration configuration) {
        // Nothing to be done here
    }

    /**
     * Requires executeAction to have run first: if PACKS_LIST is unset, getProperty returns null
     * and the split throws a NullPointerException.
     */
    public void run(AbstractUIProcessHandler handler, String[] args) {
        // The trailing newline that executeAction writes yields no empty last element, because
        // String.split drops trailing empty strings.
        String[] packs = System.getProperty(PACKS_LIST).split("\n");
        // A set, so a pack name listed twice is counted once.
        Set<String> configedPacks = new HashSet<String>();
        for (String pack :packs) {
            if (CONFIGURABLE_PACKS.contains(pack)) {
                configedPacks.add(pack);
            }
        }

        // Each handler checks args[0] itself, so only the matching one acts. A failure reaches the
        // ProcessPanel, which reports the job as failed, and is not counted below.
        try {
            handleStandalone(handler, args);
            handleWar(handler, args);
            handleWinstone( handler, args);
            handleJarJar(handler, args);
        } catch (Exception e) {throw new RuntimeException(e);}
        // With "Obsidian WAR" and "Winstone" selected, the size is 2: the first run makes the
        // counter 1 (1 % 2 is 1, no cleanup) and the second makes it 2 (2 % 2 is 0), so the file
        // is deleted and Complete! is logged. The size check comes first, so with no configurable
        // pack there is no division by zero, the counter never moves and the file stays.
        if ((configedPacks.size() != 0) && ( (RUN_COUNTER.incrementAndGet() % configedPacks.size() == 0))) {
            // Deletion waits for the last expected job because each handler before it reads this
            // file through getPropsText.
            new File(args[1], "com.renvilia.properties").delete();
            handler.logOutput("", false);
            handler.logOutput("", false);
            handler.logOutput("Complete!", false);
            handler.logOutput("", false);
            handler.logOutput("Click Next to continue...", false);
        }
    }

    private void handleJarJar(AbstractUIProcessHandler handler, String[] args) {
        if ("jarjar".equals(args[0])) {

        }
    }

    /**
     * The console installer runs no panel actions, so the installer also registers this class as
     * a listener that calls executeAction once the packs are unpacked, in every mode.
     */
    @Override
    public void afterPacks(AutomatedInstallData data, AbstractUIProgressHandler handler) {
        executeAction(data, handler);
    }

    /**
     * Builds the text section by section and writes it, then publishes the pack list. Any
     * exception is only printed, so a later run may find no properties file or no PACKS_LIST.
     */
    @Override
    public void executeAction(AutomatedInstallData data, AbstractUIHandler handler) {
        try {
            String logPath = data.getVariable("log.path");

            String authType = data.getVariable("auth.type");
            String dbUser = data.getVariable("database.username");
            String dbPassword = data.getVariable("database.password");
            String dbUrl = data.getVariable("database.url");
            String dbConns = data.getVariable("database.max.connections");
            String dbConnTimeout = data.getVariable("database.connection.timeout");
            String tablePrefix = data.getVariable("database.table.prefix");
            String dbSchema = data.getVariable("db.schema");
            String licenceKey = data.getVariable("licence.key");
            String companyName = data.getVariable("company.name");
            String emailType = data.getVariable("email.type");

            StringBuilder sb = new StringBuilder();
            // A rolling file appender whose file is the installer's log.path value.
            append(sb, "log4j.rootLogger", "INFO, FILE");
            append(sb, "log4j.appender.FILE", "org.apache.log4j.RollingFileAppender");
            append(sb, "log4j.appender.FILE.layout", "org.apache.log4j.PatternLayout");
            append(sb, "log4j.appender.FILE.layout.ConversionPattern", "%d [%t] %-5p %c - %m%n");
            append(sb, "log4j.appender.FILE.File", logPath);

            // Each property line already ends with a line separator, because Properties.store
            // writes one. Doubling the separator here therefore puts two empty lines between
            // sections.
            String osLineFeed = System.getProperty("line.separator");
            osLineFeed += osLineFeed;
            sb.append(osLineFeed);

            append(sb, "com.renvilia.obsidian.licence.key", licenceKey);
            append(sb, "com.renvilia.obsidian.licence.name", companyName);
            sb.append(osLineFeed);

            append(sb, "com.renvilia.obsidian.db.userId", dbUser);
            append(sb, "com.renvilia.obsidian.db.password", dbPassword);
            append(sb, "com.renvilia.obsidian.db.maxConnections", dbConns);
            append(sb, "com.renvilia.obsidian.db.connectionTimeout", dbConnTimeout);
            append(sb, "com.renvilia.obsidian.db.tablePrefix", tablePrefix);
            append(sb, "com.renvilia.obsidian.db.url", dbUrl);
            append(sb, "com.renvilia.obsidian.db.schema", dbSchema);
            sb.append(osLineFeed);

            // A null auth.type gives the DBAuthenticator.
            if ("ldap".equals(authType)) {
                // The role names are fixed, and only the directory URL, base and DNs come from the
                // installer.
                String ldapUrl = data.getVariable("ldap.url");
                String ldapBaseAtt = data.getVariable("ldap.base.attribute");
                String ldapBaseDn = data.getVariable("ldap.base.dn");
                String accessDn = data.getVariable("accessDN");
                String writeDn = data.getVariable("writeDN");
                String adminDn = data.getVariable("adminDN");
                String limitedReadDn = data.getVariable("limitedReadDN");
                String restApiDN = data.getVariable("restApiDN");
                String securityAuthorization = data.getVariable("securityAuthorization");

                append(sb, "com.renvilia.suite.security.Authenticator", "com.renvilia.suite.security.LdapAuthenticator");
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.role.write.roleName", "Write");
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.role.admin.roleName", "Admin");
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.role.limitedRead.roleName", "LimitedRead");
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.role.api.roleName", "API");
                // A single separator after the role names gives one empty line before the DN
                // settings.
                sb.append(System.getProperty("line.separator"));
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.dn.base", ldapBaseDn);
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.dn.attribute", ldapBaseAtt);
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.url", ldapUrl);
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.accessDN", accessDn);
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.role.write.dn", writeDn);
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.role.admin.dn", adminDn);
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.role.limitedRead.dn", limitedReadDn);
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.role.api.dn", restApiDN);
                append(sb, "com.renvilia.suite.security.LdapAuthenticator.securityAuthentication", securityAuthorization);
            } else if ("other".equals(authType)) {
                String authClass = data.getVariable("auth.classname");
                // The class name is written exactly as entered.
                append(sb, "com.renvilia.suite.security.Authenticator", authClass);
            } else {
                append(sb, "com.renvilia.suite.security.Authenticator", "com.renvilia.suite.security.DBAuthenticator");
            }
            sb.append(osLineFeed);

            // Any email type other than "no", including a null one, writes the host and port. Only
            // ssl and tls also write credentials and turn auth on.
            if (!"no".equals(emailType)) {
                String smtpHost = data.getVariable("smtp.host");
                String smtpPort = data.getVariable("smtp.port");
                append(sb, "mail.smtp.host", smtpHost);
                append(sb, "mail.smtp.port", smtpPort);
                if (Arrays.asList("ssl", "tls").contains(emailType)) {
                    String smtpUser = data.getVariable("smtp.user");
                    String smtpPass = data.getVariable("smtp.pass");
                    append(sb, "mail.smtp.user", smtpUser);
                    append(sb, "mail.smtp.password", smtpPass);
                    append(sb, "mail.smtp.auth", "true");
                }
                // tlsSsl stays null unless the type is tls, so the socket factory block runs for
                // every ssl setup but for tls only when tls.ssl is "true".
                String tlsSsl = null;
                if ("tls".equals(emailType)) {
                    tlsSsl = data.getVariable("tls.ssl");
                    append(sb, "mail.smtp.starttls.enable", "true");
                }
                if (("ssl".equals(emailType)) || (("tls".equals(emailType) && ("true".equals(tlsSsl))))) {
                    append(sb, "mail.smtp.socketFactory.port", smtpPort);
                    append(sb, "mail.smtp.auth", "true");
                    append(sb, "mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                }
                sb.append(osLineFeed);
            }

            // Written with the platform default encoding, and read back the same way by
            // getPropsText in the handlers.
            FileOutputStream fos = new FileOutputStream(new File(data.getInstallPath(), "com.renvilia.properties"));
            fos.write(sb.toString().getBytes());
            fos.close();

            sb = new StringBuilder();
            // Every selected pack is listed, configurable or not; run filters them against
            // CONFIGURABLE_PACKS.
            for (Pack pack : data.selectedPacks) {
                sb.append(pack.name).append("\n");
            }
            // The names are newline-separated to match the split in run.
            System.setProperty(PACKS_LIST, sb.toString());

        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Uses Properties.store to get the file format's escaping of the key and value, then cuts off
     * the timestamp comment that store writes first by keeping only the text from the key onward.
     * The key must contain no character that store escapes, because the search looks for the key
     * exactly as given.
     */
    private void append (StringBuilder sb, String key, String value) throws IOException {
        Properties props = new Properties();
        // Properties is a Hashtable, which takes no null, so a missing installer variable is
        // written empty.
        props.put(key, value == null ? "" : value);

        StringWriter sw = new StringWriter();
        props.store(sw, null);

        String line = sw.toString();
        line = line.substring(line.indexOf(key));
        sb.append(line);
    }

    /**
     * Acts only on the Winstone job, adding a javaHome entry to both Winstone property files.
     */
    private void handleWinstone(AbstractUIProcessHandler handler, String[] args) throws IOException {
        if ("Winstone".equals(args[0])) {
            String installPath = args[1];
            String javaHome = System.getenv().get("JAVA_HOME");
            if (javaHome == null) {
                javaHome = args[2];
                // For an args[2] of C:\Java\jdk\jre, lastIndexOf("jre") - 1 also drops the
                // separator before it, leaving C:\Java\jdk.
                if (javaHome.endsWith("jre")) {
                    javaHome = javaHome.substring(0, javaHome.lastIndexOf("jre") - 1);
                }
            }
            // The regex matches one backslash, so C:\Java\jdk becomes C:/Java/jdk. In a properties
            // file a backslash starts an escape.
            javaHome = javaHome.replaceAll("\\\\", "/");
            handler.logOutput("Configuring winstone with JAVA_HOME", false);

            File file1 = new File(installPath + File.separatorChar + "winstone", "winstone.properties");
            File file2 = new File(installPath + File.separatorChar + "winstone", "winstoneAdminOnly.properties");
            for (File file : Arrays.asList(file1, file2)) {
                // A file that already mentions javaHome is left alone, so running the job again
                // adds no second entry. The leading newline keeps the new entry off the file's
                // existing last line.
                if (!IOUtil.streamAsString(new FileInputStream(file)).contains("javaHome")) {
                    FileWriter fw = new FileWriter(file, true);
                    fw.append("\n" + "javaHome=" + javaHome);
                    fw.close();
                }
            }
            handler.logOutput("Finished configuring winstone", false);
        }
    }

    /**
     * Rebuilds the chosen WAR by copying each entry into a new archive, replacing the body of the
     * properties entry with the installer-generated file.
     */
    private void handleWar(AbstractUIProcessHandler handler, String[] args) throws IOException {
        String warName = null;
        if ("Obsidian WAR".equals(args[0])) {
            warName = "obsidian.war";
        } else if ("Obsidian Standalone Admin WAR".equals(args[0])){
            warName = "standaloneObsidianAdmin.war";
        }

        if (warName != null) {
            handler.logOutput("Configuring " + warName, false);
            String installPath = args[1];
            File war = new File(installPath, warName);
            File tempWar = new File(installPath, "temp.war");
            // Moves the original aside so the rebuilt archive can take its name; temp.war is then
            // the copy source.
            war.renameTo(tempWar);

            String propsText = getPropsText(installPath);

            ZipInputStream zis = null;
            ZipOutputStream zos = null;
            boolean complete = false;
            try {
                zis = new ZipInputStream(new FileInputStream(tempWar));
                zos = new ZipOutputStream(new FileOutputStream(war));

                ZipEntry entry = null;
                while ((entry = zis.getNextEntry()) != null) {
                    // Only an existing entry with exactly this name is replaced. A WAR without one
                    // gets no configuration added.
                    if (entry.getName().equals("WEB-INF/classes/com.renvilia.properties")) {
                        handler.logOutput("Creating configuration: " + warName + "!/WEB-INF/classes/com.renvilia.properties", false);
                        ZipEntry newEntry = new ZipEntry("WEB-INF/classes/com.renvilia.properties");
                        zos.putNextEntry(newEntry);
                        zos.write(propsText.getBytes());
                        zos.closeEntry();
                    } else {
                        // The entry is recreated from its name alone, so the output stream
                        // computes its size and checksum afresh.
                        ZipEntry newEntry = new ZipEntry(entry.getName());
                        zos.putNextEntry(newEntry);
                        zos.write(IOUtil.getBytes(zis, false));
                        zos.closeEntry();
                    }
                }
                // complete is set only after the final entry and the archive's central directory
                // are written. Any earlier exception leads to the restore in the finally block.
                zos.finish();
                complete = true;
                handler.logOutput("Finished " + warName, false);
                handler.logOutput("", false);
            } finally {
                if (zis != null) try {zis.close();} catch (Exception e) {e.printStackTrace();}
                if (zos != null) try {zos.close();} catch (Exception e) {e.printStackTrace();}
                // After a failure the original archive in temp.war replaces the partial one.
                if (!complete && tempWar.exists()) {
                    war.delete();
                    tempWar.renameTo(war);
                }
                // Deleted in every case: after success it is the old archive, and after a restore
                // it no longer exists.
                tempWar.delete();
            }
        }
    }

    /**
     * Writes standalone/obsidian-props.jar holding only com.renvilia.properties at its root,
     * replacing any jar of that name.
     */
    private void handleStandalone(AbstractUIProcessHandler handler, String[] args) throws IOException {
        if ("Standalone Obsidian runtime".equals(args[0])) {
            FileOutputStream fos = null;
            try {
                handler.logOutput("Creating standalone/obsidian-props.jar configuration item", false);
                String installPath = args[1];
                fos = new FileOutputStream(new File(installPath + File.separatorChar + "standalone", "obsidian-props.jar"));
                ZipOutputStream zos = new ZipOutputStream(fos);
                ZipEntry zipEntry = new ZipEntry("com.renvilia.properties");
                zos.putNextEntry(zipEntry);

                String propsText = getPropsText(installPath);
                zos.write(propsText.getBytes());

                zos.closeEntry();
                // Closing the zip stream also closes fos. The finally block closes fos for the
                // case where an exception skips this line.
                zos.close();
                handler.logOutput("Finished writing standalone/obsidian-props.jar", false);
                handler.logOutput("", false);
            } finally {
                if (fos != null) try {fos.close();} catch (Exception e) {e.printStackTrace();}
            }
        }
    }

    /**
     * Reads the file that executeAction wrote. It throws FileNotFoundException if that file was
     * never written or if the last run already deleted it.
     */
    private String getPropsText(String installPath) throws IOException, FileNotFoundException {
        return IOUtil.streamAsString(new FileInputStream(new File(installPath, "com.renvilia.properties")));
    }
}
