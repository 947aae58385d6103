package br.usp.nds.remote.servico;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an operation whose raw result the facade sends under mediaType, as a download named
 * arquivo when one is named.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TipoRetorno {
	public String mediaType();
	public String arquivo() default "";
}
