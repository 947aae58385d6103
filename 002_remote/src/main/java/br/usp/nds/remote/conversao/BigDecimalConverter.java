/*
 * Converts a number written in Brazilian Portuguese format into a BigDecimal with two decimal
 * places, returning null when it cannot be parsed.
 */
package br.usp.nds.remote.conversao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.beanutils.Converter;

public class BigDecimalConverter implements Converter {

	public static final Locale LOCALE = new Locale("pt", "BR");

	@SuppressWarnings("rawtypes")
	public BigDecimal convert(Class type, Object string) {
		try {
			// The parse goes through double, so "1.234,567" becomes 1234.567 and then 1234.57 with
			// half-even rounding; any exception, null input included, yields null.
			return new BigDecimal(NumberFormat.getNumberInstance(LOCALE).parse(string.toString()).doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
		} catch (Exception e) {
			return null;
		}
	}

}
