/*
 * Opens a resource by name, relative to ExtendedHTMLEditorKit's class, inside
 * AccessController.doPrivileged, so a security manager checks only this code's own permissions. A
 * missing resource yields null.
 */
package com.dordenia.tool.html.comp;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

class ResourceLoader implements PrivilegedAction
{
    private String name;

    ResourceLoader(String name)
    {
        this.name = name;
    }

    public Object run()
    {
        return ExtendedHTMLEditorKit.class.getResourceAsStream(name);
    }

    public static InputStream getResourceAsStream(String name)
    {
        PrivilegedAction loader = new ResourceLoader(name);
        return (InputStream) AccessController.doPrivileged(loader);
    }
}
