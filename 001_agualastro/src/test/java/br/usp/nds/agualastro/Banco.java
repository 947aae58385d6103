/*
 * Writes test ships straight through JPA and counts rows of any entity, so tests can set up and
 * check the database without the web layer.
 */
package br.usp.nds.agualastro;

import br.usp.nds.agualastro.persistencia.Navio;
import br.usp.nds.agualastro.persistencia.Persistencia;

import javax.persistence.EntityManager;

/**
 * Test data on the part's own database.
 */
public class Banco {

	public static Navio navio(Integer codigo, int sensor1, int sensor2) {
		Navio navio = new Navio();
		navio.setCodigo(codigo);
		// The email is the codigo as text, so a null codigo gives the text "null"; tests later
		// find ships by this email.
		navio.setEmail(codigo + "");
		navio.setNome("Navio " + codigo);
		navio.setCodigoSensor1(sensor1);
		navio.setCodigoSensor2(sensor2);
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		em.getTransaction().begin();
		// merge, not persist, so a test can call this again with a codigo that is already stored.
		em.merge(navio);
		em.getTransaction().commit();
		em.close();
		return navio;
	}

	public static long contar(String entidade) {
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		try {
			// The entity name goes into the JPQL as written, so it must be a mapped entity name;
			// COUNT comes back as a Long.
			return (Long) em.createQuery("SELECT COUNT(e) FROM " + entidade + " e").getSingleResult();
		} finally {
			em.close();
		}
	}
}
