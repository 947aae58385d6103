/*
 * Entity for a ticket rule tied to a GeracaoEvento, with a description, a priority and a user
 * group. Each write it makes on the inherited em is also reported to GeradorTickets.
 */
package br.usp.nds.remote.persistencia;

import br.usp.nds.remote.integracao.GeradorTickets;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class GeracaoTicket extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	private String descricao;

	@ManyToOne
	private GeracaoEvento geracaoEvento;

	/**
	 * Stored as the constant's name, so renaming a Prioridade value breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	private Prioridade prioridade;

	@ManyToOne
	private UsuarioGrupo grupo;

	public List<GeracaoTicket> listar() {
		return em.createQuery("SELECT g" + " FROM GeracaoTicket g" + " ORDER BY g.descricao").getResultList();
	}
	
	public void incluir() {
		em.persist(this);
		// Flush and refresh fill in the generated codigo before the rule is registered.
		em.flush();
		em.refresh(this);
		GeradorTickets.getInstance().registrarInsercao(this);
	}

	public void alterar() {
		em.merge(this);
		// Registers this object, not the managed copy that merge returns.
		GeradorTickets.getInstance().registrarAlteracao(this);
	}

	public void excluir() {
		GeracaoTicket gt = em.find(GeracaoTicket.class, codigo);
		// Registered before removal, while the managed instance still holds its data; codigo must
		// name an existing rule.
		GeradorTickets.getInstance().registrarExclusao(gt);
		em.remove(gt);
	}
	
	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public GeracaoEvento getGeracaoEvento() {
		return geracaoEvento;
	}

	public void setGeracaoEvento(GeracaoEvento geracaoEvento) {
		this.geracaoEvento = geracaoEvento;
	}

	public Prioridade getPrioridade() {
		return prioridade;
	}

	public void setPrioridade(Prioridade prioridade) {
		this.prioridade = prioridade;
	}

	public UsuarioGrupo getGrupo() {
		return grupo;
	}

	public void setGrupo(UsuarioGrupo grupo) {
		this.grupo = grupo;
	}

}
