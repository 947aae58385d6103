/*
 * Stores a file as data URI text in a text column and serves it back by codigo through the
 * inherited EntityManager. The two image methods split the stored text at ';base64,', set the
 * inherited mediaType from the header after the colon and return the decoded bytes.
 */
package br.usp.nds.remote.persistencia;

import br.usp.nds.remote.servico.TipoRetorno;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.apache.commons.codec.binary.Base64;

@Entity
public class Arquivo extends Entidade implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int codigo;
	@Column(columnDefinition = "text")
	private String base64;

	@TipoRetorno(mediaType = "image/*")
	public byte[] consultarImagemEmbarcacao() {
		// Here codigo is read as a vessel code, and the vessel's arquivo field names the Arquivo
		// to load. Text lacking ';base64,' leaves one element, and the index below throws.
		String[] base64 = em.find(Arquivo.class, em.find(Embarcacao.class, codigo).getArquivo()).getBase64().split("[;]base64[,]");
		mediaType = base64[0].split("[:]")[1];
		return Base64.decodeBase64(base64[1]);
	}

	@TipoRetorno(mediaType = "image/*")
	public byte[] consultarImagem() {
		String[] base64 = em.find(Arquivo.class, codigo).getBase64().split("[;]base64[,]");
		mediaType = base64[0].split("[:]")[1];
		return Base64.decodeBase64(base64[1]);
	}

	public String consultar() {
		return em.find(Arquivo.class, codigo).getBase64();
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getBase64() {
		return base64;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}

}
