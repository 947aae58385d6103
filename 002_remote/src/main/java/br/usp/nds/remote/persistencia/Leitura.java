/*
 * Entity for one sensor value from an acquisition, stored both raw and converted. Transient filter
 * fields drive the query methods: sensor or vessel codes joined by 'e', plus start and end dates
 * as dd/MM/yyyy. gerarRelatorio returns one map per reading for the given vessels, and
 * gerarRelatorioCSV renders those maps as semicolon-separated text. listarLeituras groups raw
 * values per sensor, and listarUltimasLeituras returns a vessel's newest acquisition.
 */
package br.usp.nds.remote.persistencia;

import br.usp.nds.remote.servico.TipoRetorno;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.Query;
import javax.persistence.Transient;

@Entity
@NamedQueries({})
public class Leitura extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;

	@ManyToOne
	private Aquisicao aquisicao;
	@ManyToOne
	private Sensor sensor;

	private BigDecimal valor;
	private BigDecimal valorConvertido;

	@Transient
	private String codigosSensores;
	@Transient
	private String codigosEmbarcacoes;
	@Transient
	private String dataInicio;
	@Transient
	private String dataFim;

	public Leitura() {

	}

	public Leitura(Aquisicao aquisicao, Sensor sensor, BigDecimal valor) {
		this.aquisicao = aquisicao;
		this.sensor = sensor;
		this.valor = valor;
	}

	// Linear calibration computes valor times coeficienteAngular plus coeficienteLinear; for
	// example, valor 2, angular 1.5 and linear 0.5 give 3.5. sensor and both coefficients must be
	// non-null, and the method returns this.
	public Leitura converterValor() {
		valorConvertido = valor.multiply(sensor.getCoeficienteAngular()).add(sensor.getCoeficienteLinear());
		return this;
	}

	@TipoRetorno(mediaType = "text/csv", arquivo = "remote.csv")
	@SuppressWarnings("unchecked")
	public String gerarRelatorioCSV() {
		StringBuilder sb = new StringBuilder();
		sb.append("Data;Hora;Frota;Embarcacao;Sensor;Valor\n");

		// Rows keep gerarRelatorio's sort order, and a null map value prints as "null".
		for (Map leitura : (List<Map>) gerarRelatorio()) {
			sb.append(leitura.get("data"));
			sb.append(";");
			sb.append(leitura.get("hora"));
			sb.append(";");
			sb.append(leitura.get("frota"));
			sb.append(";");
			sb.append(leitura.get("embarcacao"));
			sb.append(";");
			sb.append(leitura.get("sensor"));
			sb.append(";");
			sb.append(leitura.get("valor"));
			sb.append("\n");
		}

		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public List gerarRelatorio() {
		List result = new LinkedList();

		// Embarcation codes arrive separated by 'e'
		List<Integer> embarcacoes = new LinkedList<Integer>();
		// For example, "3e 7" gives [3, 7]; a null string throws, and an empty one fails in
		// parseInt, so at least one vessel code is needed.
		for (String codigoEmbarcacao : codigosEmbarcacoes.split("e")) {
			embarcacoes.add(Integer.parseInt(codigoEmbarcacao.trim()));
		}

		String restricoes = "";

		if (dataInicio != null && !dataInicio.isEmpty()) {
			// Dates compare as integers built as year * 10000 + month * 100 + day, so the integer
			// order matches the calendar order and the time of day is ignored.
			restricoes += " AND YEAR(l.aquisicao.instante) * 10000 + MONTH(l.aquisicao.instante) * 100 + DAY(l.aquisicao.instante) >= :dataInicio";
		}

		if (dataFim != null && !dataFim.isEmpty()) {
			restricoes += " AND YEAR(l.aquisicao.instante) * 10000 + MONTH(l.aquisicao.instante) * 100 + DAY(l.aquisicao.instante) <= :dataFim";
		}

		Query query = em.createQuery("SELECT l" + " FROM Leitura l" + " WHERE l.sensor.embarcacao.codigo IN :embarcacoes " + restricoes + " ORDER BY l.aquisicao.instante, l.sensor.embarcacao.frota.nome, l.sensor.embarcacao.nome, l.sensor.nome");
		query.setParameter("embarcacoes", embarcacoes);

		if (dataInicio != null && !dataInicio.isEmpty()) {
			// Rebuilds dd/MM/yyyy as yyyyMMdd from character ranges 6-10, 3-5 and 0-2, so the day
			// and month must each have two digits.
			query.setParameter("dataInicio", Integer.parseInt(dataInicio.substring(6, 10) + dataInicio.substring(3, 5) + dataInicio.substring(0, 2)));
		}

		if (dataFim != null && !dataFim.isEmpty()) {
			query.setParameter("dataFim", Integer.parseInt(dataFim.substring(6, 10) + dataFim.substring(3, 5) + dataFim.substring(0, 2)));
		}

		for (Leitura l : (List<Leitura>) query.getResultList()) {
			Map leitura = new HashMap();
			leitura.put("data", new SimpleDateFormat("dd/MM/yyyy").format(l.getAquisicao().getInstante()));
			leitura.put("hora", new SimpleDateFormat("HH:mm:ss").format(l.getAquisicao().getInstante()));
			leitura.put("frota", l.getSensor().getEmbarcacao().getFrota().getNome());
			leitura.put("embarcacao", l.getSensor().getEmbarcacao().getNome());
			leitura.put("sensor", l.getSensor().getNome());
			// Reports valorConvertido, which is null for readings where no converted value was
			// stored.
			leitura.put("valor", l.getValorConvertido());
			result.add(leitura);
		}

		return result;
	}

	public List<Leitura> listarUltimasLeituras() {
		// Here codigo is read as a vessel code. The subquery picks the highest acquisition code
		// among that vessel's readings, and the outer query filters only on that acquisition.
		return em.createQuery("SELECT l" + " FROM Leitura l" + " WHERE l.aquisicao.codigo = (SELECT MAX(l.aquisicao.codigo)" + " FROM Leitura l" + " WHERE l.sensor.embarcacao.codigo = " + codigo + ")" + " ORDER BY l.sensor.nome").getResultList();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List listarLeituras() throws Exception {
		List result = new LinkedList();

		// Splitting on a one-character class is the same as splitting on "e"; each piece must
		// parse as an int.
		for (String sensor : codigosSensores.split("[e]")) {
			Map s = new HashMap();
			List leituras = new LinkedList();

			String query = "SELECT l" + " FROM Leitura l" + " WHERE l.sensor.codigo = :sensor";

			if (dataInicio != null && !dataInicio.isEmpty()) {
				// Parsing and then formatting turns dd/MM/yyyy into yyyyMMdd; text in any other
				// form throws ParseException, which the throws clause passes on.
				query += " AND YEAR(l.aquisicao.instante) * 10000 + MONTH(l.aquisicao.instante) * 100 + DAY(l.aquisicao.instante) >= " + new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("dd/MM/yyyy").parse(dataInicio));
			}

			if (dataFim != null && !dataFim.isEmpty()) {
				query += " AND YEAR(l.aquisicao.instante) * 10000 + MONTH(l.aquisicao.instante) * 100 + DAY(l.aquisicao.instante) <= " + new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("dd/MM/yyyy").parse(dataFim));
			}

			query += " ORDER BY l.aquisicao.instante";
			
			// Each sensor gets its own query, so n codes cost n queries plus n finds.
			for (Leitura l : (List<Leitura>) em.createQuery(query).setParameter("sensor", Integer.parseInt(sensor)).getResultList()) {
				Map map = new HashMap();
				map.put("codigo", l.getCodigo());
				map.put("valor", l.getValor());
				// Uses the raw valor, not valorConvertido; the timestamp is epoch milliseconds
				// minus 3 * 60 * 60 * 1000 = 10,800,000, which is three hours.
				map.put("timestamp", l.getAquisicao().getInstante().getTime() - (3 * 60 * 60 * 1000));
				leituras.add(map);
			}

			s.put("leituras", leituras);

			// A code with no Sensor row makes find return null, and then getNome throws.
			Sensor sensorEncontrado = em.find(Sensor.class, Integer.parseInt(sensor));
			s.put("nome", sensorEncontrado.getNome());

			result.add(s);
		}

		return result;
	}

	public String getCodigosEmbarcacoes() {
		return codigosEmbarcacoes;
	}

	public void setCodigosEmbarcacoes(String codigosEmbarcacoes) {
		this.codigosEmbarcacoes = codigosEmbarcacoes;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public Aquisicao getAquisicao() {
		return aquisicao;
	}

	public void setAquisicao(Aquisicao aquisicao) {
		this.aquisicao = aquisicao;
	}

	public Sensor getSensor() {
		return sensor;
	}

	public void setSensor(Sensor sensor) {
		this.sensor = sensor;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getValorConvertido() {
		return valorConvertido;
	}

	public void setValorConvertido(BigDecimal valorConvertido) {
		this.valorConvertido = valorConvertido;
	}

	public String getCodigosSensores() {
		return codigosSensores;
	}

	public void setCodigosSensores(String codigosSensores) {
		this.codigosSensores = codigosSensores;
	}

	public String getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(String dataInicio) {
		this.dataInicio = dataInicio;
	}

	public String getDataFim() {
		return dataFim;
	}

	public void setDataFim(String dataFim) {
		this.dataFim = dataFim;
	}

}
