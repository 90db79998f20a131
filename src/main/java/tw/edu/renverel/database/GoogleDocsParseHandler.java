/*
 * Reads an XML feed through SAX and records two things: whether any entry element appeared, and
 * the text of the first resourceid element inside an entry. startElement raises the flags,
 * characters appends text while the resourceid flag is set, and endElement lowers the flags. The
 * getters are read after parsing. No field is ever reset, so each parse needs a new instance.
 */
package tw.edu.renverel.database;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**************************************************************************************
 * 此Class與docs更新/下載有關，與SAX解析有關
 *************************************************************************************/
public class GoogleDocsParseHandler extends DefaultHandler {
	private boolean inEntry = false;
	private boolean inResourceId = false;
	private String IsAiZanResourceId = "";
	private boolean fileExist = false; // true代表解析到至少一個entry

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A parser without namespace support may pass an empty localName, so the qualified name is
		// used instead.
		localName = localName.length() != 0 ? localName : qName;
		// Lowercasing lets "resourceId" match "resourceid".
		localName = localName.toLowerCase().trim();

		if (localName.equals("entry")) {
			inEntry = true;
			// Stays true once any entry has been seen.
			fileExist = true;
		}
		// Only the first entry's resource id is kept.
		if (inEntry && localName.equals("resourceid") && IsAiZanResourceId.length() == 0) {
			inResourceId = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		localName = localName.length() != 0 ? localName : qName;
		localName = localName.toLowerCase().trim();

		if (localName.equals("entry")) {
			inEntry = false;
		}
		if (inEntry && localName.equals("resourceid")) {
			inResourceId = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		if (inResourceId) {
			// characters may be delivered in several pieces, so text is appended.
			IsAiZanResourceId += new String(ch, start, length);
		}
	}

	/**
	 * 取得Google docs的resourceId
	 * 
	 * @return 回傳解析到的resourceId
	 */
	public String getIsAiZanResourceId() {
		return IsAiZanResourceId;
	}

	/**
	 * 取得解析結果中是否有檔案存在
	 * 
	 * @return 回傳為true代表解析到至少一個entry
	 */
	public boolean getFileExist() {
		return fileExist;
	}
}
