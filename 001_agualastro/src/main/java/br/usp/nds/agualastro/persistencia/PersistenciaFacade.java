/*
 * Offers standalone queries and writes over sensors, ships, acquisitions and readings. Each method
 * opens its own EntityManagerFactory for the agua-lastro unit, works through one EntityManager and
 * closes both before returning, so returned entities are detached and no state survives between
 * calls. inicializar resets the data and seeds sensors 1 to 8, which the ships' slots and
 * registrar refer to. registrar turns one acquisition's raw array into one Aquisicao plus a
 * LeituraSensor for each filled slot.
 */
package br.usp.nds.agualastro.persistencia;

import br.usp.nds.agualastro.modelo.Leitura;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.hibernate.ReplicationMode;
import org.hibernate.Session;

public class PersistenciaFacade {
	/**
	 * Running the class directly performs inicializar, which wipes readings, sensors and
	 * acquisitions.
	 */
	public static void main(String[] args) {
		new PersistenciaFacade().inicializar();
	}

	public List<Sensor> listarSensoresPorNavio(String emailNavio) {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("agua-lastro");
		EntityManager em = emf.createEntityManager();

		try {
			// All eight slot codes go into the IN list, zeros included. A code with no sensor row
			// simply matches nothing, and repeated codes do not repeat rows.
			Navio navio = em.find(Navio.class, emailNavio);
			List<Integer> codigos = new LinkedList<Integer>();

			codigos.add(navio.getCodigoSensor1());
			codigos.add(navio.getCodigoSensor2());
			codigos.add(navio.getCodigoSensor3());
			codigos.add(navio.getCodigoSensor4());
			codigos.add(navio.getCodigoSensor5());
			codigos.add(navio.getCodigoSensor6());
			codigos.add(navio.getCodigoSensor7());
			codigos.add(navio.getCodigoSensor8());



			@SuppressWarnings("unchecked")
			List<Sensor> sensores = em.createQuery("SELECT s FROM Sensor s WHERE s.codigo IN :sensores ORDER BY s.codigo").setParameter("sensores", codigos).getResultList();
			return sensores;
		} finally {
			// Closing in finally releases the factory even when the lookup or the query throws.
			em.close();
			emf.close();
		}
	}

	public List<Sensor> listarSensores() {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("agua-lastro");
		EntityManager em = emf.createEntityManager();

		@SuppressWarnings("unchecked")
		List<Sensor> sensores = em.createQuery("SELECT s FROM Sensor s ORDER BY s.codigo").getResultList();
		em.close();
		emf.close();

		return sensores;
	}

	public List<Aquisicao> listarAquisicoes(String emailNavio, Date inicio, Date fim) throws Exception {
		// Null bounds widen to 1900-01-01 and 2100-12-31, at midnight in the default time zone.
		if (inicio == null)
			inicio = new SimpleDateFormat("yyyyMMdd").parse("19000101");
		if (fim == null)
			fim = new SimpleDateFormat("yyyyMMdd").parse("21001231");
		// An empty email becomes null, so the ":navio IS NULL" branch of the query matches
		// acquisitions of every ship.
		if (emailNavio != null &&  emailNavio.isEmpty())
			emailNavio = null;
		

		EntityManagerFactory emf = Persistence.createEntityManagerFactory("agua-lastro");
		EntityManager em = emf.createEntityManager();
		@SuppressWarnings("unchecked")
		List<Aquisicao> aquisicoes = em.createQuery("SELECT a FROM Aquisicao a WHERE " +
				"(:navio IS NULL OR a.navio.email = :navio) AND " +
				"a.instante >= :inicio AND " +
				"a.instante <= :fim " +
				"ORDER BY a.instante")
				.setParameter("navio", emailNavio)
				.setParameter("inicio", inicio)
				.setParameter("fim", fim)
				.getResultList();
		em.close();
		emf.close();

		return aquisicoes;
	}

	public List<Navio> listarNavios() {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("agua-lastro");
		EntityManager em = emf.createEntityManager();

		@SuppressWarnings("unchecked")
		List<Navio> navios = em.createQuery("SELECT n FROM Navio n ORDER BY n.nome").getResultList();
		em.close();
		emf.close();

		return navios;
	}

