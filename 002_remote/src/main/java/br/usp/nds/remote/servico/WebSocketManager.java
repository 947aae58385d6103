/*
 * Keeps the open WebSocket sessions of the /websocket endpoint and sends each registered payload
 * as text to all of them, with abrir and fechar run by the container as clients come and go.
 */
package br.usp.nds.remote.servico;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

/**
 * WebSocket endpoint: each payload registered is sent to every client connected to it.
 */
@ServerEndpoint("/websocket")
public class WebSocketManager {

	private static final WebSocketManager instance = new WebSocketManager();

	/**
	 * Static and copy-on-write, so container-made endpoints and getInstance share one set, and the
	 * loop in registrarMensagem tolerates sessions opening or closing meanwhile.
	 */
	private static final Set<Session> sessoes = new CopyOnWriteArraySet<>();

	public static WebSocketManager getInstance() {
		return instance;
	}

	@OnOpen
	public void abrir(Session sessao) {
		sessoes.add(sessao);
	}

	@OnClose
	public void fechar(Session sessao) {
		sessoes.remove(sessao);
	}

	public void registrarMensagem(String payload) {
		for (Session sessao : sessoes) {
			sessao.getAsyncRemote().sendText(payload);
		}
	}

}
