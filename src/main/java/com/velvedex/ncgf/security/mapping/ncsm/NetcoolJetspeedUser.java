/*
 * Holds a portal user's name, id and security-model user, plus two Hashtables for per-user data,
 * one labelled permanent and one temporary. Both tables are created with the object and their
 * getters return the same instances, so callers put and read entries on them directly; nothing
 * here clears or copies them.
 */
package com.velvedex.ncgf.security.mapping.ncsm;

import com.velvedex.common.security.UserIfc;

import java.util.Hashtable;

/** The portal's user, kept in the session. */
public class NetcoolJetspeedUser {
    private String userName;
    private String userId;
    private UserIfc userIfc;
    private Hashtable permStorage = new Hashtable();
    private Hashtable tempStorage = new Hashtable();

    public NetcoolJetspeedUser(String userName, String userId, UserIfc userIfc) {
        this.userName = userName;
        this.userId = userId;
        this.userIfc = userIfc;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public UserIfc getUserIfc() {
        return userIfc;
    }

    public Hashtable getPermStorage() {
        return permStorage;
    }

    public Hashtable getTempStorage() {
        return tempStorage;
    }
}
