/*
 * Keeps the ticket rules in memory, keyed by code, and when an event fires it stores an open
 * Ticket for each rule attached to that event's generator. carregar fills the map from the
 * database, and the registrar methods keep it in step with inserts, updates and deletes.
 */
package br.usp.nds.remote.integracao;

import br.usp.nds.remote.persistencia.Evento;
import br.usp.nds.remote.persistencia.GeracaoEvento;
import br.usp.nds.remote.persistencia.GeracaoTicket;
import br.usp.nds.remote.persistencia.Persistencia;
import br.usp.nds.remote.persistencia.Status;
import br.usp.nds.remote.persistencia.Ticket;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

public class GeradorTickets {

	private Map<Integer, GeracaoTicket> geradores;
	
	private static GeradorTickets instance;
	
	/**
	 * Each matching rule opens and commits its own manager and transaction. The ticket takes its
	 * description and priority from the rule, and its subsystem and vessel from the event's
	 * sensor.
	 */
	public void processarEvento(GeracaoEvento ge, Evento e) {
		Collection<GeracaoTicket> gts = geradores.values();
		for (GeracaoTicket gt : gts) {
			System.out.println(gt.getGeracaoEvento().getCodigo() + " " + ge.getCodigo());
			if (gt.getGeracaoEvento().getCodigo() == ge.getCodigo()) {
				EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
				em.getTransaction().begin();
				Ticket ticket = new Ticket();
				ticket.setCriacao(new Date());
				ticket.setDecricao(gt.getDescricao());
				ticket.setPrioridade(gt.getPrioridade());
				ticket.setStatus(Status.ABERTO);
				ticket.setEvento(e);
				ticket.setSubsistema(e.getSensor().getSubsistema());
				ticket.setEmbarcacao(e.getSensor().getEmbarcacao());
				em.persist(ticket);
				em.getTransaction().commit();
				em.close();
			}
		}
	}
	
	public void registrarInsercao(GeracaoTicket gerador) {
		// put replaces by code, so insertion and alteration share the same effect.
		geradores.put(gerador.getCodigo(), gerador);
	}

	public void registrarAlteracao(GeracaoTicket gerador) {
		geradores.put(gerador.getCodigo(), gerador);
	}

	public void registrarExclusao(GeracaoTicket gerador) {
		geradores.remove(gerador.getCodigo());
	}

	public void carregar() {
		geradores.clear();
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		List<GeracaoTicket> gts = em.createQuery("SELECT g FROM GeracaoTicket g").getResultList();
		for (GeracaoTicket gt : gts) {
			geradores.put(gt.getCodigo(), gt);
			// Reads the linked generator's code while the manager is still open; processarEvento
			// reads that code after the manager has closed.
			gt.getGeracaoEvento().getCodigo();
		}
		em.close();
	}

	public static GeradorTickets getInstance() {
		if (instance == null) {
			instance = new GeradorTickets();
		}
		return instance;
	}
	
	private GeradorTickets() {
		geradores = new HashMap<>();
	}
	
}
