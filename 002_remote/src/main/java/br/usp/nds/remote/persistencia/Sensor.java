/*
 * Maps a Sensor row with a nome, a descricao, two BigDecimal coefficients and maximum and minimum
 * values, linked many-to-one to an Embarcacao, a Subsistema and a TipoSensor, and runs its own
 * queries and writes through the inherited em. Callers fill the fields on an instance and then
 * call one operation. listar filters by the transient codigosEmbarcacoes text and an optional
 * type. Before writing, incluir and alterar first replace each linked object with what em.find
 * returns for its codigo.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class Sensor extends Entidade implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int codigo;
    private String nome;
    private String descricao;
    private BigDecimal coeficienteAngular;
    private BigDecimal coeficienteLinear;
    private BigDecimal valorMaximo;
    private BigDecimal valorMinimo;
    @ManyToOne
    private Embarcacao embarcacao = new Embarcacao();
    @ManyToOne
    private Subsistema subsistema = new Subsistema();
    @ManyToOne
    private TipoSensor tipo = new TipoSensor();

    @Transient
    private String codigosEmbarcacoes;

    public List<Sensor> listar() {

        String criterio = "";

        // Null or empty text becomes "0" and is written back to the field, so the IN clause stays
        // well formed and matches only sensors whose embarcacao codigo is 0.
        if (codigosEmbarcacoes == null || codigosEmbarcacoes.isEmpty()) {
            codigosEmbarcacoes = "0";
        }
        // only digits and commas may reach the query
        criterio += " AND s.embarcacao.codigo IN (" + codigosEmbarcacoes.replaceAll("[^0-9,]", "") + ") ";

        // Codigo 0 means no type filter, which is what the default new TipoSensor gives, since its
        // int codigo starts at 0.
        if (tipo.getCodigo() != 0) {
            criterio += " AND s.tipo.codigo = " + tipo.getCodigo() + " ";
        }

        // WHERE 1 = 1 lets every filter begin with AND; for example, codigosEmbarcacoes "3,5" and
        // type 2 give WHERE 1 = 1 AND s.embarcacao.codigo IN (3,5) AND s.tipo.codigo = 2, ordered
        // by embarcacao nome and then tipo.
        return em.createQuery("SELECT s FROM Sensor s WHERE 1 = 1 " + criterio
                + " ORDER BY s.embarcacao.nome, s.tipo").getResultList();
    }

    /**
     * Only the codigo of each linked object matters here, since each one is swapped for what
     * em.find returns for that codigo before this object is persisted.
     */
    public void incluir() {
        embarcacao = em.find(Embarcacao.class, embarcacao.getCodigo());
        subsistema = em.find(Subsistema.class, subsistema.getCodigo());
        tipo = em.find(TipoSensor.class, tipo.getCodigo());
        em.persist(this);
    }

    /**
     * Reloads the three links the same way as incluir, then passes this object to em.merge.
     */
    public void alterar() {
        embarcacao = em.find(Embarcacao.class, embarcacao.getCodigo());
        subsistema = em.find(Subsistema.class, subsistema.getCodigo());
        tipo = em.find(TipoSensor.class, tipo.getCodigo());
        em.merge(this);
    }

    /**
     * Only codigo is read: the row is looked up again by it and that loaded instance is removed.
     */
    public void excluir() {
        em.remove(em.find(Sensor.class, codigo));
    }

    public BigDecimal getValorMaximo() {
        return valorMaximo;
    }

    public void setValorMaximo(BigDecimal valorMaximo) {
        this.valorMaximo = valorMaximo;
    }

    public BigDecimal getValorMinimo() {
        return valorMinimo;
    }

    public void setValorMinimo(BigDecimal valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    public TipoSensor getTipo() {
        return tipo;
    }

    public void setTipo(TipoSensor tipo) {
        this.tipo = tipo;
    }

    public Subsistema getSubsistema() {
        return subsistema;
    }

    public void setSubsistema(Subsistema subsistema) {
        this.subsistema = subsistema;
    }

    public Embarcacao getEmbarcacao() {
        return embarcacao;
    }

    public void setEmbarcacao(Embarcacao embarcacao) {
        this.embarcacao = embarcacao;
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

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public BigDecimal getCoeficienteAngular() {
        return coeficienteAngular;
    }

    public void setCoeficienteAngular(BigDecimal coeficienteAngular) {
        this.coeficienteAngular = coeficienteAngular;
    }

    public BigDecimal getCoeficienteLinear() {
        return coeficienteLinear;
    }

    public void setCoeficienteLinear(BigDecimal coeficienteLinear) {
        this.coeficienteLinear = coeficienteLinear;
    }

    public String getCodigosEmbarcacoes() {
        return codigosEmbarcacoes;
    }

    public void setCodigosEmbarcacoes(String codigosEmbarcacoes) {
        this.codigosEmbarcacoes = codigosEmbarcacoes;
    }
}
