/*
 * Builds MIME e-mail messages and sends them over SMTP, with an HTML or plain-text body and a
 * queue of file attachments. Callers queue attachments with addFile, which returns a content ID
 * for embedded images. A postMail, sendAttachment or postMailDefault call then builds a message
 * through initMessage, nests the body and the queued attachments in a "related" multipart wrapped
 * inside a "mixed" one, clears the queue and sends on a new CThreadEnvio thread. postMailNoThread
 * instead takes its own SMTP host and credentials, sends on the calling thread and returns a log
 * of progress and error messages. Attachments must be queued before the send call they belong to,
 * because every send consumes whatever mAttachments holds at that moment.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

public class CMail {
	/**
	 * Holds the outer "mixed" part of the most recently built message. The constructor and each
	 * send that builds a multipart body replace it.
	 */
	public Multipart mMultipart = new MimeMultipart();

	Util lUtil = new Util();

	/**
	 * One queued file: its bytes, the file name shown to the recipient, and whether it is shown
	 * inline. When it is inline, the cid ties it to a "cid:" reference in the HTML body.
	 */
	public class CAttachment {

		private byte[] file = null;
		private String name = "";
		private boolean embedded = false;
		private String cid = "";

		public boolean isEmbedded() {
			return embedded;
		}

		public String getName() {
			return name;
		}

		public void setFile(byte[] file) {
			this.file = file;
		}

		public void setEmbedded(boolean embedded) {
			this.embedded = embedded;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public byte[] getFile() {
			return file;
		}

		public String getCid() {
			return cid;
		}
	}

	/**
	 * Raw Vector whose elements are cast to CAttachment in setAttachmentsToBody. That cast sits
	 * outside the try block, so an element of another type makes the send method throw
	 * ClassCastException.
	 */
	public Vector mAttachments;

	public CMail() {

		mMultipart = new MimeMultipart("mixed");
		mAttachments = new Vector();
	}

	/**
	 * Creates an SMTP session over SSL on port 465 with authentication, then sets sender,
	 * recipients, optional BCC and UTF-8 subject on a new message. An empty display name is
	 * replaced by a fixed default, and an empty sender address is replaced by lLogin.
	 */
	private MimeMessage initMessage(String pFrom, String pFromName, String pTo, String pSubject) {

		String lHost = "smtp.gmail.com";
		String lLogin = "";
		String lPort = "465";
		String lSPort = "465";
		String lFrom = pFrom;
		String lPwd = "";
		String lAuth = "true";
		String lBCC = "";

		if (pFromName.equals(""))
			pFromName = "Giscar";

		if (lFrom.equals(""))
			lFrom = lLogin;

		MimeMessage msg;

		boolean debug = false;
		Session session = null;

		Properties props = new Properties();
		props.clear();
		props.put("mail.smtp.host", lHost);
		props.put("mail.smtp.auth", lAuth);
		props.put("mail.smtp.port", lPort);
		props.put("mail.smtp.socketFactory.port", lSPort);
		// With fallback set to false, the connection is not retried without SSL when the SSL
		// socket cannot be opened.
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");

		if (lAuth.equalsIgnoreCase("false")) {
			session = Session.getInstance(props, null);
		} else {
			session = Session.getInstance(props, new SMTPAuthenticator(lLogin, lPwd));
		}

		session.setDebug(debug);

		msg = new MimeMessage(session);

		// The sender is only set when a valid address could be built.
		fromBlock: {
			// The two-argument constructor can fail on encoding the display name. The fallback
			// then keeps just the address, and the break skips setFrom when even the bare address
			// fails.
			InternetAddress addressFrom;
			try {
				addressFrom = new InternetAddress(lFrom, pFromName);
			} catch (Exception ex) {
				try {
					addressFrom = new InternetAddress(lFrom);
				} catch (Exception ex2) {
					break fromBlock;
				}
			}

			try {
				msg.setFrom(addressFrom);
			} catch (Exception ex) {
			}
		}

		// A malformed recipient surfaces here as IllegalArgumentException, which leaves
		// initMessage and the public send method before any thread is started.
		setToEmail(msg, pTo);

		if (!lBCC.equals("")) {
			try {
				InternetAddress addressTo = new InternetAddress(lBCC);
				msg.addRecipient(MimeMessage.RecipientType.BCC, addressTo);
			} catch (Exception ex) {
			}
		}

		// Set the Subject of the email.
		try {
			msg.setSubject(pSubject, "utf-8");
		} catch (MessagingException ex) {
		}

		return msg;
	}

	/**
	 * Sets the TO recipients on pMsg. A MessagingException from setRecipient or setRecipients is
	 * swallowed, so the message can leave here with no TO address.
	 */
	private void setToEmail(MimeMessage pMsg, String pTo) {
		// Configure the "to" e-mail.
		try {

			InternetAddress addressTo;

			// Addresses are split on ";" and each piece is parsed on its own. If any piece fails
			// to parse, the failure is rethrown as an IllegalArgumentException.
			if (pTo.indexOf(";") >= 0) {
				InternetAddress addrTo[] = new InternetAddress[pTo.split(";").length];

				for (int i = 0; i < pTo.split(";").length; i++) {
					addressTo = new InternetAddress(pTo.split(";")[i]);
					addrTo[i] = addressTo;

				}

				pMsg.setRecipients(MimeMessage.RecipientType.TO, addrTo);

			} else {
				addressTo = new InternetAddress(pTo);
				pMsg.setRecipient(MimeMessage.RecipientType.TO, addressTo);
			}

		} catch (AddressException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		} catch (MessagingException ex) {
		}
	}

	public String addFile(URL pURL, String pName) {
		return this.addFile(pURL, pName, false);
	}

	/**
	 * Reads the whole stream into memory in 4096-byte chunks. If opening or reading fails, lImage
	 * stays null, and an attachment with null data is still queued and its CID returned.
	 */
	public String addFile(URL pURL, String pName, boolean pEmbedded) {
		byte[] lImage = null;
		InputStream lInputStream = null;

		try {
			lInputStream = pURL.openStream();
		} catch (IOException e) {
		}

		if (lInputStream != null) {
			try {
				ByteArrayOutputStream lOut = new ByteArrayOutputStream();
				byte[] lBuffer = new byte[4096];
				int lRead;
				while ((lRead = lInputStream.read(lBuffer)) != -1)
					lOut.write(lBuffer, 0, lRead);
				lImage = lOut.toByteArray();
			} catch (IOException e) {
			} finally {
				try {
					lInputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return this.addFile(lImage, pName, pEmbedded);
	}

	public String addFile(byte[] pByte, String pName) {
		return this.addFile(pByte, pName, false);
	}

	/**
	 * The CID comes from the current queue size, so the first attachment gets "image0@attach" and
	 * the second "image1@attach". Numbering restarts after each send clears the queue.
	 */
	public String addFile(byte[] pByte, String pName, boolean pEmbedded) {

		CAttachment lAttach = new CAttachment();

		lAttach.setFile(pByte);
		lAttach.setName(pName);
		lAttach.setEmbedded(pEmbedded);
		lAttach.setCid("image" + this.mAttachments.size() + "@attach");

		this.mAttachments.add(lAttach);

		return lAttach.getCid();
	}

	/**
	 * The caller's Vector itself becomes the queue, so later addFile calls append to that same
	 * object.
	 */
	public void setAttachments(Vector pAttachmentVector) {
		this.mAttachments = pAttachmentVector;
	}

	/**
	 * Turns each queued attachment into an application/octet-stream body part. Embedded ones get a
	 * Content-ID in angle brackets and an inline disposition, the rest an attachment disposition.
	 * An exception on one attachment is printed and that part is skipped, while the others are
	 * still added.
	 */
	private void setAttachmentsToBody(MimeMultipart pMultiPartAttach) {

		for (int i = 0; i < this.mAttachments.size(); i++) {

			CAttachment lAttach = (CAttachment) this.mAttachments.get(i);

			try {

				ByteArrayDataSource lDTS = new ByteArrayDataSource(lAttach.getFile(), "application/octet-stream");
				DataHandler lDataHandler = new DataHandler(lDTS);

				MimeBodyPart lMimeBodyPart = new MimeBodyPart();

				lMimeBodyPart.setFileName(lAttach.getName());

				if (lAttach.isEmbedded()) {
					lMimeBodyPart.setContentID("<" + lAttach.getCid() + ">");
					lMimeBodyPart.setDisposition("inline");
				} else {
					lMimeBodyPart.setDisposition(MimeBodyPart.ATTACHMENT);
				}
				lMimeBodyPart.setDataHandler(lDataHandler);

				pMultiPartAttach.addBodyPart(lMimeBodyPart);

			} catch (MessagingException ex) {
				System.out.println(ex.getMessage());
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}

	public void postMail(String pTo, String pText, String pSubject) throws MessagingException {
		// An empty sender and name make initMessage fall back to its defaults.
		this.postMail(pTo, pText, pSubject, "", "", true);
	}

	public void postMail(String pTo, String pText, String pSubject, String pFrom) throws MessagingException {
		// The sender address is reused as the display name.
		this.postMail(pTo, pText, pSubject, pFrom, pFrom, true);
	}

	/**
	 * Always sets the body as text/html after passing pText through Util.acentosHTML.
	 */
	public void postMail(String pTo, String pText, String pSubject, String pFrom, String pFromName, boolean isHTML)
			throws MessagingException {

		try {
			// If UTF-8 encoding is unsupported, the subject is sent as given.
			pSubject = MimeUtility.encodeText(pSubject, "utf-8", null);
		} catch (UnsupportedEncodingException ex) {
		}

		MimeMessage msg = initMessage(pFrom, pFromName, pTo, pSubject);

		MimeMultipart lBodyEmbedded = new MimeMultipart("related");
		MimeBodyPart lBody = new MimeBodyPart();

		lBody.setContent(Util.acentosHTML(pText), "text/html");
		lBodyEmbedded.addBodyPart(lBody);

		this.setAttachmentsToBody(lBodyEmbedded);
		// The queue is reset right after its parts are copied into this message, so the
		// attachments belong only to this send.
		this.mAttachments = new Vector();

		// Ready the multi/part for the message.
		MimeBodyPart lEncapsuleur = new MimeBodyPart();
		lEncapsuleur.setContent(lBodyEmbedded);
		// mMultipart and mAttachments are replaced on each send, so a later send on the same
		// CMail does not reuse this message's parts.
		this.mMultipart = new MimeMultipart("mixed");
		this.mMultipart.addBodyPart(lEncapsuleur);

		// Put all message together.
		msg.setContent(mMultipart);

		// Returns as soon as the thread starts. A send failure is only printed by the thread, so a
		// MessagingException thrown here comes from building the message.
		CThreadEnvio lEnvio = new CThreadEnvio(msg);
		lEnvio.start();
	}

	public void sendAttachment(String pTo, String pText, String pSubject) throws MessagingException {
		// This overload sends plain text, since isHTML is false.
		this.sendAttachment(pTo, pText, pSubject, "", "", false);
	}

	public void sendAttachment(String pTo, String pText, String pSubject, String pFrom, String pFromName, boolean isHTML)
			throws AddressException, MessagingException {

		MimeMessage msg = initMessage(pFrom, pFromName, pTo, pSubject);

		MimeMultipart lBodyEmbedded = new MimeMultipart("related");

		MimeBodyPart lBody = new MimeBodyPart();
		// isHTML picks between HTML passed through Util.acentosHTML and the raw text as
		// text/plain.
		if (isHTML)
			lBody.setContent(Util.acentosHTML(pText), "text/html");
		else
			lBody.setContent(pText, "text/plain");

		lBodyEmbedded.addBodyPart(lBody);

		this.setAttachmentsToBody(lBodyEmbedded);
		this.mAttachments = new Vector();

		// Ready the multi/part for the message.
		MimeBodyPart lEncapsuleur = new MimeBodyPart();
		lEncapsuleur.setContent(lBodyEmbedded);
		this.mMultipart = new MimeMultipart("mixed");
		this.mMultipart.addBodyPart(lEncapsuleur);

		// Put all message together.
		msg.setContent(mMultipart);

		CThreadEnvio lEnvio = new CThreadEnvio(msg);
		lEnvio.start();
	}

	public void postMailDefault(String pTo, String pText, String pSubject) throws AddressException, MessagingException {
		this.postMailDefault(pTo, pText, pSubject, true, "", "");
	}

	public void postMailDefault(String pTo, String pText, String pSubject, boolean pURLLogo) throws AddressException,
			MessagingException {
		this.postMailDefault(pTo, pText, pSubject, pURLLogo, "", "");
	}

	/**
	 * getBodyMail runs as an argument before postMail starts, so a logo it queues is already in
	 * mAttachments when postMail collects attachments.
	 */
	public void postMailDefault(String pTo, String pText, String pSubject, boolean pURLLogo, String pFrom,
			String pFromName) throws AddressException, MessagingException {
		this.postMail(pTo, this.getBodyMail(pText, true), pSubject, pFrom, pFromName, true);
	}

	/**
	 * Sends on the calling thread using the given host and authentication flag, with pFrom as the
	 * login name. Port and SSL properties are not set here, unlike in initMessage. Transport
	 * errors are caught and added to the log. A bad recipient still throws
	 * IllegalArgumentException, and setContent failures propagate as MessagingException.
	 */
	public String[] postMailNoThread(String pTo, String pText, String pSubject, String pFrom, String pPassword,
			String pFromName, String pSMTP, String pAuthentication, boolean pDefault, String pURLLogo)
			throws MessagingException {

		Vector strMsgs = new Vector();
		MimeMessage msg;

		boolean debug = false;
		Session session = null;

		Properties props = new Properties();
		props.clear();
		props.put("mail.smtp.host", pSMTP);
		props.put("mail.smtp.auth", pAuthentication);

		if (pAuthentication.equalsIgnoreCase("false")) {
			session = Session.getInstance(props, null);
		} else {
			session = Session.getInstance(props, new SMTPAuthenticator(pFrom, pPassword));
		}

		session.setDebug(debug);

		strMsgs.addElement("- Session criada.");

		msg = new MimeMessage(session);

		// The sender is only set when a valid address could be built.
		fromBlock: {
			InternetAddress addressFrom;
			try {
				addressFrom = new InternetAddress(pFrom, pFromName);
			} catch (Exception ex) {
				try {
					// The first constructor's error text is logged before retrying with the bare
					// address.
					strMsgs.addElement(ex.getMessage());
					addressFrom = new InternetAddress(pFrom);
				} catch (Exception ex2) {
					break fromBlock;
				}
			}

			try {
				msg.setFrom(addressFrom);
			} catch (Exception ex) {
			}
		}

		this.setToEmail(msg, pTo);

		strMsgs.addElement("- Destinat\ufffdrio inclu\ufffddo.");

		try {
			msg.setSubject(pSubject);
		} catch (MessagingException ex) {
			strMsgs.addElement(ex.getMessage());
		}
		// With pDefault, the text is wrapped in the HTML template and the queued attachments are
		// added and cleared. Otherwise only plain text is sent and the queue is left untouched for
		// a later send.
		if (pDefault) {

			MimeMultipart lBodyEmbedded = new MimeMultipart("related");
			MimeBodyPart lBody = new MimeBodyPart();
			String bodyMail = this.getBodyMail(pText, true);
			strMsgs.addElement("- Texto embedded inclu\ufffddo.");
			lBody.setContent(Util.acentosHTML(bodyMail), "text/html");
			lBodyEmbedded.addBodyPart(lBody);

			this.setAttachmentsToBody(lBodyEmbedded);
			this.mAttachments = new Vector();

			strMsgs.addElement("- Anexos inclu\ufffddos.");

			// Ready the multi/part for the message.
			MimeBodyPart lEncapsuleur = new MimeBodyPart();
			lEncapsuleur.setContent(lBodyEmbedded);
			mMultipart = new MimeMultipart("mixed");
			mMultipart.addBodyPart(lEncapsuleur);

			// Put all message together.
			msg.setContent(mMultipart);
			strMsgs.addElement("- Mensagem criada.");
		} else {
			msg.setContent(pText, "text/plain");
			strMsgs.addElement("- Texto inclu\ufffddo.");
		}
		try {
			// Transmit the message.
			Transport.send(msg);
			strMsgs.addElement("E-mail enviado com sucesso!");
		} catch (Exception ex) {
			strMsgs.addElement(ex.getMessage());
		}

		// Log entries come back in the order they were added, with the final entry reporting
		// either success or the send exception's message.
		String[] arrMsgs = new String[strMsgs.size()];
		strMsgs.toArray(arrMsgs);
		return arrMsgs;
	}

	// Define Authenticator
	static class SMTPAuthenticator extends Authenticator {
		String user;
		String pass;

		SMTPAuthenticator(String user, String pass) {
			this.user = user;
			this.pass = pass;
		}

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(this.user, this.pass);
		}
	}

	/**
	 * Sends one prepared message off the caller's thread. Any exception is printed to standard
	 * output and never reaches the code that started the thread.
	 */
	public class CThreadEnvio extends Thread {

		MimeMessage msg;

		public CThreadEnvio(MimeMessage pMsg) {
			this.msg = pMsg;
		}

		@Override
		public void run() {
			try {
				Transport.send(msg);
			} catch (Exception ex) {
				System.out.println("Giscar - Error: (send mail) " + ex.getMessage());
			}
		}
	}

	private String getBodyMail(String pText, boolean pSendLogo) {
		return getBodyMail( pText, pSendLogo, null);
	}
	
	/**
	 * Builds a complete HTML page as a string: a header table with an optional logo cell and a
	 * title, pText in the middle cell, and a fixed footer line. As a side effect, it may queue the
	 * logo as an embedded attachment.
	 */
	private String getBodyMail(String pText, boolean pSendLogo, Context contexto) {
		String lHTML = "";

		lHTML += "<html><head> \n";
		lHTML += "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' /> \n";
		lHTML += " \n";
		lHTML += "<style type='text/css'> \n";
		lHTML += "#conteudo { \n";
		lHTML += "	text-align:center; \n";
		lHTML += "	width:100%; \n";
		lHTML += "} \n";
		lHTML += "#url { \n";
		lHTML += "	color:#CC0000; \n";
		lHTML += "	font-weight:bold; \n";
		lHTML += "} \n";
		lHTML += "#logo { \n";
		lHTML += "	margin-top: 60px; \n";
		lHTML += "	margin-bottom: 20px; \n";
		lHTML += "} \n";
		lHTML += "body { \n";
		lHTML += "	font-family:Arial; \n";
		lHTML += "	font-size: 12px; \n";
		lHTML += "	background-color: #BBD3E1; \n";
		lHTML += "} \n";
		lHTML += "h1 { \n";
		lHTML += "	font:bold 150% Tahoma; \n";
		lHTML += "} \n";
		lHTML += "a, a:hover { \n";
		lHTML += "	text-decoration:none; \n";
		lHTML += "} \n";
		lHTML += "</style> \n";
		lHTML += " \n";
		lHTML += "</head> \n";
		lHTML += " \n";
		lHTML += "<body> \n";
		lHTML += "<table width='100%' border='0' cellpadding='0' cellspacing='0' bgcolor='#FFFFFF' style='border: solid 1px #006699;'> \n";
		lHTML += "  <tr> \n";
		lHTML += "    <td>&nbsp;</td> \n";
		lHTML += "  </tr> \n";
		lHTML += "  <tr> \n";
		lHTML += "    <td><table width='100%' border='0' cellspacing='0' cellpadding='0'> \n";
		lHTML += "      <tr> \n";

		byte[] lImage = null;

		FileInputStream file = null;
		try {
			// The file's size is taken from available() and read in a single call. If opening
			// fails, lImage stays null and the logo cell is omitted. If the read fails after
			// allocation, a zero-filled array of that size is still queued as the logo.
			file = new FileInputStream(Util.getStringResourceByName(contexto,"ic_launcher"));
			lImage = new byte[file.available()];
			file.read(lImage);
		} catch (IOException e) {
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}

		if (lImage != null) {
			// The img src uses the returned CID, such as "cid:image0@attach" when the queue was
			// empty. That reference matches the Content-ID that setAttachmentsToBody writes for
			// this inline part.
			String lCID = this.addFile(lImage, "logo", true);
			lHTML += "        <td width='150'><img src='cid:" + lCID + "' width=150 height=50 /></td> \n";
		}

		lHTML += "        <td width='1' bgcolor='#274770'></td> \n";
		lHTML += "        <td style='padding-left:10px;' width='*'><h2>Giscar</h2></td> \n";
		lHTML += "      </tr> \n";
		lHTML += "    </table></td> \n";
		lHTML += "  </tr> \n";
		lHTML += "  <tr> \n";
		lHTML += "    <td>&nbsp;</td> \n";
		lHTML += "  </tr> \n";
		lHTML += " <tr> \n";
		lHTML += "   <td height='1' bgcolor='#006699'></td> \n";
		lHTML += " </tr> \n";
		lHTML += " <tr> \n";
		lHTML += "   <td height='1' ></td> \n";
		lHTML += "  </tr> \n";
		lHTML += "  <tr> \n";
		lHTML += "    <td height='2' bgcolor='#006699'></td> \n";
		lHTML += "  </tr> \n";
		lHTML += "  <tr> \n";
		// pText is inserted without escaping, so any markup it contains is rendered as HTML.
		lHTML += "    <td style='padding:10px;'>" + pText + "</td> \n";
		lHTML += "  </tr> \n";
		lHTML += "</tr> \n";
		lHTML += "  <tr> \n";
		lHTML += "    <td height='1' ></td> \n";
		lHTML += "  </tr> \n";
		lHTML += "  <tr> \n";
		lHTML += "    <td height='2' bgcolor='#006699'></td> \n";
		lHTML += "  </tr> \n";
		lHTML += "  <tr> \n";
		lHTML += "    <td style='padding:10px;'>Favor não responder este e-mail.</td> \n";
		lHTML += "  </tr> \n";
		lHTML += "</table> \n";
		lHTML += "</body> \n";
		lHTML += "</html> \n";

		return lHTML;
	}
}