	/**
	 * Matches acquisitions by exact instant and returns the readings sorted by sensor code. Each
	 * reading's converted value is filled through Leitura.carregar while the EntityManager is
	 * still open.
	 */
	public List<LeituraSensor> listarLeiturasPorAquisicao(Date instante) {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("agua-lastro");
		EntityManager em = emf.createEntityManager();
		@SuppressWarnings("unchecked")
		List<LeituraSensor> leituras = em.createQuery("SELECT l FROM LeituraSensor l WHERE l.aquisicao.instante = :instante ORDER BY l.sensor.codigo").setParameter("instante",
				instante).getResultList();

		for (LeituraSensor leitura : leituras)
			leitura.setValorConvertido(new Leitura().carregar(leitura).getValor());

		em.close();
		emf.close();

		return leituras;
	}

	/**
	 * Returns one sensor's readings on one ship between the bounds, in time order; null bounds
	 * widen as in listarAquisicoes. The ship is always filtered by email, with no null branch.
	 */
	public List<LeituraSensor> listarLeituras(int sensor, Date inicio, Date fim, String navio) throws Exception {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("agua-lastro");
		EntityManager em = emf.createEntityManager();
		if (inicio == null)
			inicio = new SimpleDateFormat("yyyyMMdd").parse("19000101");
		if (fim == null)
			fim = new SimpleDateFormat("yyyyMMdd").parse("21001231");

		@SuppressWarnings("unchecked")
		List<LeituraSensor> leituras 
		= em.createQuery("SELECT l FROM LeituraSensor l WHERE l.sensor.codigo = :sensor AND " +
				"(l.aquisicao.instante >= :inicio) AND " +
				"(l.aquisicao.instante <= :fim) AND " +
				"l.aquisicao.navio.email = :navio " +
		"ORDER BY l.aquisicao.instante").
				setParameter("sensor", sensor).
				setParameter("inicio", inicio).
				setParameter("fim", fim).
				setParameter("navio", navio)
				.getResultList();
		em.close();
		emf.close();

		return leituras;
	}

	/**
	 * Returns every sensor's readings for one ship. Ordering by instant and then by sensor code
	 * keeps each acquisition's readings together and in sensor-code order.
	 */
	public List<LeituraSensor> listarLeituras(Date inicio, Date fim, String navio) throws Exception {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("agua-lastro");
		EntityManager em = emf.createEntityManager();
		if (inicio == null)
			inicio = new SimpleDateFormat("yyyyMMdd").parse("19000101");
		if (fim == null)
			fim = new SimpleDateFormat("yyyyMMdd").parse("21001231");


		@SuppressWarnings("unchecked")
		List<LeituraSensor> leituras 
		= em.createQuery("SELECT l FROM LeituraSensor l WHERE " +
				"(l.aquisicao.instante >= :inicio) AND " +
				"(l.aquisicao.instante <= :fim) AND " +
				"l.aquisicao.navio.email = :navio " +
		"ORDER BY l.aquisicao.instante, l.sensor.codigo").
				setParameter("inicio", inicio).
				setParameter("fim", fim).
				setParameter("navio", navio)
				.getResultList();
		em.close();
		emf.close();

		return leituras;
	}
	public void inicializar() {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("agua-lastro");
		EntityManager em = emf.createEntityManager();

		// Readings are deleted before sensors and acquisitions because each reading refers to
		// both.
		em.getTransaction().begin();
		em.createQuery("DELETE FROM LeituraSensor s").executeUpdate();
		em.createQuery("DELETE FROM Sensor s").executeUpdate();
		em.createQuery("DELETE FROM Aquisicao s").executeUpdate();
		// Committing the deletes first means the seeding runs in a fresh transaction.
		em.getTransaction().commit();
		em.getTransaction().begin();
		// replicate keeps the codes 1 to 8 that the ships' slots hold; persist would refuse them,
		// since codigo is generated.
		Session session = em.unwrap(Session.class);
		// OVERWRITE replaces any existing row with the same code instead of failing.
		session.replicate(new Sensor(1,"Temperatura", "C", 0.001626F, -50), ReplicationMode.OVERWRITE);
		session.replicate(new Sensor(2,"Press\uFFFDo Atmosf\uFFFDrica", "mB", 0.004883F, 800), ReplicationMode.OVERWRITE);
		session.replicate(new Sensor(3,"Condutividade", "uS", 0.6416F, 0), ReplicationMode.OVERWRITE);
		session.replicate(new Sensor(4,"Oxig\uFFFDnio Dissolvido", "%", 0.001617F, 0), ReplicationMode.OVERWRITE);
		session.replicate(new Sensor(5,"Turbidez", "NTU", 0.0007629F, 0), ReplicationMode.OVERWRITE);
		session.replicate(new Sensor(6,"pH", "", 0.0002261F, 0), ReplicationMode.OVERWRITE);
		session.replicate(new Sensor(7,"", "", 0, 0), ReplicationMode.OVERWRITE);
		session.replicate(new Sensor(8,"", "", 0, 0), ReplicationMode.OVERWRITE);
		// the generator must not hand these codes out again
		em.createNativeQuery("SELECT setval('hibernate_sequence', GREATEST(nextval('hibernate_sequence'), 8))").getSingleResult();
		em.getTransaction().commit();
		em.close();
		emf.close();
	}

