/*
 * One row per pair of user and vessel. There are no setters, and only the vessel is read back,
 * through getEmbarcacao.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Links an operator to a vessel he may see.
 */
@Entity
public class UsuarioEmbarcacao extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	@ManyToOne
	private Usuario usuario;
	@ManyToOne
	private Embarcacao embarcacao;

	public Embarcacao getEmbarcacao() {
		return embarcacao;
	}

}
