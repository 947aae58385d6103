/*
 * Maps one position fix, with its acquisition, transmission and processing instants and a
 * latitude/longitude pair, and also answers map queries through the inherited EntityManager.
 * Callers fill the transient codigosEmbarcacoes and filtroRotas fields, then call listarUltimas or
 * listarRotas, which turn the rows into lists of string maps. A fix is tied to a vessel only
 * indirectly, through Leitura rows whose sensor belongs to that Embarcacao, so both queries filter
 * with subqueries over Leitura.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Query;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
public class Aquisicao extends Entidade implements Serializable {

	public static void main(String[] args) {
		String[] partes = "12321321a".split("[a]");
		System.out.println(partes[0] + "---" + partes[1]);
	}

	/**
	 * Builds one map per selected vessel holding its latest fix, and skips vessels with no
	 * readings. A null or empty code list selects every vessel. A list with any character besides
	 * digits, commas and whitespace is replaced by 0 inside the IN clause.
	 */
	public List<Map> listarUltimas() {
		List<Map> result = new LinkedList<Map>();
		for (Embarcacao embarcacao : (List<Embarcacao>) em.createQuery("SELECT e FROM Embarcacao e" + (codigosEmbarcacoes == null || codigosEmbarcacoes.isEmpty() ? "" : " WHERE e.codigo IN (" + (codigosEmbarcacoes.matches("[0-9,\\s]+") ? codigosEmbarcacoes : "0") + ")")).getResultList()) {
			// The first condition picks fixes at the instant of this vessel's newest reading. The
			// second drops fixes of other vessels that share that instant. If several fixes
			// remain, only the first is used below.
			List<Aquisicao> aqs = em.createQuery("SELECT a FROM Aquisicao a WHERE a.instante = (SELECT MAX(l.aquisicao.instante) FROM Leitura l WHERE l.sensor.embarcacao.codigo = " + embarcacao.getCodigo() + ") AND a.codigo IN (SELECT l.aquisicao.codigo FROM Leitura l WHERE l.sensor.embarcacao.codigo = " + embarcacao.getCodigo() + ")").getResultList();
			if (!aqs.isEmpty()) {
				Map map = new HashMap();
				map.put("latitude", aqs.get(0).getLatitude().toString());
				map.put("longitude", aqs.get(0).getLongitude().toString());
				map.put("embarcacao", embarcacao.getCodigo());
				map.put("nome", embarcacao.getNome());
				map.put("data", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(aqs.get(0).getInstante()));
				result.add(map);
			}

		}
		return result;
	}

	@Transient
	private String filtroRotas;

	public List<Map> listarRotas() {
		List<Map> result = new LinkedList<Map>();
		// Unlike listarUltimas, a missing or rejected list never means all vessels. The field
		// itself is set to 0, so the change stays on this object for later calls.
		if (codigosEmbarcacoes == null || codigosEmbarcacoes.isEmpty() || !codigosEmbarcacoes.matches("[0-9,\\s]+")) {
			codigosEmbarcacoes = "0";
		}
		// Every selected vessel yields a map, with an empty pontos list when no fix passes the
		// filter.
		for (Embarcacao embarcacao : (List<Embarcacao>) em.createQuery("SELECT e FROM Embarcacao e WHERE e.codigo IN (" + codigosEmbarcacoes + ")").getResultList()) {
			Map map = new HashMap();
			map.put("embarcacao", embarcacao.getCodigo());
			String where = "";
			Integer desde = null;
			Integer ate = null;
			if (filtroRotas != null && !filtroRotas.isEmpty()) {
				// filtroRotas: "dia", "mes" or a date range "dd/MM/yyyy" + "a" + "dd/MM/yyyy"
				String filtro = "";
				if ("dia".equals(filtroRotas)) {
					filtro = " AND YEAR(a.instante) = YEAR(CURRENT_DATE) AND MONTH(a.instante) = MONTH(CURRENT_DATE) AND DAY(a.instante) = DAY(CURRENT_DATE)";
				} else if ("mes".equals(filtroRotas)) {
					filtro = " AND YEAR(a.instante) = YEAR(CURRENT_DATE) AND MONTH(a.instante) = MONTH(CURRENT_DATE)";
				} else if (filtroRotas != null && filtroRotas.contains("a")) {
					// String.split drops trailing empty strings, so a value ending in a gives one
					// element and the upper bound is skipped. A value starting with a gives an
					// empty first element, so only the upper bound applies.
					String[] datas = filtroRotas.split("[a]");
					if (datas.length > 0 && !datas[0].isEmpty()) {
						// Characters 6-9, 3-4 and 0-1 of dd/MM/yyyy are joined as a yyyyMMdd
						// integer, matching YEAR*10000 + MONTH*100 + DAY in the query, so integer
						// order equals calendar order. A part shorter than ten characters or
						// holding non-digits throws.
						desde = Integer.valueOf(datas[0].substring(6, 10) + datas[0].substring(3, 5) + datas[0].substring(0, 2));
						filtro += " AND YEAR(a.instante) * 10000 + MONTH(a.instante) * 100 + DAY(a.instante) >= :desde";
					}
					if (datas.length > 1 && !datas[1].isEmpty()) {
						ate = Integer.valueOf(datas[1].substring(6, 10) + datas[1].substring(3, 5) + datas[1].substring(0, 2));
						filtro += " AND YEAR(a.instante) * 10000 + MONTH(a.instante) * 100 + DAY(a.instante) <= :ate";
					}
				}
				where = filtro;
			}
			// Ordering by instante makes pontos a time-ordered sequence of coordinates.
			Query consulta = em.createQuery("SELECT a FROM Aquisicao a WHERE a.codigo IN (SELECT l.aquisicao.codigo FROM Leitura l WHERE l.sensor.embarcacao.codigo = " + embarcacao.getCodigo() + ")" + where + " ORDER BY a.instante");
			// Each parameter is bound only when its clause was appended, since setting a name
			// absent from the query fails.
			if (desde != null) {
				consulta.setParameter("desde", desde);
			}
			if (ate != null) {
				consulta.setParameter("ate", ate);
			}
			List<Aquisicao> aqs = consulta.getResultList();
			List<Map> pontos = new LinkedList<Map>();
			for (Aquisicao aq : aqs) {
				Map map2 = new HashMap();
				map2.put("latitude", aq.getLatitude().toString());
				map2.put("longitude", aq.getLongitude().toString());
				pontos.add(map2);
			}
			map.put("pontos", pontos);
			result.add(map);
		}
		return result;
	}

	public Aquisicao() {
	}

	public Aquisicao(Date instante, Date instanteTransmissao, Date instanteProcessamento, BigDecimal latitude, BigDecimal longitude) {
		this.instante = instante;
		this.instanteTransmissao = instanteTransmissao;
		this.instanteProcessamento = instanteProcessamento;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Left at 0 until the database identity column assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	@Temporal(TemporalType.TIMESTAMP)
	private Date instante;
	@Temporal(TemporalType.TIMESTAMP)
	private Date instanteTransmissao;
	@Temporal(TemporalType.TIMESTAMP)
	private Date instanteProcessamento;
	@Column(precision = 10, scale = 8)
	private BigDecimal latitude;
	@Column(precision = 10, scale = 8)
	private BigDecimal longitude;

	public Date getInstanteTransmissao() {
		return instanteTransmissao;
	}

	public void setInstanteTransmissao(Date instanteTransmissao) {
		this.instanteTransmissao = instanteTransmissao;
	}

	public Date getInstanteProcessamento() {
		return instanteProcessamento;
	}

	public void setInstanteProcessamento(Date instanteProcessamento) {
		this.instanteProcessamento = instanteProcessamento;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public Date getInstante() {
		return instante;
	}

	public void setInstante(Date instante) {
		this.instante = instante;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public String getFiltroRotas() {
		return filtroRotas;
	}

	public void setFiltroRotas(String filtroRotas) {
		this.filtroRotas = filtroRotas;
	}

	/**
	 * Comma-separated vessel codes, never stored. They are pasted into query text only after
	 * matching digits, commas and whitespace.
	 */
	@Transient
	private String codigosEmbarcacoes;

	public String getCodigosEmbarcacoes() {
		return codigosEmbarcacoes;
	}

	public void setCodigosEmbarcacoes(String codigosEmbarcacoes) {
		this.codigosEmbarcacoes = codigosEmbarcacoes;
	}

}
