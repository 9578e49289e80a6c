package com.solralix.utils.vcard;

import android.util.Base64;

import com.solralix.utils.vcard.exception.VCardException;
import com.solralix.utils.vcard.exception.VCardInvalidLineException;
import com.solralix.utils.vcard.exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Parser for vCard 2.1.
 * <p>
 * Each BEGIN:VCARD ... END:VCARD block is one entry; a BEGIN:VCARD inside a block (as an AGENT
 * value is written) is reported as an entry of its own, nested in the outer one. Text before the
 * first card and between cards is skipped. A property line is
 * {@code [group.]NAME[;param]...:value}; a parameter is NAME=VALUE or, as 2.1 allows, a bare
 * value (HOME, CELL, QUOTED-PRINTABLE, BASE64, URL ...) whose parameter name follows from the
 * value. Values are unfolded (a line starting with a space or tab continues the previous one, the
 * space or tab kept),
 * quoted-printable values are joined at their soft line breaks ("=" at the end of a line) and
 * decoded, and BASE64 values run until the next empty line. Text is decoded in the CHARSET
 * parameter's charset, UTF-8 by default.
 */
public class VCardParser_V21 implements VCardParser {

	private static final String VERSION = "2.1";

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Lines are read one char per byte, so that the bytes survive until the value's own charset is
	 * known.
	 */
	private static final Charset INTERMEDIATE_CHARSET = Charset.forName("ISO-8859-1");

	private static final Set<String> ENCODINGS = new HashSet<String>(Arrays.asList(
			"7BIT", "8BIT", "QUOTED-PRINTABLE", "BASE64", "B"));

	private static final Set<String> VALUE_KINDS = new HashSet<String>(Arrays.asList(
			"INLINE", "URL", "CONTENT-ID", "CID"));

	/**
	 * Properties whose value is a list of components separated by ";".
	 */
	private static final Set<String> STRUCTURED_PROPERTIES = new HashSet<String>(Arrays.asList(
			"N", "ADR", "ORG"));

	private final List<VCardInterpreter> mInterpreters = new ArrayList<VCardInterpreter>();

	private BufferedReader mReader;

	private String mPushedBackLine;

	@Override
	public void addInterpreter(VCardInterpreter interpreter) {
		mInterpreters.add(interpreter);
	}

	@Override
	public void parse(InputStream is) throws IOException, VCardException {
		// ISO-8859-1 maps each byte to one char and back. This lets getBytes restore the original
		// bytes once the value's charset is known.
		mReader = new BufferedReader(new InputStreamReader(is, INTERMEDIATE_CHARSET));
		// A line pushed back by an earlier parse must not be returned.
		mPushedBackLine = null;
		for (VCardInterpreter interpreter : mInterpreters) {
			interpreter.onVCardStarted();
		}
		String line;
		while ((line = readLine()) != null) {
			if (isBegin(line)) {
				parseOneVCard();
			}
		}
		for (VCardInterpreter interpreter : mInterpreters) {
			interpreter.onVCardEnded();
		}
	}

	/**
	 * Reads the properties after a BEGIN:VCARD line up to its END:VCARD.
	 */
	private void parseOneVCard() throws IOException, VCardException {
		for (VCardInterpreter interpreter : mInterpreters) {
			interpreter.onEntryStarted();
		}
		while (true) {
			String line = readLine();
			// The interpreters have then had onEntryStarted with no onEntryEnded.
			if (line == null) {
				throw new VCardException("END:VCARD is missing");
			}
			if (line.trim().length() == 0) {
				continue;
			}
			if (isBegin(line)) {
				// The inner entry is started and ended before the outer one goes on. Properties
				// after it still belong to the outer entry.
				parseOneVCard();
				continue;
			}
			if (isEnd(line)) {
				break;
			}
			VCardProperty property = parseProperty(line);
			for (VCardInterpreter interpreter : mInterpreters) {
				interpreter.onPropertyCreated(property);
			}
		}
		for (VCardInterpreter interpreter : mInterpreters) {
			interpreter.onEntryEnded();
		}
	}

