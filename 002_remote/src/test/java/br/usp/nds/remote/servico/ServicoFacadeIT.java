/*
 * Integration tests that call the deployed facade over HTTP as an administrator and an operator,
 * both inserted by usuarios before any test, and check each operation through its JSON Retorno or
 * through Banco queries on the same database. Names carry the random suffix N so runs on a shared
 * database find their own rows with procurar. The last two tests publish through Mqtt/publicar and
 * run only on the host that naMaquinaUbuntu accepts.
 */
package br.usp.nds.remote.servico;

import static br.usp.nds.remote.Servico.procurar;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import br.usp.nds.remote.Banco;
import br.usp.nds.remote.Servico;
import br.usp.nds.remote.integracao.ProcessadorMensagem;
import br.usp.nds.remote.persistencia.Cliente;
import br.usp.nds.remote.persistencia.Embarcacao;
import br.usp.nds.remote.persistencia.Evento;
import br.usp.nds.remote.persistencia.Sensor;

import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

class ServicoFacadeIT {

	/**
	 * A random suffix in 0..999999 keeps names from clashing with rows left by earlier runs.
	 */
	static final int N = new Random().nextInt(1000000);
	/**
	 * Today's date in the dd/MM/yyyy form the facade takes for its inicio and fim filters.
	 */
	static final String HOJE = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	/**
	 * Sent as a PNG data URL and expected back byte for byte.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };
	static Servico admin = new Servico("admin@remote", "admin");
	static Servico operador = new Servico("operador@remote", "operador");

	@BeforeAll
	static void usuarios() {
		// The profiles ADMINISTRADOR and OPERADOR decide what each Servico may see, as the
		// operador's filtered fleet listing shows.
		Banco.usuario("admin@remote", "admin", "ADMINISTRADOR");
		Banco.usuario("operador@remote", "operador", "OPERADOR");
	}

	static int codigo(JsonNode retorno, String campo, Object valor) {
		// Throws NullPointerException when no item matches, which fails the test right at the
		// lookup.
		return procurar(retorno, campo, valor).get("codigo").asInt();
	}

	static String imagem(byte... bytes) {
		// A data URL of the form Embarcacao/incluir takes in its base64 field.
		return "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes);
	}

	@Test
	void frota() throws Exception {
		Cliente cliente = new Cliente();
		cliente.setNome("Cliente " + N);
		Banco.gravar(cliente);
		// References to other entities go as name_codigo form fields.
		assertEquals("OK", admin.servico("Frota/incluir", "nome", "Frota " + N, "cliente_codigo", cliente.getCodigo()).get("tipo").asText());
		int frota = codigo(admin.servico("Frota/listar"), "nome", "Frota " + N);
		assertEquals("Cliente " + N, procurar(admin.servico("Frota/listar"), "nome", "Frota " + N).at("/cliente/nome").asText());
		admin.servico("Frota/alterar", "codigo", frota, "nome", "Frota alterada " + N, "cliente_codigo", cliente.getCodigo());
		assertNotNull(procurar(admin.servico("Frota/listar"), "nome", "Frota alterada " + N));

		admin.servico("Embarcacao/incluir", "nome", "Vista " + N, "frota_codigo", frota);
		admin.servico("Embarcacao/incluir", "nome", "Oculta " + N, "frota_codigo", frota);
		int vista = codigo(admin.servico("Embarcacao/listarPorFrota", "frota_codigo", frota), "nome", "Vista " + N);
		// Links the operador only to the Vista vessel, so the operador's listing must leave Oculta
		// out.
		Banco.consultar("INSERT INTO usuarioembarcacao (usuario_email, embarcacao_codigo) VALUES (?1, ?2)", "operador@remote", vista);
		// The admin sees both vessels of the fleet, the operador only the linked one.
		assertEquals(2, procurar(admin.servico("Frota/listarFrotasEmbarcacoes"), "codigo", frota).get("embarcacoes").size());
		JsonNode doOperador = procurar(operador.servico("Frota/listarFrotasEmbarcacoes"), "codigo", frota).get("embarcacoes");
		assertEquals(1, doOperador.size());
		assertEquals("Vista " + N, doOperador.at("/0/nome").asText());

		// A fleet created and removed at once must be gone from the listing.
		admin.servico("Frota/incluir", "nome", "Vazia " + N);
		admin.servico("Frota/excluir", "codigo", codigo(admin.servico("Frota/listar"), "nome", "Vazia " + N));
		assertNull(procurar(admin.servico("Frota/listar"), "nome", "Vazia " + N));
	}

	@Test
	void embarcacaoEArquivo() throws Exception {
		assertEquals("OK", admin.servico("Embarcacao/incluir", "nome", "Imagem " + N, "base64", imagem(PNG)).get("tipo").asText());
		int embarcacao = codigo(admin.servico("Embarcacao/listar"), "nome", "Imagem " + N);
		// consultar gives the codigo of the vessel's stored file under arquivo, which both Arquivo
		// reads use.
		int arquivo = admin.servico("Embarcacao/consultar", "codigo", embarcacao).at("/item/0/arquivo").asInt();
		// Arquivo/consultar returns the same data URL that was sent.
		assertEquals(imagem(PNG), admin.servico("Arquivo/consultar", "codigo", arquivo).at("/item/0").asText());
		// consultarImagem returns the decoded bytes with Content-Type image/png instead of a JSON
		// Retorno.
		HttpResponse<byte[]> resposta = admin.abrir("Arquivo/consultarImagem?codigo=" + arquivo);
		assertEquals("image/png", resposta.headers().firstValue("Content-Type").get());
		assertArrayEquals(PNG, resposta.body());

		// alterar with a new base64 replaces the image, which consultarImagemEmbarcacao then
		// serves by vessel codigo.
		admin.servico("Embarcacao/alterar", "codigo", embarcacao, "nome", "Imagem nova " + N, "base64", imagem((byte) 7));
		assertEquals("Imagem nova " + N, admin.servico("Embarcacao/consultar", "codigo", embarcacao).at("/item/0/nome").asText());
		assertArrayEquals(new byte[] { 7 }, admin.abrir("Arquivo/consultarImagemEmbarcacao?codigo=" + embarcacao).body());
		admin.servico("Embarcacao/excluir", "codigo", embarcacao);
		// After excluir, consultar still answers with an item array whose first entry is JSON
		// null.
		assertTrue(admin.servico("Embarcacao/consultar", "codigo", embarcacao).at("/item/0").isNull());
	}

	@Test
	void subsistemaTipoSensorSensorESvg() throws Exception {
		admin.servico("Subsistema/incluir", "nome", "Casco " + N);
		int subsistema = codigo(admin.servico("Subsistema/listar"), "nome", "Casco " + N);
		admin.servico("Subsistema/alterar", "codigo", subsistema, "nome", "Motor " + N);
		assertNotNull(procurar(admin.servico("Subsistema/listar"), "nome", "Motor " + N));
		admin.servico("TipoSensor/incluir", "nome", "Tipo " + N);
		int tipo = codigo(admin.servico("TipoSensor/listar"), "nome", "Tipo " + N);
		admin.servico("Embarcacao/incluir", "nome", "Sensores " + N);
		int embarcacao = codigo(admin.servico("Embarcacao/listar"), "nome", "Sensores " + N);

		// coeficienteAngular uses a decimal comma, and the listing must give it back as 1.5.
		assertEquals("OK", admin.servico("Sensor/incluir", "nome", "Rpm " + N, "coeficienteAngular", "1,5", "coeficienteLinear", "2",
				"embarcacao_codigo", embarcacao, "subsistema_codigo", subsistema, "tipo_codigo", tipo).get("tipo").asText());
		JsonNode sensor = admin.servico("Sensor/listar", "codigosEmbarcacoes", embarcacao, "tipo_codigo", tipo).at("/item/0");
		// stripTrailingZeros makes 1.50 and 1.5 read alike whatever scale the database keeps.
		assertEquals("1.5", sensor.get("coeficienteAngular").decimalValue().stripTrailingZeros().toPlainString());
		assertEquals("Rpm " + N, procurar(admin.servico("TipoSensor/listarTiposSensores", "codigosEmbarcacoes", embarcacao), "codigo", tipo).at("/sensores/0/nome").asText());
		admin.servico("Sensor/alterar", "codigo", sensor.get("codigo").asInt(), "nome", "Giro " + N, "embarcacao_codigo", embarcacao, "subsistema_codigo", subsistema, "tipo_codigo", tipo);
		assertEquals("Giro " + N, admin.servico("Sensor/listar", "codigosEmbarcacoes", embarcacao).at("/item/0/nome").asText());

		// A 1011-character svg: 5 for <svg>, 1000 x's and 6 for </svg>, checked whole after
		// consultar so long text must not be cut.
		admin.servico("SubsistemaSvg/salvar", "svg", "<svg>" + "x".repeat(1000) + "</svg>", "embarcacao_codigo", embarcacao, "subsistema_codigo", subsistema);
		int svg = admin.servico("SubsistemaSvg/listar", "codigosEmbarcacoes", embarcacao).at("/item/0/codigo").asInt();
		assertEquals(1011, admin.servico("SubsistemaSvg/consultar", "codigo", svg).at("/item/0/svg").asText().length());
		admin.servico("SubsistemaSvg/excluir", "codigo", svg);
		assertEquals(0, admin.servico("SubsistemaSvg/listar", "codigosEmbarcacoes", embarcacao).get("item").size());
		// An empty codigosEmbarcacoes still yields an OK Retorno rather than an error.
		assertEquals("OK", admin.servico("SubsistemaSvg/listar", "codigosEmbarcacoes", "").get("tipo").asText());

		// Removed dependents first: the sensor before its tipo and subsistema.
		admin.servico("Sensor/excluir", "codigo", sensor.get("codigo").asInt());
		admin.servico("TipoSensor/excluir", "codigo", tipo);
		admin.servico("Subsistema/excluir", "codigo", subsistema);
		assertEquals(0, admin.servico("Sensor/listar", "codigosEmbarcacoes", embarcacao).get("item").size());
		assertNull(procurar(admin.servico("TipoSensor/listar"), "codigo", tipo));
		assertNull(procurar(admin.servico("Subsistema/listar"), "codigo", subsistema));
	}

	@Test
	void leiturasAquisicoesEEventos() throws Exception {
		// Coefficients 2 and 1 convert raw 10 to 21 and raw 20 to 41.
		Sensor sensor = Banco.sensor("Relatorio " + N, "2", "1");
		int embarcacao = sensor.getEmbarcacao().getCodigo();
		Date antiga = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("05/03/2026 08:00:00");
		new ProcessadorMensagem().registrar(Banco.mensagem(antiga, sensor, "10")).processar();
		// another vessel reports at the same instant first
		Date agora = new Date();
		// The replace moves the neighbour's latitude to -10, so a mix-up between vessels reporting
		// at the same instant shows in the latitude check below.
		new ProcessadorMensagem().registrar(Banco.mensagem(agora, Banco.sensor("Vizinha " + N, "1", "0"), "0").replace("-23.5", "-10")).processar();
		new ProcessadorMensagem().registrar(Banco.mensagem(agora, sensor, "20")).processar();

		// The sensor is named twice, joined by e, and the answer has two items; the first holds
		// the 05/03/2026 reading with raw value 10.
		JsonNode leituras = admin.servico("Leitura/listarLeituras", "codigosSensores", sensor.getCodigo() + "e" + sensor.getCodigo(), "dataInicio", "05/03/2026", "dataFim", "05/03/2026");
		assertEquals(2, leituras.get("item").size());
		assertEquals(10, leituras.at("/item/0/leituras/0/valor").asInt());
		// The latest reading is the one sent now: 2 * 20 + 1 = 41.
		assertEquals(41, admin.servico("Leitura/listarUltimasLeituras", "codigo", embarcacao).at("/item/0/valorConvertido").asInt());
		// Without dates the report covers both readings of the vessel.
		assertEquals(2, admin.servico("Leitura/gerarRelatorio", "codigosEmbarcacoes", embarcacao).get("item").size());
		HttpResponse<byte[]> csv = admin.abrir("Leitura/gerarRelatorioCSV?codigosEmbarcacoes=" + embarcacao + "&dataInicio=05/03/2026&dataFim=05/03/2026");
		assertEquals("attachment;filename=remote.csv", csv.headers().firstValue("Content-Disposition").get());
		assertTrue(csv.headers().firstValue("Content-Type").get().startsWith("text/csv"));
		// A header line plus one data row for the single 05/03/2026 reading, fields split by ; and
		// ending in the converted 21 after the sensor name.
		String[] linhas = new String(csv.body()).split("\n");
		assertEquals(2, linhas.length);
		assertTrue(linhas[1].startsWith("05/03/2026;08:00:00;Frota Relatorio " + N + ";Embarcacao Relatorio " + N + ";Relatorio " + N + ";21"));

		// The vessel's latest acquisition is today's, still at -23.5 because only the neighbour's
		// message was altered.
		JsonNode ultima = admin.servico("Aquisicao/listarUltimas", "codigosEmbarcacoes", embarcacao).at("/item/0");
		assertEquals(HOJE, ultima.get("data").asText().substring(0, 10));
		assertEquals(-23.5, ultima.get("latitude").asDouble());
		// An empty filter covers both acquisitions, dia and mes only today's, and a range written
		// as start a end only the 05/03/2026 one; the filter text labels a failing assertion.
		for (String[] filtro : List.of(new String[] { "", "2" }, new String[] { "dia", "1" }, new String[] { "mes", "1" }, new String[] { "05/03/2026a05/03/2026", "1" }))
			assertEquals(Integer.parseInt(filtro[1]), admin.servico("Aquisicao/listarRotas", "codigosEmbarcacoes", embarcacao, "filtroRotas", filtro[0]).at("/item/0/pontos").size(), filtro[0]);

		Evento evento = new Evento();
		evento.setData(new Date());
		evento.setDescricao("Evento " + N);
		evento.setSensor(sensor);
		// Stored directly through Banco, with no GeracaoEvento behind it.
		Banco.gravar(evento);
		assertEquals("Evento " + N, admin.servico("Evento/listar", "codigosEmbarcacoes", embarcacao, "inicio", HOJE, "fim", HOJE).at("/item/0/descricao").asText());
		assertEquals(1, admin.servico("Evento/listarUltimos", "codigosEmbarcacoes", embarcacao).get("item").size());
		// Adding codigo 0 in a comma list must not change the count.
		assertEquals(1, admin.servico("Evento/listarUltimos", "codigosEmbarcacoes", embarcacao + ",0").get("item").size());
	}

	@Test
	void ticket() throws Exception {
		Embarcacao embarcacao = new Embarcacao();
		embarcacao.setFrota(null);
		int codigoEmbarcacao = Banco.gravar(embarcacao).getCodigo();
		// The creator comes from the BASIC credentials, and the first history entry copies the
		// text sent in decricao.
		assertEquals("OK", admin.servico("Ticket/incluir", "decricao", "Vazamento", "prioridade", "BAIXA", "embarcacao_codigo", codigoEmbarcacao).get("tipo").asText());
		JsonNode ticket = admin.servico("Ticket/listar", "codigosEmbarcacoes", codigoEmbarcacao).at("/item/0");
		assertEquals("ABERTO", ticket.get("status").asText());
		assertEquals("admin@remote", ticket.at("/criador/email").asText());
		assertEquals("Vazamento", ticket.at("/historico/0/comentario").asText());
		int codigo = ticket.get("codigo").asInt();

		// Done as operador, so the second history entry names operador@remote as updater.
		operador.servico("Ticket/alterar", "codigo", codigo, "decricao", "Visto");
		admin.servico("Ticket/alterarResponsavel", "codigo", codigo, "responsavel_email", "operador@remote");
		admin.servico("Ticket/alterarPrioridade", "codigo", codigo, "prioridade", "ALTA");
		admin.servico("Ticket/alterarStatus", "codigo", codigo, "status", "FECHADO");
		// All filters together must still find the closed, high-priority ticket created today.
		ticket = admin.servico("Ticket/listar", "codigosEmbarcacoes", codigoEmbarcacao, "status", "FECHADO", "prioridade", "ALTA", "inicio", HOJE, "fim", HOJE).at("/item/0");
		assertEquals("operador@remote", ticket.at("/responsavel/email").asText());
		assertEquals("operador@remote", ticket.at("/historico/1/atualizador/email").asText());
		assertEquals(0, admin.servico("Ticket/listar", "codigosEmbarcacoes", codigoEmbarcacao, "status", "ABERTO").get("item").size());
		assertEquals(codigo, admin.servico("Ticket/listarUltimos", "codigosEmbarcacoes", codigoEmbarcacao).at("/item/0/codigo").asInt());
		assertEquals(codigo, admin.servico("Ticket/listarUltimos", "codigosEmbarcacoes", codigoEmbarcacao + ",0").at("/item/0/codigo").asInt());

		// A date the facade cannot parse yields tipo ERRO with a message instead of a list.
		JsonNode erro = admin.servico("Ticket/listar", "inicio", "1/2/20");
		assertEquals("ERRO", erro.get("tipo").asText());
		assertNotNull(erro.get("mensagem").asText());
	}

	@Test
	void geracaoEventoEGeracaoTicket() throws Exception {
		Sensor sensor = Banco.sensor("Gerador " + N, "1", "0");
		admin.servico("GeracaoEvento/incluir", "titulo", "Alto " + N, "valorMinimo", "0", "valorMaximo", "100", "tempoSegundos", 600, "sensor_codigo", sensor.getCodigo());
		int geracaoEvento = codigo(admin.servico("GeracaoEvento/listar"), "titulo", "Alto " + N);
		admin.servico("GeracaoEvento/alterar", "codigo", geracaoEvento, "titulo", "Muito alto " + N, "valorMinimo", "0", "valorMaximo", "90,5", "tempoSegundos", 600, "sensor_codigo", sensor.getCodigo());
		// 90,5 sent with a decimal comma comes back as 90.5.
		assertEquals(90.5, procurar(admin.servico("GeracaoEvento/listar"), "codigo", geracaoEvento).get("valorMaximo").asDouble());

		admin.servico("GeracaoTicket/incluir", "descricao", "Chamado " + N, "prioridade", "MEDIA", "geracaoEvento_codigo", geracaoEvento);
		int geracaoTicket = codigo(admin.servico("GeracaoTicket/listar"), "descricao", "Chamado " + N);
		admin.servico("GeracaoTicket/alterar", "codigo", geracaoTicket, "descricao", "Chamado urgente " + N, "prioridade", "ALTA", "geracaoEvento_codigo", geracaoEvento);
		assertEquals("ALTA", procurar(admin.servico("GeracaoTicket/listar"), "codigo", geracaoTicket).get("prioridade").asText());

		// The GeracaoTicket goes first because it refers to the GeracaoEvento.
		admin.servico("GeracaoTicket/excluir", "codigo", geracaoTicket);
		admin.servico("GeracaoEvento/excluir", "codigo", geracaoEvento);
		assertNull(procurar(admin.servico("GeracaoTicket/listar"), "codigo", geracaoTicket));
		assertNull(procurar(admin.servico("GeracaoEvento/listar"), "codigo", geracaoEvento));
	}

	@Test
	void geocercaPeloCorpoJson() throws Exception {
		// A JSON body instead of form fields; with no codigo, atualizar creates the geofence with
		// its two coordinates.
		assertEquals("OK", admin.json("GeocercaPoligonal/atualizar", "{\"nome\": \"Porto " + N + "\", \"coordenadas\": [{\"latitude\": -23.5, \"longitude\": -46.6}, {\"latitude\": -23.6, \"longitude\": -46.7}]}").get("tipo").asText());
		int geocerca = (Integer) Banco.consultar("SELECT g.codigo FROM GeocercaPoligonal g WHERE g.nome = ?1", "Porto " + N).get(0);
		String coordenadas = "SELECT COUNT(c) FROM GeocercaPoligonalCoordenada c WHERE c.geocerca.codigo = ?1";
		assertEquals(2L, Banco.consultar(coordenadas, geocerca).get(0));
		// With codigo the geofence is updated in place and its coordinates replaced, leaving 1
		// rather than 3.
		admin.json("GeocercaPoligonal/atualizar", "{\"codigo\": " + geocerca + ", \"nome\": \"Baia " + N + "\", \"coordenadas\": [{\"latitude\": -23.9, \"longitude\": -46.1}]}");
		assertEquals(1L, Banco.consultar(coordenadas, geocerca).get(0));
		assertEquals("Baia " + N, Banco.consultar("SELECT g.nome FROM GeocercaPoligonal g WHERE g.codigo = ?1", geocerca).get(0));

		Embarcacao embarcacao = new Embarcacao();
		embarcacao.setFrota(null);
		// Links the geofence to a vessel without fleet; desassociar then removes that link by the
		// link's own codigo.
		admin.servico("GeocercaPoligonalLimite/associar", "geocerca_codigo", geocerca, "embarcacao_codigo", Banco.gravar(embarcacao).getCodigo());
		List<?> limites = Banco.consultar("SELECT l.codigo FROM GeocercaPoligonalLimite l WHERE l.geocerca.codigo = ?1", geocerca);
		assertEquals(1, limites.size());
		admin.servico("GeocercaPoligonalLimite/desassociar", "codigo", limites.get(0));
		assertEquals(0, Banco.consultar("SELECT l.codigo FROM GeocercaPoligonalLimite l WHERE l.geocerca.codigo = ?1", geocerca).size());
	}

	@Test
	void auditoria() throws Exception {
		// Even a listing leaves an audit row with user, entity and operation.
		operador.servico("Subsistema/listar");
		assertTrue(admin.servico("Auditoria/listarUsuario").get("item").toString().contains("operador@remote"));
		assertTrue(admin.servico("Auditoria/listarEntidade").get("item").toString().contains("\"Subsistema\""));
		assertTrue(admin.servico("Auditoria/listarOperacao", "entidade", "Subsistema").get("item").toString().contains("\"listar\""));
		JsonNode registro = admin.servico("Auditoria/listar", "usuario", "operador@remote", "entidade", "Subsistema", "operacao", "listar", "inicio", HOJE, "fim", HOJE).at("/item/0");
		assertEquals("operador@remote", registro.get("usuario").asText());
		// A fim before any audit row yields an empty list.
		assertEquals(0, admin.servico("Auditoria/listar", "fim", "01/01/2000").get("item").size());
	}

	/** On a host named ubuntu SCL subscribes to the broker that Mqtt.publicar writes to. */
	static void naMaquinaUbuntu() throws Exception {
		// assumeTrue skips the test on other hosts instead of failing it.
		assumeTrue("ubuntu".equals(InetAddress.getLocalHost().getHostName()), "SCL subscribes only on a host named ubuntu");
	}

