/*
 * Test helper that writes entities and runs queries straight against the persistence unit from
 * Persistencia, each call in its own EntityManager and transaction, committed before it returns.
 * consultar serves both JPQL reads and native INSERTs, usuario and sensor build rows on it and on
 * gravar, and mensagem builds the JSON text that the tests feed to ProcessadorMensagem.
 */
package br.usp.nds.remote;

import br.usp.nds.remote.persistencia.Embarcacao;
import br.usp.nds.remote.persistencia.Frota;
import br.usp.nds.remote.persistencia.Persistencia;
import br.usp.nds.remote.persistencia.Sensor;
import br.usp.nds.remote.persistencia.Subsistema;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Test data on the part's own database.
 */
public class Banco {

	/**
	 * The commit happens before return, so a generated codigo is set on the entity and other
	 * EntityManagers see the row.
	 */
	public static <T> T gravar(T entidade) {
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		em.getTransaction().begin();
		em.persist(entidade);
		em.getTransaction().commit();
		em.close();
		return entidade;
	}

	/** Runs a JPQL query, or a native statement when it starts with INSERT, with its parameters 1, 2, ... */
	public static List<?> consultar(String consulta, Object... parametros) {
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		try {
			em.getTransaction().begin();
			// The INSERT prefix picks a native query and anything else is JPQL; parameters are
			// positional, so the first vararg binds ?1.
			Query query = consulta.startsWith("INSERT") ? em.createNativeQuery(consulta) : em.createQuery(consulta);
			for (int i = 0; i < parametros.length; i++)
				query.setParameter(i + 1, parametros[i]);
			// The row count of executeUpdate is wrapped in a one-item list, so callers read both
			// kinds with get(0).
			List<?> resultado = consulta.startsWith("INSERT") ? List.of(query.executeUpdate()) : query.getResultList();
			em.getTransaction().commit();
			return resultado;
		} finally {
			em.close();
		}
	}

	public static void usuario(String email, String senha, String perfil) {
		// ON CONFLICT DO NOTHING lets repeated runs call this for an email already stored without
		// failing.
		consultar("INSERT INTO usuario (email, senha, perfil) VALUES (?1, ?2, ?3) ON CONFLICT DO NOTHING", email, senha, perfil);
	}

	/** A sensor on a new vessel, fleet and subsystem. */
	public static Sensor sensor(String nome, String coeficienteAngular, String coeficienteLinear) {
		Embarcacao embarcacao = new Embarcacao();
		embarcacao.setNome("Embarcacao " + nome);
		Frota frota = new Frota();
		frota.setNome("Frota " + nome);
		// The fleet is saved before the vessel that refers to it, and vessel and subsystem before
		// the sensor, so each reference points at a stored row.
		embarcacao.setFrota(gravar(frota));
		Subsistema subsistema = new Subsistema();
		subsistema.setNome("Subsistema " + nome);
		Sensor sensor = new Sensor();
		sensor.setNome(nome);
		sensor.setCoeficienteAngular(new BigDecimal(coeficienteAngular));
		sensor.setCoeficienteLinear(new BigDecimal(coeficienteLinear));
		sensor.setEmbarcacao(gravar(embarcacao));
		sensor.setSubsistema(gravar(subsistema));
		sensor.setTipo(null);
		return gravar(sensor);
	}

	/** A device message as the broker carries it. */
	public static String mensagem(Date instante, Sensor sensor, String valor) {
		// Date and time go as separate yyyyMMdd and HHmmss strings, position is fixed at -23.5 and
		// -46.25, and a single sensor entry is keyed by the sensor's codigo.
		return "{\"data\": \"" + new SimpleDateFormat("yyyyMMdd").format(instante) + "\", \"hora\": \"" + new SimpleDateFormat("HHmmss").format(instante)
				+ "\", \"latitude\": \"-23.5\", \"longitude\": \"-46.25\", \"sensores\": [{\"codigo\": \"" + sensor.getCodigo() + "\", \"valor\": \"" + valor + "\"}]}";
	}
}
