package com.velvedex.common.security.jaas;

/** A principal that answers role checks itself. */
public interface RoleExposerIfc {
    /**
     * The realm asks the principal itself; a principal without this interface is left to Tomcat's
     * role check.
     */
    boolean hasRole(String rolename);
}
