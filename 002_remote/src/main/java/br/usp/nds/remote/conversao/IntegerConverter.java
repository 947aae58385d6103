/*
 * Parses a value's string form as a decimal int, returning null for null, empty or unparseable
 * input such as "12a", " 5" or "3000000000".
 */
package br.usp.nds.remote.conversao;

import org.apache.commons.beanutils.Converter;

public class IntegerConverter implements Converter {

	@SuppressWarnings("rawtypes")
	public Integer convert(Class type, Object string) {
		try {
			if (string == null) return null;
			if (string.toString().isEmpty()) return null;
			return Integer.parseInt(string.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
