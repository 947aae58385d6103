/*
 * Stores one raw integer reading of a sensor within an acquisition as a JPA entity, and builds two
 * reports from stored readings: a nested list of maps per sensor (listarGeral) and CSV text
 * (gerarCSV). Both reports take their filter from the transient fields dataInicio, dataFim and
 * sensores, which must be set before the call. Each report rewrites the two date fields into
 * yyyymmdd text and compares it with an integer built from the acquisition's year, month and day.
 * Reported values go through converterValor, which applies the sensor's linear calibration.
 */
package br.usp.nds.agualastro.persistencia;

import br.usp.nds.agualastro.servico.MediaType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;

@Entity
public class LeituraSensor extends Entidade implements Serializable {

	private static final long serialVersionUID = 1L;

@Id @GeneratedValue(strategy=GenerationType.AUTO)
   private int codigo;
   @ManyToOne
   private Sensor sensor;
   @ManyToOne
   private Aquisicao aquisicao;
   /**
    * Raw reading as received; the calibrated number is derived from it by converterValor and is
    * not stored in a column.
    */
   private int valor;
   @Transient
   private float valorConvertido;
   
   /**
    * Report filters, not mapped to columns. Dates arrive as dd/MM/yyyy text and sensores as
    * comma-separated sensor codes.
    */
   @Transient
   private String dataInicio;
   @Transient
   private String dataFim;
   @Transient
   private String sensores;

public List listarGeral() {
	// The date text is reordered by character position, so "25/03/2014" becomes "20140325", and
	// the result replaces the field. A null or empty start falls back to 19000101, so the lower
	// bound matches every reading.
	if (dataInicio != null && !dataInicio.isEmpty())
		dataInicio = dataInicio.substring(6, 10) + dataInicio.substring(3, 5) + dataInicio.substring(0, 2);
	else
		dataInicio = "19000101";
	// Same reordering for the end date; the fallback 21001231 leaves the upper bound open.
	if (dataFim != null && !dataFim.isEmpty())
		dataFim = dataFim.substring(6, 10) + dataFim.substring(3, 5) + dataFim.substring(0, 2);
	else
		dataFim = "21001231";

	List result = new LinkedList();
	// Each comma-separated code gets its own query and its own entry in the result, in the order
	// the codes were listed. A code with no readings still yields an entry with an empty list.
	for (String sensor: sensores.split("[,]")) {
		// The date filter compares integers: an instant on 25 March 2014 gives 2014*10000 + 3*100
		// + 25 = 20140325. The yyyymmdd bounds therefore include whole calendar days, whatever the
		// time of day.
		List<LeituraSensor> lss = em.createQuery("SELECT l FROM LeituraSensor l WHERE YEAR(l.aquisicao.instante) * 10000 + MONTH(l.aquisicao.instante) * 100 + DAY(l.aquisicao.instante) " +
				">= :dataInicio AND YEAR(l.aquisicao.instante) * 10000 + MONTH(l.aquisicao.instante) * 100 + DAY(l.aquisicao.instante) <= :dataFim " +
		"AND l.sensor.codigo IN (" + Integer.parseInt(sensor) + ") ORDER BY l.sensor.nome, l.aquisicao.instante")
				.setParameter("dataInicio", Integer.parseInt(dataInicio))
				.setParameter("dataFim", Integer.parseInt(dataFim))
				.getResultList();
		
		Map s = new HashMap();
		// The sensor is loaded separately, so its name is reported even when lss is empty.
		Sensor ss = em.find(Sensor.class, Integer.parseInt(sensor));
		
		s.put("nome", ss.getNome());
		List leituras = new LinkedList();
		
		for (LeituraSensor ls: lss) {
			Map leitura = new HashMap();
			leitura.put("latitude", ls.getAquisicao().getLatitude());
			leitura.put("longitude", ls.getAquisicao().getLongitude());
			// The instant goes out as epoch milliseconds, and the value goes out as the calibrated
			// float from converterValor rather than the raw integer.
			Calendar c = Calendar.getInstance();
			c.setTime(ls.getAquisicao().getInstante());
			leitura.put("instante", c.getTimeInMillis());
			leitura.put("valor", ls.converterValor());
			leituras.add(leitura);
		}

		s.put("leituras", leituras);
		result.add(s);

	}
	
	return result;

}


@MediaType(mediaType="text/plain", arquivo="relatorio.csv")
public String gerarCSV() {
	if (dataInicio != null && !dataInicio.isEmpty())
		dataInicio = dataInicio.substring(6, 10) + dataInicio.substring(3, 5) + dataInicio.substring(0, 2);
	else
		dataInicio = "19000101";
	if (dataFim != null && !dataFim.isEmpty())
		dataFim = dataFim.substring(6, 10) + dataFim.substring(3, 5) + dataFim.substring(0, 2);
	else
		dataFim = "21001231";
	
	// Here the codes are trimmed and sent as one list parameter, so a single query covers every
	// sensor. Rows come back sorted by sensor name, then by time.
	List<Integer> codigosSensores = new LinkedList<Integer>();
	for (String codigoSensor: sensores.split("[,]"))
		codigosSensores.add(Integer.parseInt(codigoSensor.trim()));
	
	List<LeituraSensor> lss = em.createQuery("SELECT l FROM LeituraSensor l WHERE YEAR(l.aquisicao.instante) * 10000 + MONTH(l.aquisicao.instante) * 100 + DAY(l.aquisicao.instante) " +
	">= :dataInicio AND YEAR(l.aquisicao.instante) * 10000 + MONTH(l.aquisicao.instante) * 100 + DAY(l.aquisicao.instante) <= :dataFim " +
	"AND l.sensor.codigo IN :sensores ORDER BY l.sensor.nome, l.aquisicao.instante")
		.setParameter("dataInicio", Integer.parseInt(dataInicio))
		.setParameter("dataFim", Integer.parseInt(dataFim))
		.setParameter("sensores", codigosSensores)
		.getResultList();
	
	StringBuilder sb = new StringBuilder();
	// The header fixes six columns, and each row below appends exactly six fields.
	sb.append("Cliente,Ponto de Monitoramento,Sensor,Data,Hora,Valor\n");
	
	// Every ship is loaded so that the ship and client owning each sensor code can be resolved.
	List<Navio> ns = em.createQuery("SELECT n FROM Navio n").getResultList();
	
	Map<Integer, String> sensoresNavios = new HashMap<Integer, String>();
	Map<String, Navio> navios = new HashMap<String, Navio>();
	
	// Each of the eight slot codes is mapped to the ship's email, and the email is mapped to the
	// ship. A later ship overwrites an earlier one that holds the same code, so empty slots
	// holding 0 all end up pointing at the last ship iterated.
	for (Navio n: ns) {
		sensoresNavios.put(n.getCodigoSensor1(), n.getEmail());
		sensoresNavios.put(n.getCodigoSensor2(), n.getEmail());
		sensoresNavios.put(n.getCodigoSensor3(), n.getEmail());
		sensoresNavios.put(n.getCodigoSensor4(), n.getEmail());
		sensoresNavios.put(n.getCodigoSensor5(), n.getEmail());
		sensoresNavios.put(n.getCodigoSensor6(), n.getEmail());
		sensoresNavios.put(n.getCodigoSensor7(), n.getEmail());
		sensoresNavios.put(n.getCodigoSensor8(), n.getEmail());
		
		navios.put(n.getEmail(), n);
	}
		
	for (LeituraSensor ls: lss) {
		// The chain from sensor code to email to ship to client can hit null at any link, for
		// example a sensor no ship lists or a ship without a client. The catch leaves the cell
		// empty, so the row keeps its six columns.
		try {
			sb.append(navios.get(sensoresNavios.get(ls.getSensor().getCodigo())).getCliente().getNome());
		} catch (Exception e) {
			sb.append("");
		}
		sb.append(",");
		try {
			sb.append(navios.get(sensoresNavios.get(ls.getSensor().getCodigo())).getNome());
		} catch (Exception e) {
			sb.append("");
		}
		sb.append(",");
		sb.append(ls.getSensor().getNome());
		sb.append(",");
		// Date and time are formatted separately, in the JVM's default time zone.
		sb.append(new SimpleDateFormat("dd/MM/yyyy").format(ls.getAquisicao().getInstante()));
		sb.append(",");
		sb.append(new SimpleDateFormat("HH:mm:ss").format(ls.getAquisicao().getInstante()));
		sb.append(",");	
		sb.append(ls.converterValor());
		sb.append("\n");
	}
	

	return sb.toString();
}

/**
 * Linear calibration multiplies valor by the sensor's angular coefficient and adds its linear one;
 * for example, raw 1000 with coefficients 0.5 and 2 gives 502. The result is also kept in
 * valorConvertido, so getValorConvertido returns it afterwards. sensor must be set before the
 * call.
 */
public float converterValor() {
   valorConvertido = valor * sensor.getCoeficienteAngular() + sensor.getCoeficienteLinear();
   return valorConvertido;
}

