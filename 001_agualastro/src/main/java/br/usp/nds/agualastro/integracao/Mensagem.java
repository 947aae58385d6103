package br.usp.nds.agualastro.integracao;

/**
 * One device message read by Carregador: the raw value of each sensor slot, the position, the BCD
 * instant already turned into ss mm HH dd MM yy bytes, the sender and the ship's codigo.
 */
public class Mensagem {

	private int[] sensores;
	private float latitude;
	private float longitude;
	private byte[] instante;
	private String email;
	private byte id;

	public Mensagem(int[] sensores, float latitude, float longitude, byte[] instante, String email, byte id) {
		this.sensores = sensores;
		this.latitude = latitude;
		this.longitude = longitude;
		this.instante = instante;
		this.email = email;
		this.id = id;
	}

	public int[] getSensores() {
		return sensores;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public byte[] getInstante() {
		return instante;
	}

	public String getEmail() {
		return email;
	}

	public byte getId() {
		return id;
	}

}
