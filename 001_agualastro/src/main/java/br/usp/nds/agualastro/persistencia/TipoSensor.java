/*
 * Holds a generated codigo and a nome, both set through setters so that form fields can fill them.
 */
package br.usp.nds.agualastro.persistencia;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Kind of a Sensor; listed and changed through Entidade's generic operations.
 */
@Entity
public class TipoSensor extends Entidade implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private int codigo;

	private String nome;

	public int getCodigo() {
		return codigo;
	}

	/**
	 * The setter lets a form field name an existing row to change or remove, even though the
	 * database generates codigo on insert.
	 */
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
