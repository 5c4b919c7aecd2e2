package com.renvilia.jdk.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The servlet request that a caller hands to the library.
 */
public class Request extends HttpServletRequestWrapper
{
    public Request(HttpServletRequest request)
    {
        super(request);
    }
}
