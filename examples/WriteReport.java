/*
 * Fills a sample patient report: it puts placeholder values in a map, passes the map with the
 * template and PDF paths to CreateReport, and prints the outcome of writeReport.
 */
import com.talsabex.health.pub.reportrw.CreateReport;

import java.util.Map;
import java.util.TreeMap;

/**
 * Fills examples/report.rtf through CreateReport and writes target/example/report.pdf.
 */
public class WriteReport {

	public static void main(String[] args) {
		Map map = new TreeMap();
		map.put("$name$", "张三");
		map.put("$image_photo$", "examples/photo.jpg");
		map.put("$doctor$", "李四");
		// The $tableA-row-column$ keys address table cells; row 2 has no column 2 value.
		map.put("$tableA-1-1$", "21");
		map.put("$tableA-1-2$", "张三");
		map.put("$tableA-1-3$", "男");
		map.put("$tableA-2-1$", "15");
		map.put("$tableA-2-3$", "女");
		CreateReport report = new CreateReport(map, "rtf", "examples/report.rtf", "target/example/report.pdf");
		System.out.println(report.writeReport() ? "wrote target/example/report.pdf" : "failed");
	}
}
