package com.jalririx.tc.core.api;

/**
 * The TCIDGenIF interface defines the general core API TCIDGen methods.
 * TCIDGen is responsible for allocating unique user IDs.
 *
 */
public interface TCIDGenIF  {

    /**
     * Function is called when a new user starts a session, to fetch the user
     * a unique user ID and the ID together with the user name is stored
     * for future reference.
     * @param userName_ specifies the user name.
     * @return a unique user ID. Zero indicates a failure to generate an ID.
     */
    public int getNewID(String userName_);
    

    /**
     * The method is called to fetch a user name, given the user ID.
     * @param id specifies the user ID for which the name is requested.
     * @return the user name associated with the given user id, null
     *         indicates failure.
     */ 
   
    public String getUserName(int id);


}
