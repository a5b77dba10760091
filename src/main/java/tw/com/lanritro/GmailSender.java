/*
 * The constructor builds one javax.mail Session for SMTP over implicit SSL on port 465, with an
 * Authenticator that answers with the given user and password. sendMail then builds a MimeMessage
 * on that session and passes it to Transport.send, which opens and closes its own connection for
 * each message.
 */
package tw.com.lanritro;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail through the Gmail SMTP server, signed in with the account it is made
 * with. recipients may hold several addresses separated by commas.
 */
public class GmailSender {
	private final Session session;

	public GmailSender(final String user, final String password) {
		Properties props = new Properties();
		props.put("mail.smtp.host", "smtp.gmail.com");
		props.put("mail.smtp.port", "465");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.ssl.enable", "true");
		session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
	}

	/**
	 * synchronized, so one instance sends one message at a time. It blocks on network I/O, which
	 * Android does not allow on the main thread, and every addressing or sending error is thrown
	 * to the caller.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		// InternetAddress.parse splits the comma-separated list and throws AddressException when
		// an address is malformed.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		// The UTF-8 charset lets non-ASCII subject and body text through.
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Transport.send(message);
	}
}