	/**
	 * Finds the ship by its numeric codigo among all ships, not by email. When no ship matches,
	 * nothing is written and the empty transaction commits.
	 */
	public void registrar(Date instante, float latitude, float longitude, int[] sensores, String emailNavio, int codigoNavio) {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("agua-lastro");
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		try {
			Navio navio = null;
			@SuppressWarnings("unchecked")
			List<Navio> ns = em.createQuery("SELECT n FROM Navio n").getResultList();
		
			for (Navio n: ns)
				if (n.getCodigo() != null && n.getCodigo() == codigoNavio) {
					navio = n;
					break;
				}
		
		
			if (navio != null) {
				Aquisicao aquisicao = new Aquisicao(instante, latitude, longitude, navio);
				em.persist(aquisicao);

				// Slot n takes sensores[n-1], so the array needs an entry at the position of every
				// filled slot. For example, with only slots 1 and 3 set, sensores[0] and
				// sensores[2] are stored and the other entries are ignored.
				if (navio.getCodigoSensor1() != 0) em.persist(new LeituraSensor(em.find(Sensor.class, navio.getCodigoSensor1()), aquisicao, sensores[0]));
				if (navio.getCodigoSensor2() != 0) em.persist(new LeituraSensor(em.find(Sensor.class, navio.getCodigoSensor2()), aquisicao, sensores[1]));
				if (navio.getCodigoSensor3() != 0) em.persist(new LeituraSensor(em.find(Sensor.class, navio.getCodigoSensor3()), aquisicao, sensores[2]));
				if (navio.getCodigoSensor4() != 0) em.persist(new LeituraSensor(em.find(Sensor.class, navio.getCodigoSensor4()), aquisicao, sensores[3]));
				if (navio.getCodigoSensor5() != 0) em.persist(new LeituraSensor(em.find(Sensor.class, navio.getCodigoSensor5()), aquisicao, sensores[4]));
				if (navio.getCodigoSensor6() != 0) em.persist(new LeituraSensor(em.find(Sensor.class, navio.getCodigoSensor6()), aquisicao, sensores[5]));
				if (navio.getCodigoSensor7() != 0) em.persist(new LeituraSensor(em.find(Sensor.class, navio.getCodigoSensor7()), aquisicao, sensores[6]));
				if (navio.getCodigoSensor8() != 0) em.persist(new LeituraSensor(em.find(Sensor.class, navio.getCodigoSensor8()), aquisicao, sensores[7]));
			}
			em.getTransaction().commit();
		} finally {
			// If an exception left the transaction active, it is rolled back so that no partial
			// acquisition remains.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
			emf.close();
		}
	}

}