	private VCardProperty parseProperty(String line) throws IOException, VCardException {
		int colon = line.indexOf(':');
		if (colon < 0) {
			throw new VCardInvalidLineException("Invalid line: " + line);
		}
		VCardProperty property = new VCardProperty();
		parseHeader(line.substring(0, colon), property);
		String value = line.substring(colon + 1);

		String encoding = first(property.getParameters("ENCODING"));
		String charset = first(property.getParameters("CHARSET"));
		// An unknown or unsupported charset falls back to UTF-8 instead of failing.
		if (charset == null || !Charset.isSupported(charset)) {
			charset = DEFAULT_CHARSET;
		}

		String text;
		if ("QUOTED-PRINTABLE".equals(encoding)) {
			// "=" at the end of a line is a soft line break: the value goes on in the next line.
			StringBuilder builder = new StringBuilder(value);
			// Stops at the end of the stream. For example, "=E4=BD=" followed by "A0" becomes
			// "=E4=BDA0"... joined as "=E4=BD" + "A0".
			while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '=') {
				String next = readLine();
				if (next == null) {
					break;
				}
				// The "=" itself is removed before the next line is joined.
				builder.setLength(builder.length() - 1);
				builder.append(next);
			}
			text = new String(decodeQuotedPrintable(builder.toString()), charset);
		} else if ("BASE64".equals(encoding) || "B".equals(encoding)) {
			// The data goes on over the following lines up to an empty line.
			StringBuilder builder = new StringBuilder(value.trim());
			String next;
			while ((next = readLine()) != null) {
				if (next.trim().length() == 0) {
					break;
				}
				// A line with ":" is taken as the next property and read again by the caller.
				if (next.indexOf(':') >= 0) {
					// no empty line before the next property
					mPushedBackLine = next;
					break;
				}
				builder.append(next.trim());
			}
			text = builder.toString();
			// The raw value stays the Base64 text; the decoded bytes go to setByteValue.
			property.setByteValue(Base64.decode(text, Base64.DEFAULT));
		} else {
			StringBuilder builder = new StringBuilder(value);
			String next;
			while ((next = readLine()) != null) {
				if (next.length() > 0 && (next.charAt(0) == ' ' || next.charAt(0) == '\t')) {
					// 2.1 folds as RFC 822 does: the line break goes, the white space stays
					builder.append(next);
				} else {
					// Only one line is held back, and readLine returns it before reading on.
					mPushedBackLine = next;
					break;
				}
			}
			// For example, the UTF-8 bytes E4 BD A0, read as three Latin-1 chars, become one char
			// again.
			text = new String(builder.toString().getBytes(INTERMEDIATE_CHARSET), charset);
		}

		// Any VERSION other than 2.1 ends the parse; a card without VERSION is accepted.
		if ("VERSION".equals(property.getName()) && !VERSION.equals(text.trim())) {
			throw new VCardVersionException("vCard " + text.trim() + " is not " + VERSION);
		}

