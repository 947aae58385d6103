/*
 * Checks the string converters for the Brazilian number format, and how
 * Entidade.fromMultivaluedMap maps form fields, nested ones included, onto a new entity.
 */
package br.usp.nds.agualastro.conversao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.usp.nds.agualastro.persistencia.Entidade;
import br.usp.nds.agualastro.persistencia.Navio;
import br.usp.nds.agualastro.persistencia.Sensor;

import java.math.BigDecimal;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.junit.jupiter.api.Test;

class ConversaoTest {

	@Test
	void conversoresLeemOFormatoBrasileiro() {
		// The dot groups thousands and the comma marks decimals. The expected value has two
		// decimals because BigDecimal equality also compares scale.
		assertEquals(new BigDecimal("1234.50"), new BigDecimalConverter().convert(BigDecimal.class, "1.234,5"));
		assertNull(new BigDecimalConverter().convert(BigDecimal.class, "abc"));
		assertTrue(new BooleanConverter().convert(Boolean.class, "on"));
		assertTrue(new BooleanConverter().convert(Boolean.class, "true"));
		// Only "on" and "true" count as true; any other text, such as "sim", gives false.
		assertFalse(new BooleanConverter().convert(Boolean.class, "sim"));
		// Empty or non-numeric text gives null rather than an exception.
		assertNull(new IntegerConverter().convert(Integer.class, ""));
		assertNull(new IntegerConverter().convert(Integer.class, "abc"));
		assertEquals(12, new IntegerConverter().convert(Integer.class, "12"));
		assertNull(new LongConverter().convert(Long.class, ""));
		assertEquals(5L, new LongConverter().convert(Long.class, "5"));
	}

	@Test
	void formularioPreencheCamposAninhados() {
		MultivaluedMap<String, String> params = new MultivaluedHashMap<>();
		params.add("codigo", "12");
		// An underscore reaches into a related entity: cliente_codigo fills the codigo of the
		// ship's cliente.
		params.add("cliente_codigo", "3");
		Navio navio = (Navio) Entidade.fromMultivaluedMap("Navio", params, null);
		assertEquals(12, navio.getCodigo());
		assertEquals(3, navio.getCliente().getCodigo());

		params = new MultivaluedHashMap<>();
		params.add("codigo", "");
		// An empty value leaves codigo null instead of zero.
		assertNull(((Navio) Entidade.fromMultivaluedMap("Navio", params, null)).getCodigo());

		params = new MultivaluedHashMap<>();
		params.add("tipo_codigo", "4");
		params.add("posicao", "2");
		Sensor sensor = (Sensor) Entidade.fromMultivaluedMap("Sensor", params, null);
		// tipo_codigo fills the sensor's TipoSensor, while posicao is a plain field.
		assertEquals(4, sensor.getTipo().getCodigo());
		assertEquals(2, sensor.getPosicao());
	}
}
