/*
 * Converts a form value into an Integer, giving null for null, empty or non-numeric input.
 */
package br.usp.nds.agualastro.conversao;

import org.apache.commons.beanutils.Converter;

public class IntegerConverter implements Converter {

	public Integer convert(Class type, Object value) {
		try {
			// Null or empty input is turned into a null string. parseInt rejects it with
			// NumberFormatException, so it reaches the same null return as "abc".
			return (Integer.parseInt(value == null || value.toString().isEmpty() ? null : value
					.toString()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
