/*
 * Exercises the REST facade on a running server, as administrator and as a client. Each test logs
 * in through Navegador, calls entity operations by name and reads the tipo, mensagem and item
 * fields of the JSON answer. Data gets names and codigos derived from CODIGO, so runs against the
 * same database do not clash. The last test writes readings through PersistenciaFacade directly,
 * so it needs the test and the server to share one database.
 */
package br.usp.nds.agualastro.servico;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.usp.nds.agualastro.Banco;
import br.usp.nds.agualastro.Navegador;
import br.usp.nds.agualastro.persistencia.PersistenciaFacade;

import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.Random;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

class ServicoFacadeIT {

	/**
	 * Drawn once per run, from 1000 up to 1000999, so usernames and codigos differ from those of
	 * earlier runs.
	 */
	static final int CODIGO = 1000 + new Random().nextInt(1000000);

	static Navegador administrador() throws Exception {
		return Navegador.entrar(Navegador.administrador()[0], Navegador.administrador()[1]);
	}

	/** A client made through the facade; answers its codigo. */
	static int cliente(Navegador admin, String usuario) throws Exception {
		// The include answers only OK, not the new codigo, so the client is found by its unique
		// usuario in the full list; an AssertionError follows if it is missing.
		assertEquals("OK", admin.servico("Cliente/incluir", "nome", "Cliente " + usuario, "usuario", usuario, "senha", "s").get("tipo").asText());
		for (JsonNode c : admin.servico("Cliente/listar").get("item"))
			if (c.get("usuario").asText().equals(usuario))
				return c.get("codigo").asInt();
		throw new AssertionError(usuario);
	}

	static JsonNode navio(Navegador admin, String email) throws Exception {
		for (JsonNode n : admin.servico("Navio/listar").get("item"))
			if (n.get("email").asText().equals(email))
				return n;
		// null when no ship has that email, which the removal checks rely on.
		return null;
	}

	@Test
	void login() throws Exception {
		Navegador errado = new Navegador();
		errado.abrir("/login", null);
		HttpResponse<String> resposta = errado.abrir("/login", "j_username=ninguem&j_password=errada");
		// A failed login still answers 200 with the login form again and a text containing "inv",
		// so the test checks the page rather than the status.
		assertEquals(200, resposta.statusCode());
		assertTrue(resposta.body().contains("j_username") && resposta.body().contains("inv"));

		Navegador admin = administrador();
		// The logged user comes as the first item, and perfil tells an administrator from a
		// client.
		assertEquals("administrador", admin.servico("Cliente/usuarioLogado").at("/item/0/perfil").asText());
		cliente(admin, "login" + CODIGO);
		Navegador cliente = Navegador.entrar("login" + CODIGO, "s");
		assertEquals("login" + CODIGO, cliente.servico("Cliente/usuarioLogado").at("/item/0/login").asText());
		assertEquals("cliente", cliente.servico("Cliente/usuarioLogado").at("/item/0/perfil").asText());
	}

	@Test
	void cliente() throws Exception {
		Navegador admin = administrador();
		int codigo = cliente(admin, "c" + CODIGO);
		cliente(admin, "outro" + CODIGO);
		// The ship's owner is set through the nested field cliente_codigo.
		admin.servico("Navio/incluir", "codigo", CODIGO + 1, "nome", "Navio do cliente", "cliente_codigo", codigo);
		// usuario and senha are sent again with the new name, so the later login with the same
		// credentials still works.
		admin.servico("Cliente/alterar", "codigo", codigo, "nome", "Alterado " + CODIGO, "usuario", "c" + CODIGO, "senha", "s");

		// The administrator sees every client with its ships, both new clients among them.
		assertTrue(admin.servico("Cliente/listarClientesNavios").findValuesAsText("nome").containsAll(java.util.List.of("Alterado " + CODIGO, "Cliente outro" + CODIGO)));
		JsonNode proprio = Navegador.entrar("c" + CODIGO, "s").servico("Cliente/listarClientesNavios").get("item");
		// A client sees only itself, with its own ship.
		assertEquals(1, proprio.size());
		assertEquals("Alterado " + CODIGO, proprio.at("/0/nome").asText());
		assertEquals(String.valueOf(CODIGO + 1), proprio.at("/0/navios/0/codigo").asText());

		admin.servico("Navio/excluir", "codigo", CODIGO + 1);
		admin.servico("Cliente/excluir", "codigo", codigo);
		assertFalse(admin.servico("Cliente/listar").findValuesAsText("usuario").contains("c" + CODIGO));
	}

	@Test
	void navio() throws Exception {
		Navegador admin = administrador();
		int cliente = cliente(admin, "n" + CODIGO);
		assertEquals("OK", admin.servico("Navio/incluir", "codigo", CODIGO + 2, "nome", "N", "tipo", "graneleiro", "cliente_codigo", cliente).get("tipo").asText());
		// The lookup by email finds the ship under its codigo as text, which the test relies on as
		// the stored email.
		assertEquals("graneleiro", navio(admin, String.valueOf(CODIGO + 2)).get("tipo").asText());
		// Listing with cliente_codigo keeps only that client's ships.
		assertEquals(1, admin.servico("Navio/listar", "cliente_codigo", cliente).get("item").size());

		admin.servico("Navio/alterar", "codigo", CODIGO + 2, "nome", "N2", "tipo", "tanque", "cliente_codigo", cliente);
		assertEquals("N2", navio(admin, String.valueOf(CODIGO + 2)).get("nome").asText());
		admin.servico("Navio/excluir", "codigo", CODIGO + 2);
		assertEquals(null, navio(admin, String.valueOf(CODIGO + 2)));
	}

