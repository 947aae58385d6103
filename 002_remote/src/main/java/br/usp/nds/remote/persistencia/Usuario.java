package br.usp.nds.remote.persistencia;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;

/**
 * A login, keyed by its e-mail. The container's realm reads email, senha and perfil (the role).
 */
@Entity
public class Usuario extends Entidade implements Serializable {

	@Id
	private String email;
	private String senha;
	@Enumerated(EnumType.STRING)
	private Perfil perfil;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