	@Test
	void mensagemPublicadaChegaAoWebSocketEEhGravada() throws Exception {
		naMaquinaUbuntu();
		Sensor sensor = Banco.sensor("Tempo real " + N, "2", "1");
		BlockingQueue<String> recebidas = new LinkedBlockingQueue<>();
		// Swapping http for ws gives the WebSocket address; request(1) asks for the next text
		// frame after each one arrives.
		WebSocket webSocket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(Servico.SERVIDOR.replace("http", "ws") + "/websocket"), new WebSocket.Listener() {
			@Override
			public CompletionStage<?> onText(WebSocket ws, CharSequence texto, boolean ultimo) {
				recebidas.add(texto.toString());
				ws.request(1);
				return null;
			}
		}).join();
		String mensagem = Banco.mensagem(new Date(), sensor, "10");
		admin.servico("Mqtt/publicar", "payload", mensagem);
		// The payload must reach the WebSocket client unchanged within ten seconds.
		assertEquals(mensagem, recebidas.poll(10, TimeUnit.SECONDS));
		webSocket.abort();
		Thread.sleep(1000);
		// The same message is stored too, after a one-second wait: 2 * 10 + 1 = 21.
		assertEquals(21, ((java.math.BigDecimal) Banco.consultar("SELECT l.valorConvertido FROM Leitura l WHERE l.sensor.codigo = ?1", sensor.getCodigo()).get(0)).intValue());
	}

	@Test
	void geradorCriadoPeloFacadeGeraEventoETicket() throws Exception {
		naMaquinaUbuntu();
		Sensor sensor = Banco.sensor("Alarme " + N, "1", "0");
		// A two-second rule with a ticket attached; 500 is far outside 0..100, and the five-second
		// sleep outlasts the delay.
		admin.servico("GeracaoEvento/incluir", "titulo", "Alarme " + N, "valorMinimo", "0", "valorMaximo", "100", "tempoSegundos", 2, "sensor_codigo", sensor.getCodigo());
		admin.servico("GeracaoTicket/incluir", "descricao", "Alarme " + N, "prioridade", "ALTA", "geracaoEvento_codigo", codigo(admin.servico("GeracaoEvento/listar"), "titulo", "Alarme " + N));
		admin.servico("Mqtt/publicar", "payload", Banco.mensagem(new Date(), sensor, "500"));
		Thread.sleep(5000);
		int embarcacao = sensor.getEmbarcacao().getCodigo();
		assertEquals("Alarme " + N, admin.servico("Evento/listar", "codigosEmbarcacoes", embarcacao).at("/item/0/descricao").asText());
		JsonNode ticket = admin.servico("Ticket/listar", "codigosEmbarcacoes", embarcacao).at("/item/0");
		assertEquals("ABERTO", ticket.get("status").asText());
		// The generated ticket takes the subsystem of the sensor.
		assertEquals(sensor.getSubsistema().getCodigo(), ticket.at("/subsistema/codigo").asInt());
	}
}