	@Test
	void sensorOcupaPosicoesDoNavio() throws Exception {
		Navegador admin = administrador();
		String email = String.valueOf(CODIGO + 3);
		// codigo is sent as the email text, the same value the ship is later looked up by.
		admin.servico("Navio/incluir", "codigo", email, "nome", "S");
		admin.servico("TipoSensor/incluir", "nome", "tipo" + CODIGO);
		int tipo = 0;
		for (JsonNode t : admin.servico("TipoSensor/listar").get("item"))
			if (t.get("nome").asText().equals("tipo" + CODIGO))
				tipo = t.get("codigo").asInt();

		// The sensor takes position 1 of the ship named by emailNavio, and its kind through
		// tipo_codigo.
		assertEquals("OK", admin.servico("Sensor/incluir", "nome", "pH", "tipo_codigo", tipo, "emailNavio", email, "posicao", 1).get("tipo").asText());
		// A second sensor at the same position is refused with ERRO and a message ending in
		// "ocupada!".
		JsonNode ocupada = admin.servico("Sensor/incluir", "nome", "pH2", "emailNavio", email, "posicao", 1);
		assertEquals("ERRO", ocupada.get("tipo").asText());
		assertTrue(ocupada.get("mensagem").asText().endsWith("ocupada!"));

		JsonNode sensor = admin.servico("Sensor/listar", "emailNavio", email).at("/item/0");
		assertEquals(1, sensor.get("posicao").asInt());
		assertEquals(tipo, sensor.at("/tipo/codigo").asInt());
		int codigo = sensor.get("codigo").asInt();

		// Moving the sensor to position 3 sets codigoSensor1 back to 0 and stores the sensor's
		// codigo in codigoSensor3.
		admin.servico("Sensor/alterar", "codigo", codigo, "nome", "pH", "emailNavio", email, "posicao", 3);
		assertEquals(0, navio(admin, email).get("codigoSensor1").asInt());
		assertEquals(codigo, navio(admin, email).get("codigoSensor3").asInt());
		// listarMultiplos takes emails in single quotes and lists each ship's sensors under it.
		assertEquals("pH", admin.servico("Sensor/listarMultiplos", "multiplos", "'" + email + "'").at("/item/0/sensores/0/nome").asText());

		// Removing the sensor also sets the slot it held back to 0.
		admin.servico("Sensor/excluir", "codigo", codigo);
		assertEquals(0, navio(admin, email).get("codigoSensor3").asInt());
	}

	@Test
	void tipoSensorPelasOperacoesGenericas() throws Exception {
		Navegador admin = administrador();
		admin.servico("TipoSensor/incluir", "nome", "generico" + CODIGO);
		JsonNode tipo = null;
		for (JsonNode t : admin.servico("TipoSensor/listar").get("item"))
			if (t.get("nome").asText().equals("generico" + CODIGO))
				tipo = t;
		// alterar finds the row by codigo and replaces nome.
		admin.servico("TipoSensor/alterar", "codigo", tipo.get("codigo").asInt(), "nome", "mudado" + CODIGO);
		assertTrue(admin.servico("TipoSensor/listar").findValuesAsText("nome").contains("mudado" + CODIGO));
		admin.servico("TipoSensor/excluir", "codigo", tipo.get("codigo").asInt());
		assertFalse(admin.servico("TipoSensor/listar").findValuesAsText("nome").contains("mudado" + CODIGO));
	}

	@Test
	void leiturasEmJsonEEmCsv() throws Exception {
		// Stores an acquisition for ship 76 on the test side before asking the server; sensors 1
		// and 2 get raw 100 and 200.
		new PersistenciaFacade().inicializar();
		Banco.navio(76, 1, 2);
		new PersistenciaFacade().registrar(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("05/03/2026 08:00"), -23.5F, -46.25F, new int[] { 100, 200, 0, 0, 0, 0, 0, 0 }, "navio@localhost", 76);
		Navegador admin = administrador();

		// listarGeral answers one group per requested sensor, each with its name and its converted
		// readings in the period.
		JsonNode grupos = admin.servico("LeituraSensor/listarGeral", "dataInicio", "05/03/2026", "dataFim", "05/03/2026", "sensores", "1,2").get("item");
		assertEquals(2, grupos.size());
		assertEquals("Temperatura", grupos.at("/0/nome").asText());
		// Temperatura converts raw 100 as 100 × 0.001626 − 50.
		assertEquals(100 * 0.001626 - 50, grupos.at("/0/leituras/0/valor").asDouble(), 0.001);
		// A start day after the acquisition leaves the sensor's group with no readings.
		assertEquals(0, admin.servico("LeituraSensor/listarGeral", "dataInicio", "06/03/2026", "sensores", "1").at("/item/0/leituras").size());

		// The attachment header shows the facade took its TipoRetorno path, sending the raw result
		// instead of a JSON Retorno.
		HttpResponse<String> csv = admin.abrir("/servico/LeituraSensor/gerarCSV?sensores=1,2&dataInicio=05/03/2026&dataFim=05/03/2026", null);
		assertEquals("attachment;filename=relatorio.csv", csv.headers().firstValue("Content-Disposition").get());
		assertTrue(csv.headers().firstValue("Content-Type").get().startsWith("text/plain"));
		String[] linhas = csv.body().split("\n");
		assertEquals("Cliente,Ponto de Monitoramento,Sensor,Data,Hora,Valor", linhas[0]);
		// One header line plus one line for each reading of sensors 1 and 2 gives three lines.
		assertEquals(3, linhas.length);
		assertTrue(csv.body().contains(",Temperatura,05/03/2026,08:00:00,"));
	}
}
