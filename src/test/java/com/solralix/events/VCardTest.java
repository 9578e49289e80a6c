/*
 * Tests of the vCard 2.1 parser feeding a VCardEntry. Each test gives read the card's property
 * lines; read wraps them in BEGIN, VERSION 2.1 and END with CRLF line ends. parse then runs
 * VCardParser_V21 with an interpreter whose only action adds each created property to the entry.
 * The assertions read the filled entry's display name, phones, postal parts, organisations, emails
 * and websites. The last test also gives parse a 3.0 card and expects VCardVersionException.
 */
package com.solralix.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solralix.utils.vcard.VCardEntry;
import com.solralix.utils.vcard.VCardInterpreter;
import com.solralix.utils.vcard.VCardParser;
import com.solralix.utils.vcard.VCardParser_V21;
import com.solralix.utils.vcard.VCardProperty;
import com.solralix.utils.vcard.exception.VCardVersionException;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.junit.Test;

/** vCard 2.1 as the card scan reads it: the parser feeding a VCardEntry, as the screens join them. */
public class VCardTest {

	@Test
	public void namesComeFromFnOrElseN() throws Exception {
		// With no FN the name is built from N. A Chinese name puts the family name before the
		// given one ("张三"). A Latin name reads prefix, given, family ("Dr. John Smith").
		assertEquals("张三", read("N:张;三;;;").getDisplayName());
		assertEquals("Dr. John Smith", read("N:Smith;John;;Dr.;").getDisplayName());
		// FN wins over N when both are present.
		assertEquals("王小明", read("N:王;明;;;", "FN:王小明").getDisplayName());
		// With no name at all, the first ORG part becomes the display name.
		assertEquals("某某科技", read("ORG:某某科技;研发部").getDisplayName());
	}

	@Test
	public void phonesKeepTheDialledCharactersInOrder() throws Exception {
		VCardEntry card = read("TEL;CELL:+86 138-0000-0001", "TEL;WORK;VOICE:(010) 8888 6666");
		// Spaces, hyphens and brackets are dropped and the leading plus is kept, so "+86
		// 138-0000-0001" becomes "+8613800000001".
		assertEquals("+8613800000001", card.getPhoneList().get(0).getNumber());
		assertEquals("01088886666", card.getPhoneList().get(1).getNumber());
	}

	@Test
	public void addressesOrganizationsAndMoreAreSplitIntoTheirParts() throws Exception {
		// The "\\;" in the Java string is "\;" in the card, an escaped semicolon, so it stays in
		// the street text instead of splitting the address.
		VCardEntry card = read("ADR;WORK:;;建国路88号\\;A座;北京;;100022;中国", "ORG:某某科技;研发部;平台组",
				"EMAIL;INTERNET:zhang@example.com", "URL:http://www.example.com");
		VCardEntry.PostalData address = card.getPostalList().get(0);
		assertEquals("建国路88号;A座", address.getStreet());
		assertEquals("北京", address.getLocalty());
		assertEquals("中国", address.getCountry());
		assertEquals("某某科技", card.getOrganizationList().get(0).getOrganizationName());
		// ORG parts after the first are joined with a space into the department name.
		assertEquals("研发部 平台组", card.getOrganizationList().get(0).getDepartmentName());
		assertEquals("zhang@example.com", card.getEmailList().get(0).getAddress());
		assertEquals("http://www.example.com", card.getWebsiteList().get(0).getWebsite());
	}

	@Test
	public void quotedPrintableValuesAreDecodedInTheirCharsetAcrossSoftBreaks() throws Exception {
		// The ADR line ends a piece with "=" followed by CRLF, a quoted-printable soft break, so
		// its street goes on across the next physical line. Its parameters give QUOTED-PRINTABLE
		// bare, without ENCODING=, and a GBK charset, while the N line is UTF-8.
		VCardEntry card = read("N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0;=E4=B8=89;;;",
				"ADR;HOME;CHARSET=GBK;QUOTED-PRINTABLE:;;=BD=A8=B9=FA=C2=B7=\r\n=38=38=BA=C5;=B1=B1=BE=A9;;;=D6=D0=B9=FA",
				"TEL;CELL:13800000001");
		assertEquals("张三", card.getDisplayName());
		assertEquals("建国路88号", card.getPostalList().get(0).getStreet());
		assertEquals("北京", card.getPostalList().get(0).getLocalty());
		// The TEL line after the soft-broken ADR is still read as its own property.
		assertEquals("13800000001", card.getPhoneList().get(0).getNumber());
	}

	@Test
	public void foldedLinesAndPicturesAreReadAndOtherVersionsRefused() throws Exception {
		// Lines that start with a space continue the line before them. "ORG:Example" plus "
		// Trading;Sales" yields the organisation name "Example Trading". The base64 photo spans
		// two lines and ends at the empty line, after which EMAIL is still read.
		VCardEntry card = read("ORG:Example", " Trading;Sales", "PHOTO;ENCODING=BASE64;TYPE=JPEG:/9j/4AAQ",
				" SkZJRgABAQ==", "", "EMAIL:a@example.com");
		assertEquals("Example Trading", card.getOrganizationList().get(0).getOrganizationName());
		assertEquals("a@example.com", card.getEmailList().get(0).getAddress());
		try {
			// Goes through parse directly so the card can carry VERSION 3.0, which read would
			// replace with 2.1.
			parse("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:x\r\nEND:VCARD\r\n", new VCardEntry());
			fail("a 3.0 card was read as 2.1");
		} catch (VCardVersionException expected) {
		}
	}

	/** One 2.1 card holding the lines, read the way the screens read the recognition answer. */
	private static VCardEntry read(String... lines) throws Exception {
		// Every card made here declares version 2.1, and every line ends in CRLF.
		StringBuilder text = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
		for (String line : lines) {
			text.append(line).append("\r\n");
		}
		VCardEntry entry = new VCardEntry();
		// The entry is filled by the interpreter's callbacks while parse runs, so it is complete
		// when parse returns.
		parse(text.append("END:VCARD\r\n").toString(), entry);
		return entry;
	}

	private static void parse(String text, final VCardEntry entry) throws Exception {
		VCardParser parser = new VCardParser_V21();
		// Only onPropertyCreated does any work; the start and end callbacks are left empty.
		parser.addInterpreter(new VCardInterpreter() {
			public void onVCardStarted() {
			}

			public void onVCardEnded() {
			}

			public void onEntryStarted() {
			}

			public void onEntryEnded() {
			}

			public void onPropertyCreated(VCardProperty property) {
				entry.addProperty(property);
			}
		});
		// bytes as a recognition service sends them: GBK where the card says so, UTF-8 elsewhere
		parser.parse(new ByteArrayInputStream(text.getBytes(Charset.forName("UTF-8"))));
	}
}
