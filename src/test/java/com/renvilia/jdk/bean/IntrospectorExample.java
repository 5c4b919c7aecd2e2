/*
 * Runs a small HTTP server whose only servlet passes each POST to Introspector.introspect and
 * echoes the bound ExampleBean back as plain text. main builds the server, mounts BindServlet on
 * the root path and then blocks. Each request goes through doPost, then introspect, then
 * getBeanPropertyAsString for each simple property, and is written to the response writer.
 */
package com.renvilia.jdk.bean;

import com.renvilia.jdk.io.MultipartHandler.FileField;
import com.renvilia.jdk.lang.Date;
import com.renvilia.jdk.servlet.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * The library's example: an embedded Jetty on localhost whose one servlet binds each POST, a
 * url-encoded form or a multipart/form-data upload, to an ExampleBean with Introspector, and
 * answers with one name=value line per property. Its first argument is the port, 8080 when none.
 */
public class IntrospectorExample
{
    /**
     * One property of each kind the servlet prints: text, int, boolean, Date, a list of strings
     * and an uploaded file.
     */
    public static class ExampleBean
    {
        private String mName;
        private int mCount;
        private boolean mSubscribed;
        private Date mBirthDate;
        private List<String> mTags;
        private FileField mAttachment;

        public String getName() { return mName; }
        public void setName(String name) { mName = name; }
        public int getCount() { return mCount; }
        public void setCount(int count) { mCount = count; }
        public boolean getSubscribed() { return mSubscribed; }
        public void setSubscribed(boolean subscribed) { mSubscribed = subscribed; }
        public Date getBirthDate() { return mBirthDate; }
        public void setBirthDate(Date birthDate) { mBirthDate = birthDate; }
        public List<String> getTags() { return mTags; }
        public void setTags(List<String> tags) { mTags = tags; }
        public FileField getAttachment() { return mAttachment; }
        public void setAttachment(FileField attachment) { mAttachment = attachment; }
    }

    public static class BindServlet extends HttpServlet
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
        {
            // The charset is set before getWriter is called, so the writer encodes the reply in
            // UTF-8.
            resp.setContentType("text/plain;charset=UTF-8");
            final PrintWriter out = resp.getWriter();
            try
            {
                final ExampleBean bean = Introspector.introspect(ExampleBean.class, new Request(req));
                // These four go through getBeanPropertyAsString so that the Date prints in its
                // text form; tags and attachment are printed directly below.
                for (String property : new String[]{"name", "count", "subscribed", "birthDate"})
                {
                    out.println(property + "=" + Introspector.getBeanPropertyAsString(bean, property));
                }
                out.println("tags=" + bean.getTags());
                final FileField attachment = bean.getAttachment();
                // An absent upload prints an empty value, not null; a 5-byte a.txt prints
                // attachment=a.txt (5 bytes).
                out.println("attachment=" + (attachment == null ? "" : attachment.getFileName() + " (" + attachment.getBytes().length + " bytes)"));
            }
            catch (Introspector.IntrospectionException | IllegalArgumentException e)
            {
                // NumberFormatException is an IllegalArgumentException too.
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                // Only the exception's message forms the reply body, with status 400.
                out.println(e.getMessage());
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        // A non-numeric first argument makes parseInt throw, and the server never starts.
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        // Binding to localhost accepts connections from the same machine only.
        final Server server = new Server(new InetSocketAddress("localhost", port));
        final ServletContextHandler context = new ServletContextHandler();
        context.addServlet(BindServlet.class, "/");
        server.setHandler(context);
        server.start();
        // join blocks the main thread until the server stops.
        server.join();
    }
}
