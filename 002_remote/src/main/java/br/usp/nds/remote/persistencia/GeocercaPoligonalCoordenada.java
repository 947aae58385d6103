/*
 * Stores one vertex as decimal latitude and longitude, tied to its geofence. The named query
 * remover deletes every vertex of one geofence by its codigo in a single statement. The type has
 * setters only, so vertices are written through it and not read back.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;

/**
 * One vertex of a GeocercaPoligonal.
 */
@Entity
@NamedQuery(name = "GeocercaPoligonalCoordenada.remover", query = "DELETE FROM GeocercaPoligonalCoordenada c WHERE c.geocerca.codigo = :geocerca")
public class GeocercaPoligonalCoordenada extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	/**
	 * Ten digits in all with eight after the point, so coordinates keep eight decimal places.
	 */
	@Column(precision = 10, scale = 8)
	private BigDecimal latitude;
	@Column(precision = 10, scale = 8)
	private BigDecimal longitude;
	@ManyToOne
	private GeocercaPoligonal geocerca;

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public void setGeocerca(GeocercaPoligonal geocerca) {
		this.geocerca = geocerca;
	}

}
