/*
 * Records audit entries (time, user, entity name, operation and parameters up to 4000 characters)
 * and queries them. The static gravar persists a new entry in the caller's EntityManager. The list
 * methods run on an instance whose fields, set beforehand, act as filters. The transient inicio
 * and fim bound the day range and are never stored.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Query;
import javax.persistence.Transient;

@Entity
public class Auditoria extends Entidade implements Serializable {

	public Auditoria() {
	}

	public Auditoria(Date data, String usuario, String entidade, String operacao, String params) {
		this.data = data;
		this.usuario = usuario;
		this.entidade = entidade;
		this.operacao = operacao;
		this.params = params;
	}

	public List<String> listarUsuario() {
		return em.createQuery("SELECT DISTINCT usuario FROM Auditoria ORDER BY usuario").getResultList();
	}

	public List<String> listarEntidade() {
		return em.createQuery("SELECT DISTINCT entidade FROM Auditoria ORDER BY entidade").getResultList();
	}

	/**
	 * Lists operations only for the entidade currently set on this object, binding it as a
	 * parameter.
	 */
	public List<String> listarOperacao() {
		return em.createQuery("SELECT DISTINCT operacao FROM Auditoria WHERE entidade = :entidade ORDER BY operacao").setParameter("entidade", entidade).getResultList();
	}

	public List<Auditoria> listar() {
		// The always-true 1 = 1 lets every optional filter below begin with AND.
		String query = "SELECT a FROM Auditoria a WHERE 1 = 1";
		if (inicio != null && !inicio.isEmpty()) {
			// Days are compared as yyyyMMdd integers: YEAR*10000 + MONTH*100 + DAY.
			query += " AND YEAR(data) * 10000 + MONTH(data) * 100 + DAY(data) >= :inicio";
		}
		if (fim != null && !fim.isEmpty()) {
			query += " AND YEAR(data) * 10000 + MONTH(data) * 100 + DAY(data) <= :fim";
		}
		if (usuario != null && !usuario.isEmpty()) {
			query += " AND usuario = :usuario";
		}
		if (entidade != null && !entidade.isEmpty()) {
			query += " AND entidade = :entidade";
		}
		if (operacao != null && !operacao.isEmpty()) {
			query += " AND operacao = :operacao";
		}
		// Highest codigo first.
		query += " ORDER BY a.codigo DESC";
		Query consulta = em.createQuery(query);
		// These checks must mirror the ones that appended each clause. A bound name missing from
		// the query, or a clause left unbound, makes the query fail.
		if (inicio != null && !inicio.isEmpty()) {
			// substring(6) keeps everything after the second slash, so only a bare dd/MM/yyyy
			// value parses. Any trailing text makes Integer.valueOf throw.
			consulta.setParameter("inicio", Integer.valueOf(inicio.substring(6) + inicio.substring(3, 5) + inicio.substring(0, 2)));
		}
		if (fim != null && !fim.isEmpty()) {
			consulta.setParameter("fim", Integer.valueOf(fim.substring(6) + fim.substring(3, 5) + fim.substring(0, 2)));
		}
		if (usuario != null && !usuario.isEmpty()) {
			consulta.setParameter("usuario", usuario);
		}
		if (entidade != null && !entidade.isEmpty()) {
			consulta.setParameter("entidade", entidade);
		}
		if (operacao != null && !operacao.isEmpty()) {
			consulta.setParameter("operacao", operacao);
		}
		return consulta.getResultList();
	}

	/**
	 * Stamps the entry with the current server time and persists it with the caller's
	 * EntityManager, so it commits or rolls back with the caller's transaction.
	 */
	public static void gravar(EntityManager em, String usuario, String entidade, String operacao, String params) {
		em.persist(new Auditoria(new Date(), usuario, entidade, operacao, params));
	}

	@Transient
	private String inicio;
	@Transient
	private String fim;

	public String getInicio() {
		return inicio;
	}

	public void setInicio(String inicio) {
		this.inicio = inicio;
	}

	public String getFim() {
		return fim;
	}

	public void setFim(String fim) {
		this.fim = fim;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	private Date data;
	private String usuario;
	private String entidade;
	private String operacao;
	@Column(length = 4000)
	private String params;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getEntidade() {
		return entidade;
	}

	public void setEntidade(String entidade) {
		this.entidade = entidade;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

}
