/*
 * Each entry records when a ticket changed, with a comment, the status it reached and the user who
 * made the change. codigo comes from an identity column.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * One entry of a Ticket's history. It has no getter for its ticket, so a Ticket's JSON does not
 * loop.
 */
@Entity
public class TicketHistorico extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	private Date atualizacao;
	private String comentario;
	/**
	 * The status is stored by its name, so reordering the enum constants does not change the
	 * meaning of stored rows.
	 */
	@Enumerated(EnumType.STRING)
	private Status status;
	@ManyToOne
	private Ticket ticket;
	/**
	 * The user who made this change, read back through getAtualizador.
	 */
	@ManyToOne
	private Usuario atualizador;

	public Date getAtualizacao() {
		return atualizacao;
	}

	public void setAtualizacao(Date atualizacao) {
		this.atualizacao = atualizacao;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public Usuario getAtualizador() {
		return atualizador;
	}

	public void setAtualizador(Usuario atualizador) {
		this.atualizador = atualizador;
	}

}
