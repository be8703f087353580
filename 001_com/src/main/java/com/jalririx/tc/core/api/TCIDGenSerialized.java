package com.jalririx.tc.core.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The TCIDGenSerialized class provides an implementation for generating
 * unique user IDs. The purpose here is to provide a codebase where the
 * only aim is to get user IDs allocated, without caring for Resource
 * collisions with other users.
 *
 */
public class TCIDGenSerialized implements TCIDGenIF 
{

    /**
     * The position in this list is the ID: index i holds the name for ID i + 1. Entries are never
     * removed, so IDs stay stable.
     */
    private List userIDList = new ArrayList();
    /**
     * Singleton instance for this class
     */
    private static TCIDGenSerialized singleton = null;

    /**
     * Constructor
     */
    TCIDGenSerialized() 
    {
    }

    /** 
     * Call this method to get the TCIDGenSerialized instance
     */
    public static TCIDGenSerialized getInstance()
    {
        // Created on the first call and reused by every later one.
        if (singleton == null)
            singleton = new TCIDGenSerialized();
        
        return singleton;
    }

    /**
     * When a new user starts a session, the user name is appended to
     * the userIDList and its position is used as the ID.
     * @param userName_ specifies the user name.
     * @return a unique user ID.
     */
    public int getNewID(String userName_)
    {
        // Both branches append, and the result always equals the new list size. The third name
        // gets 3, and a repeated name gets a new ID.
        int id = 1;

        if (userIDList.isEmpty())
            userIDList.add(userName_);
        else {
            userIDList.add(userName_);
            id = userIDList.size();
        }
        
        return id;
    }

    /**
     * The method is called to fetch a user name, given the user ID.
     * @param id_ specifies the user ID for which the name is requested.
     * @return the user name associated with the given user id, null
     *         indicates failure.
     */
    public String getUserName(int id_)
    {
        String userName = null;
        // IDs are 1-based, so 0, negatives and values above the list size give null.
        if ((id_ > 0) && (id_ <= userIDList.size()))
            userName = (String) userIDList.get(id_ - 1);
        
        return userName;
    }
}
