package com.velvedex.common.security;

/** A group of the security model. */
public interface GroupIfc {
    /**
     * Name of the group; the session dump prints it before the display name.
     */
    String getName();

    /**
     * Shown in brackets after getName in the session dump, as "ops[Operators]".
     */
    String getDisplayName();
}
