/*
 * Maps a Ticket row with its criacao time, decricao, Prioridade and Status, links to an Evento, a
 * Subsistema, an Embarcacao and two Usuario rows (criador and responsavel), and an eagerly loaded
 * TicketHistorico list. incluir creates the ticket with its first TicketHistorico entry, and
 * alterar appends more entries. Each alterarX method loads the stored ticket by codigo and changes
 * one field on it. The acting Usuario is found by the principal name of the inherited request.
 * listar builds its query from optional filters held in transient fields.
 */
package br.usp.nds.remote.persistencia;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Transient;

@Entity
public class Ticket extends Entidade implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int codigo;
    private Date criacao;
    private String decricao;
    @Enumerated(EnumType.STRING)
    private Prioridade prioridade;
    @Enumerated(EnumType.STRING)
    private Status status;
    @ManyToOne
    private Evento evento;
    @ManyToOne
    private Subsistema subsistema;
    @ManyToOne
    private Usuario criador;
    @ManyToOne
    private Usuario responsavel;
    @ManyToOne
    private Embarcacao embarcacao;
    /**
     * Ordered by codigo, so the last element is the one getDataUltimaAtualizacao reports.
     */
    @OneToMany(fetch = FetchType.EAGER, mappedBy = "ticket")
    @OrderBy("codigo")
    private List<TicketHistorico> historico;
    @Transient
    private String codigosEmbarcacoes;
    /**
     * inicio and fim are listar bounds given as dd/mm/yyyy text and are never stored.
     */
    @Transient
    private String inicio;
    @Transient
    private String fim;

    /**
     * Overwrites criacao and status whatever the caller set. The ticket is persisted before the
     * history entry that points to it, and that entry copies criacao, decricao and ABERTO, so the
     * first history item mirrors the opening state.
     */
    public void incluir() {
        criacao = new Date();
        status = Status.ABERTO;
        criador = em.find(Usuario.class, request.getUserPrincipal().getName());
        em.persist(this);
        TicketHistorico h = new TicketHistorico();
        h.setAtualizacao(criacao);
        h.setComentario(decricao);
        h.setStatus(status);
        h.setTicket(this);
        h.setAtualizador(em.find(Usuario.class, request.getUserPrincipal().getName()));
        em.persist(h);
    }

    /**
     * Reads only codigo and responsavel's email from this object and sets the Usuario found by
     * that email on the loaded ticket; no persist or merge call is made here.
     */
    public void alterarResponsavel() {
        Ticket ticket = em.find(Ticket.class, codigo);
        ticket.setResponsavel(em.find(Usuario.class, responsavel.getEmail()));
    }

    /**
     * Copies only this object's prioridade onto the loaded ticket; no history entry is written.
     */
    public void alterarPrioridade() {
        Ticket ticket = em.find(Ticket.class, codigo);
        ticket.setPrioridade(prioridade);
    }

    /**
     * Same pattern for status; no TicketHistorico entry records the change.
     */
    public void alterarStatus() {
        Ticket ticket = em.find(Ticket.class, codigo);
        ticket.setStatus(status);
    }

    /**
     * Leaves the ticket fields alone and appends a TicketHistorico entry with the current time,
     * this object's decricao as comment and the stored ticket's status, so any status set on this
     * object is not recorded.
     */
    public void alterar() {
        Ticket ticket = em.find(Ticket.class, codigo);
        TicketHistorico h = new TicketHistorico();
        h.setAtualizacao(new Date());
        h.setComentario(decricao);
        h.setStatus(ticket.getStatus());
        h.setTicket(ticket);
        h.setAtualizador(em.find(Usuario.class, request.getUserPrincipal().getName()));
        em.persist(h);
    }

    /**
     * Each present filter appends an AND clause to the WHERE 1 = 1 base; Prioridade and Status go
     * in as quoted constant names, matching their STRING-mapped columns.
     */
    public List<Ticket> listar() {

        String sql = "SELECT t FROM Ticket t WHERE 1 = 1";

        if (prioridade != null) {
            sql += " AND t.prioridade = '" + prioridade + "'";
        }

        if (status != null) {
            sql += " AND t.status = '" + status + "'";
        }

        // Null or empty text becomes "0" and is written back to the field, so the IN clause stays
        // well formed and later calls on this object also see "0".
        if (codigosEmbarcacoes == null || codigosEmbarcacoes.isEmpty()) {
            codigosEmbarcacoes = "0";
        }

        // only digits (and commas for the code list) may reach the query
        sql += " AND t.embarcacao.codigo IN (" + codigosEmbarcacoes.replaceAll("[^0-9,]", "") + ")";

        // Requires at least 10 characters in dd/mm/yyyy layout, or substring throws
        // StringIndexOutOfBoundsException; the pieces are rearranged to yyyymmdd and compared with
        // YEAR*10000 + MONTH*100 + DAY of criacao, where month and day each take two digits, so
        // numeric order follows the calendar.
        if (inicio != null && !inicio.isEmpty()) {
            sql += " AND YEAR(t.criacao) * 10000 + MONTH(t.criacao) * 100 + DAY(t.criacao) >= " + (inicio.substring(6, 10) + inicio.substring(3, 5) + inicio.substring(0, 2)).replaceAll("[^0-9]", "");
        }

        // Same conversion for fim; comparing whole days with <= includes every ticket created on
        // the end day.
        if (fim != null && !fim.isEmpty()) {
            sql += " AND YEAR(t.criacao) * 10000 + MONTH(t.criacao) * 100 + DAY(t.criacao) <= " + (fim.substring(6, 10) + fim.substring(3, 5) + fim.substring(0, 2)).replaceAll("[^0-9]", "");
        }

        sql += " ORDER BY t.codigo";

        return em.createQuery(sql).getResultList();
    }

    public List<Ticket> listarUltimos() {
        // Only digits and commas may reach the query. The query returns the five tickets with the
        // highest codigo.
        return em.createQuery("SELECT t FROM Ticket t WHERE t.embarcacao.codigo IN (" + (codigosEmbarcacoes == null ? null : codigosEmbarcacoes.replaceAll("[^0-9,]", "")) + ") ORDER BY t.codigo DESC").setMaxResults(5).getResultList();
    }

    /**
     * Returns the atualizacao of the history entry with the highest codigo, and falls back to
     * criacao when there are no entries.
     */
    public Date getDataUltimaAtualizacao() {
        if (historico != null && !historico.isEmpty()) {
            return historico.get(historico.size() - 1).getAtualizacao();
        } else {
            return criacao;
        }
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getFim() {
        return fim;
    }

    public void setFim(String fim) {
        this.fim = fim;
    }

    public Usuario getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(Usuario responsavel) {
        this.responsavel = responsavel;
    }

    public String getCodigosEmbarcacoes() {
        return codigosEmbarcacoes;
    }

    public void setCodigosEmbarcacoes(String codigosEmbarcacoes) {
        this.codigosEmbarcacoes = codigosEmbarcacoes;
    }

    public List<TicketHistorico> getHistorico() {
        return historico;
    }

    public void setHistorico(List<TicketHistorico> historico) {
        this.historico = historico;
    }

    public Usuario getCriador() {
        return criador;
    }

    public void setCriador(Usuario criador) {
        this.criador = criador;
    }

    public Embarcacao getEmbarcacao() {
        return embarcacao;
    }

    public void setEmbarcacao(Embarcacao embarcacao) {
        this.embarcacao = embarcacao;
    }

    public String getDecricao() {
        return decricao;
    }

    public void setDecricao(String decricao) {
        this.decricao = decricao;
    }

    public Subsistema getSubsistema() {
        return subsistema;
    }

    public void setSubsistema(Subsistema subsistema) {
        this.subsistema = subsistema;
    }

    public Evento getEvento() {
        return evento;
    }

    public void setEvento(Evento evento) {
        this.evento = evento;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public Date getCriacao() {
        return criacao;
    }

    public void setCriacao(Date criacao) {
        this.criacao = criacao;
    }

    public Prioridade getPrioridade() {
        return prioridade;
    }

    public void setPrioridade(Prioridade prioridade) {
        this.prioridade = prioridade;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
