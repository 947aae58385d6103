/*
 * Registers the project's BigDecimal, Boolean and Integer converters in the global BeanUtils
 * ConvertUtils registry the first time getInstance is called. Callers invoke getInstance only for
 * that side effect.
 */
package br.usp.nds.agualastro.conversao;

import java.math.BigDecimal;

import org.apache.commons.beanutils.ConvertUtils;

public class ConverterConfig {

	private static ConverterConfig instance;

	public static ConverterConfig getInstance() {
		if (instance == null)
			instance = new ConverterConfig();
		return instance;
	}

	/**
	 * Registration sits in the constructor, so it runs once, when the single instance is first
	 * created.
	 */
	private ConverterConfig() {

		ConvertUtils.register(new BigDecimalConverter(), BigDecimal.class);
		ConvertUtils.register(new BooleanConverter(), Boolean.class);
		ConvertUtils.register(new IntegerConverter(), Integer.class);
	}
}
