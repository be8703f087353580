package com.jalririx.tc.core.api;

import java.util.Iterator;

/**
 * Handle over an iterator that Api hands to its Java, Tcl and C callers.
 */
public class ChildIterator
{
    private Iterator iter;

    public ChildIterator(Iterator iter)
    {
        this.iter = iter;
    }

    public boolean hasNext()
    {
        return iter.hasNext();
    }

    public Object next()
    {
        return iter.next();
    }
}
