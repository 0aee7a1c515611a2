/*
 * Runs Rtf2Doc.rgModel on tiny RTF templates in a temp folder, reads the .doc back as text, and
 * checks text, image, table, leftover and delete-block handling.
 */
package com.talsabex.health.pub.reportrw;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Rtf2DocTest {

	@TempDir
	Path dir;

	/**
	 * The output goes into folders that do not exist yet, so rgModel has to create them.
	 */
	private String fill(String template, Map map) throws IOException {
		Path rtf = dir.resolve("template.rtf");
		Files.write(rtf, template.getBytes());
		Path doc = dir.resolve("new/folder/report.doc");
		new Rtf2Doc().rgModel(rtf.toString(), doc.toString(), map);
		return new String(Files.readAllBytes(doc));
	}

	@Test
	void fillsTextImageAndTableRowsIntoNewFolder() throws IOException {
		Path jpg = dir.resolve("photo.jpg");
		Files.write(jpg, new byte[] { (byte) 0xff, (byte) 0xd8, 0x0a, (byte) 0xff, (byte) 0xd9 });
		Map map = new HashMap();
		map.put("$name$", "AB");
		map.put("$image_x$", jpg.toString());
		map.put("$tableA-1-1$", "1");
		map.put("$tableA-1-2$", "2");
		map.put("$tableA-2-1$", "3");
		map.put("$tableA-2-2$", "4");
		String out = fill("{\\rtf1 $name$ and $name$\\par $image_x$\\par\n"
				+ "\\trowd\\cellx2000\\cellx4000 \\intbl Age\\cell Name\\cell\\row\n"
				+ "\\trowd\\cellx2000\\cellx4000 \\intbl $tableA-1-1$\\cell $tableA-1-2$\\cell\\row\n"
				+ "\\pard end}", map);
		// Every occurrence is replaced, and each character of the value is written as a \'hh
		// escape, so AB becomes \'41\'42.
		assertTrue(out.contains("\\'41\\'42 and \\'41\\'42\\par"));
		// The image placeholder becomes a JPEG picture whose data is the file's bytes in lowercase
		// hex, with no size words.
		assertTrue(out.contains("\\jpegblip"));
		assertTrue(out.contains("ffd80affd9}}"));
		assertFalse(out.contains("\\picw") || out.contains("\\pich"));
		assertTrue(out.contains("\\intbl \\'31\\cell \\'32\\cell\\row"));
		// The template has only one tableA data row, so the row for index 2 is copied from it and
		// filled with 3 and 4.
		assertTrue(out.contains("\\intbl \\'33\\cell \\'34\\cell\\row"));
	}

	@Test
	void keepsCharacterAcrossReadChunks() throws IOException {
		// The padding puts the first Chinese character at offset 1023, so in a multi-byte charset
		// its bytes cross offset 1024; it must come out intact, with only v escaped.
		StringBuffer template = new StringBuffer("{\\rtf1 ");
		while (template.length() < 1023) {
			template.append("x");
		}
		template.append("中文 $k$}");
		Map map = new HashMap();
		map.put("$k$", "v");
		assertTrue(fill(template.toString(), map).contains("x中文 \\'76}"));
	}

	@Test
	void removesLeftoversAndDropsUnfilledBlocks() throws IOException {
		Map map = new HashMap();
		map.put("$tableRichA-1-1$", "1");
		map.put("$tableRichA-2-1$", "2");
		map.put("$tableA-1-1$", "3");
		map.put("$tableA-2-2$", "4");
		map.put("$k$", "v");
		String out = fill("{\\rtf1 $image_y$\\par\n"
				+ "\\trowd\\cellx2000\\cellx4000\\pard\\intbl RichHead\\cell\\cell{\\trowd\\row}\n"
				+ "\\trowd\\cellx2000\\cellx4000\\pard\\intbl $tableRichA-1-1$\\cell $tableRichA-1-2$\\cell{\\trowd\\row}\n"
				+ "\\pard\\par\\trowd\\cellx2000\\pard\\intbl DroppedHead\\cell{\\trowd\\row}\n"
				+ "\\trowd\\cellx2000\\pard\\intbl $tableRichB-1-1$\\cell{\\trowd\\row}\n"
				+ "\\pard\\par\\trowd\\cellx2000\\cellx4000 \\intbl Head\\cell\\cell\\row\n"
				+ "\\trowd\\cellx2000\\cellx4000 \\intbl $tableA-1-1$\\cell $tableA-1-2$\\cell\\row\n"
				+ "\\pard $delete$KEEP $k$$delete$ $delete$DROP $gone$$delete$}", map);
		// No placeholder or marker text is left, whether it was filled or not.
		assertFalse(out.contains("$"));
		assertTrue(out.contains("\\intbl \\'31\\cell \\cell{"));
		assertTrue(out.contains("\\intbl \\'32\\cell \\cell{"));
		assertTrue(out.contains("RichHead"));
		// A table with no values at all is removed along with its header, while a partly filled
		// table keeps its unknown cells empty.
		assertFalse(out.contains("DroppedHead"));
		assertTrue(out.contains("\\intbl \\'33\\cell \\cell\\row"));
		assertTrue(out.contains("\\intbl \\cell \\'34\\cell\\row"));
		// A $delete$ pair whose placeholder is filled is kept without its markers; a pair with an
		// unfilled placeholder is dropped whole.
		assertTrue(out.contains("KEEP \\'76 "));
		assertFalse(out.contains("DROP"));
	}
}
