/*
 * Checks CreateReport end to end: an RTF template with one placeholder must yield a real PDF, and
 * a missing template must make writeReport return false.
 */
package com.talsabex.health.pub.reportrw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateReportTest {

	@TempDir
	Path dir;

	@Test
	void writesPdfFromRtfTemplate() throws IOException {
		Path rtf = dir.resolve("template.rtf");
		Files.write(rtf, "{\\rtf1 Hello $name$\\par}".getBytes());
		Map map = new TreeMap();
		map.put("$name$", "World");
		// The out folder does not exist in the fresh temp dir, so the call has to create it.
		Path pdf = dir.resolve("out/report.pdf");
		assertTrue(new CreateReport(map, "rtf", rtf.toString(), pdf.toString()).writeReport());
		// A PDF file starts with the bytes %PDF, so this proves a PDF was written rather than just
		// any file.
		assertEquals("%PDF", new String(Files.readAllBytes(pdf), 0, 4));
	}

	@Test
	void returnsFalseWhenTemplateIsMissing() {
		assertFalse(new CreateReport(new TreeMap(), "rtf", dir.resolve("none.rtf").toString(),
				dir.resolve("report.pdf").toString()).writeReport());
	}
}
