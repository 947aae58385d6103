/*
 * Converts a form value into a Long, giving null for null, empty or non-numeric input.
 */
package br.usp.nds.agualastro.conversao;

import org.apache.commons.beanutils.Converter;

public class LongConverter implements Converter {

	public Long convert(Class type, Object value) {
		try {
			// Null or empty input becomes a null string, which parseLong rejects with
			// NumberFormatException, so the catch returns null.
			return (Long.parseLong(value == null || value.toString().isEmpty() ? null : value.toString()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
