/*
 * Converts a form value into a BigDecimal rounded to two decimal places, reading the text with
 * Brazilian Portuguese number formatting.
 */
package br.usp.nds.agualastro.conversao;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.beanutils.Converter;

public class BigDecimalConverter implements Converter {

	/**
	 * In this locale the comma is the decimal separator and the dot groups thousands, so "1.234,5"
	 * reads as 1234.5.
	 */
	public static final Locale LOCALE = new Locale("pt", "BR");

	@SuppressWarnings("rawtypes")
	public BigDecimal convert(Class type, Object value) {
		try {
			return new BigDecimal(
					NumberFormat.getNumberInstance(LOCALE).parse(
							value.toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_EVEN);
		} catch (Exception e) {
			return null;
		}

	}
}
