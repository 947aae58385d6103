/*
 * Periodically pulls device reports from the mailbox through Carregador and stores each one
 * through PersistenciaFacade. iniciar schedules atualizar on a Timer every five minutes, starting
 * at once, and parar cancels it. getInstance hands out one shared instance, though the public
 * constructor also allows separate ones, each with its own timer.
 */
package br.usp.nds.agualastro.modelo;

import br.usp.nds.agualastro.integracao.Carregador;
import br.usp.nds.agualastro.integracao.Mensagem;
import br.usp.nds.agualastro.persistencia.PersistenciaFacade;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Atualizador {

	private Timer timer;

	private static Atualizador instance;

	public Atualizador() {
		timer = new Timer();
	}

	/**
	 * The six timestamp bytes hold seconds, minutes, hours, day, month and two-digit year. They
	 * are zero-padded and parsed: {5,30,14,21,3,24} becomes "053014210324", which is 14:30:05 on
	 * 21/03/24. A failure on one report is printed and the loop goes on, but an exception from
	 * carregar itself propagates.
	 */
	public void atualizar() throws Exception {
		for (Mensagem mensagem : (new Carregador()).carregar()) {
			byte[] instante = mensagem.getInstante();
			try {
				(new PersistenciaFacade()).registrar((new SimpleDateFormat(
						"ssmmHHddMMyy")).parse(String.format("%02d",
						instante[0])
						+ String.format("%02d", instante[1])
						+ String.format("%02d", instante[2])
						+ String.format("%02d", instante[3])
						+ String.format("%02d", instante[4])
						+ String.format("%02d", instante[5])), mensagem
						.getLatitude(), mensagem.getLongitude(), mensagem
						.getSensores(), mensagem.getEmail(), mensagem.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void iniciar() {
		// The period is 300*1000 ms, five minutes, and the first run is now. Exceptions are caught
		// inside run because an uncaught one would end the Timer's thread and stop all later runs.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					Atualizador.this.atualizar();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Date(), 300 * 1000);
	}

	public void parar() {
		// A cancelled Timer cannot schedule again, so calling iniciar after parar throws
		// IllegalStateException.
		timer.cancel();
	}

	public static synchronized Atualizador getInstance() {
		if (instance == null)
			instance = new Atualizador();
		return instance;
	}

}
