/*
 * Drives the deployed facade over HTTP as one user, sending the BASIC Authorization header built
 * at construction on every request under SERVIDOR/servico/. servico form-encodes field pairs and
 * json sends a raw body, both through enviar, which parses the reply as JSON; abrir keeps the raw
 * bytes for downloads, and procurar searches the item array of a reply.
 */
package br.usp.nds.remote;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A user of the running part's facade, through HTTP BASIC.
 */
public class Servico {

	/**
	 * The servidor system property overrides the host, and /remote is appended either way.
	 */
	public static final String SERVIDOR = System.getProperty("servidor", "http://localhost:8080") + "/remote";

	final String autorizacao;

	public Servico(String email, String senha) {
		// Encoded once as base64 of email:senha in UTF-8 and reused for every request.
		autorizacao = "Basic " + Base64.getEncoder().encodeToString((email + ":" + senha).getBytes(StandardCharsets.UTF_8));
	}

	public HttpResponse<byte[]> abrir(String caminho) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(SERVIDOR + "/servico/" + caminho)).header("Authorization", autorizacao).build(),
				HttpResponse.BodyHandlers.ofByteArray());
	}

	JsonNode enviar(String operacao, String tipo, String corpo) throws Exception {
		return new ObjectMapper().readTree(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(SERVIDOR + "/servico/" + operacao))
				.header("Authorization", autorizacao).header("Content-Type", tipo).POST(HttpRequest.BodyPublishers.ofString(corpo)).build(),
				HttpResponse.BodyHandlers.ofString()).body());
	}

	/** Posts the fields given as name, value, ...; answers the Retorno. */
	public JsonNode servico(String operacao, Object... campos) throws Exception {
		StringBuilder formulario = new StringBuilder();
		// campos must come in name, value pairs; names go in as given and only values are
		// URL-encoded.
		for (int i = 0; i < campos.length; i += 2)
			formulario.append(i == 0 ? "" : "&").append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1].toString(), StandardCharsets.UTF_8));
		return enviar(operacao, "application/x-www-form-urlencoded", formulario.toString());
	}

	public JsonNode json(String operacao, String corpo) throws Exception {
		return enviar(operacao, "application/json", corpo);
	}

	/** The item of a Retorno whose field holds the value, or null. */
	public static JsonNode procurar(JsonNode retorno, String campo, Object valor) {
		for (JsonNode item : retorno.get("item"))
			if (item.get(campo).asText().equals(valor.toString()))
				return item;
		return null;
	}
}
