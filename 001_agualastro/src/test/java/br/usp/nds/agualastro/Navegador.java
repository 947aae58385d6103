/*
 * Drives the deployed application over HTTP as a logged-in user. entrar opens the login page and
 * posts the container's form fields, and the cookie manager then carries the session to every
 * later request. servico posts a form to a facade operation and parses the JSON answer. Protected
 * operations need entrar, or abrir on the login page, to have run first on the same instance.
 */
package br.usp.nds.agualastro;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A browser of the running part: it keeps its session cookie, as login.jsp expects.
 */
public class Navegador {

	/**
	 * The base comes from the servidor system property, or from its local default, with the
	 * application path appended.
	 */
	static final String SERVIDOR = System.getProperty("servidor", "http://localhost:8080") + "/agualastro";

	final HttpClient cliente = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public static String[] administrador() {
		// Both credentials come in one property as user:password; the split gives the user at [0]
		// and the password at [1].
		return System.getProperty("administrador", "admin:admin").split(":");
	}

	public static Navegador entrar(String usuario, String senha) throws Exception {
		Navegador navegador = new Navegador();
		// The first GET starts a session, so the posted credentials are checked within it.
		navegador.abrir("/login", null);
		navegador.abrir("/login", "j_username=" + usuario + "&j_password=" + senha);
		return navegador;
	}

	/** GET, or POST of the form when one is given. */
	public HttpResponse<String> abrir(String caminho, String formulario) throws Exception {
		HttpRequest.Builder pedido = HttpRequest.newBuilder(URI.create(SERVIDOR + caminho));
		if (formulario != null)
			pedido.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(formulario));
		return cliente.send(pedido.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Runs entidade/operacao with the fields given as name, value, ...; answers the Retorno. */
	public JsonNode servico(String operacao, Object... campos) throws Exception {
		StringBuilder formulario = new StringBuilder();
		// campos alternates names and values and needs an even count; only values are URL-encoded.
		// For example ("nome", "a b", "codigo", 1) gives nome=a+b&codigo=1.
		for (int i = 0; i < campos.length; i += 2)
			formulario.append(i == 0 ? "" : "&").append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1].toString(), StandardCharsets.UTF_8));
		return new ObjectMapper().readTree(abrir("/servico/" + operacao, formulario.toString()).body());
	}
}
