/*
 * Entity for a rule tied to a sensor, with a title, minimum and maximum values and a time in
 * seconds. gerarEvento turns the rule into a stored Evento on its own EntityManager, then hands
 * both to GeradorTickets; eventoNaoGerado clears the flag. incluir, alterar and excluir work on
 * the inherited em and commit midway so GeradorEventos can reload. That inherited transaction must
 * be active when they are called.
 */
package br.usp.nds.remote.persistencia;

import br.usp.nds.remote.integracao.GeradorEventos;
import br.usp.nds.remote.integracao.GeradorTickets;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class GeracaoEvento extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	private String titulo;
	private BigDecimal valorMinimo;
	private BigDecimal valorMaximo;
	private int tempoSegundos;

	@ManyToOne
	private Sensor sensor;

	/**
	 * Declared as a Boolean, so a row that was never flagged reads as null rather than false.
	 */
	private Boolean eventoGerado;

	@Transient
	private int ultimaLeitura;
	
	public void gerarEvento() {		
		// A fresh EntityManager with its own transaction keeps this write independent of any
		// transaction on the inherited em.
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		em.getTransaction().begin();
		
		Evento e = new Evento(); 
		e.setData(new Date());
		e.setDescricao(titulo);
		e.setLeitura(em.find(Leitura.class, ultimaLeitura));
		e.setSensor(em.find(Sensor.class, sensor.getCodigo()));
		em.persist(e);
		
		// Flush, then refresh, loads the generated code and any database-filled columns into e
		// before it is handed on.
		em.flush();
		em.refresh(e);
		
		eventoGerado = true;
		// Sets the flag both on this object and on the stored row, which the commit writes through
		// the managed copy.
		em.find(GeracaoEvento.class, codigo).setEventoGerado(true);
		
		em.getTransaction().commit();
		em.close();
		
		// Runs after close, so e is already detached when GeradorTickets receives it.
		GeradorTickets.getInstance().processarEvento(this, e);
	}
	
	public void eventoNaoGerado() {
		eventoGerado = false;
		
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		em.getTransaction().begin();
		
		em.find(GeracaoEvento.class, codigo).setEventoGerado(false);
		
		em.getTransaction().commit();
		em.close();
	}

	public List<GeracaoEvento> listar() {
		return em.createQuery("SELECT g" + " FROM GeracaoEvento g" + " ORDER BY g.titulo").getResultList();
	}

	public void incluir() {
		em.persist(this);
		recarregar();
	}

	public void alterar() {
		em.merge(this);
		recarregar();
	}

	public void excluir() {
		em.remove(em.find(GeracaoEvento.class, codigo));
		recarregar();
	}

	/**
	 * GeradorEventos reads on its own EntityManager, so the change is committed before the reload
	 * and the caller's transaction goes on in a new one.
	 */
	private void recarregar() {
		em.getTransaction().commit();
		GeradorEventos.getInstance().carregar();
		em.getTransaction().begin();
	}
	
	@Override
	public int hashCode() {
		// The hash uses only codigo, matching equals; for example, codigo 5 gives 31 * 1 + 5 = 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + codigo;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because of the exact class check, a subclass instance never equals this one; two unsaved
		// rules, both with codigo 0, compare equal.
		if (getClass() != obj.getClass())
			return false;
		GeracaoEvento other = (GeracaoEvento) obj;
		if (codigo != other.codigo)
			return false;
		return true;
	}

	public int getUltimaLeitura() {
		return ultimaLeitura;
	}

	public void setUltimaLeitura(int ultimaLeitura) {
		this.ultimaLeitura = ultimaLeitura;
	}

	public Boolean getEventoGerado() {
		return eventoGerado;
	}

	public void setEventoGerado(Boolean eventoGerado) {
		this.eventoGerado = eventoGerado;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public BigDecimal getValorMinimo() {
		return valorMinimo;
	}

	public void setValorMinimo(BigDecimal valorMinimo) {
		this.valorMinimo = valorMinimo;
	}

	public BigDecimal getValorMaximo() {
		return valorMaximo;
	}

	public void setValorMaximo(BigDecimal valorMaximo) {
		this.valorMaximo = valorMaximo;
	}

	public int getTempoSegundos() {
		return tempoSegundos;
	}

	public void setTempoSegundos(int tempoSegundos) {
		this.tempoSegundos = tempoSegundos;
	}

	public Sensor getSensor() {
		return sensor;
	}

	public void setSensor(Sensor sensor) {
		this.sensor = sensor;
	}

}
