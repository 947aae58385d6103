/*
 * Maps an event with a description and date, linked to a sensor and a reading, and offers two
 * queries through the inherited EntityManager. Both filter by the transient codigosEmbarcacoes,
 * reached through e.sensor.embarcacao. listar also applies the transient inicio and fim day
 * bounds.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Query;
import javax.persistence.Transient;

@Entity
public class Evento extends Entidade implements Serializable {

	public List<Evento> listarUltimos() {
		// Returns the five highest codigo values. A null, empty or rejected code list becomes 0 in
		// the query only, leaving the field unchanged.
		return em.createQuery("SELECT e FROM Evento e WHERE e.sensor.embarcacao.codigo IN (" + (codigosEmbarcacoes != null && codigosEmbarcacoes.matches("[0-9,\\s]+") ? codigosEmbarcacoes : "0") + ") ORDER BY e.codigo DESC").setMaxResults(5).getResultList();
	}

	public List<Evento> listar() {
		String sql = "SELECT e FROM Evento e WHERE 1 = 1";
		// Here the field itself is overwritten with 0.
		if (codigosEmbarcacoes == null || codigosEmbarcacoes.isEmpty() || !codigosEmbarcacoes.matches("[0-9,\\s]+")) {
			codigosEmbarcacoes = "0";
		}
		sql += " AND e.sensor.embarcacao.codigo IN (" + codigosEmbarcacoes + ")";
		// The day bounds compare yyyyMMdd integers, and each parameter is bound below only if its
		// clause was added.
		if (inicio != null && !inicio.isEmpty()) {
			sql += " AND YEAR(e.data) * 10000 + MONTH(e.data) * 100 + DAY(e.data) >= :inicio";
		}
		if (fim != null && !fim.isEmpty()) {
			sql += " AND YEAR(e.data) * 10000 + MONTH(e.data) * 100 + DAY(e.data) <= :fim";
		}
		sql += " ORDER BY e.codigo";
		Query consulta = em.createQuery(sql);
		if (inicio != null && !inicio.isEmpty()) {
			// substring(6, 10) reads exactly four year characters, so any text after the year is
			// ignored. Shorter input throws.
			consulta.setParameter("inicio", Integer.valueOf(inicio.substring(6, 10) + inicio.substring(3, 5) + inicio.substring(0, 2)));
		}
		if (fim != null && !fim.isEmpty()) {
			consulta.setParameter("fim", Integer.valueOf(fim.substring(6, 10) + fim.substring(3, 5) + fim.substring(0, 2)));
		}
		return consulta.getResultList();
	}

	@Transient
	private String codigosEmbarcacoes;
	@Transient
	private String inicio;
	@Transient
	private String fim;

	public String getCodigosEmbarcacoes() {
		return codigosEmbarcacoes;
	}

	public void setCodigosEmbarcacoes(String codigosEmbarcacoes) {
		this.codigosEmbarcacoes = codigosEmbarcacoes;
	}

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
	private String descricao;
	private Date data;

	/**
	 * Path navigation through sensor is an inner join, so events without a sensor never appear in
	 * either query.
	 */
	@ManyToOne
	private Sensor sensor;

	@ManyToOne
	private Leitura leitura;

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Leitura getLeitura() {
		return leitura;
	}

	public void setLeitura(Leitura leitura) {
		this.leitura = leitura;
	}

	public Sensor getSensor() {
		return sensor;
	}

	public void setSensor(Sensor sensor) {
		this.sensor = sensor;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

}
