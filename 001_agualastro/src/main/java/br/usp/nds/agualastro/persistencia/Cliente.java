/*
 * JPA entity for a customer with a login user and password, plus queries for the web layer. They
 * return all customers by name, the logged-in user's login and role, and each customer the user
 * may see with its ships. The queries use the EntityManager and request held by Entidade, so
 * injetar and setRequest must run first.
 */
package br.usp.nds.agualastro.persistencia;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
@SuppressWarnings("rawtypes")
public class Cliente extends Entidade implements Serializable {

	/**
	 * listarClientesNavios leaves out any row whose generated codigo is 0.
	 */
	@Id
	@GeneratedValue
	private int codigo;

	private String nome;
	private String usuario;
	private String senha;

	@SuppressWarnings("unchecked")
	public List<Cliente> listar() {
		return em.createQuery("SELECT c FROM Cliente c ORDER BY c.nome").getResultList();
	}

	/**
	 * perfil is "administrador" for users in that role and "cliente" for everyone else. This needs
	 * an authenticated request, because getUserPrincipal must not be null.
	 */
	public Map usuarioLogado() {
		Map map = new HashMap();
		map.put("login", request.getUserPrincipal().getName());
		map.put("perfil", request.isUserInRole("administrador") ? "administrador" : "cliente");
		return map;
	}

	@SuppressWarnings("unchecked")
	public List listarClientesNavios() {
		List listar = new LinkedList();
		for (Cliente cliente : (List<Cliente>) em.createQuery("SELECT c FROM Cliente c ORDER BY c.nome").getResultList()) {
			if (cliente.getCodigo() != 0 && (request.isUserInRole("administrador") || request.getUserPrincipal().getName().equals(cliente.getUsuario()))) {
				Map c = new HashMap();
				c.put("nome", cliente.getNome());
				List<Navio> navios = em.createQuery("SELECT n FROM Navio n WHERE n.cliente.codigo = " + cliente.getCodigo() + " ORDER BY n.nome")
						.getResultList();
				List ns = new LinkedList();
				for (Navio s : navios) {
					Map n = new HashMap();
					n.put("codigo", s.getEmail());
					n.put("nome", s.getNome());
					ns.add(n);
				}
				c.put("navios", ns);
				listar.add(c);
			}
		}
		return listar;
	}

	/**
	 * Unlike Entidade.excluir, this looks the row up by codigo, so only the key needs to be set.
	 */
	public void excluir() {
		em.remove(em.find(Cliente.class, codigo));
	}

	public void incluir() {
		em.persist(this);
	}

	public void alterar() {
		em.merge(this);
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

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

}
