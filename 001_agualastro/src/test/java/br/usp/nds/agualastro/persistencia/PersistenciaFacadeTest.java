/*
 * Checks PersistenciaFacade on the database. registrar stores one acquisition with one reading per
 * occupied sensor slot of the ship. main clears readings and acquisitions and recreates the eight
 * sensors. The list queries filter by ship, sensor and period.
 */
package br.usp.nds.agualastro.persistencia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.usp.nds.agualastro.Banco;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PersistenciaFacadeTest {

	PersistenciaFacade facade = new PersistenciaFacade();

	/**
	 * Stores eight raw values, of which only slots 1 and 2 are non-zero, and returns the parsed
	 * instant so a test can look the acquisition up by it.
	 */
	Date registrar(int navio, String instante) throws Exception {
		Date data = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(instante);
		facade.registrar(data, -23.5F, -46.25F, new int[] { 100, 200, 0, 0, 0, 0, 0, 0 }, "navio@localhost", navio);
		return data;
	}

	@Test
	void mainApagaLeiturasERecriaOsOitoSensores() throws Exception {
		facade.inicializar();
		Banco.navio(72, 1, 2);
		registrar(72, "01/02/2026 10:00");
		PersistenciaFacade.main(new String[0]);
		assertEquals(0, Banco.contar("LeituraSensor"));
		assertEquals(0, Banco.contar("Aquisicao"));
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8), facade.listarSensores().stream().map(Sensor::getCodigo).collect(Collectors.toList()));
		// Ships survive main; only readings and acquisitions are cleared.
		assertTrue(facade.listarNavios().stream().anyMatch(n -> n.getEmail().equals("72")));
	}

	@Test
	void consultas() throws Exception {
		facade.inicializar();
		// a ship stored without codigo
		Banco.navio(null, 0, 0);
		Banco.navio(73, 1, 3);
		Banco.navio(74, 2, 0);
		Date primeira = registrar(73, "01/02/2026 10:00");
		registrar(73, "03/02/2026 10:00");
		registrar(74, "02/02/2026 10:00");
		SimpleDateFormat dia = new SimpleDateFormat("dd/MM/yyyy");

		// Ship 73 has sensor 1 at slot 1 and sensor 3 at slot 2, so its raw 200 is read by sensor
		// 3.
		assertEquals(List.of(1, 3), facade.listarSensoresPorNavio("73").stream().map(Sensor::getCodigo).collect(Collectors.toList()));
		// An empty ship filter means no filter, so all three acquisitions count.
		assertEquals(3, facade.listarAquisicoes("", null, null).size());
		assertEquals(2, facade.listarAquisicoes("73", null, null).size());
		// Only the middle one of the three instants counts, so the end day is compared at its
		// midnight, and the acquisition at 10:00 that day falls outside.
		assertEquals(1, facade.listarAquisicoes(null, dia.parse("02/02/2026"), dia.parse("03/02/2026")).size());

		List<LeituraSensor> porAquisicao = facade.listarLeiturasPorAquisicao(primeira);
		// The first acquisition of ship 73 has two readings, one per occupied slot, in slot order.
		assertEquals(2, porAquisicao.size());
		// sensor 3: condutividade, 0.6416 per unit
		assertEquals(200 * 0.6416F, porAquisicao.get(1).getValorConvertido(), 0.01F);

		assertEquals(2, facade.listarLeituras(3, null, null, "73").size());
		// The start date drops the first acquisition and leaves one of the two readings of sensor
		// 3.
		assertEquals(1, facade.listarLeituras(3, dia.parse("02/02/2026"), null, "73").size());
		// Two acquisitions with two occupied slots each give four readings.
		assertEquals(4, facade.listarLeituras(null, null, "73").size());
	}
}