		property.setRawValue(text);
		List<String> values = new ArrayList<String>();
		// Only N, ADR and ORG are split. Any other value stays whole even if it holds ";".
		if (STRUCTURED_PROPERTIES.contains(property.getName())) {
			values.addAll(splitStructuredValue(text));
		} else {
			values.add(text);
		}
		property.setValues(values);
		return property;
	}

	/**
	 * Splits {@code [group.]...NAME;param;...} into the property's name and parameters; the groups
	 * are passed over.
	 */
	private void parseHeader(String header, VCardProperty property) {
		String[] parts = header.split(";");
		String[] names = parts[0].trim().split("\\.");
		// Groups are dropped, so "item1.TEL" gives "TEL".
		property.setName(names[names.length - 1].toUpperCase(Locale.US));
		for (int i = 1; i < parts.length; i++) {
			String param = parts[i].trim();
			if (param.length() == 0) {
				continue;
			}
			int equal = param.indexOf('=');
			if (equal >= 0) {
				String paramName = param.substring(0, equal).trim().toUpperCase(Locale.US);
				String paramValue = param.substring(equal + 1).trim();
				// CHARSET keeps its case; the rest is upper-cased so it matches "QUOTED-PRINTABLE"
				// and the like.
				if (!"CHARSET".equals(paramName)) {
					paramValue = paramValue.toUpperCase(Locale.US);
				}
				property.addParameter(paramName, paramValue);
			} else {
				String paramValue = param.toUpperCase(Locale.US);
				// For example, bare "QUOTED-PRINTABLE" becomes ENCODING and "CELL" becomes TYPE.
				if (ENCODINGS.contains(paramValue)) {
					property.addParameter("ENCODING", paramValue);
				} else if (VALUE_KINDS.contains(paramValue)) {
					property.addParameter("VALUE", paramValue);
				} else {
					property.addParameter("TYPE", paramValue);
				}
			}
		}
	}

	/**
	 * Splits at every ";" not escaped as "\;". "\;" stands for ";" and "\\" for "\".
	 */
	private List<String> splitStructuredValue(String text) {
		List<String> values = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// For example, "A\;B;C" gives ["A;B", "C"]. Any other backslash is kept as it is.
			if (ch == '\\' && i + 1 < text.length()
					&& (text.charAt(i + 1) == ';' || text.charAt(i + 1) == '\\')) {
				builder.append(text.charAt(i + 1));
				i++;
			} else if (ch == ';') {
				values.add(builder.toString());
				builder.setLength(0);
			} else {
				builder.append(ch);
			}
		}
		// There is always at least one value: "" gives [""], and a trailing ";" adds a last "".
		values.add(builder.toString());
		return values;
	}

	/**
	 * "=XX" is the byte XX; any other char is its own byte. An "=" not followed by two hex digits
	 * is kept as it is.
	 */
	private byte[] decodeQuotedPrintable(String text) {
		// Each char gives at most one byte, so the input length is enough.
		byte[] bytes = new byte[text.length()];
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// The check needs two chars after "=", so a trailing "=4" is kept as it is.
			if (ch == '=' && i + 2 < text.length()
					&& Character.digit(text.charAt(i + 1), 16) >= 0
					&& Character.digit(text.charAt(i + 2), 16) >= 0) {
				bytes[length++] = (byte) ((Character.digit(text.charAt(i + 1), 16) << 4)
						| Character.digit(text.charAt(i + 2), 16));
				i += 2;
			} else {
				// Chars read through ISO-8859-1 are at most 0xFF, so the cast keeps the byte.
				bytes[length++] = (byte) ch;
			}
		}
		return Arrays.copyOf(bytes, length);
	}

	private boolean isBegin(String line) {
		return isMarker(line, "BEGIN");
	}

	private boolean isEnd(String line) {
		return isMarker(line, "END");
	}

	/**
	 * True for "BEGIN:VCARD" or "END:VCARD", in any case and with spaces around the parts.
	 */
	private boolean isMarker(String line, String marker) {
		int colon = line.indexOf(':');
		if (colon < 0) {
			return false;
		}
		return marker.equalsIgnoreCase(line.substring(0, colon).trim())
				&& "VCARD".equalsIgnoreCase(line.substring(colon + 1).trim());
	}

	private String readLine() throws IOException {
		if (mPushedBackLine != null) {
			String line = mPushedBackLine;
			mPushedBackLine = null;
			return line;
		}
		return mReader.readLine();
	}

	private static String first(Collection<String> values) {
		if (values == null || values.isEmpty()) {
			return null;
		}
		return values.iterator().next();
	}
}
