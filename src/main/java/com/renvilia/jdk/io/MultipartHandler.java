/*
 * Parses a multipart/form-data request once, in the constructor, into two insertion-ordered maps
 * from field name to every value sent under that name: decoded text for form fields and in-memory
 * FileField objects for uploads. The add helper groups repeated names into one list, so a name
 * sent twice keeps both values in arrival order. isMultipart lets a caller decide before
 * construction whether this parser applies. The getters return the live maps, not copies.
 */
package com.renvilia.jdk.io;

import com.renvilia.jdk.servlet.Request;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a multipart/form-data request into its text fields and its uploads, each kept in the
 * request's order.
 */
public class MultipartHandler
{
    private final Map<String, List<String>> mFields = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<FileField>> mFileFields = new LinkedHashMap<String, List<FileField>>();

    public static boolean isMultipart(Request req)
    {
        return ServletFileUpload.isMultipartContent(req);
    }

    public MultipartHandler(Request req) throws FileUploadException, UnsupportedEncodingException
    {
        // Text fields are decoded in the request's encoding, UTF-8 when it names none.
        final String encoding = req.getCharacterEncoding() == null ? "UTF-8" : req.getCharacterEncoding();
        // DiskFileItemFactory may keep large items in temporary files, so each item's content is
        // copied out before item.delete() releases that storage.
        for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(req))
        {
            if (item.isFormField())
            {
                add(mFields, item.getFieldName(), item.getString(encoding));
            }
            else
            {
                // item.get() loads the whole upload into a byte array, so the FileField does not
                // depend on the item deleted below.
                add(mFileFields, item.getFieldName(), new FileField(item.getName(), item.get()));
            }
            item.delete();
        }
    }

    /**
     * The first value under a key creates its list and later values append, e.g. two parts named
     * files give one list of two FileFields.
     */
    private static <T> void add(Map<String, List<T>> map, String key, T value)
    {
        List<T> values = map.get(key);
        if (values == null)
        {
            values = new ArrayList<T>();
            map.put(key, values);
        }
        values.add(value);
    }

    public Map<String, List<String>> getFields()
    {
        return mFields;
    }

    public Map<String, List<FileField>> getFileFields()
    {
        return mFileFields;
    }

    /**
     * One uploaded file, held in memory for the bean that receives it.
     */
    public static class FileField
    {
        private final String mFileName;
        private final byte[] mBytes;

        public FileField(String fileName, byte[] bytes)
        {
            mFileName = fileName;
            mBytes = bytes;
        }

        public String getFileName()
        {
            return mFileName;
        }

        public byte[] getBytes()
        {
            return mBytes;
        }
    }
}
