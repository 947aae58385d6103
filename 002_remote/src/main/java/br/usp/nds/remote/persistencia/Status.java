/*
 * Ticket states, stored by constant name (EnumType.STRING), so renaming a constant changes what is
 * written and matched.
 */
package br.usp.nds.remote.persistencia;

public enum Status {

    ABERTO, PENDENTE, FECHADO;
}
