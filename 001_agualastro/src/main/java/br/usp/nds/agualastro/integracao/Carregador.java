/*
 * Reads unseen mail from an IMAPS inbox and decodes the first base64 line of each message into a
 * binary device report. The report holds 16-bit sensor readings, latitude and longitude floats, a
 * six-byte BCD timestamp and a one-byte ship code. carregar connects, searches and decodes, marks
 * the messages it handles as seen, and returns one Mensagem per decoded report. main only prints
 * two floats built from fixed byte arrays.
 */
package br.usp.nds.agualastro.integracao;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.search.FlagTerm;
import javax.xml.bind.DatatypeConverter;

public class Carregador {

	public static void main(String[] args) throws Exception {
		System.out.println(ByteBuffer.wrap(new byte[] { (byte) 0xc1, (byte) 0xbc, (byte) 0x89, (byte) 0xb7 }).asFloatBuffer().get(0));
		System.out.println(ByteBuffer.wrap(new byte[] { (byte) 0xc2, (byte) 0x3a, (byte) 0xf1, (byte) 0xba }).asFloatBuffer().get(0));
	}
	
	public List<Mensagem> carregar() throws Exception {

		// These are the JVM's own system properties, so the imaps setting stays for the whole
		// process. Host, user and password come from mail.imaps.host, mail.imaps.user and
		// mail.imaps.password, with built-in defaults when those are unset.
		Properties properties = System.getProperties();
		properties.setProperty("mail.store.protocol", "imaps");

		Session session = Session.getDefaultInstance(properties, null);

		Store store = session.getStore("imaps");
		store.connect(properties.getProperty("mail.imaps.host", "imap.example"), properties.getProperty("mail.imaps.user", "USUARIO"),
				properties.getProperty("mail.imaps.password", "SENHA"));

		Folder folder = store.getFolder("INBOX");
		// Read-write mode is needed so that the SEEN flags set below can be stored.
		folder.open(Folder.READ_WRITE);

		List<Mensagem> mensagens = new LinkedList<Mensagem>();
		
		// The search returns only messages that lack the SEEN flag.
		for (Message message : folder.search(new FlagTerm(new Flags(
				Flags.Flag.SEEN), false))) {
			// A message with no usable sender is not decoded, but it still gets marked seen below.
			if (message.getFrom() != null && message.getFrom().length > 0 && message.getFrom()[0].toString() != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The whole raw MIME message, headers included, is serialized so it can be scanned
				// line by line.
				message.writeTo(baos);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(new ByteArrayInputStream(
								baos.toByteArray())));

				String linha = reader.readLine();
				// the first line after the blank line following the base64 header holds the payload
				boolean cabecalhoBase64 = false;
				boolean lerCodigo = false;
				String codigo = "";
				// Only one payload line is kept. Once lerCodigo is true, the next line is appended
				// and the loop breaks, so a payload wrapped over several base64 lines is cut to
				// its first line.
				while (linha != null) {
					if (lerCodigo) {
						codigo += linha;
						break;
					} else if (linha
							.startsWith("Content-Transfer-Encoding: base64")) {
						cabecalhoBase64 = true;
					}
					if (linha.isEmpty() && cabecalhoBase64) {
						lerCodigo = true;
					}
					linha = reader.readLine();
				}
				reader.close();

				byte[] dados = DatatypeConverter.parseBase64Binary(codigo);
				// a payload shorter than position, instant and ship code (15 bytes) is no device
				// message: it is flagged seen and skipped, and the messages after it are still read
				if (dados.length < 15) {
					message.setFlag(Flags.Flag.SEEN, true);
					continue;
				}

				// Everything before the 15-byte trailer is sensor data, two bytes per reading. A
				// 21-byte payload gives (21-15)/2 = 3 readings from bytes 0 to 5; an odd leftover
				// byte is ignored.
				int[] sensores = new int[(dados.length - 15) / 2];

				for (int i = 0; i < sensores.length; i++) {
					// The two bytes are read low byte first into an unsigned value from 0 to
					// 65535. For example, bytes 0x34, 0x12 give 0x1234 = 4660.
					sensores[i] = ByteBuffer.wrap(
							new byte[] { 0, 0, dados[i * 2 + 1], dados[i * 2] })
							.asIntBuffer().get(0);
				}

				// Bytes len-15 to len-12 are reversed and then read big-endian, so latitude is
				// stored little-endian. Longitude uses the same scheme with bytes len-11 to len-8.
				float latitude = ByteBuffer.wrap(
						new byte[] { dados[dados.length - 12],
								dados[dados.length - 13],
								dados[dados.length - 14],
								dados[dados.length - 15] }).asFloatBuffer()
						.get(0);
				float longitude = ByteBuffer.wrap(
						new byte[] { dados[dados.length - 8],
								dados[dados.length - 9],
								dados[dados.length - 10],
								dados[dados.length - 11] }).asFloatBuffer()
						.get(0);

				// BCD-encoded timestamp
				byte[] instante = new byte[] {
						(byte) ((dados[dados.length - 7] & 0x0f) + ((dados[dados.length - 7] & 0xf0) >> 4)
								* 10),
						(byte) ((dados[dados.length - 6] & 0x0f) + ((dados[dados.length - 6] & 0xf0) >> 4)
								* 10),
						(byte) ((dados[dados.length - 5] & 0x0f) + ((dados[dados.length - 5] & 0xf0) >> 4)
								* 10),
						(byte) ((dados[dados.length - 4] & 0x0f) + ((dados[dados.length - 4] & 0xf0) >> 4)
								* 10),
						(byte) ((dados[dados.length - 3] & 0x0f) + ((dados[dados.length - 3] & 0xf0) >> 4)
								* 10),
						(byte) ((dados[dados.length - 2] & 0x0f) + ((dados[dados.length - 2] & 0xf0) >> 4)
								* 10) };

				// The last payload byte is passed as the id, and the sender's address is passed as
				// the email.
				Mensagem mensagem = new Mensagem(sensores, latitude, longitude,
						instante, ((InternetAddress) message.getFrom()[0]).getAddress(), dados[dados.length - 1]);
				
				mensagens.add(mensagem);
			}

			// Marking the message seen keeps later calls from decoding it again, since the search
			// above skips seen mail.
			message.setFlag(Flags.Flag.SEEN, true);

		}
		// Closing with false does not expunge deleted messages. The flags were already set on the
		// open folder.
		folder.close(false);
		store.close();
		
		return mensagens;

	}

}
