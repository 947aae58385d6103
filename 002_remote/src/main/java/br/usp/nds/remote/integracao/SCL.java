/*
 * Servlet startup hook. On every host it loads the event and ticket generators on a background
 * thread. Only on a host named "ubuntu" does it also subscribe an MQTT client to the "remote"
 * topic and run each message through ProcessadorMensagem. On shutdown the same host check decides
 * whether to disconnect.
 */
package br.usp.nds.remote.integracao;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class SCL implements ServletContextListener {

	private MqttClient client;

	@Override
	public void contextDestroyed(ServletContextEvent evento) {
		// If the host name cannot be read it stays empty, so no disconnect is tried.
		String hostName = "";
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// do nothing
		}
		System.out.println("pegando hostname");
		if ("ubuntu".equals(hostName)) {

			try {
				client.disconnect();
			} catch (MqttException e) {
				e.printStackTrace();
			}

		}	
		System.out.println("terminou hostname");
	}

	@Override
	public void contextInitialized(ServletContextEvent evento) {
		
		// Loading runs off the startup thread, with event generators loaded before ticket rules;
		// messages may arrive before loading ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GeradorEventos.getInstance().carregar();
				GeradorTickets.getInstance().carregar();				
			}
		}).start();
		String hostName = "";
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// do nothing
		}
		if ("ubuntu".equals(hostName)) {
			try {
				// The broker comes from the remote.mqtt system property, with a default. The
				// client id is the current time to the second, so two clients created in the same
				// second share an id.
				client = new MqttClient(
						System.getProperty("remote.mqtt", "tcp://mqtt.example:1883"),
						new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), new MemoryPersistence());
				client.setCallback(new MqttCallback() {

					@Override
					public void messageArrived(String topico, MqttMessage msg) {
						// Catching everything keeps a bad payload from escaping into the Paho
						// callback, which would drop the connection.
						try {
							new ProcessadorMensagem().registrar(new String(msg.getPayload())).processar().verificarEventos();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void deliveryComplete(IMqttDeliveryToken token) {
					}

					@Override
					public void connectionLost(Throwable causa) {
						// Reconnects by running the whole startup again, which also restarts the
						// loader thread and replaces the client; the null event is never read.
						contextInitialized(null);
					}
				});
				client.connect();
				client.subscribe("remote");
			} catch (MqttException e) {
				e.printStackTrace();
			}

		}
	}

}
