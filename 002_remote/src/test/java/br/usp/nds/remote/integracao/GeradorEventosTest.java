/*
 * Checks the event generator against the database: a GeracaoEvento rule watches one sensor for
 * values outside 0..100, and readings pushed through ProcessadorMensagem either lead to an Evento
 * after tempoSegundos, plus a Ticket when a GeracaoTicket points at the rule, or cancel the
 * pending one. Each test calls carregar on the generator singletons after saving its rules, and
 * waits with Thread.sleep because an event appears only once the rule's delay has passed.
 */
package br.usp.nds.remote.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.usp.nds.remote.Banco;
import br.usp.nds.remote.persistencia.GeracaoEvento;
import br.usp.nds.remote.persistencia.GeracaoTicket;
import br.usp.nds.remote.persistencia.Prioridade;
import br.usp.nds.remote.persistencia.Sensor;
import br.usp.nds.remote.persistencia.Status;
import br.usp.nds.remote.persistencia.Ticket;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class GeradorEventosTest {

	static GeracaoEvento gerador(Sensor sensor, int tempoSegundos) {
		GeracaoEvento gerador = new GeracaoEvento();
		gerador.setTitulo("Fora da faixa " + sensor.getCodigo());
		gerador.setValorMinimo(BigDecimal.ZERO);
		gerador.setValorMaximo(new BigDecimal("100"));
		gerador.setTempoSegundos(tempoSegundos);
		gerador.setSensor(sensor);
		return Banco.gravar(gerador);
	}

	static void ler(Sensor sensor, String valor) {
		// verificarEventos follows processar so the stored reading is checked against the loaded
		// rules.
		new ProcessadorMensagem().registrar(Banco.mensagem(new Date(), sensor, valor)).processar().verificarEventos();
	}

	static long eventos(Sensor sensor) {
		return (Long) Banco.consultar("SELECT COUNT(e) FROM Evento e WHERE e.sensor.codigo = ?1", sensor.getCodigo()).get(0);
	}

	static Boolean eventoGerado(GeracaoEvento gerador) {
		return (Boolean) Banco.consultar("SELECT g.eventoGerado FROM GeracaoEvento g WHERE g.codigo = ?1", gerador.getCodigo()).get(0);
	}

	@Test
	void foraDaFaixaGeraEventoETicketEVoltaAoNormal() throws Exception {
		// Coefficients 1 and 0 make raw and converted values equal, so 200 is outside 0..100
		// whichever one the rule compares.
		Sensor sensor = Banco.sensor("evento", "1", "0");
		GeracaoEvento gerador = gerador(sensor, 1);
		GeracaoTicket geracaoTicket = new GeracaoTicket();
		geracaoTicket.setDescricao("Verificar " + sensor.getCodigo());
		geracaoTicket.setPrioridade(Prioridade.ALTA);
		geracaoTicket.setGeracaoEvento(gerador);
		Banco.gravar(geracaoTicket);
		GeradorEventos.getInstance().carregar();
		GeradorTickets.getInstance().carregar();

		ler(sensor, "200");
		// 2.5 seconds outlasts the one-second delay of the rule before events are counted.
		Thread.sleep(2500);
		assertEquals(1, eventos(sensor));
		assertTrue(eventoGerado(gerador));
		Ticket ticket = (Ticket) Banco.consultar("SELECT t FROM Ticket t WHERE t.evento.sensor.codigo = ?1", sensor.getCodigo()).get(0);
		// The ticket copies priority and description from the GeracaoTicket, and subsystem and
		// vessel from the sensor.
		assertEquals(Status.ABERTO, ticket.getStatus());
		assertEquals(Prioridade.ALTA, ticket.getPrioridade());
		assertEquals("Verificar " + sensor.getCodigo(), ticket.getDecricao());
		assertEquals(sensor.getSubsistema().getCodigo(), ticket.getSubsistema().getCodigo());
		assertEquals(sensor.getEmbarcacao().getCodigo(), ticket.getEmbarcacao().getCodigo());

		// A reading back inside the range clears eventoGerado on the rule.
		ler(sensor, "50");
		assertFalse(eventoGerado(gerador));
	}

	@Test
	void leituraNaFaixaCancelaOEvento() throws Exception {
		Sensor sensor = Banco.sensor("cancelado", "1", "0");
		gerador(sensor, 1);
		GeradorEventos.getInstance().carregar();
		// -5 starts the wait and 50 comes back inside the range before one second passes, so no
		// Evento is ever stored.
		ler(sensor, "-5");
		ler(sensor, "50");
		Thread.sleep(2000);
		assertEquals(0, eventos(sensor));
	}

	@Test
	void carregarRetomaLeiturasForaDaFaixa() throws Exception {
		Sensor sensor = Banco.sensor("reinicio", "1", "0");
		gerador(sensor, 3);
		// Stored without verificarEventos, so only carregar can see this reading: no event right
		// after, one after four seconds, past the three-second delay.
		new ProcessadorMensagem().registrar(Banco.mensagem(new Date(), sensor, "500")).processar();
		GeradorEventos.getInstance().carregar();
		assertEquals(0, eventos(sensor));
		Thread.sleep(4000);
		assertEquals(1, eventos(sensor));
	}

	@Test
	void mainImprimeSegundosDesdeAEpoca() {
		PrintStream saida = System.out;
		ByteArrayOutputStream texto = new ByteArrayOutputStream();
		System.setOut(new PrintStream(texto));
		try {
			GeradorEventos.main(new String[0]);
		} finally {
			System.setOut(saida);
		}
		// main must print the current epoch seconds; the delta of 5 absorbs the time between the
		// call and the check.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(texto.toString().trim()), 5);
	}
}
