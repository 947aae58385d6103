/*
 * Persists sensor records and links them to ships, where each ship stores up to eight sensor codes
 * in numbered slots (codigoSensor1 to codigoSensor8) and a slot value of 0 counts as empty. The
 * transient fields carry the request context: emailNavio picks the ship, posicao picks or reports
 * the slot, and multiplos lists ships for the multi-ship listing. listar, incluir and alterar load
 * the ship by emailNavio first, so it must be set before they are called. incluir, alterar and
 * excluir keep the slot references in Navio matched to the Sensor rows, using bulk JPQL updates
 * beside the entity operations.
 */
package br.usp.nds.agualastro.persistencia;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;

/**
 * Classe que contém as informações de um sensor disponível para atribuição a um navio.
 */
@Entity
public class Sensor extends Entidade implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated identifier. Ships refer to a sensor by this number in their slot columns, so it is
     * the value written into and cleared from those slots.
     */
    @Id
    @GeneratedValue
    private int codigo;
    
    private String nome;
    
    private String medida;
    
    @ManyToOne
    private TipoSensor tipo;
    
    private float coeficienteAngular;
    
    private float coeficienteLinear;
    
    private String modelo;
    
    private String precisao;
    
    private String fabricante;
    
    private String manual;
    
    /**
     * Comma-separated list of ship emails, each optionally wrapped in single or double quotes,
     * parsed by emailsMultiplos for listarMultiplos. Not stored in the table.
     */
    @Transient
    private String multiplos;

    /**
     * Email of the ship the operation applies to; it is passed to find on Navio as the key, so it
     * must be set before listar, incluir or alterar.
     */
    @Transient
    private String emailNavio;

    /**
     * Slot number on the ship, 1 to 8 as the occupancy checks cover. For incluir and alterar it is
     * the target slot; listar fills it in from the ship's slots. Not stored in the table.
     */
    @Transient
    private int posicao;
    
    /**
     * No-argument constructor, used when the persistence layer builds instances from query
     * results.
     */
    public Sensor() {}

    /**
     * Constrói um sensor com os parâmetros recebidos.
     * @param codigo código único do sensor
     * @param nome nome do sensor
     * @param medida medida do sensor
     * @param coeficienteAngular valor do coeficiente angular
     * @param coeficienteLinear valor do coeficiente linear
     */
    public Sensor(int codigo, String nome, String medida, float coeficienteAngular, float coeficienteLinear) {
        // Only these five fields are set; tipo, modelo, precisao, fabricante, manual and the
        // transient fields keep their defaults.
        this.codigo = codigo;
        this.nome = nome;
        this.medida = medida;
        this.coeficienteAngular = coeficienteAngular;
        this.coeficienteLinear = coeficienteLinear;
    }
    
    @Override
    public List<Sensor> listar() {
        Navio navio = em.find(Navio.class, this.emailNavio);
        
        // Builds the IN list from the eight slot codes, so empty slots add 0 to it. Example: slots
        // 5, 0, 9, 0, 0, 0, 0, 0 give "IN (5, 0, 9, 0, 0, 0, 0, 0)", which returns sensors 5 and
        // 9. A sensor that fills two slots comes back once.
        List<Sensor> sensores = em.createQuery(
                "SELECT s " +
                "FROM Sensor s " +
                "WHERE s.codigo IN (" + navio.getCodigoSensor1() + ", " +
                                 navio.getCodigoSensor2() + ", " +
                                 navio.getCodigoSensor3() + ", " +
                                 navio.getCodigoSensor4() + ", " +
                                 navio.getCodigoSensor5() + ", " +
                                 navio.getCodigoSensor6() + ", " +
                                 navio.getCodigoSensor7() + ", " +
                                 navio.getCodigoSensor8() + ")"
                ).getResultList();
        
        // Each test is independent, so when one code fills several slots the highest matching slot
        // wins. Example: code 7 in slots 2 and 5 ends with posicao 5.
        for(Sensor sensor : sensores) {
            if(sensor.getCodigo() == navio.getCodigoSensor1()) {
                sensor.setPosicao(1);
            }
            if(sensor.getCodigo() == navio.getCodigoSensor2()) {
                sensor.setPosicao(2);
            }
            if(sensor.getCodigo() == navio.getCodigoSensor3()) {
                sensor.setPosicao(3);
            }
            if(sensor.getCodigo() == navio.getCodigoSensor4()) {
                sensor.setPosicao(4);
            }
            if(sensor.getCodigo() == navio.getCodigoSensor5()) {
                sensor.setPosicao(5);
            }
            if(sensor.getCodigo() == navio.getCodigoSensor6()) {
                sensor.setPosicao(6);
            }
            if(sensor.getCodigo() == navio.getCodigoSensor7()) {
                sensor.setPosicao(7);
            }
            if(sensor.getCodigo() == navio.getCodigoSensor8()) {
                sensor.setPosicao(8);
            }
        }
        
        // posicao is transient, so setting it on these loaded entities changes only the returned
        // objects, not the rows.
        return sensores;
    }

    //Verifica se a posição é válida e insere o sensor
    @Override
    public void incluir() throws Exception {
        // Rejects a target slot that already holds a nonzero code, before anything is written.
        Navio navio = em.find(Navio.class, this.emailNavio);
        if(posicao == 1 && navio.getCodigoSensor1() != 0) {
            throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
        } else if(posicao == 2 && navio.getCodigoSensor2() != 0) {
            throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
        } else if(posicao == 3 && navio.getCodigoSensor3() != 0) {
            throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
        } else if(posicao == 4 && navio.getCodigoSensor4() != 0) {
            throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
        } else if(posicao == 5 && navio.getCodigoSensor5() != 0) {
            throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
        } else if(posicao == 6 && navio.getCodigoSensor6() != 0) {
            throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
        } else if(posicao == 7 && navio.getCodigoSensor7() != 0) {
            throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
        } else if(posicao == 8 && navio.getCodigoSensor8() != 0) {
            throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
        } 
        
        // The flush forces the insert so the generated codigo is assigned, and refresh reloads it,
        // before the code is concatenated into the slot update below.
        em.persist(this);
        em.flush();
        em.refresh(this);
        
        // Builds the property name from posicao. Example: posicao 3 and codigo 12 give "SET
        // n.codigoSensor3 = 12" for the ship with this email. This bulk update goes straight to
        // the database and does not change the navio object loaded above.
        em.createQuery(
                "UPDATE Navio n " +
                "SET n.codigoSensor" + posicao + " = " + this.codigo + " " +
                "WHERE n.email = :email"
                ).setParameter("email", this.emailNavio).executeUpdate();
    }

    //Verifica se a nova posição é válida e atualiza o sensor
    @Override
    public void alterar() throws Exception {
        // Finds which slot of this ship currently holds the sensor, so a move can empty the old
        // slot.
        Navio navio = em.find(Navio.class, this.emailNavio);
        // Stays 0 when the sensor fills no slot of this ship; then no slot is cleared, but the
        // target slot is still checked and written.
        int posicaoAnterior = 0;
        
        // As in listar, each test runs, so if the code fills several slots the highest one becomes
        // posicaoAnterior.
        if(navio.getCodigoSensor1() == this.codigo) {
            posicaoAnterior = 1;
        }
        if(navio.getCodigoSensor2() == this.codigo) {
            posicaoAnterior = 2;
        }
        if(navio.getCodigoSensor3() == this.codigo) {
            posicaoAnterior = 3;
        }
        if(navio.getCodigoSensor4() == this.codigo) {
            posicaoAnterior = 4;
        }
        if(navio.getCodigoSensor5() == this.codigo) {
            posicaoAnterior = 5;
        }
        if(navio.getCodigoSensor6() == this.codigo) {
            posicaoAnterior = 6;
        }
        if(navio.getCodigoSensor7() == this.codigo) {
            posicaoAnterior = 7;
        }
        if(navio.getCodigoSensor8() == this.codigo) {
            posicaoAnterior = 8;
        }
    
        // Keeping the same slot skips both the occupancy check and the slot update, since the slot
        // already holds this code and would otherwise count as occupied.
        if(posicao != posicaoAnterior) {
            // Throws before any slot is changed, so a rejected move leaves the ship as it was.
            if(posicao == 1 && navio.getCodigoSensor1() != 0) {
                throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");        
            } else if(posicao == 2 && navio.getCodigoSensor2() != 0) {
                throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
            } else if(posicao == 3 && navio.getCodigoSensor3() != 0) {
                throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
            } else if(posicao == 4 && navio.getCodigoSensor4() != 0) {
                throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
            } else if(posicao == 5 && navio.getCodigoSensor5() != 0) {
                throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
            } else if(posicao == 6 && navio.getCodigoSensor6() != 0) {
                throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
            } else if(posicao == 7 && navio.getCodigoSensor7() != 0) {
                throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
            } else if(posicao == 8 && navio.getCodigoSensor8() != 0) {
                throw new Exception("Posi\ufffd\ufffdo j\ufffd ocupada!");
            }

            // Clears the old slot on the loaded navio through its setter. That change is written
            // when the persistence context flushes. The new slot is set by the bulk update below.
            if(posicaoAnterior == 1) {
                navio.setCodigoSensor1(0);
            }
            if(posicaoAnterior == 2) {
                navio.setCodigoSensor2(0);
            }
            if(posicaoAnterior == 3) {
                navio.setCodigoSensor3(0);
            }
            if(posicaoAnterior == 4) {
                navio.setCodigoSensor4(0);
            }
            if(posicaoAnterior == 5) {
                navio.setCodigoSensor5(0);
            }
            if(posicaoAnterior == 6) {
                navio.setCodigoSensor6(0);
            }
            if(posicaoAnterior == 7) {
                navio.setCodigoSensor7(0);
            }
            if(posicaoAnterior == 8) {
                navio.setCodigoSensor8(0);
            }

            // Writes this codigo into the new slot. Example: moving from slot 2 to slot 6 clears
            // codigoSensor2 above and sets codigoSensor6 here.
            em.createQuery(
                    "UPDATE Navio n " +
                    "SET n.codigoSensor" + posicao + " = " + this.codigo + " " +
                    "WHERE n.email = :email"
                    ).setParameter("email", this.emailNavio).executeUpdate();
        }
        
        // Copies the sensor's own fields from this instance onto the stored row, whether or not
        // the slot changed.
        em.merge(this);
    }

    //Remove o sensor e seus vínculos com os navios
    @Override
    public void excluir() {
        // Loads the stored sensor by codigo and removes that managed instance, not this object.
        em.remove(em.find(Sensor.class, this.codigo));
        
        // Each of the eight updates clears one slot column in every ship that holds this code, not
        // only the ship named by emailNavio, so no ship keeps a reference to the removed sensor.
        em.createQuery(
                "UPDATE Navio s " +
                "SET s.codigoSensor1 = 0 " +
                "WHERE s.codigoSensor1 = " + this.codigo 
                ).executeUpdate();
        
        em.createQuery(
                "UPDATE Navio s " +
                "SET s.codigoSensor2 = 0 " +
                "WHERE s.codigoSensor2 = " + this.codigo 
                ).executeUpdate();
        
        em.createQuery(
                "UPDATE Navio s " +
                "SET s.codigoSensor3 = 0 " +
                "WHERE s.codigoSensor3 = " + this.codigo 
                ).executeUpdate();
        
        em.createQuery(
                "UPDATE Navio s " +
                "SET s.codigoSensor4 = 0 " +
                "WHERE s.codigoSensor4 = " + this.codigo 
                ).executeUpdate();
        
        em.createQuery(
                "UPDATE Navio s " +
                "SET s.codigoSensor5 = 0 " +
                "WHERE s.codigoSensor5 = " + this.codigo 
                ).executeUpdate();
        
        em.createQuery(
                "UPDATE Navio s " +
                "SET s.codigoSensor6 = 0 " +
                "WHERE s.codigoSensor6 = " + this.codigo 
                ).executeUpdate();
        
        em.createQuery(
                "UPDATE Navio s " +
                "SET s.codigoSensor7 = 0 " +
                "WHERE s.codigoSensor7 = " + this.codigo 
                ).executeUpdate();
        
        // Last slot column; after it, all eight slot columns of every ship are free of this code.
        em.createQuery(
                "UPDATE Navio s " +
                "SET s.codigoSensor8 = 0 " +
                "WHERE s.codigoSensor8 = " + this.codigo 
                ).executeUpdate();
    }
    
    //retorna uma lista de navios e sua lista de sensores
    public List listarMultiplos() {
        // Each element is a map with "nome" (ship name) and "sensores" (a list of maps holding
        // "codigo" and "nome" for each sensor).
        List result = new LinkedList();
        
        // A null multiplos, or one with no nonblank items, returns the empty list and runs no
        // query.
        List<String> emails = emailsMultiplos(multiplos);
        if(emails.isEmpty()) {
            return result;
        }
        
        // Loads the listed ships sorted by name; emails that match no ship add nothing.
        List<Navio> navios = em.createQuery(
                "SELECT n " +
                "FROM Navio n " +
                "WHERE n.email IN (:emails) " +
                "ORDER BY n.nome"
                ).setParameter("emails", emails).getResultList();
        
        for(Navio navio : navios) {
            Map n = new HashMap();
            n.put("nome", navio.getNome());
            
            // Each subquery reads one slot column of the ship with this email, and the ORs join
            // them, so the result is every sensor in any of its eight slots, sorted by sensor name
            // and listed once even if it fills two slots.
            List<Sensor> sensores = em.createQuery(
                    "SELECT s " +
                    "FROM Sensor s " +
                    "WHERE s.codigo IN (SELECT n.codigoSensor1 " +
                                       "FROM Navio n " +
                                       "WHERE n.email IN (:email)) OR " +
                    "s.codigo IN (SELECT n.codigoSensor2 " +
                                 "FROM Navio n " +
                                 "WHERE n.email IN (:email)) OR " +
                    "s.codigo IN (SELECT n.codigoSensor3 " +
                                 "FROM Navio n " +
                                 "WHERE n.email IN (:email)) OR " +
                    "s.codigo IN (SELECT n.codigoSensor4 " +
                                 "FROM Navio n " +
                                 "WHERE n.email IN (:email)) OR " +
                    "s.codigo IN (SELECT n.codigoSensor5 " +
                                 "FROM Navio n " +
                                 "WHERE n.email IN (:email)) OR " +
                    "s.codigo IN (SELECT n.codigoSensor6 " +
                                 "FROM Navio n " +
                                 "WHERE n.email IN (:email)) OR " +
                    "s.codigo IN (SELECT n.codigoSensor7 " +
                                 "FROM Navio n " +
                                 "WHERE n.email IN (:email)) OR " +
                    "s.codigo IN (SELECT n.codigoSensor8 " +
                                 "FROM Navio n " +
                                 "WHERE n.email IN (:email)) " +
                    "ORDER BY s.nome"
                    ).setParameter("email", navio.getEmail()).getResultList();
            
            // Only codigo and nome of each sensor go into the result.
            List ss = new LinkedList();
            for(Sensor sensor : sensores) {
                Map s = new HashMap();
                s.put("codigo", sensor.getCodigo());
                s.put("nome", sensor.getNome());
                ss.add(s);
            }
            n.put("sensores", ss);
            
            result.add(n);
        }
        
        return result;
    }

    /**
     * Splits on commas, trims each item, strips one pair of matching outer quotes and turns
     * doubled single quotes into one, then drops empty items. Example: " 'a@x', \"b@y\" ,, 'o''k'
     * " gives a@x, b@y and o'k. Commas inside quotes still split the item.
     */
    private static List<String> emailsMultiplos(String lista) {
        List<String> emails = new LinkedList<String>();
        if(lista == null) {
            return emails;
        }
        for(String item : lista.split(",")) {
            String email = item.trim();
            // The length test keeps a lone quote character from being taken as both the opening
            // and the closing quote.
            if(email.length() >= 2 && ((email.startsWith("'") && email.endsWith("'"))
                    || (email.startsWith("\"") && email.endsWith("\"")))) {
                email = email.substring(1, email.length() - 1).replace("''", "'");
            }
            // Drops blank items, including a quoted empty pair such as '' that strips to nothing.
            if(email.length() > 0) {
                emails.add(email);
            }
        }
        return emails;
    }

    /**
     * Marks posicao for XML output, so the slot filled in by listar shows up in serialized results
     * even though it is not stored in the table.
     */
    @XmlElement
    public int getPosicao() {
        return posicao;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getPrecisao() {
        return precisao;
    }

    public void setPrecisao(String precisao) {
        this.precisao = precisao;
    }

    public String getFabricante() {
        return fabricante;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public String getManual() {
        return manual;
    }

    public void setManual(String manual) {
        this.manual = manual;
    }

    public TipoSensor getTipo() {
        return tipo;
    }

    public void setTipo(TipoSensor tipo) {
        this.tipo = tipo;
    }

    public String getEmailNavio() {
        return emailNavio;
    }

    public void setEmailNavio(String emailNavio) {
        this.emailNavio = emailNavio;
    }

    /**
     * listar and alterar compare this value with the ship's slot codes to match sensors to slots.
     */
    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    /**
     * Raw list text as set by the caller; parsing happens only inside listarMultiplos.
     */
    public String getMultiplos() {
        return multiplos;
    }

    public void setMultiplos(String multiplos) {
        this.multiplos = multiplos;
    }

    public float getCoeficienteAngular() {
        return coeficienteAngular;
    }

    public void setCoeficienteAngular(float coeficienteAngular) {
        this.coeficienteAngular = coeficienteAngular;
    }

    public float getCoeficienteLinear() {
        return coeficienteLinear;
    }

    public void setCoeficienteLinear(float coeficienteLinear) {
        this.coeficienteLinear = coeficienteLinear;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
