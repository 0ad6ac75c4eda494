package com.velvedex.ncgf.security.mapping.ncsm;

import com.velvedex.common.security.jaas.RoleExposerIfc;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import org.apache.catalina.realm.JAASRealm;
import org.apache.log4j.Logger;

public class MachJAASRealmExposingRealPrincipal extends JAASRealm {
    private static Logger log = Logger
            .getLogger(MachJAASRealmExposingRealPrincipal.class);

    public MachJAASRealmExposingRealPrincipal() {}

    // return the user principal from the JAAS subject itself, so that role
    // checks can be answered by that principal
    protected Principal createPrincipal(String username, Subject subject) {
        Iterator it = subject.getPrincipals().iterator();
        while (it.hasNext()) {
            Principal p = (Principal) it.next();
            String pcn = p.getClass().getName();
            // Matching uses the exact runtime class name, so a subclass of a configured user class
            // is skipped unless its own name is listed.
            if (userClasses.contains(pcn)) {
                String name = p.getName();
                // The first match in the subject's iteration order wins; a null username throws
                // here, and a principal with a null name never matches.
                if (username.equals(name)) {
                    return p;
                }
            }
        }
        return null; // no user principal in the subject matches the username
    }

    // principals that know their own roles answer the check themselves
    public boolean hasRole(Principal principal, String rolename) {
        if (principal instanceof RoleExposerIfc) {
            RoleExposerIfc ncp = (RoleExposerIfc) principal;
            return ncp.hasRole(rolename);
        } else {
            return super.hasRole(principal, rolename);
        }
    }
}
