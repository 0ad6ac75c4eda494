package com.velvedex.common.security;

/** Thrown when the security model can't answer. */
public class SecurityModelException extends Exception {
}
