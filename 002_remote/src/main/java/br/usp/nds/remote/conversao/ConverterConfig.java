/*
 * Registers the BigDecimal, Boolean and Integer converters with the global ConvertUtils registry
 * once, when getInstance is first called; later bean conversions to those types then use them.
 */
package br.usp.nds.remote.conversao;

import java.math.BigDecimal;

import org.apache.commons.beanutils.ConvertUtils;

public class ConverterConfig {

	private static ConverterConfig instance;

	public static ConverterConfig getInstance() {
		if (instance == null) {
			instance = new ConverterConfig();
		}
		return instance;
	}

	/**
	 * Registration replaces whatever converter ConvertUtils already held for each of these three
	 * types.
	 */
	private ConverterConfig() {
		ConvertUtils.register(new BigDecimalConverter(), BigDecimal.class);
		ConvertUtils.register(new BooleanConverter(), Boolean.class);
		ConvertUtils.register(new IntegerConverter(), Integer.class);
	}

}
