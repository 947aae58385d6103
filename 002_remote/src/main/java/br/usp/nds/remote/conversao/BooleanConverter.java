/*
 * Maps only the exact strings "true" and "on" to true; anything else, null included, becomes
 * false.
 */
package br.usp.nds.remote.conversao;

import org.apache.commons.beanutils.Converter;

public class BooleanConverter implements Converter {

	@SuppressWarnings("rawtypes")
	public Boolean convert(Class type, Object string) {
		return "true".equals(string) || "on".equals(string);
	}

}
