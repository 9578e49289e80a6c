package com.solralix.utils.vcard;

import com.solralix.utils.vcard.exception.VCardException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads vCard text and reports what it finds to the interpreters added before parse is called.
 */
public interface VCardParser {

	/**
	 * Every added interpreter receives every event of a parse.
	 */
	public void addInterpreter(VCardInterpreter interpreter);

	/**
	 * Reads the whole stream, reporting every card in it.
	 *
	 * @throws VCardException when the text is not a vCard this parser can read
	 */
	public void parse(InputStream is) throws IOException, VCardException;

}
