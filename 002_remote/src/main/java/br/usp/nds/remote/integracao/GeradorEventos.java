/*
 * Holds event generators in memory and, for each sensor reading, starts, cancels or leaves alone a
 * one-shot timer that fires the generator's event once its sensor has stayed out of range for
 * tempoSegundos. carregar must run first: it loads the generators from the database and rebuilds
 * the timers from recent readings. After that, processarLeitura receives each new reading. The
 * generator list and the timer map are shared between the calling thread and the Timer threads.
 */
package br.usp.nds.remote.integracao;

import br.usp.nds.remote.persistencia.GeracaoEvento;
import br.usp.nds.remote.persistencia.Leitura;
import br.usp.nds.remote.persistencia.Persistencia;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.persistence.EntityManager;

public class GeradorEventos {

	private static GeradorEventos instance;

	/**
	 * Prints the current Unix time in seconds.
	 */
	public static void main(String[] args) {
		System.out.println(System.currentTimeMillis() / 1000);
	}

	public static GeradorEventos getInstance() {
		if (instance == null) {
			instance = new GeradorEventos();
		}
		return instance;
	}

	/**
	 * Generators returned by carregarEventos, replaced as a whole on each carregar.
	 */
	private List<GeracaoEvento> geradores;
	/**
	 * A key here means a countdown was scheduled for that generator; the entry stays after the
	 * timer fires and is removed only when a normal reading arrives or carregar runs again.
	 */
	private Map<GeracaoEvento, Timer> timers;

	public void carregar() {
		carregarEventos();
		processarGeradores();
	}

	/**
	 * Runs three passes over one reading: cancel countdowns for in-range values, clear the event
	 * flag of generators back in range, and schedule countdowns for out-of-range values.
	 */
	public void processarLeitura(Leitura leitura)  {
		// TODO: concorrência
		// ver se é gerador normal em tier.
		for (Iterator<GeracaoEvento> it = timers.keySet().iterator(); it.hasNext();) {
			GeracaoEvento gerador = it.next();
			// "Normal" means strictly between the bounds. A value equal to either bound is neither
			// normal nor out of range in the third pass, so it changes nothing.
			if (gerador.getSensor().getCodigo() == leitura.getSensor().getCodigo() &&
					leitura.getValorConvertido().compareTo(gerador.getValorMaximo()) < 0 &&
					leitura.getValorConvertido().compareTo(gerador.getValorMinimo()) > 0) {
				timers.get(gerador).cancel();
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking keySet.
				it.remove();
			}
		}
		for (GeracaoEvento gerador : geradores) {
			if (gerador.getSensor().getCodigo() == leitura.getSensor().getCodigo() &&
					leitura.getValorConvertido().compareTo(gerador.getValorMaximo()) < 0 &&
					leitura.getValorConvertido().compareTo(gerador.getValorMinimo()) > 0) {
				// Only generators whose event already fired are reset, so a getEventoGerado of
				// null or false is left as it is.
				if (gerador.getEventoGerado() != null && gerador.getEventoGerado()) {
					// gerar evento de volta ao normal
					gerador.eventoNaoGerado();
				}	
			}			
		}
		// if(e for maior) e nao for normal em tier e nao tiver timer -> criar novo timer.
		Timer t;
		for (GeracaoEvento gerador : geradores) {
			// Skipping generators that already have a timer keeps the first out-of-range time as
			// the start of the countdown.
			if (!timers.containsKey(gerador) &&
					gerador.getSensor().getCodigo() == leitura.getSensor().getCodigo() &&
					(leitura.getValorConvertido().compareTo
							(gerador.getValorMaximo()) > 0 ||
							leitura.getValorConvertido().compareTo
							(gerador.getValorMinimo()) < 0)) {
				// When the event already fired, no new countdown starts; only the latest offending
				// reading is recorded.
				if (gerador.getEventoGerado() != null && gerador.getEventoGerado()) {
					gerador.setUltimaLeitura(leitura.getCodigo());

				} else {
					// agendar task
					System.out.println("schedulando evento...");
					t = new Timer();
					gerador.setUltimaLeitura(leitura.getCodigo());
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							System.out.println("gerando evento...");
							gerador.gerarEvento();
						}
					}, 1000 * gerador.getTempoSegundos());
					timers.put(gerador, t);
				}
			}
		}
	}

	/**
	 * Rebuilds the countdowns from stored history. It first cancels and drops every timer, then
	 * finds, for each generator not in event, the start of the latest out-of-range run within its
	 * time window.
	 */
	private void processarGeradores() {
		// limpando timers.
		for (Timer timer : timers.values()) {
			timer.cancel();
		}
		timers.clear();
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		try {
			System.out.println("processando cada gerador...");
			for (GeracaoEvento gerador : geradores) {
				// ignorar geradores em evento.
				if (gerador.getEventoGerado() != null && gerador.getEventoGerado()) {

				} else {
					// buscar leituras relevantes do sensor do gerador.
					// leituras sobre variação.
					// se não houver, ignorar.
					List<Object[]> leituras = em.createNativeQuery(
							"select date_part('epoch', a.instante), l.valorconvertido, l.codigo from " +
									"leitura l join aquisicao a on l.aquisicao_codigo = a.codigo where " +
									"l.sensor_codigo = " + gerador.getSensor().getCodigo() + " " +
									"and date_part('epoch', instante) > " + 
									((System.currentTimeMillis() / 1000) - gerador.getTempoSegundos()) + " " +
											"order by a.instante"
											).getResultList();
					// -1 means no open out-of-range run; ultimaLeitura holds the code of the
					// newest reading in that run.
					long instante = -1;
					int ultimaLeitura = 0;
					for (Object[] leitura : leituras) {
						if (new BigDecimal(leitura[1].toString()).compareTo(gerador.getValorMaximo()) < 0 &&
								new BigDecimal(leitura[1].toString()).compareTo(gerador.getValorMinimo()) > 0) {
							// A normal reading closes the current run, so only a run still open at
							// the end of the list counts.
							if (instante != -1l) {
								instante = -1l;
								ultimaLeitura = 0;
							}
						} else {
							// For out-of-range readings at 100, 120 and 130, with 110 normal,
							// instante ends at 120 and ultimaLeitura is the code of the reading at
							// 130.
							if (instante == -1l) {
								instante = ((Number) leitura[0]).longValue();
							}
							ultimaLeitura = Integer.parseInt(leitura[2].toString());
						}
					}
					// criar novo timer para o instante - ( agora - gerador.tempo ), se houver algo no instante.
					if (instante != -1l) {
						Timer t = new Timer();
						gerador.setUltimaLeitura(ultimaLeitura);
						t.schedule(new TimerTask() {
							@Override
							public void run() {
								gerador.gerarEvento();
							}
						}, 1000 * gerador.getTempoSegundos() - (System.currentTimeMillis() - (instante * 1000)));
						timers.put(gerador, t);
					}
				}	
			}
			System.out.println("acabou processando cada gerador...");
		} finally {
			em.close();
		}
	}

	/**
	 * Lists every generator through a blank GeracaoEvento bound to a short-lived manager; that
	 * manager is closed right after the list is built.
	 */
	private void carregarEventos() {
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		GeracaoEvento e = new GeracaoEvento();
		e.injetar(em);
		geradores = e.listar();
		em.close();
	}

	private GeradorEventos() {
		geradores = new LinkedList<>();
		timers = new HashMap<>();
	}

}
