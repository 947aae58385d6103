<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
	<% if (request.getAttribute("erro") != null) { %><p>Usuário ou senha inválidos.</p><% } %>
	<form method="post" action="login">
		<input name="j_username"> <input name="j_password" type="password"> <button>Entrar</button>
	</form>
</body>
</html>
