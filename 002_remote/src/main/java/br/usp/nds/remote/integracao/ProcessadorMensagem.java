/*
 * Turns one JSON payload into stored records through three chained calls. registrar saves the raw
 * text and forwards it to WebSocket clients. processar parses it into an Aquisicao plus one
 * Leitura per sensor entry. verificarEventos passes each reading to GeradorEventos. They must be
 * called in this order, because processar reads the saved message and verificarEventos walks the
 * readings that processar collected.
 */
package br.usp.nds.remote.integracao;

import br.usp.nds.remote.persistencia.Aquisicao;
import br.usp.nds.remote.persistencia.Leitura;
import br.usp.nds.remote.persistencia.Mensagem;
import br.usp.nds.remote.persistencia.Persistencia;
import br.usp.nds.remote.persistencia.Sensor;
import br.usp.nds.remote.servico.WebSocketManager;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.persistence.EntityManager;

public class ProcessadorMensagem {

	public static void main(String[] args) {
		new ProcessadorMensagem().registrar("{\"data\": \"20160302\", \"hora\": \"141000\", \"latitude\": \"23.45\", \"longitude\": \"-30\", " +
				"\"sensores\": [{\"codigo\": \"9\", \"valor\": \"50\"}, {\"codigo\": \"10\", \"valor\": \"50\"}, {\"codigo\": \"11\", \"valor\": \"50\"}]}").processar().verificarEventos();
	}
	
	/**
	 * Set by registrar; processar reads its payload and stored date.
	 */
	private Mensagem mensagem;
	/**
	 * Filled by processar, in the same order as the "sensores" array.
	 */
	private List<Leitura> leituras;

	public ProcessadorMensagem() {
		leituras = new LinkedList<>();
	}

	public ProcessadorMensagem registrar(String payload) {
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		mensagem = new Mensagem();
		mensagem.setData(new Date());
		mensagem.setMensagem(payload);
		em.getTransaction().begin();
		em.persist(mensagem);
		em.getTransaction().commit();
		em.close();
		WebSocketManager.getInstance().registrarMensagem(payload);
		return this;
	}

	public ProcessadorMensagem processar() {
		// TODO: otimizar consultas (talvez seja necessario pegar 1 objeto 
		// pra poder cachear as consultas futuras).
		// Carecterizar as lentas nessa parte.
		JsonReader reader = Json.createReader(new StringReader(mensagem.getMensagem()));
		JsonObject root = reader.readObject();
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		em.getTransaction().begin();
		try {
			Date instante = null;
			try {
				// The yyyyMMdd data and HHmmss hora fields are joined into one 14-digit string. If
				// parsing fails, the trace is printed and the acquisition is saved with a null
				// instant.
				instante = new SimpleDateFormat("yyyyMMddHHmmss").parse(root.getString("data") + "" + root.getString("hora"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Latitude and longitude must be decimal strings; "-30" works, while a non-number
			// throws and the finally block rolls back.
			Aquisicao aquisicao = new Aquisicao(instante, mensagem.getData(), new Date(), new BigDecimal(root.getString("latitude")), new BigDecimal(root.getString("longitude")));
			em.persist(aquisicao);
			JsonArray sensores = root.getJsonArray("sensores");
			for (int i = 0; i < sensores.size(); i++) {
				// Every field must be a JSON string, since getString rejects numbers. An unknown
				// sensor code makes find return null, and that reaches the Leitura.
				Leitura leitura = new Leitura(aquisicao, em.find(Sensor.class, Integer.parseInt(((JsonObject) sensores.get(i)).getString("codigo"))), new BigDecimal(((JsonObject) sensores.get(i)).getString("valor"))).converterValor();
				em.persist(leitura);
				leituras.add(leitura);
			}
			// A single commit covers the acquisition and all its readings, so a payload is stored
			// completely or not at all.
			em.getTransaction().commit();
		} finally {
			// a message that fails is rolled back, so its manager, connection and reader are released
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
			reader.close();
		}
		return this;
	}
	
	public void verificarEventos() {
		for (Leitura leitura : leituras) {
			GeradorEventos.getInstance().processarLeitura(leitura);
		}
		
	}

}
