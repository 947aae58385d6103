/*
 * Publishes payload as a single message to topic "remote" on the broker named by the system
 * property remote.mqtt, opening and closing a new client on each call; this class is not a JPA
 * entity.
 */
package br.usp.nds.remote.persistencia;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class Mqtt extends Entidade {

	private String payload;
	
	public void publicar() throws MqttException {
		MqttClient client = new MqttClient(System.getProperty("remote.mqtt", "tcp://broker.example:1883"), "remote", new MemoryPersistence());
		try {
			client.connect();
			client.publish("remote", new MqttMessage(payload.getBytes()));
		} finally {
			// Disconnects only if connect succeeded; close runs either way to release the client.
			if (client.isConnected()) {
				client.disconnect();
			}
			client.close();
		}
	}
	
	public String getPayload() {
		return payload;
	}
	
	public void setPayload(String payload) {
		this.payload = payload;
	}
	
}
