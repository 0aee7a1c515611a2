/*
 * Fills an RTF template whose placeholders are $-delimited keys. rgModel reads the template, calls
 * replaceRTF once for each map key, then runs four replaceSuperfluous passes to strip what is
 * left, and writes the result. replaceRTF encodes text through strToRtf, embeds pictures through
 * addImage and clones table rows for keys ending -1-1$. Both replaceRTF and replaceSuperfluous
 * re-call themselves with the same key until it no longer occurs. The buffer passed in may be
 * edited in place as well as returned, so callers always continue with the returned buffer.
 */
package com.talsabex.health.pub.reportrw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rtf2Doc {
	
	/**
	 * 十六进制字符数组
	 */
	private static final char[] digital = "0123456789ABCDEF".toCharArray();

	/**
	 * 中文转RTF中文编码
	 */
	public String strToRtf(String chineseStr) {
		// Every GBK byte, ASCII included, becomes an RTF \'hh escape; e.g. "A" is byte 0x41 and
		// yields \'41, while a character taking two GBK bytes yields two escapes.
		StringBuffer sb = new StringBuffer("");
		byte[] bs = null;
		try {
			bs = chineseStr.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < bs.length; i++) {
			// Masking before the shift keeps sign-extended negative bytes in 0..15; e.g. byte 0xB2
			// gives 11, which selects 'B'.
			int bit = (bs[i] & 0x0f0) >> 4; // 取字节中高 4 位的数字转换
			sb.append("\\\'");
			sb.append(digital[bit]);
			bit = bs[i] & 0x0f; // 取字节中低 4 位的数字转换
			sb.append(digital[bit]);
		}
		return sb.toString();
	}

	/**
	 * Dispatches on the key: $image keys become a picture built from the file path in value, and
	 * $table keys ending -1-1$ expand the whole table using values looked up in map. Other $table
	 * keys are returned untouched because the -1-1$ key of their table fills them. Any other key
	 * is replaced with strToRtf(value).
	 */
	public StringBuffer replaceRTF(StringBuffer sourcerRTFcontent, String key,
			String value, Map map) throws NumberFormatException, IOException {
		boolean replaced = false;
		Integer i = -1;
		if (key.startsWith("$image")) {
			i = sourcerRTFcontent.indexOf(key);
			if (i > -1) {
				// StringBuffer.replace edits the caller's buffer in place before the copy is made;
				// addImage throws IOException if value is not a readable file.
				sourcerRTFcontent = new StringBuffer(sourcerRTFcontent.replace(
						i, i + key.length(), addImage(value, null, null, null,
								null)));
				replaced = true;
			}
		} else if (key.startsWith("$table") && key.endsWith("-1-1$")) {
			i = sourcerRTFcontent.indexOf(key);
			if (i > -1) {
				replaced = true;
				// 复制表格首行，按最大行号扩展出其余各行并填入数据
				String sourceFirstStartCopy = sourcerRTFcontent
						.substring(0, i);
				String sourceFirstEndCopy = sourcerRTFcontent.substring(i,
						sourcerRTFcontent.length());
				// This offset is relative to sourceFirstEndCopy and marks the first \row after the
				// placeholder, the end of the template row.
				Integer endTable = sourceFirstEndCopy.indexOf("\\row");
				// The template row runs from the last \row before the placeholder to the first one
				// after it, so it starts with the previous row's \row and each clone carries its
				// own leading terminator.
				String addcontent = sourceFirstStartCopy.substring(
						sourceFirstStartCopy.lastIndexOf("\\row"),
						sourceFirstStartCopy.length())
						+ sourceFirstEndCopy.substring(0, endTable);
				int maxrow = 1;
				// Dropping the last four characters keeps the table prefix with its dash:
				// $tableA-1-1$ becomes $tableA-.
				String tmpKey = key.substring(0, key.length() - 4);
				Set keys = map.keySet();
				Iterator it = keys.iterator();
				String targetTmpKey = null;
				List listKey = new ArrayList();
				while (it.hasNext()) {
					targetTmpKey = (String) it.next();
					if (targetTmpKey.startsWith(tmpKey)) {
						listKey.add(targetTmpKey);
						// Splitting $tableA-3-2$ on - gives [$tableA, 3, 2$], and the second-last
						// part makes maxrow 3; a non-numeric part there throws
						// NumberFormatException.
						String[] rowArr = targetTmpKey.split("-");
						if (rowArr.length > 2) {
							maxrow = Math.max(maxrow,
									Integer
											.parseInt(rowArr[rowArr.length - 2]));
						}
					}
				}
				StringBuffer addcontentBuffer = new StringBuffer(addcontent);
				// Rows 2..maxrow are copies of the template with $tableA-1 rewritten to $tableA-m;
				// maxrow 3 yields three rows, while maxrow 1 keeps only the template.
				for (int m = 2; m <= maxrow; m++) {
					String frontStr = tmpKey + m;
					String behindStr = tmpKey + "1";
					addcontentBuffer.append(addcontent.replace(behindStr,
							frontStr));
				}
				String addcontenttemp = addcontentBuffer.toString();
				for (int j = 0; j < listKey.size(); j++) {
					// Keys absent from the map stay as literal placeholders in the cloned rows until
					// rgModel's replaceSuperfluous passes remove them.
					addcontenttemp = addcontenttemp.replace(listKey.get(j)
							.toString(), strToRtf(map.get(listKey.get(j)
							.toString()) == null ? "" : map.get(
							listKey.get(j).toString()).toString()));
				}
				// Text up to the \row before the placeholder, then the filled rows, then
				// everything from the template's closing \row onward.
				sourcerRTFcontent = new StringBuffer(sourceFirstStartCopy
						.substring(0, sourceFirstStartCopy.lastIndexOf("\\row")));
				sourcerRTFcontent.append(addcontenttemp);
				sourcerRTFcontent.append(sourceFirstEndCopy.substring(endTable,
						sourceFirstEndCopy.length()));
			}
		} else if (key.startsWith("$table")) {
			return sourcerRTFcontent;
		} else {
			i = sourcerRTFcontent.indexOf(key);
			if (i > -1) {
				sourcerRTFcontent = new StringBuffer(sourcerRTFcontent.replace(
						i, i + key.length(), strToRtf(value)));
				replaced = true;
			}
		}
		// Recursion ends once indexOf no longer finds the key.
		if (replaced) {
			return replaceRTF(sourcerRTFcontent, key, value, map);
		} else {
			return sourcerRTFcontent;
		}

	}

	/**
	 * Deletes each leftover placeholder starting with key, where a placeholder runs from key to
	 * the next $ inclusive, and re-calls itself until none remain.
	 */
	public StringBuffer replaceSuperfluous(StringBuffer sourcerRTFcontent,
			String key) {
		Integer i = sourcerRTFcontent.indexOf(key);
		if (i > -1) {
			if (key.startsWith("$tableRich")) {
				String ss = sourcerRTFcontent.substring(i, sourcerRTFcontent
						.indexOf("$", i + 1) + 1);
				if (ss.endsWith("-1-1$")) {
					// For an unfilled first cell the whole row goes: j steps back from the \row
					// before the placeholder to the second \trowd before it, and k lies just past
					// the first } after the next \row.
					Integer j = sourcerRTFcontent.lastIndexOf("\\trowd",
							sourcerRTFcontent.lastIndexOf("\\trowd",
									sourcerRTFcontent.lastIndexOf("\\row", i)) - 1);
					Integer k = sourcerRTFcontent.indexOf("}", sourcerRTFcontent
							.indexOf("\\row", i)) + 1;
					sourcerRTFcontent.delete(j, k);
				} else {
					sourcerRTFcontent.delete(i, i + ss.length());
				}
				return replaceSuperfluous(sourcerRTFcontent, key);
			} else if (key.equals("$delete$")) {
				// 成对标记之间仍有未替换的占位符时删除整段，否则只删除标记
				Integer j = sourcerRTFcontent.indexOf(key, i + key.length());
				if (j > -1) {
					String s = sourcerRTFcontent.substring(i + key.length(), j);
					Integer m = s.indexOf("$");
					Integer n = -1;
					boolean deleteFlag = true;
					if (m > -1) {
						// Walks successive $ positions. A span from one $ to the next that holds
						// no space counts as an unfilled placeholder and removes the whole
						// section, markers included. A span with a space, such as text between two
						// placeholders, is skipped.
						while ((n = s.indexOf("$", m + 1)) > -1) {
							System.out.println(s.substring(m, n));
							if (!s.substring(m, n).contains(" ")) {
								sourcerRTFcontent.delete(i, j + key.length());
								deleteFlag = false;
								break;
							} else {
								m = n;
							}
						}
					}
					if (deleteFlag) {
						// The closing marker goes first so that i, which lies before it, still
						// points at the opening marker.
						sourcerRTFcontent.delete(j, j + key.length());
						sourcerRTFcontent.delete(i, i + key.length());
					}
					return replaceSuperfluous(sourcerRTFcontent, key);
				} else {
					return sourcerRTFcontent;
				}
			} else {
				// Used for the $image and $table passes; e.g. the key $table removes $tableB-2-1$
				// whole, leaving the row around it.
				sourcerRTFcontent.delete(i, sourcerRTFcontent.indexOf("$", i + 1) + 1);
				return replaceSuperfluous(sourcerRTFcontent, key);
			}
		} else {
			return sourcerRTFcontent;
		}

	}

	/**
	 * Creates any missing parent directories so that rgModel can open the output file; path is
	 * returned as given.
	 */
	public String getSavePath(String path) {
		File file = new File(path);
		File directory = file.getParentFile();
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return path;
	}

	public String ToSBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] < '\177') {
				// Shifts each character below 0x7F into the full-width range; e.g. 'A' (65)
				// becomes U+FF21.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	public void rgModel(String rtf, String word, Map map) throws IOException {
		StringBuffer sourcecontent = new StringBuffer();
		// Decodes with the platform default charset, 1024 chars at a time.
		InputStreamReader input = new InputStreamReader(new FileInputStream(rtf));
		char[] buffer = new char[1024];
		int charsRead = 0;
		while (true) {
			charsRead = input.read(buffer, 0, buffer.length);
			if (charsRead != -1) {
				String str = new String(buffer, 0, charsRead);
				sourcecontent.append(str);
			} else {
				break;
			}
		}
		input.close();
		StringBuffer targetcontent = new StringBuffer();
		String targetKey = null;
		String targetValue = null;
		Set keys = map.keySet();
		Iterator it = keys.iterator();
		int i = 0;
		// Keys are applied in map iteration order. The first call gets the template buffer itself
		// and each later call gets the previous result.
		while (it.hasNext()) {
			targetKey = (String) it.next();
			targetValue = map.get(targetKey) == null ? "" : map.get(targetKey).toString();
			if (i == 0) {
				targetcontent = replaceRTF(sourcecontent, targetKey,
						targetValue, map);
			} else {
				targetcontent = replaceRTF(targetcontent, targetKey,
						targetValue, map);
			}
			i++;
		}
		// $tableRich runs before $table because the $table prefix also matches $tableRich
		// placeholders and would strip only the placeholder, not the row. $delete$ runs last, so
		// it sees only placeholders that the earlier passes left.
		targetcontent = replaceSuperfluous(targetcontent, "$image");
		targetcontent = replaceSuperfluous(targetcontent, "$tableRich");
		targetcontent = replaceSuperfluous(targetcontent, "$table");
		targetcontent = replaceSuperfluous(targetcontent, "$delete$");
		// FileWriter uses the platform default charset, and println adds a line separator after
		// the content.
		FileWriter fw = new FileWriter(getSavePath(word));
		PrintWriter out = new PrintWriter(fw);
		// targetcontent stays empty only when the map has no keys; the template is then written
		// unchanged, without cleanup.
		if (targetcontent.length() == 0) {
			out.println(sourcecontent);
		} else {
			out.println(targetcontent);
		}
		out.close();
		fw.close();
	}

	public String addImage(String path, Integer width, Integer high,
			Integer wgoal, Integer hgoal) throws IOException {

		// Bytes are written as two lowercase hex digits each, zero-padded; e.g. 10 gives 0a and
		// 171 gives ab.
		StringBuffer restr = new StringBuffer();

		File file = new File(path);
		FileInputStream binput = new FileInputStream(file);
		int i = 0;
		while ((i = binput.read()) != -1) {
			String str = null;
			if (i < 16) {
				str = "0" + Integer.toHexString(i);
			} else {
				str = Integer.toHexString(i);
			}
			restr.append(str);
		}
		binput.close();

		StringBuffer result = new StringBuffer();
		result.append("{\\*\\shppict{\\pict ");
		result
				.append("{\\*\\picprop\\shplid1025{\\sp{\\sn shapeType}{\\sv 75}}{\\sp{\\sn fFlipH}{\\sv 0}}{\\sp{\\sn fFlipV}{\\sv 0}}{\\sp{\\sn pibFlags}{\\sv 2}}{\\sp{\\sn fLine}{\\sv 0}}{\\sp{\\sn fLayoutInCell}{\\sv 1}}}");
		result.append("\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0");
		// Size controls are emitted only for non-null arguments; replaceRTF passes null for all
		// four.
		if (width != null) {
			result.append("\\picw");
			result.append(width);
		}
		if (high != null) {
			result.append("\\pich");
			result.append(high);
		}
		if (wgoal != null) {
			result.append("\\picwgoal");
			result.append(wgoal);
		}
		if (hgoal != null) {
			result.append("\\pichgoal");
			result.append(hgoal);
		}
		result.append("\\jpegblip\\bliptag-728883813");
		result.append("{\\*\\blipuid d48e1d9b2268ef9f2741709749fb439c}");
		result.append(restr);
		result.append("}}");

		return result.toString();
	}

	/**
	 * Demo: fills a text placeholder, an image and two tables, then prints the elapsed
	 * milliseconds.
	 */
	public static void main(String[] args) {
		Rtf2Doc oRTF = new Rtf2Doc();
		String content = "46,XN \r dup(3p25-23) \r dup(18p2-2.78)";

		Map map = new HashMap();
		map.put("$info$", content);
		map.put("$image_cx$", "E:\\image.jpg");
		map.put("$tableA-1-1$", "21");
		map.put("$tableA-1-2$", "张三");
		map.put("$tableA-1-3$", "男");
		map.put("$tableA-2-1$", "15");
		map.put("$tableA-3-2$", "李四");
		map.put("$tableA-2-3$", "女");

		map.put("$tableB-1-1$", "AAA");
		map.put("$tableB-1-2$", "CCCCCCCCCCCC");
		map.put("$tableB-2-1$", "BBB");
		map.put("$tableB-2-2$", "张三张三张三张三");
		String rtf = "E:\\tmp.rtf";
		String word = "E:\\123.doc";
		Long startTime = new Date().getTime();
		try {
			oRTF.rgModel(rtf, word, map);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("============" + (new Date().getTime() - startTime));
	}
}
