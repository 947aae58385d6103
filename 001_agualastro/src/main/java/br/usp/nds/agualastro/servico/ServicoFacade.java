/*
 * Maps /{entidade}/{operacao} to a reflective call inside one transaction. The entity is built
 * from the request parameters and given the request and an EntityManager. Then its public
 * no-argument method named operacao is invoked and the result is wrapped in a Retorno. GET passes
 * its query parameters to the POST handler, so both verbs share one path.
 */
package br.usp.nds.agualastro.servico;

import br.usp.nds.agualastro.persistencia.Entidade;
import br.usp.nds.agualastro.persistencia.Persistencia;

import java.lang.reflect.Method;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.jboss.resteasy.annotations.providers.jaxb.Formatted;

@Path("{entidade}/{operacao}")
public class ServicoFacade {
	
	@Context
	private HttpServletRequest request;

	@POST
	public Response executar(@PathParam("entidade") String entidade,
			@PathParam("operacao") String operacao,
			MultivaluedMap<String, String> params) {
		Entidade objeto = null;
		Method metodo = null;
		Retorno retorno = null;
		// Each call gets its own EntityManager, closed in the outer finally whatever the outcome.
		EntityManager em = Persistencia.getInstance().getEMF()
				.createEntityManager();
		try {
			EntityTransaction t = em.getTransaction();
			try {
				t.begin();
				objeto = Entidade.fromMultivaluedMap(entidade, params, em);
				objeto.setRequest(request);
				objeto.injetar(em);
				// getMethod finds only public methods with no parameters; an unknown name throws
				// and becomes an ERRO response.
				metodo = objeto.getClass().getMethod(operacao);
				objeto.setResposta(metodo.invoke(objeto));
				retorno = Retorno.criar(objeto.getResposta(), params);
				t.commit();
			} catch (Exception e) {
				e.printStackTrace();
				// Method.invoke wraps exceptions from the operation in InvocationTargetException,
				// so the cause carries the useful message. Errors are still sent with status 200
				// and tipo ERRO.
				if (e.getCause() != null) {
					retorno = Retorno.criarErro(e.getCause().getMessage());
					return Response.ok(retorno, "application/json").build();
				} else {
					retorno = Retorno.criarErro(e.getMessage());
					return Response.ok(retorno, "application/json").build();
				}
			} finally {
				// The transaction is still active here only when commit was not reached, so it is
				// rolled back.
				if (t.isActive())
					t.rollback();
			}
		} finally {
			em.close();
		}
		// With a MediaType annotation, only the first item is sent, under the annotated type;
		// otherwise the whole Retorno goes out as JSON.
		Response.ResponseBuilder rb = Response.ok(
				metodo.getAnnotation(MediaType.class) != null ? retorno.getItem().get(0) : retorno,
						metodo.getAnnotation(MediaType.class) != null ? metodo.getAnnotation(MediaType.class)
				.mediaType()
				: "application/json");
		// The attachment header makes clients download the body under the annotated file name.
		if (metodo.getAnnotation(MediaType.class) != null)
			rb.header(
					"Content-Disposition",
					"attachment;filename="
							+ metodo.getAnnotation(MediaType.class).arquivo());
		return rb.build();
	}

	@GET
	@Formatted
	public Response executar(@PathParam("entidade") String entidade,
			@PathParam("operacao") String operacao, @Context UriInfo info) {
		return executar(entidade, operacao,
				info.getQueryParameters());
	}
}
