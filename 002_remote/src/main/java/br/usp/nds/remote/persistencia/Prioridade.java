/*
 * Ticket priorities, stored by name, so constants may be reordered but not renamed.
 */
package br.usp.nds.remote.persistencia;

public enum Prioridade {BAIXA, MEDIA, ALTA}
