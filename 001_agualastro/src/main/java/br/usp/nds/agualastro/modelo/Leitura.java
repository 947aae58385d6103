package br.usp.nds.agualastro.modelo;

import br.usp.nds.agualastro.persistencia.LeituraSensor;

/**
 * The converted value of one stored reading, through the sensor's own coefficients.
 */
public class Leitura {

	private float valor;

	public Leitura carregar(LeituraSensor leituraSensor) {
		valor = leituraSensor.converterValor();
		return this;
	}

	public float getValor() {
		return valor;
	}

}
