package com.talsabex.health.pub.reportrw;

import java.io.File;

import org.jodconverter.core.office.OfficeException;
import org.jodconverter.core.office.OfficeUtils;
import org.jodconverter.local.LocalConverter;
import org.jodconverter.local.office.LocalOfficeManager;

/**
 * Converts a .doc (or RTF) file to PDF with a local LibreOffice, started for the call and stopped
 * after it.
 */
public class Doc2Pdf {

	/**
	 * Success means the PDF exists afterwards; start or conversion failures throw OfficeException.
	 */
	public static boolean convert(String docPath, String pdfPath) throws OfficeException {
		LocalOfficeManager officeManager = LocalOfficeManager.make();
		try {
			officeManager.start();
			LocalConverter.make(officeManager).convert(new File(docPath)).to(new File(pdfPath)).execute();
		} finally {
			// Runs even when conversion throws, so no office process is left running.
			OfficeUtils.stopQuietly(officeManager);
		}
		return new File(pdfPath).isFile();
	}
}
