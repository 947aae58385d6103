/*
 * Records when and where one ship message was taken and links it to its Navio; readings point back
 * to it, as the tests read it through getAquisicao. Only the constructor sets the fields, and the
 * database assigns codigo.
 */
package br.usp.nds.agualastro.persistencia;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One message of a ship: when and where its readings were taken.
 */
@Entity
public class Aquisicao extends Entidade implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private int codigo;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, so the stored instant keeps its hour,
	 * minute and second.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date instante;

	private float latitude;

	private float longitude;

	@ManyToOne
	private Navio navio;

	/**
	 * JPA needs this no-argument constructor to build instances when it loads rows.
	 */
	public Aquisicao() {
	}

	public Aquisicao(Date instante, float latitude, float longitude, Navio navio) {
		this.instante = instante;
		this.latitude = latitude;
		this.longitude = longitude;
		this.navio = navio;
	}

	public int getCodigo() {
		return codigo;
	}

	public Date getInstante() {
		return instante;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public Navio getNavio() {
		return navio;
	}

}
