/*
 * JPA entity for a named fleet owned by a Cliente, whose methods run on the inherited em. listar
 * returns fleets sorted by name, and incluir, alterar and excluir persist, merge or delete this
 * row. listarFrotasEmbarcacoes builds a fleet-and-vessel tree of maps, filtered by the current
 * request's user.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Frota extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	private String nome;

	@ManyToOne
	private Cliente cliente;

	public List<Frota> listar() {
		return em.createQuery("SELECT f" + " FROM Frota f" + " ORDER BY f.nome").getResultList();
	}

	@SuppressWarnings("unchecked")
	public List listarFrotasEmbarcacoes() {
		// Loads the logged-in user's vessel links once, matching the principal name as email, so
		// the loop below scans this list instead of querying per vessel; it also runs for
		// administrators.
		List<UsuarioEmbarcacao> ues = em.createQuery("SELECT u" + " FROM UsuarioEmbarcacao u" + " WHERE u.usuario.email = :email").setParameter("email", request.getUserPrincipal().getName()).getResultList();

		List frotas = new LinkedList();
		for (Frota f : (List<Frota>) em.createQuery("SELECT f" + " FROM Frota f" + " ORDER BY f.nome").getResultList()) {
			List embarcacoes = new LinkedList();
			for (Embarcacao e : (List<Embarcacao>) em.createQuery("SELECT e" + " FROM Embarcacao e" + " WHERE e.frota.codigo = " + f.getCodigo() + " ORDER BY e.nome").getResultList()) {
				boolean possui = false;
				for (UsuarioEmbarcacao ue : ues) {
					// Matches on vessel code, so each vessel costs one pass over the user's links.
					if (ue.getEmbarcacao().getCodigo() == e.getCodigo()) {
						possui = true;
						break;
					}
				}
				
				// Administrators see every vessel; other users see only vessels linked to them.
				if (request.isUserInRole("ADMINISTRADOR") || possui) {
					Map embarcacao = new HashMap();
					embarcacao.put("nome", e.getNome());
					embarcacao.put("codigo", e.getCodigo());
					embarcacao.put("arquivo", e.getArquivo());
					embarcacoes.add(embarcacao);
				}
			}
			
			// Fleets with no visible vessel are dropped, so a user with no links gets an empty
			// list.
			if (!embarcacoes.isEmpty()) {
				Map frota = new HashMap();
				frota.put("nome", f.getNome());
				frota.put("codigo", f.getCodigo());
				frota.put("embarcacoes", embarcacoes);
				frotas.add(frota);
			}
		}
		return frotas;
	}

	public void incluir() {
		em.persist(this);
	}

	public void alterar() {
		em.merge(this);
	}

	public void excluir() {
		// remove needs a managed instance, so codigo must name an existing fleet.
		em.remove(em.find(Frota.class, codigo));
	}
	
	public Cliente getCliente() {
		return cliente;
	}
	
	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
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
