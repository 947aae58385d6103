/*
 * Handles form login: GET shows login.jsp, while POST authenticates the j_username and j_password
 * parameters through the container's request.login. On success it forwards to monitoramento.html;
 * on a failed login it forwards back to login.jsp with an erro attribute set.
 */
package br.usp.nds.agualastro.servico;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		req.getRequestDispatcher("login.jsp").forward(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		String username = req.getParameter("j_username");
		String password = req.getParameter("j_password");
		System.out.println(username);
		try {
			req.login(username, password);
		} catch (ServletException e) {
			// Only a ServletException whose message is exactly "Login failed" counts as bad
			// credentials; any other exception is rethrown to the container.
			if ("Login failed".equals(e.getMessage())) {
				req.setAttribute("erro", "true");
				req.getRequestDispatcher("login.jsp")
						.forward(req, resp);
				return;
			} else throw e;
		}
		System.out.println("principal = " + req.getUserPrincipal().getName());
		System.out.println("administrador = " + req.isUserInRole("administrador"));
		System.out.println("cliente = " + req.isUserInRole("cliente"));
		// Reached only after request.login returned normally, so a user principal is established
		// for the prints above.
		req.getRequestDispatcher("monitoramento.html").forward(req, resp);
	}

}
