/*
 * Holds one lazily created EntityManagerFactory for the agua-lastro unit behind a singleton.
 * getEMF is synchronized, so concurrent first calls create only one factory.
 */
package br.usp.nds.agualastro.persistencia;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class Persistencia {
   private static EntityManagerFactory emf;
   private static Persistencia instance = new Persistencia();

   public synchronized EntityManagerFactory getEMF() {
      if (Persistencia.emf == null) {
         emf = Persistence.createEntityManagerFactory("agua-lastro");
      }
      return emf;
   }

   public static Persistencia getInstance() {
      if (Persistencia.instance == null) {
         instance = new Persistencia();
      }
      return instance;
   }
}
