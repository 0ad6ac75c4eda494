/* Stand-in for the product's sign-in: checks name and password against the users file named by
   the option "users" (name=password|roles|groups) and adds that user's StubUser to the Subject. */
package com.velvedex.stubs;

import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class StubLoginModule implements LoginModule {
    private Subject subject;
    private CallbackHandler handler;
    private String users;
    private StubUser user;

    public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> state, Map<String, ?> options) {
        this.subject = subject;
        this.handler = handler;
        this.users = (String) options.get("users");
    }

    public boolean login() throws LoginException {
        NameCallback name = new NameCallback("user");
        PasswordCallback password = new PasswordCallback("password", false);
        Properties entries = new Properties();
        try {
            handler.handle(new Callback[] {name, password});
            FileInputStream in = new FileInputStream(users);
            entries.load(in);
            in.close();
        } catch (Exception e) {
            throw new LoginException(e.toString());
        }
        String entry = entries.getProperty(name.getName());
        String[] fields = entry == null ? null : entry.split("\\|", -1);
        if (fields == null || password.getPassword() == null
                || !fields[0].equals(new String(password.getPassword()))) {
            throw new FailedLoginException("wrong name or password");
        }
        user = new StubUser(name.getName(), split(fields[1]), split(fields[2]));
        return true;
    }

    private static String[] split(String list) {
        return list.length() == 0 ? new String[0] : list.split(",");
    }

    public boolean commit() {
        subject.getPrincipals().add(user);
        return true;
    }

    public boolean abort() {
        user = null;
        return true;
    }

    public boolean logout() {
        subject.getPrincipals().remove(user);
        return true;
    }
}
