/*
 * Name-binding marker that attaches matching JAX-RS filters or interceptors to annotated resource
 * methods.
 */
package de.obbevo.rest.interceptors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.ws.rs.NameBinding;

@NameBinding
@Retention(RetentionPolicy.RUNTIME)
public @interface Compress { }
