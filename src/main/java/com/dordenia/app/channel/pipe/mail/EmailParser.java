/*
 * Copies a received MimeMessage into memory, or into a temporary file when it is larger than 20
 * MiB, then parses that copy again and fills a ComMessage and its EMailMeta with the subject,
 * addresses, dates, an HTML body and saved attachment files. parseMessage drives the work, and
 * getSubjectByCheckingEncode, getAddrStrs, getReceivedDate, getContent and parseAttachments each
 * read the re-parsed copy. Text with no RFC 2047 encoded-word and no declared charset is treated
 * as raw bytes held in ISO-8859-1 chars and decoded again, with GBK as the default charset.
 * getContent and getAttach walk the MIME tree recursively: the first picks one body text, the
 * second collects the leaf parts it treats as attachments.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.app.channel.util.EncodeUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.IOUtils;
import com.sun.mail.pop3.POP3Message;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.MimeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class EmailParser {

	private static Logger logger = OriLog.getLogger(EmailParser.class);

	/**
	 * load full mail with attachments from source mail
	 * 
	 * @param sourceMail
	 * @param folder
	 * @param message
	 * @param account
	 * @return
	 * @throws Exception
	 */
	public static boolean parseMessage(MimeMessage sourceMail, String folder,
			ComMessage message, UserAccount account) throws Exception {

		// These streams and the temp file are declared outside both try blocks, so the first
		// block's catch and the second block's finally can close them and delete the file.
		OutputStream bos = null;
		InputStream bis = null;
		File mimeTempFile = null;

		try {

			// load mail

			int size = sourceMail.getSize();
			// 20971520 is 20 × 1024 × 1024 bytes. Larger messages are spooled to a temp file named
			// mime_ plus the current millis, so the whole MIME source is not held in a byte array.
			// A size of -1 (unknown) takes the in-memory branch.
			if (size > 20971520) {// 20M
				mimeTempFile = ChannelFileUtil.getReceiveTempFile("mime_"
						+ System.currentTimeMillis(), folder);
				bos = new FileOutputStream(mimeTempFile);
				if (sourceMail instanceof POP3Message) {
					sourceMail.writeTo(bos, new String[] {});
				} else {
					sourceMail.writeTo(bos);
				}
				bis = new FileInputStream(mimeTempFile);
			} else {
				bos = new ByteArrayOutputStream();
				if (sourceMail instanceof POP3Message) {
					sourceMail.writeTo(bos, new String[] {});
				} else {
					sourceMail.writeTo(bos);
				}
				// Both branches leave bis positioned at the start of the full MIME source, which
				// is what the second try parses.
				bis = new ByteArrayInputStream(
						((ByteArrayOutputStream) bos).toByteArray());
			}

		} catch (Throwable e) {

			// Reading the subject can throw, so it is guarded. A load failure is rethrown wrapped
			// in Exception after cleanup, whereas a parse failure returns false.
			try {
				logger.error("load message failed, subject: "
						+ sourceMail.getSubject());
			} catch (Exception ex) {

			}

			try {
				if (bos != null)
					bos.close();
				if (bis != null)
					bis.close();
				if (mimeTempFile != null && mimeTempFile.exists())
					mimeTempFile.delete();
			} catch (Exception ex) {

			}
			throw new Exception(e);
		}

		// parse the loaded mail

		try {

			// Parsing the copied bytes again gives a MimeMessage with no Session that no longer
			// needs the server connection. From here on, sourceMail refers to this copy.
			sourceMail = new MimeMessage(null, bis);
			// Assumes the first channel property holds an EMailMeta. Any other type throws
			// ClassCastException, which the outer catch turns into false.
			EMailMeta mail = (EMailMeta) message.getMsgChnlProperties().get(0).getChannelMeta();

			mail.setMailId(sourceMail.getMessageID());
			mail.setSize(sourceMail.getSize());
			message.setSubject(getSubjectByCheckingEncode(sourceMail));
			// The empty statement skips encoding for a null or blank subject, so only non-blank
			// subjects pass through fullEncode. NUL characters are then stripped from any non-null
			// subject.
			if (message.getSubject() == null
					|| message.getSubject().trim().isEmpty())
				;
			else {
				message.setSubject(EncodeUtil.fullEncode(message.getSubject()));
			}
			if (message.getSubject() != null)
				message.setSubject(message.getSubject().replaceAll("\0", ""));

			// parse addresses
			try {
				// A bad From address is rethrown, which reaches the outer catch and makes the
				// method return false. A bad To address falls back to the account's own address.
				// Cc, Bcc and Reply-To failures are only logged and those fields are left unset.
				mail.setFroms(getAddrStrs(sourceMail.getFrom(), sourceMail));

			} catch (AddressException ex) {
				// in this case, we will reject to load
				throw ex;
			}
			try {
				mail.setTos(getAddrStrs(
						sourceMail.getRecipients(Message.RecipientType.TO),
						sourceMail));
			} catch (AddressException ex) {
				logger.error(OriLog.logStack(ex));
				ArrayList<String> tos = new ArrayList<String>();
				tos.add(account.getAccount());
				mail.setTos(tos);
			}

			try {
				mail.setCcs(getAddrStrs(
						sourceMail.getRecipients(Message.RecipientType.CC),
						sourceMail));
			} catch (AddressException ex) {
				logger.error(OriLog.logStack(ex));
			}

			try {
				mail.setBccs(getAddrStrs(
						sourceMail.getRecipients(Message.RecipientType.BCC),
						sourceMail));
			} catch (AddressException ex) {
				logger.error(OriLog.logStack(ex));
			}

			try {
				message.setReceivedDate(sourceMail.getReceivedDate());
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}

			// This overwrites the date set just above. getReceivedDate tries the Received header
			// and then the Date header; when both yield null, the account's last received date is
			// used.
			Date receivedDate = getReceivedDate(sourceMail);
			if (receivedDate != null) {
				message.setReceivedDate(receivedDate);
			} else {
				message.setReceivedDate(account.getLastReceivedDate());
			}
			// The sent date is set to the received date when it is missing or later than the
			// received date, so the sent date never follows receipt.
			if (message.getSentDate() == null
					|| message.getSentDate().after(message.getReceivedDate())) {
				message.setSentDate(message.getReceivedDate());
			}

			mail.setSize(mail.getSize());

			// content
			MessageContent messageContent = new MessageContent();
			messageContent.setContentType("text/html");
			message.setContent(messageContent);

			// The body is read before attachments are parsed. A failure here aborts the whole
			// parse, while a failure in parseAttachments is only logged.
			String content = getContent(sourceMail);

			try {
				parseAttachments(sourceMail, message);

			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
			messageContent.setBody(EncodeUtil.fullEncode(content.replaceAll("\0", "")));

			try {
				mail.setReplyTos(getAddrStrs(sourceMail.getReplyTo(), sourceMail));
			} catch (AddressException ex) {
				logger.error(OriLog.logStack(ex));
			}

			return true;

		} catch (Exception e) {
			try {
				logger.error("parse message failed: " + sourceMail.getSubject());
			} catch (Exception ex) {

			}
			logger.error(OriLog.logStack(e));
			return false;

		} finally {
			// Runs after both success and failure of parsing, closing both streams and deleting
			// the spooled temp file if one was created.
			try {
				if (bos != null)
					bos.close();
				if (bis != null)
					bis.close();
				if (mimeTempFile != null && mimeTempFile.exists())
					mimeTempFile.delete();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Takes the first Received header (a null delimiter returns only the first value), splits it
	 * at ';' and parses the text after the first semicolon as an RFC 822 date. For example, "from
	 * a by b; <date>" yields that date. A missing header, a missing ';' or an unparsable date
	 * falls back to the Date header, and null is returned when that is absent or unreadable.
	 */
	public static Date getReceivedDate(MimeMessage sourceMail) {
		try {
			MailDateFormat mailDateFormat = new MailDateFormat();
			return mailDateFormat.parse(sourceMail.getHeader("Received", null).split(";")[1].trim());
		} catch (Exception ex) {
			logger.error("get ReceivedDate failed:"+ex.getMessage());
			try {
				if (sourceMail.getSentDate() != null) {
					return sourceMail.getSentDate();
				} else
					return null;
			} catch (MessagingException e) {
				logger.error("get SendDate failed:"+e.getMessage());
				return null;
			}
		}
	}
	
	/**
	 * convert addresses to string
	 * 
	 * @param addresses
	 * @param message
	 * @return
	 */
	private static List<String> getAddrStrs(Address[] addresses,
			MimeMessage message) {
		// Null or empty input gives an empty list, never null, so callers can store the result
		// directly.
		List<String> addrStrs = new ArrayList<String>();
		if (addresses != null && addresses.length > 0) {
			for (Address address : addresses) {

				try {
					// decodeText decodes any encoded-words first. An UnsupportedEncodingException
					// from it adds the raw address string with NUL characters removed instead.
					String addr = MimeUtility.decodeText(address.toString())
							.replaceAll("\0", "");
					try {

						String personal = ((InternetAddress) address)
								.getPersonal();

						// The pattern looks for an encoded-word of the form =?charset?X?text?= in
						// the raw address. Everything in this inner try is best effort: any
						// exception, such as a non-InternetAddress cast, keeps addr as decoded so
						// far.
						Matcher m = Pattern.compile(
								"=" + "\\?((?!=\\?).)*" + "\\?=" + "|" + "="
										+ "\\?.*" + "\\?=").matcher(
								address.toString());
						// With no encoded-word, any non-ASCII name arrived as raw bytes. The
						// charset comes from the message Content-Type, else from the first
						// multipart part that names a non-empty one, else GBK. The ISO-8859-1
						// chars are turned back into bytes and decoded with that charset.
						if (!m.find()) {
							// getCharset
							String charset = null;
							try {
								ContentType contentType = new ContentType(
										message.getContentType());
								charset = contentType.getParameter("charset");
							} catch (Exception ex) {

							}
							if (charset == null
									&& message.isMimeType("multipart/*")) {
								Multipart mp = (Multipart) message.getContent();
								int count = mp.getCount();
								if (count > 0) {
									for (int i = 0; i < count; i++) {
										BodyPart bodyPart = mp.getBodyPart(i);
										try {
											ContentType contentType = new ContentType(
													bodyPart.getContentType());
											charset = contentType
													.getParameter("charset");
										} catch (Exception ex) {

										}
										if (charset != null
												&& !charset.isEmpty())
											break;
									}
								}
							}

							if (charset == null || charset.isEmpty())
								charset = "GBK";
							addr = new String(addr.getBytes("ISO-8859-1"),
									charset);
						} else {
							// With an encoded-word present, the decoded text is passed to
							// fullEncode only when it contains the personal name.
							if (personal != null && addr.contains(personal))
								addr = EncodeUtil.fullEncode(addr);
						}

					} catch (Exception ex) {

					}
					addrStrs.add(addr);
				} catch (UnsupportedEncodingException ex) {
					addrStrs.add(address.toString().replaceAll("\0", ""));
				}
			}
		}
		return addrStrs;
	}

	/**
	 * parse attachments
	 * 
	 * @param msg
	 * @param message
	 * @throws Exception
	 */
	private static Map<String, MessageAttachment> parseAttachments(MimeMessage msg, ComMessage message)
			throws Exception {

		// Attachments are stored on the message only when at least one was found.
		List<MessageAttachment> emailAttachments = getAttach(msg);
		if(emailAttachments!=null && !emailAttachments.isEmpty()){
			message.setAttachments(emailAttachments);
			message.setHasAttachments(true);
		}
		
		if (emailAttachments != null && !emailAttachments.isEmpty()) {
			// Each attachment that has a Content-ID is keyed as "cid:" plus that id, the form an
			// HTML body uses to reference inline parts. The method returns null when there are no
			// attachments.
			Map<String, MessageAttachment> attachParts = new HashMap<String, MessageAttachment>();
			for (MessageAttachment attach : emailAttachments) {
				if (attach.getContentId() != null)
					attachParts.put("cid:" + attach.getContentId(), attach);
			}
			return attachParts;
		} else
			return null;
	}

	/** to save the email attachment */
	private static List<MessageAttachment> getAttach(Part part) throws Exception {

		// Recurses into multipart children, and into message/rfc822 parts not disposed as
		// attachment; every other part is a leaf judged in the else branch below.
		List<MessageAttachment> list = new ArrayList<MessageAttachment>();

		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			int count = mp.getCount();
			for (int k = 0; k < count; k++) {
				Part mpart = mp.getBodyPart(k);
				List<MessageAttachment> iattList = getAttach(mpart);
				list.addAll(iattList);
			}
		} else if (part.isMimeType("message/rfc822") && !isAttachment(part)) {
			// An embedded message that is not an attachment is unwrapped, and its own parts
			// replace the empty list.
			list = getAttach((Part) part.getContent());
		} else {
			Part mpart = part;
			String fileName = null;
			MessageAttachment attachment = null;
			String disposition = mpart.getDisposition();
			String contype = mpart.getContentType();
			// An explicit attachment or inline disposition always creates an attachment. Its
			// content-type field holds the lowercase disposition, not the MIME type. The
			// Content-ID loses its angle brackets, so <img1@x> becomes img1@x.
			if ((disposition != null)
					&& (disposition.equalsIgnoreCase(Part.ATTACHMENT) || disposition
							.equalsIgnoreCase(Part.INLINE))) {
				attachment = new MessageAttachment();
				attachment
						.setContentType(disposition.toLowerCase());
				if (mpart.getHeader("Content-ID") != null) {
					attachment.setContentId(mpart
							.getHeader("Content-ID")[0].replace("<",
							"").replace(">", ""));
				}
				fileName = EncodeUtil
						.fullEncode(getFileNameByCheckingEncode(mpart));

			} else if (contype.toLowerCase().indexOf("application") != -1
					|| contype.toLowerCase().indexOf("name") != -1
					|| contype.toLowerCase().indexOf("image") != -1) {

				// Without such a disposition, a part whose Content-Type mentions application, name
				// or image becomes inline if it has a Content-ID and an attachment otherwise. Only
				// the attachment case reads a file name here.
				String[] cid = mpart.getHeader("Content-ID");
				if (cid != null && cid.length > 0) {
					attachment = new MessageAttachment();
					attachment.setContentType(Part.INLINE);
					attachment.setContentId(cid[0].replace("<", "")
							.replace(">", ""));
				} else {
					attachment = new MessageAttachment();
					attachment.setContentType(Part.ATTACHMENT);
					fileName = EncodeUtil
							.fullEncode(getFileNameByCheckingEncode(mpart));
				}
			}

			// Falls back to the quoted text after "name" in the raw Content-Type; for example,
			// image/png; name="a.png" gives a.png. The search for "name" ignores case, but the
			// quote positions come from the original string.
			if (fileName == null
					&& contype.toLowerCase().indexOf("name") != -1) {
				int sta = contype.indexOf("\"",
						contype.toLowerCase().indexOf("name"));
				int end = contype.indexOf("\"", sta + 1);
				if (sta > 0 && end > sta)
					fileName = contype.substring(sta + 1, end);
			}

			// An inline part with no name is named after its Content-ID.
			if (fileName == null && attachment != null
					&& attachment.getContentId() != null) {
				fileName = attachment.getContentId();
			}

			// Parts that got no attachment object or no name are skipped and add nothing to the
			// list.
			if (attachment == null || fileName == null)
				;
			else {
				fileName = fileName.replaceAll("\0", "");
				
				String extention = null;
				if(fileName.contains(".")){
					extention = fileName.substring(fileName.lastIndexOf(".")+1);
					attachment.setFileName(fileName);
				}else{
					String contentType = mpart.getContentType();
					if(mpart.getContentType().contains(";")){
						contentType = contentType.substring(0, mpart.getContentType().indexOf(";"));
					}
					extention = parseFileType(contentType);
					fileName = fileName + "." + extention;
					attachment.setFileName(fileName);
				}
				attachment.setFileType(extention);
				
				// A new global id serves as the attachId and, together with the extension, selects
				// the temp file. The part's decoded stream is copied into that file, and its
				// length is recorded as an int.
				String id = DataStoreUtil.createGlobalID();
				attachment.setAttachId(id);
				
				File file = ChannelFileUtil.getReceiveTempFile(id, extention);			
				InputStream attIs = mpart.getInputStream();
				FileUtils.copyInputStreamToFile(attIs, file);
				attachment.setFileSize((int)file.length());
				attachment.setFilePath(file.getAbsolutePath());

				list.add(attachment);
			}
		}

		return list;
	}

	
	/**
	 * Maps a bare MIME type to an extension for a few image types; any other type, including
	 * application types, becomes txt.
	 */
	private static String parseFileType(String fileType) {
		if (fileType.equalsIgnoreCase("image/jpeg") || fileType.equalsIgnoreCase("image/pjpeg")) {
			return "jpg";
		} else if (fileType.equalsIgnoreCase("image/png") || fileType.equalsIgnoreCase("image/x-png")) {
			return "png";
		} else if (fileType.equalsIgnoreCase("image/gif")) {
			return "gif";
		} else if (fileType.equalsIgnoreCase("image/bmp")) {
			return "bmp";
		} else if (fileType.equalsIgnoreCase("image/x-icon")) {
			return "icon";
		} else
			return "txt";
	}

	/**
	 * 
	 * @param part
	 * @return
	 * @throws MessagingException
	 */
	private static boolean isAttachment(Part part) throws MessagingException {
		// Only "attachment" counts here, so inline parts remain body candidates in getContent.
		String disposition = part.getDisposition();
		return disposition != null && disposition.equalsIgnoreCase("attachment");
	}

	/**
	 * to get the content from email
	 * 
	 * @throws Exception
	 */
	private static String getContent(Part part) throws Exception {
		// Returns one body text. A plain-text part is escaped as described below, an HTML part is
		// returned as decoded, and anything that is neither multipart nor an embedded message
		// yields an empty string.
		String result = null;
		if (part.isMimeType("text/plain") && !isAttachment(part)) {
			// The body is stored as text/html: the plain text is escaped and its line breaks become
			// <br> as the reader's own plain-text conversion does.
			String text = getContentByCheckingEncode(part);
			return ContentUtil.parseContent(ContentUtil.leaText(text));
		} else if (part.isMimeType("text/html") && !isAttachment(part)) {
			return getContentByCheckingEncode(part);
		} else if (part.isMimeType("multipart/*")) {

			StringBuilder sb = new StringBuilder();

			// In an alternative set, the first non-attachment HTML part wins, then the first
			// plain-text part, then the first other part whose content is non-empty. For example,
			// text/plain plus text/html yields the HTML.
			if (part.isMimeType("multipart/alternative")) {
				Multipart mp = (Multipart) part.getContent();
				Part tmp = null;
				// text_html
				for (int i = 0; i < mp.getCount(); i++) {
					if (mp.getBodyPart(i).isMimeType("text/html")
							&& !isAttachment(mp.getBodyPart(i))) {
						tmp = mp.getBodyPart(i);
						break;
					}
				}
				if (tmp == null) {
					for (int i = 0; i < mp.getCount(); i++) {
						if (mp.getBodyPart(i).isMimeType("text/plain")
								&& !isAttachment(mp.getBodyPart(i))) {
							tmp = mp.getBodyPart(i);
							break;
						}
					}
				}

				if (tmp != null) {
					sb.append(getContent(tmp));
				} else {
					for (int i = 0; i < mp.getCount(); i++) {
						if (!isAttachment(mp.getBodyPart(i))) {
							String content = getContent(mp.getBodyPart(i));
							if (content != null && !content.isEmpty()) {
								sb.append(content);
								break;
							}
						}
					}
				}

				return sb.toString();
			} else if (part.isMimeType("multipart/related")) {

				// related and every other multipart subtype read only part 0, which for related is
				// the root by default. The remaining parts are left to getAttach.
				Multipart mp = (Multipart) part.getContent();

				Part tmp = mp.getBodyPart(0);
				String body = getContent(tmp);

				return body;

			} else {
				Multipart mp = (Multipart) part.getContent();
				Part tmp = mp.getBodyPart(0);
				result = getContent(tmp);
				return result;
			}
		} else if (part.isMimeType("message/rfc822")) {
			// An embedded message is unwrapped and read like a top-level one.
			return getContent((Part) part.getContent());
		} else
			return "";

	}

	private static String getContentByCheckingEncode(Part part) throws Exception {
		try {
			// When a Content-Transfer-Encoding header exists and is not 7bit, the string JavaMail
			// already decoded is returned unchanged.
			String[] header = part.getHeader("Content-Transfer-Encoding");
			if (header != null && header.length > 0) {
				Object content = part.getContent();
				if (content instanceof String) {
					if (!(header[0] != null && header[0]
							.equalsIgnoreCase("7bit"))) {
						return (String) content;
					}
				}
			}
			// Otherwise, a String with a declared charset is kept as is, and one without a charset
			// is decoded again from its ISO-8859-1 chars as GBK.
			String charset = null;
			try {
				ContentType contentType = new ContentType(part.getContentType());
				charset = contentType.getParameter("charset");
			} catch (Exception ex) {

			}

			Object content = part.getContent();
			if (content instanceof String) {
				String cstr = (String) content;
				if (charset != null)
					return cstr;
				else {
					charset = "GBK";
					String ret = new String(cstr.getBytes("ISO-8859-1"),
							charset);
					return ret;
				}
			} else if (content instanceof com.sun.mail.util.BASE64DecoderStream) {
				// charset
				if (charset == null || charset.isEmpty())
					charset = "GBK";

				// Content returned as a base64 stream is read fully and decoded with the declared
				// charset, or GBK if none is declared.
				BASE64DecoderStream bs = (BASE64DecoderStream) content;
				ByteArrayOutputStream as = new ByteArrayOutputStream();
				IOUtils.copy(bs, as);
				String ret = new String(as.toByteArray(), charset);
				IOUtils.closeQuietly(as);
				return ret;
			} else
				return "";
		} catch (MessagingException ex) {
			// On a MessagingException, the part's content is returned cast to String.
			return (String) part.getContent();
		}
	}

	private static String getSubjectByCheckingEncode(MimeMessage message)
			throws Exception {
		try {
			// The raw header equals getSubject only when decoding changed nothing. Only then is
			// the header decoded again from its ISO-8859-1 chars, using the message charset, else
			// the first multipart part that names one, else GBK.
			String[] header = message.getHeader("Subject");
			if (header != null && header.length > 0
					&& header[0].equals(message.getSubject())) {
				String charset = null;
				try {
					ContentType contentType = new ContentType(
							message.getContentType());
					charset = contentType.getParameter("charset");
				} catch (Exception ex) {

				}
				if (charset == null && message.isMimeType("multipart/*")) {
					Multipart mp = (Multipart) message.getContent();
					int count = mp.getCount();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							BodyPart bodyPart = mp.getBodyPart(i);
							try {
								ContentType contentType = new ContentType(
										bodyPart.getContentType());
								charset = contentType.getParameter("charset");
							} catch (Exception ex) {

							}
							if (charset != null)
								break;
						}
					}
				}

				if (charset == null || charset.isEmpty())
					charset = "GBK";
				String ret = new String(header[0].getBytes("ISO-8859-1"),
						charset);
				return ret;
			}
		} catch (MessagingException ex) {

		}
		// Subjects containing encoded-words, and any MessagingException, end here with JavaMail's
		// decoded subject.
		return message.getSubject();
	}

	private static String getFileNameByCheckingEncode(Part mpart)
			throws Exception {
		try {
			String filename = null;
			// Reads the filename parameter from Content-Disposition, and if it is missing, reads
			// the name parameter from the cleaned Content-Type.
			String headerValue = ((MimePart) mpart).getHeader(
					"Content-Disposition", null);
			if (headerValue != null) {
				ContentDisposition cd = new ContentDisposition(headerValue);
				filename = cd.getParameter("filename");
			}
			if (filename == null) {
				headerValue = ((MimePart) mpart).getHeader("Content-Type",
						null);
				headerValue = MimeUtil.cleanContentType((MimePart) mpart,
						headerValue);
				if (headerValue != null) {
					ContentType ct = new ContentType(headerValue);
					filename = ct.getParameter("name");
				}
			}

			if (filename != null && !filename.isEmpty()) {
				Matcher m = Pattern
						.compile(
								"=" + "\\?((?!=\\?).)*" + "\\?=" + "|" + "="
										+ "\\?.*" + "\\?=").matcher(filename);
				// A non-empty name with no encoded-word is decoded again from ISO-8859-1 chars,
				// using the part's charset or GBK.
				if (!m.find()) {
					String charset = null;
					try {
						ContentType contentType = new ContentType(
								mpart.getContentType());
						charset = contentType.getParameter("charset");
					} catch (Exception ex) {

					}
					if (charset == null || charset.isEmpty())
						charset = "GBK";
					if (filename != null)
						return new String(filename.getBytes("ISO-8859-1"),
								charset);
				}
			}
		} catch (MessagingException ex) {

		}

		// Names containing an encoded-word, empty or missing names, and any MessagingException
		// fall through to JavaMail's getFileName.
		return mpart.getFileName();
	}

}
