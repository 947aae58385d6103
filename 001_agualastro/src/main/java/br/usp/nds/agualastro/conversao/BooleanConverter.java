/*
 * Turns a form value into a Boolean that is true only for the exact strings "true" or "on".
 */
package br.usp.nds.agualastro.conversao;

import org.apache.commons.beanutils.Converter;

public class BooleanConverter implements Converter {

	public Boolean convert(Class type, Object value) {
		// The result is never null: null, "false" and "TRUE" all give false.
		return "true".equals(value) || "on".equals(value);
	}

}
