/*
 * Runtime-retained annotation giving an operation's response content type and download file name.
 */
package br.usp.nds.agualastro.servico;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MediaType {
	public String mediaType();
	public String arquivo();
}
