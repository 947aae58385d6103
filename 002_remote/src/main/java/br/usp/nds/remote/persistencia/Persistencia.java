/*
 * Holds one process-wide EntityManagerFactory for the persistence unit "remote", created on the
 * first getEMF call; GeracaoEvento opens its own EntityManagers from it.
 */
package br.usp.nds.remote.persistencia;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class Persistencia {

	private static EntityManagerFactory emf;

	private static Persistencia instance = new Persistencia();

	public synchronized EntityManagerFactory getEMF() {
		if (emf == null) {
			emf = Persistence.createEntityManagerFactory("remote");
		}
		return emf;
	}

	public static Persistencia getInstance() {
		if (instance == null) {
			instance = new Persistencia();
		}
		return instance;
	}
	
}