   public LeituraSensor() {
   }

   /**
    * Used when recording an acquisition; codigo is left for the generator.
    */
   public LeituraSensor(Sensor sensor, Aquisicao aquisicao, int valor) {
      this.sensor = sensor;
      this.aquisicao = aquisicao;
      this.valor = valor;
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

	public String getSensores() {
		return sensores;
	}
	
	public void setSensores(String sensores) {
		this.sensores = sensores;
	}
	
	public Aquisicao getAquisicao() {
      return aquisicao;
   }

   public void setAquisicao(Aquisicao aquisicao) {
      this.aquisicao = aquisicao;
   }

   public int getCodigo() {
      return codigo;
   }

   public void setCodigo(int codigo) {
      this.codigo = codigo;
   }
   public Sensor getSensor() {
      return sensor;
   }
   public void setSensor(Sensor sensor) {
      this.sensor = sensor;
   }
   public int getValor() {
      return valor;
   }
   public void setValor(int valor) {
      this.valor = valor;
   }

   /**
    * Exposed for XML binding even though it is not persisted; it holds 0 until converterValor or
    * setValorConvertido fills it.
    */
   @XmlElement
   public float getValorConvertido() {
      return valorConvertido;
   }

   public void setValorConvertido(float valorConvertido) {
      this.valorConvertido = valorConvertido;
   }

}
