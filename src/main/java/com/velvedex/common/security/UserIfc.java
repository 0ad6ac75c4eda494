package com.velvedex.common.security;

/** A user of the security model, with its roles and groups. */
public interface UserIfc {
    /**
     * Both getters throw SecurityModelException when the security model can't answer.
     */
    String[] getRoles() throws SecurityModelException;

    GroupIfc[] getGroups() throws SecurityModelException;
}
