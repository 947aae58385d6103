/*
 * Serialized as JSON with tipo, mensagem and item. criar always puts a list in item, while
 * criarErro leaves item null.
 */
package br.usp.nds.remote.servico;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * What the facade answers: "OK" with the items of the result, or "ERRO" with the message.
 */
@XmlRootElement
public class Retorno {

	private List item;

	private String tipo;

	private String mensagem;

	public static Retorno criar(Object obj) {
		// A List result passes as is; any other object, null included, becomes a one-element list.
		if (obj instanceof List)
			return new Retorno((List) obj, "OK", null);
		List item = new LinkedList();
		item.add(obj);
		return new Retorno(item, "OK", null);
	}

	public static Retorno criarErro(String mensagem) {
		return new Retorno(null, "ERRO", mensagem);
	}

	public Retorno(List item, String tipo, String mensagem) {
		this.item = item;
		this.tipo = tipo;
		this.mensagem = mensagem;
	}

	public List getItem() {
		return item;
	}

	public String getMensagem() {
		return mensagem;
	}

	public String getTipo() {
		return tipo;
	}

}
