/*
 * Parses a value's string form as a decimal long, returning null for null, empty or unparseable
 * input such as "7x" or "9223372036854775808".
 */
package br.usp.nds.remote.conversao;

import org.apache.commons.beanutils.Converter;

public class LongConverter implements Converter {

	@SuppressWarnings("rawtypes")
	public Long convert(Class type, Object string) {
		try {
			if (string == null) return null;
			if (string.toString().isEmpty()) return null;
			return Long.parseLong(string.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
