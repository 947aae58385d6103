/*
 * Lists the two audit actions, LOGIN and LOGOUT.
 */
package br.usp.nds.remote.persistencia;

public enum AuditoriaAcao {

	LOGIN, LOGOUT;
}
