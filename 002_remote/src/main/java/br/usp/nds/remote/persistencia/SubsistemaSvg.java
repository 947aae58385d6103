/*
 * Holds SVG text for an Embarcacao and Subsistema pair and offers lookup, filtered listing, save
 * and delete through the inherited em. salvar picks insert or update from whether codigo is null,
 * and listar reads the transient codigosEmbarcacoes list.
 */
package br.usp.nds.remote.persistencia;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class SubsistemaSvg extends Entidade {

    /**
     * Integer rather than int so that null can mark an object never saved, which salvar relies on.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer codigo;
    @ManyToOne
    private Embarcacao embarcacao;
    @ManyToOne
    private Subsistema subsistema;
    /**
     * A text column type lets the SVG markup exceed the length of a default string column.
     */
    @Column(columnDefinition = "text")
    private String svg;

    @Transient
    private String codigosEmbarcacoes;

    /**
     * Returns the row loaded for this object's codigo and leaves this instance unchanged.
     */
    public SubsistemaSvg consultar() {
        return em.find(SubsistemaSvg.class, codigo);
    }

    /**
     * Null or empty codigosEmbarcacoes becomes IN (0) without changing the field; there is no
     * ORDER BY, so row order is left to the database.
     */
    public List<SubsistemaSvg> listar() {
        // only digits and commas may reach the query
        return em.createQuery("SELECT s FROM SubsistemaSvg s WHERE s.embarcacao.codigo IN ("
                + (codigosEmbarcacoes == null || codigosEmbarcacoes.isEmpty() ? "0" : codigosEmbarcacoes.replaceAll("[^0-9,]", "")) + ")")
                .getResultList();
    }

    public void excluir() {
        em.remove(em.find(SubsistemaSvg.class, codigo));
    }

    /**
     * A null codigo is persisted and receives a generated key; any other value goes to em.merge
     * for the row with that codigo.
     */
    public void salvar() {
        if (codigo == null) {
            em.persist(this);
        } else {
            em.merge(this);
        }
    }

    public String getCodigosEmbarcacoes() {
        return codigosEmbarcacoes;
    }

    public void setCodigosEmbarcacoes(String codigosEmbarcacoes) {
        this.codigosEmbarcacoes = codigosEmbarcacoes;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public Embarcacao getEmbarcacao() {
        return embarcacao;
    }

    public void setEmbarcacao(Embarcacao embarcacao) {
        this.embarcacao = embarcacao;
    }

    public Subsistema getSubsistema() {
        return subsistema;
    }

    public void setSubsistema(Subsistema subsistema) {
        this.subsistema = subsistema;
    }

    public String getSvg() {
        return svg;
    }

    public void setSvg(String svg) {
        this.svg = svg;
    }
}
