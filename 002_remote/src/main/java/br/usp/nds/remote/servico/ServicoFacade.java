/*
 * The path names an entity class and one of its no-argument methods. The three public entry points
 * build the entity from form fields, query parameters or a JSON body and hand it to the private
 * executar. There the entity gets the request and the EntityManager, the method runs by
 * reflection, and the call is audited under the logged user, all in one transaction. Errors answer
 * 200 with an ERRO Retorno.
 */
package br.usp.nds.remote.servico;

import br.usp.nds.remote.persistencia.Auditoria;
import br.usp.nds.remote.persistencia.Entidade;
import br.usp.nds.remote.persistencia.Persistencia;

import java.lang.reflect.Method;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Runs an operation of an entity in one transaction, records it in the audit and answers a JSON
 * Retorno, or the raw result of an operation marked with TipoRetorno.
 */
@Path("{entidade}/{operacao}")
public class ServicoFacade {

	@Context
	private HttpServletRequest request;

	@POST
	public Response executar(@PathParam("entidade") String entidade, @PathParam("operacao") String operacao, MultivaluedMap<String, String> params) {
		// The form's text from params.toString() is what the audit records.
		return executar(entidade, operacao, Entidade.fromMultivaluedMap(entidade, params, null), params.toString());
	}

	@GET
	public Response executar(@PathParam("entidade") String entidade, @PathParam("operacao") String operacao, @Context UriInfo info) {
		// Query parameters take the form's path, so GET and POST build the entity the same way.
		return executar(entidade, operacao, info.getQueryParameters());
	}

	/**
	 * The entity sent as a JSON body, for what form parameters cannot fill, such as a list.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	public Response executar(@PathParam("entidade") String entidade, @PathParam("operacao") String operacao, String json) {
		try {
			// The class is looked up in the persistence package by the path's name, for example
			// Navio. An unknown name or a bad body answers ERRO.
			return executar(entidade, operacao, (Entidade) new ObjectMapper().readValue(json, Class.forName(Persistencia.class.getPackage().getName() + "." + entidade)), json);
		} catch (Exception e) {
			return Response.ok(Retorno.criarErro(e.getMessage()), MediaType.APPLICATION_JSON).build();
		}
	}

	private Response executar(String entidade, String operacao, Entidade objeto, String params) {
		Method metodo = null;
		Retorno retorno = null;
		EntityManager em = Persistencia.getInstance().getEMF().createEntityManager();
		try {
			EntityTransaction t = em.getTransaction();
			try {
				t.begin();
				// Request and EntityManager are set before the method is found and run, so the
				// operation can use both.
				objeto.setRequest(request);
				objeto.injetar(em);
				// Only public methods without parameters can be called; any other name throws
				// NoSuchMethodException and answers ERRO.
				metodo = objeto.getClass().getMethod(operacao);
				objeto.setResposta(metodo.invoke(objeto));
				// The audit row is written in the same transaction, so a failing audit, for
				// example with no logged user, rolls the operation back too.
				Auditoria.gravar(em, request.getUserPrincipal().getName(), entidade, operacao, params);
				retorno = Retorno.criar(objeto.getResposta());
				t.commit();
			} catch (Exception e) {
				e.printStackTrace();
				// Method.invoke wraps the operation's exception in InvocationTargetException, so
				// the cause carries the operation's own message.
				retorno = Retorno.criarErro(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
				return Response.ok(retorno, MediaType.APPLICATION_JSON).build();
			} finally {
				// Runs after both commit and error. A committed transaction is no longer active,
				// so only a failed path rolls back.
				if (t.isActive())
					t.rollback();
			}
		} finally {
			em.close();
		}
		// Reached only after a commit, so metodo is set. Without TipoRetorno the JSON Retorno goes
		// out. With it, the raw result is sent in the entity's own media type if it set one, else
		// in the annotation's, and a non-empty file name adds an attachment header.
		TipoRetorno tipoRetorno = metodo.getAnnotation(TipoRetorno.class);
		if (tipoRetorno == null)
			return Response.ok(retorno, MediaType.APPLICATION_JSON).build();
		Response.ResponseBuilder rb = Response.ok(objeto.getResposta(), objeto.getMediaType() != null ? objeto.getMediaType() : tipoRetorno.mediaType());
		if (!tipoRetorno.arquivo().isEmpty())
			rb.header("Content-Disposition", "attachment;filename=" + tipoRetorno.arquivo());
		return rb.build();
	}
}
