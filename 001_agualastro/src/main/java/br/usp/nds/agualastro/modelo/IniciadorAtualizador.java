package br.usp.nds.agualastro.modelo;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the mail poll of Atualizador at deployment and stops it when the application stops.
 */
public class IniciadorAtualizador implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent evento) {
		Atualizador.getInstance().iniciar();
	}

	@Override
	public void contextDestroyed(ServletContextEvent evento) {
		Atualizador.getInstance().parar();
	}

}
