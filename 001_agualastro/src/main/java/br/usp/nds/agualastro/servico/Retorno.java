/*
 * Envelope returned to clients: a list of items, a tipo of "OK" or "ERRO", and an error mensagem.
 * XmlSeeAlso lets JAXB bind the listed persistence classes when they appear in the untyped item
 * list.
 */
package br.usp.nds.agualastro.servico;

import br.usp.nds.agualastro.persistencia.Aquisicao;
import br.usp.nds.agualastro.persistencia.Cliente;
import br.usp.nds.agualastro.persistencia.LeituraSensor;
import br.usp.nds.agualastro.persistencia.Navio;
import br.usp.nds.agualastro.persistencia.Sensor;

import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement
@XmlSeeAlso({ Aquisicao.class, Cliente.class, LeituraSensor.class, Navio.class,
		Sensor.class })
public class Retorno {

	private List item;

	private String tipo;

	private String mensagem;

	// A List result becomes the item list as is; any other object, including null, is wrapped in a
	// one-element LinkedList. params is not read.
	public static Retorno criar(Object obj, MultivaluedMap<String, String> params) {
		Retorno result = null;
		if (obj instanceof List)
			result = new Retorno((List) obj, "OK", null);
		else {
			List item = new LinkedList();
			item.add(obj);
			result = new Retorno(item, "OK", null);
		}
		return result;
	}

	public static Retorno criarErro(String mensagem) {
		// Error envelopes carry a null item list, so callers must check tipo before reading items.
		return new Retorno(null, "ERRO", mensagem);
	}

	// No-argument constructor required by JAXB.
	public Retorno() {

	}

	public Retorno(List item, String tipo, String mensagem) {
		this.item = item;
		this.tipo = tipo;
		this.mensagem = mensagem;
	}

	public List getItem() {
		return item;
	}

	public void setItem(List item) {
		this.item = item;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

}
