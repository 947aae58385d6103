/*
 * Checks that conversion matches raw × 0.5 + 10 for this sensor, 100 × 0.5 + 10 = 60, through both
 * Leitura and LeituraSensor.
 */
package br.usp.nds.agualastro.modelo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.usp.nds.agualastro.persistencia.LeituraSensor;
import br.usp.nds.agualastro.persistencia.Sensor;

import org.junit.jupiter.api.Test;

class LeituraTest {

	@Test
	void converteComOsCoeficientesDoSensor() {
		LeituraSensor leitura = new LeituraSensor(new Sensor(1, "Temperatura", "C", 0.5F, 10), null, 100);
		assertEquals(60F, new Leitura().carregar(leitura).getValor());
		assertEquals(60F, leitura.getValorConvertido());
	}
}
