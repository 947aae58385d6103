/*
 * Two user profiles; the ADMINISTRADOR constant matches the role name that Frota checks.
 */
package br.usp.nds.remote.persistencia;

public enum Perfil {OPERADOR, ADMINISTRADOR}
