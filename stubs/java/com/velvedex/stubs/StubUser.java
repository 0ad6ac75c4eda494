/* Stand-in for the product's security model user: a principal that knows its roles and groups. */
package com.velvedex.stubs;

import com.velvedex.common.security.GroupIfc;
import com.velvedex.common.security.UserIfc;
import com.velvedex.common.security.jaas.RoleExposerIfc;

import java.security.Principal;
import java.util.Arrays;

public class StubUser implements Principal, RoleExposerIfc, UserIfc {
    private final String name;
    private final String[] roles;
    private final GroupIfc[] groups;

    public StubUser(String name, String[] roles, String[] groups) {
        this.name = name;
        this.roles = roles;
        this.groups = new GroupIfc[groups.length];
        for (int i = 0; i < groups.length; i++) {
            final String[] group = groups[i].split(":", 2);
            this.groups[i] = new GroupIfc() {
                public String getName() {
                    return group[0];
                }

                public String getDisplayName() {
                    return group[group.length - 1];
                }
            };
        }
    }

    public String getName() {
        return name;
    }

    public boolean hasRole(String rolename) {
        return Arrays.asList(roles).contains(rolename);
    }

    public String[] getRoles() {
        return roles;
    }

    public GroupIfc[] getGroups() {
        return groups;
    }
}
