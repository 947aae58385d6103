/*
 * Runs broker-style messages through the registrar, processar chain of ProcessadorMensagem and
 * reads back what it stored: the raw Mensagem, an Aquisicao with instant and position, and a
 * Leitura with raw and converted value. It also checks that failed parses release their database
 * connection, and that main stores readings for its built-in sample once sensors up to codigo 11
 * exist, which the while loop ensures by creating sensors.
 */
package br.usp.nds.remote.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.usp.nds.remote.Banco;
import br.usp.nds.remote.persistencia.Aquisicao;
import br.usp.nds.remote.persistencia.Leitura;
import br.usp.nds.remote.persistencia.Sensor;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ProcessadorMensagemTest {

	@Test
	void guardaMensagemAquisicaoELeiturasConvertidas() throws Exception {
		Sensor sensor = Banco.sensor("pipeline", "1.5", "2");
		Date instante = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("17/12/2026 10:15:30");
		String mensagem = Banco.mensagem(instante, sensor, "10");
		new ProcessadorMensagem().registrar(mensagem).processar().verificarEventos();

		assertEquals(1L, Banco.consultar("SELECT COUNT(m) FROM Mensagem m WHERE m.mensagem = ?1", mensagem).get(0));
		Leitura leitura = (Leitura) Banco.consultar("SELECT l FROM Leitura l WHERE l.sensor.codigo = ?1", sensor.getCodigo()).get(0);
		// Compared with compareTo so a different scale in the stored value does not matter.
		assertEquals(0, new BigDecimal("10").compareTo(leitura.getValor()));
		// With angular 1.5 and linear 2, raw 10 converts to 1.5 * 10 + 2 = 17.
		assertEquals(0, new BigDecimal("17").compareTo(leitura.getValorConvertido()));
		Aquisicao aquisicao = leitura.getAquisicao();
		// Compared through a new Date from getTime, so only the milliseconds of the stored instant
		// count.
		assertEquals(instante, new Date(aquisicao.getInstante().getTime()));
		assertEquals(0, new BigDecimal("-23.5").compareTo(aquisicao.getLatitude()));
		assertEquals(0, new BigDecimal("-46.25").compareTo(aquisicao.getLongitude()));
	}

	@Test
	void mensagemComValorInvalidoNaoPrendeConexao() throws Exception {
		Sensor sensor = Banco.sensor("invalido", "1", "0");
		// more failed messages than the connection pool holds
		for (int i = 0; i < 25; i++)
			assertThrows(NumberFormatException.class, () -> new ProcessadorMensagem().registrar(Banco.mensagem(new Date(), sensor, "x")).processar());
		// After 25 failures a valid message still goes through, and it is the only Leitura the
		// sensor gets.
		new ProcessadorMensagem().registrar(Banco.mensagem(new Date(), sensor, "10")).processar();
		assertEquals(1L, Banco.consultar("SELECT COUNT(l) FROM Leitura l WHERE l.sensor.codigo = ?1", sensor.getCodigo()).get(0));
	}

	@Test
	void mainProcessaSeuExemplo() throws Exception {
		// the sample names the sensors 9, 10 and 11
		while ((Integer) Banco.consultar("SELECT MAX(s.codigo) FROM Sensor s").stream().map(c -> c == null ? 0 : c).findFirst().get() < 11)
			Banco.sensor("exemplo", "1", "0");
		// The instant of main's sample; counting before and after lets the check hold on a
		// database that already has readings from earlier runs.
		Date instante = new SimpleDateFormat("yyyyMMddHHmmss").parse("20160302141000");
		long antes = (Long) Banco.consultar("SELECT COUNT(l) FROM Leitura l WHERE l.aquisicao.instante = ?1", instante).get(0);
		ProcessadorMensagem.main(new String[0]);
		assertEquals(antes + 3, Banco.consultar("SELECT COUNT(l) FROM Leitura l WHERE l.aquisicao.instante = ?1", instante).get(0));
	}
}
