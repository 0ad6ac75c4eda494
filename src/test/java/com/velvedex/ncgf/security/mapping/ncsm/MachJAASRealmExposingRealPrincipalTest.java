/*
 * Checks that the realm logs in through JAAS using a configuration set in the test and hands back
 * the Subject's own principal object. The in-test module accepts any name with password "secret"
 * and, on commit, adds a principal whose class and name depend on the user. The test expects role
 * checks to go to the principal when it is a RoleExposerIfc, and expects no login when no
 * principal carries the user's name.
 */
package com.velvedex.ncgf.security.mapping.ncsm;

import static org.junit.Assert.*;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.catalina.core.StandardEngine;
import org.junit.Test;

import com.velvedex.common.security.jaas.RoleExposerIfc;

public class MachJAASRealmExposingRealPrincipalTest {

    /**
     * This principal has only a name, so any role check on it has to be answered outside it.
     */
    public static class Plain implements Principal {
        private final String name;

        Plain(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Grants exactly one role, ncw_user, whatever the principal is called.
     */
    public static class Exposer extends Plain implements RoleExposerIfc {
        Exposer(String name) {
            super(name);
        }

        public boolean hasRole(String rolename) {
            return "ncw_user".equals(rolename);
        }
    }

    /** password "secret"; bob gets a plain principal, carol one named otherwise */
    public static class Module implements LoginModule {
        private Subject subject;
        private CallbackHandler handler;
        private String name;

        /**
         * Options and shared state are ignored; only the subject and handler are needed later.
         */
        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> state, Map<String, ?> options) {
            this.subject = subject;
            this.handler = handler;
        }

        public boolean login() throws LoginException {
            NameCallback user = new NameCallback("user");
            PasswordCallback password = new PasswordCallback("password", false);
            try {
                handler.handle(new Callback[] {user, password});
            } catch (Exception e) {
                // A failing handler becomes a LoginException, so JAAS treats it as a failed login.
                throw new LoginException(e.toString());
            }
            // The name is stored before the password check because commit reads it.
            name = user.getName();
            if (!"secret".equals(new String(password.getPassword()))) {
                throw new FailedLoginException();
            }
            return true;
        }

        public boolean commit() {
            // bob gets a Plain, carol gets an Exposer named "someone", and anyone else gets an
            // Exposer with their own name; for example, alice gives Exposer("alice").
            subject.getPrincipals().add(name.equals("bob") ? new Plain(name)
                    : new Exposer(name.equals("carol") ? "someone" : name));
            return true;
        }

        public boolean abort() {
            return true;
        }

        public boolean logout() {
            return true;
        }
    }

    @Test
    public void logsInWithTheSubjectsOwnPrincipalWhichAnswersRoleChecks() throws Exception {
        // Replaces the JVM-wide JAAS configuration: whatever application name is asked for, Module
        // is the one required module.
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry(Module.class.getName(),
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>())};
            }
        });
        MachJAASRealmExposingRealPrincipal realm = new MachJAASRealmExposingRealPrincipal();
        // A bare engine serves as the realm's container so that start can run.
        realm.setContainer(new StandardEngine());
        realm.setAppName("NCGF");
        // Listing both classes lets either principal the module adds be taken as the user.
        realm.setUserClassNames(Exposer.class.getName() + "," + Plain.class.getName());
        realm.start();

        Principal alice = realm.authenticate("alice", "secret");
        // The class the module added comes back unchanged, which shows the principal is not
        // wrapped.
        assertEquals(Exposer.class, alice.getClass());
        assertTrue(realm.hasRole(alice, "ncw_user"));
        assertFalse(realm.hasRole(alice, "ncw_admin"));
        // A wrong password makes the module throw, so authenticate gives null.
        assertNull(realm.authenticate("alice", "wrong"));

        // no user principal named as the user: no login
        assertNull(realm.authenticate("carol", "secret"));

        // a principal that is no RoleExposerIfc is left to Tomcat
        Principal bob = realm.authenticate("bob", "secret");
        assertEquals(Plain.class, bob.getClass());
        // Plain answers no roles itself, and no other role source is set up here, so ncw_user is
        // denied.
        assertFalse(realm.hasRole(bob, "ncw_user"));
    }
}
