/*
 * Checks Mqtt.publicar against a real broker whose URI comes from the remote.mqtt system property:
 * a second client subscribed to topic remote must receive the published payload within five
 * seconds, and publishing with no payload must throw without leaving the receiver thread named
 * MQTT Rec: remote running.
 */
package br.usp.nds.remote.persistencia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;

class MqttTest {

	@Test
	void publicarChegaAoTopicoRemote() throws Exception {
		BlockingQueue<String> recebidas = new LinkedBlockingQueue<>();
		MqttClient ouvinte = new MqttClient(System.getProperty("remote.mqtt"), "ouvinte", new MemoryPersistence());
		ouvinte.connect();
		ouvinte.subscribe("remote", (topico, mensagem) -> recebidas.add(new String(mensagem.getPayload())));
		Mqtt mqtt = new Mqtt();
		// nanoTime makes the payload unique, so a message left on the topic by an earlier run
		// cannot match.
		mqtt.setPayload("teste " + System.nanoTime());
		mqtt.publicar();
		assertEquals(mqtt.getPayload(), recebidas.poll(5, TimeUnit.SECONDS));
		ouvinte.disconnect();
	}

	@Test
	void publicarSemPayloadNaoDeixaOClienteAberto() {
		assertThrows(NullPointerException.class, new Mqtt()::publicar);
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("MQTT Rec: remote")));
	}
}
