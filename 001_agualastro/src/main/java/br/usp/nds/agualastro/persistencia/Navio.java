/*
 * Persists a ship keyed by its email field, with eight sensor-code slots and an optional client,
 * and offers listing, insert, update and delete through the inherited em. incluir copies the
 * numeric codigo into the email key, and alterar and excluir look the ship up by that same text.
 * codigo must therefore be set before any of those three calls.
 */
package br.usp.nds.agualastro.persistencia;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Navio extends Entidade implements Serializable {

   private static final long serialVersionUID = 1L;
   /**
    * Primary key; incluir fills it with the decimal text of codigo, so codigo 42 gives "42".
    */
   @Id
   private String email;
   private String nome;
   /**
    * Sensor codes by slot, where 0 marks an empty slot. PersistenciaFacade.registrar maps slot n
    * to the nth raw value received.
    */
   private int codigoSensor1;
   private int codigoSensor2;
   private int codigoSensor3;
   private int codigoSensor4;
   private int codigoSensor5;
   private int codigoSensor6;
   private int codigoSensor7;
   private int codigoSensor8;
 
   private Integer codigo;
   
   private String tipo;
   
   @ManyToOne
   private Cliente cliente;
   
   /**
    * A missing client, or a client code of 0, means no filter; otherwise only that client's ships
    * are returned. Both lists are ordered by name.
    */
   public List<Navio> listar() {
	   if (cliente == null || cliente.getCodigo() == 0)
		   return em.createQuery("SELECT n FROM Navio n ORDER BY n.nome").getResultList();
	   else
		   return em.createQuery("SELECT n FROM Navio n WHERE n.cliente.codigo = " + cliente.getCodigo() + " ORDER BY n.nome").getResultList();
	}


   /**
    * A null codigo would become the key "null" through string concatenation.
    */
   public void incluir(){
      this.setEmail(codigo + "");
      em.persist(this);
   }

   /**
    * Only client, name and type are copied onto the managed instance found by key; email and the
    * sensor slots stay as stored. cliente must be non-null.
    */
   public void alterar() {
      Navio navio = em.find(Navio.class, codigo + "");
      navio.setCliente(em.find(Cliente.class, cliente.getCodigo()));
      navio.setNome(nome);
      navio.setTipo(tipo);
      
   }

   public void excluir() {
      em.remove(em.find(Navio.class, codigo + ""));
   }

   public Integer getCodigo() {
      return codigo;
   }

   public void setCodigo(Integer codigo) {
      this.codigo = codigo;
   }

   /**
    * Returns a boxed Integer, unlike the other slot getters; the field is primitive, so the result
    * is never null.
    */
   public Integer getCodigoSensor1() {
      return codigoSensor1;
   }

   public void setCodigoSensor1(int codigoSensor1) {
      this.codigoSensor1 = codigoSensor1;
   }

   public int getCodigoSensor2() {
      return codigoSensor2;
   }

   public void setCodigoSensor2(int codigoSensor2) {
      this.codigoSensor2 = codigoSensor2;
   }

   public int getCodigoSensor3() {
      return codigoSensor3;
   }

   public void setCodigoSensor3(int codigoSensor3) {
      this.codigoSensor3 = codigoSensor3;
   }

   public int getCodigoSensor4() {
      return codigoSensor4;
   }

   public void setCodigoSensor4(int codigoSensor4) {
      this.codigoSensor4 = codigoSensor4;
   }

   public int getCodigoSensor5() {
      return codigoSensor5;
   }

   public void setCodigoSensor5(int codigoSensor5) {
      this.codigoSensor5 = codigoSensor5;
   }

   public int getCodigoSensor6() {
      return codigoSensor6;
   }

   public void setCodigoSensor6(int codigoSensor6) {
      this.codigoSensor6 = codigoSensor6;
   }

   public int getCodigoSensor7() {
      return codigoSensor7;
   }

   public void setCodigoSensor7(int codigoSensor7) {
      this.codigoSensor7 = codigoSensor7;
   }

   public int getCodigoSensor8() {
      return codigoSensor8;
   }

   public void setCodigoSensor8(int codigoSensor8) {
      this.codigoSensor8 = codigoSensor8;
   }

   public String getEmail() {
      return email;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public Cliente getCliente() {
	  return cliente;
   }

   public void setCliente(Cliente cliente) {
      this.cliente = cliente;
   }


	public String getNome() {
		return nome;
	}


	public void setNome(String nome) {
		this.nome = nome;
	}


	public String getTipo() {
		return tipo;
	}


	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

}
