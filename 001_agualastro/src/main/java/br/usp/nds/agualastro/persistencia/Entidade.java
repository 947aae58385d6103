/*
 * Base class for entities that carry their own persistence operations. An EntityManager and the
 * current HTTP request are injected into each instance, and listar, incluir, alterar and excluir
 * run JPA calls through it. fromMultivaluedMap builds an entity of a class in the persistencia
 * package from request parameters. It first plants concrete objects for keys ending in "!classe",
 * then copies every other parameter onto its property path, creating missing intermediate objects
 * and converting text values along the way.
 */
package br.usp.nds.agualastro.persistencia;

import br.usp.nds.agualastro.conversao.BigDecimalConverter;
import br.usp.nds.agualastro.conversao.BooleanConverter;
import br.usp.nds.agualastro.conversao.ConverterConfig;
import br.usp.nds.agualastro.conversao.IntegerConverter;
import br.usp.nds.agualastro.conversao.LongConverter;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.PropertyUtilsBean;

public abstract class Entidade implements Serializable {

	protected EntityManager em;

	protected Object resposta;

	protected HttpServletRequest request;

	/**
	 * Returns this so that injection can be chained with a call, as in injetar(em).listar().
	 */
	public Entidade injetar(EntityManager entityManager) {
		em = entityManager;
		return this;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Entidade fromMultivaluedMap(String entidade,
			MultivaluedMap<String, String> params, EntityManager em) {
		Entidade result = null;
		Class clazz = null;
		try {
			clazz = Class.forName("br.usp.nds.agualastro.persistencia." + entidade);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (clazz != null) {
			try {
				result = (Entidade) clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if (result != null) {
			// Called only to make sure the global converters are registered.
			ConverterConfig.getInstance();
			BeanUtilsBean beanUtils = new BeanUtilsBean(
					new ConvertUtilsBean() {
						@Override
						public Object convert(String value, Class clazz) {
							if (clazz.isEnum()) {
								return value == null || value.isEmpty() ? null
										: Enum.valueOf(clazz, value);
							} else if (clazz.equals(Integer.class)) {
								return (new IntegerConverter()).convert(clazz,
										value);
							} else if (clazz.equals(Long.class)) {
								return (new LongConverter()).convert(clazz,
										value);
							} else if (clazz.equals(BigDecimal.class)) {
								return (new BigDecimalConverter()).convert(
										clazz, value);
							} else if (clazz.equals(Boolean.class)) {
								return (new BooleanConverter()).convert(clazz,
										value);
							}
							return super.convert(value, clazz);
						}
					}, new PropertyUtilsBean());

			// Example: "navio_cliente!classe=Cliente" puts a new Cliente at navio.cliente. This
			// pass runs before the value pass so that instantiateNestedProperties finds these
			// objects already present. Otherwise it would instantiate the declared property type
			// instead, which fails for abstract types.
			for (String key : params.keySet()) {
				if (key.endsWith("!classe")
						&& !referenciaClasse(key.replaceAll("[_]", ".").replace("!classe", ""))) {
					try {
						beanUtils.setProperty(
								result,
								key.replaceAll("[_]", ".").replace("!classe", ""),
								Class.forName(
										"br.usp.nds.agualastro.persistencia."
												+ params.getFirst(key))
										.newInstance());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			for (String key : params.keySet()) {
				// whitelist and blacklist are control keys, not properties, and "!classe" keys
				// were handled in the first pass.
				if (!key.endsWith("!classe") && !key.equals("whitelist") && !key.equals("blacklist")) {
					try {
						String fieldName = key.replaceAll("[_]", ".");
						// No path with a "class" segment is ever written.
						if (referenciaClasse(fieldName)) {
							continue;
						}
						// Intermediate objects must exist before setProperty can reach the last
						// segment of a nested path.
						instantiateNestedProperties(result, fieldName);	
						// When a key repeats, only its first value is used.
						beanUtils.setProperty(result, fieldName, params.getFirst(key));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * "navio.class" and "class[0]" both give true. "classe" gives false, because a segment must
	 * equal "class" after everything from its first [ or ( is cut off.
	 */
	private static boolean referenciaClasse(String fieldName) {
		for (String parte : fieldName.split("\\.")) {
			String nome = parte.replaceAll("[\\[(].*$", "").trim();
			if (nome.equals("class")) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("rawtypes")
	private static void instantiateNestedProperties(Object obj, String fieldName) {
		try {
			String[] fieldNames = fieldName.split("\\.");
			if(fieldNames.length > 1) {
				StringBuffer nestedProperty = new StringBuffer();
				for(int i = 0; i < fieldNames.length-1; i++) {
					String fn = fieldNames[i];
					if(i != 0) {
						nestedProperty.append(".");
					}
					nestedProperty.append(fn);
					Object value = PropertyUtils.getProperty(obj, nestedProperty.toString());
					if(value == null) {
						PropertyDescriptor propertyDescriptor = PropertyUtils.getPropertyDescriptor(obj, nestedProperty.toString());
						Class<?> propertyType = propertyDescriptor.getPropertyType();
						Object newInstance;
						if(propertyType.equals(List.class)) {
							newInstance = new ArrayList();
						} else if(propertyType.equals(Set.class)) {
							newInstance = new HashSet();
						} else if(propertyType.equals(Map.class)) {
							newInstance = new HashMap();
						} else {
							newInstance = propertyType.newInstance();							
						}
						PropertyUtils.setProperty(obj, nestedProperty.toString(), newInstance);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		}
	}
	
	public List listar() {
		// The JPQL entity name is taken to be the simple class name, which is JPA's default entity
		// name.
		return em.createQuery("SELECT e FROM " + getClass().getSimpleName() + " e").getResultList();
	}

	public void incluir() throws Exception {
		em.persist(this);
	}

	public void alterar() throws Exception {
		// merge copies this object's state onto a managed instance; this object itself stays
		// unmanaged.
		em.merge(this);
	}

	public void excluir() {
		// remove accepts only managed instances, so the object is merged first and the managed
		// copy is removed.
		em.remove(em.merge(this));
	}

	@XmlTransient
	public Object getResposta() {
		return resposta;
	}

	public void setResposta(Object resposta) {
		this.resposta = resposta;
	}

	@XmlTransient
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * Returns this so it can be chained, like injetar.
	 */
	public Entidade setRequest(HttpServletRequest request) {
		this.request = request;
		return this;
	}

}
