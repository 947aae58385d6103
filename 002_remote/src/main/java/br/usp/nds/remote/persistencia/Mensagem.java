/*
 * Stores a payload as text with its date, under a codigo that an identity column assigns.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A raw MQTT payload as it arrived, kept before it is processed.
 */
@Entity
public class Mensagem extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	private Date data;
	/**
	 * The text column type lets a payload exceed the length of a default string column.
	 */
	@Column(columnDefinition = "text")
	private String mensagem;

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

}
