/*
 * Entity for a polygonal geofence whose vertices are stored as GeocercaPoligonalCoordenada rows;
 * atualizar saves the name and writes the coordinate rows in one call.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

@Entity
public class GeocercaPoligonal extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	private String nome;

	@Transient
	private List<GeocercaPoligonalCoordenada> coordenadas;

	public void atualizar() {
		// A code of 0 marks a polygon that is not yet stored.
		if (codigo == 0) {
			em.persist(this);
			
			for (GeocercaPoligonalCoordenada coordenada : coordenadas) {
				coordenada.setGeocerca(this);
				em.persist(coordenada);
			}
		}
		else {
			// The managed copy gets the new name, so it is written at flush.
			GeocercaPoligonal gp = em.find(GeocercaPoligonal.class, codigo);
			gp.setNome(nome);
			
			// This bulk statement runs before the new coordinates are persisted, so it acts only
			// on rows already stored.
			em.createNamedQuery("GeocercaPoligonalCoordenada.remover").setParameter("geocerca", codigo).executeUpdate();
			
			for (GeocercaPoligonalCoordenada coordenada : coordenadas) {
				coordenada.setGeocerca(gp);
				em.persist(coordenada);
			}
		}
	}
	
	public List<GeocercaPoligonalCoordenada> getCoordenadas() {
		return coordenadas;
	}

	public void setCoordenadas(List<GeocercaPoligonalCoordenada> coordenadas) {
		this.coordenadas = coordenadas;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

}
