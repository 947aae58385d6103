/*
 * Runs the mail poll against a local IMAPS server. Each test builds a binary device message,
 * delivers it to the mailbox as a base64 attachment, calls atualizar and checks what was stored.
 * Every poll test calls inicializar first, and the counts it asserts rely on that leaving no
 * acquisitions from earlier tests. The last test checks the command-line entry point of Carregador
 * by capturing standard output.
 */
package br.usp.nds.agualastro.modelo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.usp.nds.agualastro.Banco;
import br.usp.nds.agualastro.integracao.Carregador;
import br.usp.nds.agualastro.persistencia.LeituraSensor;
import br.usp.nds.agualastro.persistencia.PersistenciaFacade;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

class AtualizadorTest {

	static GreenMail greenMail;

	@BeforeAll
	static void iniciar() {
		// The user is created before start so that its mailbox exists when messages are delivered.
		greenMail = new GreenMail(ServerSetupTest.IMAPS);
		greenMail.setUser("USUARIO", "USUARIO", "SENHA");
		greenMail.start();
	}

	@AfterAll
	static void parar() {
		greenMail.stop();
	}

	/** A device message: raw values of the eight slots, latitude, longitude, BCD instant, ship codigo. */
	static void enviar(byte navio) throws Exception {
		// 31 bytes: eight shorts (16), two floats (8), six instant bytes and one ship byte, all
		// little-endian.
		ByteBuffer dados = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
		// The short 40000 wraps to a negative signed value, so the assertion that 40000 is read
		// back shows the slots are read as unsigned.
		dados.putShort((short) 100).putShort((short) 40000);
		for (int i = 2; i < 8; i++)
			dados.putShort((short) 0);
		dados.putFloat(-23.5F).putFloat(-46.25F);
		// The instant is BCD in the order ss mm HH dd MM yy and matches the formatted instant
		// asserted below; the last byte is the ship codigo.
		dados.put(new byte[] { 0x30, 0x15, 0x10, 0x17, 0x12, 0x26 }).put(navio);
		entregar(dados.array());
	}

	static void entregar(byte[] dados) throws Exception {
		MimeMessage mensagem = new MimeMessage((Session) null);
		mensagem.setFrom("navio@localhost");
		mensagem.setDataHandler(new DataHandler(new ByteArrayDataSource(dados, "application/octet-stream")));
		// The header marks the body as base64, the encoding that carries the binary payload
		// through mail.
		mensagem.setHeader("Content-Transfer-Encoding", "base64");
		greenMail.getUserManager().getUser("USUARIO").deliver(mensagem);
	}

	/** Connections of this machine to the IMAPS port that are still established, from the kernel's tables. */
	static long conexoesImaps() throws Exception {
		long conexoes = 0;
		for (String tabela : new String[] { "/proc/net/tcp", "/proc/net/tcp6" })
			conexoes += Files.readAllLines(Paths.get(tabela)).stream().map(linha -> linha.trim().split("\\s+"))
					.filter(colunas -> colunas[2].endsWith(":0F99") && colunas[3].equals("01")).count();
		return conexoes;
	}

	@Test
	void mensagemGravaAquisicaoEUmaLeituraPorPosicaoOcupada() throws Exception {
		new PersistenciaFacade().inicializar();
		Banco.navio(71, 1, 2);
		enviar((byte) 71);
		// The second poll must leave no connection open and must not store the same message again,
		// as the single Aquisicao asserted below shows.
		Atualizador.getInstance().atualizar();
		Atualizador.getInstance().atualizar();
		assertEquals(0, conexoesImaps());

		List<LeituraSensor> leituras = new PersistenciaFacade().listarLeituras(null, null, "71");
		// Ship 71 has sensors only at slots 1 and 2, so the eight raw values give two readings.
		assertEquals(2, leituras.size());
		assertEquals(1, Banco.contar("Aquisicao"));
		assertEquals(1, leituras.get(0).getSensor().getCodigo());
		assertEquals(100, leituras.get(0).getValor());
		assertEquals(40000, leituras.get(1).getValor());
		assertEquals(-23.5F, leituras.get(0).getAquisicao().getLatitude());
		assertEquals(-46.25F, leituras.get(0).getAquisicao().getLongitude());
		assertEquals("17/12/2026 10:15:30", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(leituras.get(0).getAquisicao().getInstante()));
	}

	@Test
	void mensagemCurtaNaoImpedeAsSeguintes() throws Exception {
		new PersistenciaFacade().inicializar();
		Banco.navio(76, 1, 2);
		// The five-byte message is delivered first, so one stored Aquisicao shows the poll goes on
		// after a message too short to parse.
		entregar("curta".getBytes());
		enviar((byte) 76);
		Atualizador.getInstance().atualizar();
		assertEquals(1, Banco.contar("Aquisicao"));
	}

	@Test
	void navioDesconhecidoNaoGravaNada() throws Exception {
		new PersistenciaFacade().inicializar();
		// No ship has codigo -5, so the message stores no acquisition.
		enviar((byte) -5);
		Atualizador.getInstance().atualizar();
		assertEquals(0, Banco.contar("Aquisicao"));
	}

	@Test
	void carregadorMainImprimeDoisFloats() throws Exception {
		PrintStream saida = System.out;
		ByteArrayOutputStream texto = new ByteArrayOutputStream();
		System.setOut(new PrintStream(texto));
		try {
			Carregador.main(new String[0]);
		} finally {
			System.setOut(saida);
		}
		// main must print exactly two whitespace-separated floats, which are compared within
		// 0.001.
		String[] linhas = texto.toString().trim().split("\\s+");
		assertEquals(2, linhas.length);
		assertEquals(-23.567F, Float.parseFloat(linhas[0]), 0.001F);
		assertEquals(-46.736F, Float.parseFloat(linhas[1]), 0.001F);
	}
}
