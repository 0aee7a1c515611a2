/*
 * Fills an RTF template with values from a map and produces the target file in two steps:
 * Rtf2Doc.rgModel writes the filled content beside the target with a doc extension, then
 * Doc2Pdf.convert turns that file into targetPath. The constructor or setters store data, type and
 * both paths, and writeReport reads them. Only type "rtf" (in any case) does any work; any other
 * type returns true without writing anything.
 */
package com.talsabex.health.pub.reportrw;

import com.talsabex.health.pub.utils.Logger;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class CreateReport {
	/**
	 * Keys are $-delimited placeholders and values are their replacements; the map is passed
	 * unchanged to Rtf2Doc.rgModel.
	 */
	private Map data ;
	private String type;
	private String sourcePath;
	private String targetPath;
	
	public CreateReport(Map data, String type,String sourcePath, String targetPath) {
		this.data = data;
		this.type = type;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}
	
	public boolean writeReport(){
		boolean success = true;
		if("rtf".equals(type.toLowerCase())){
			Rtf2Doc oRTF = new Rtf2Doc();
			// Swaps the last three characters for doc, so targetPath must end in a three-letter
			// extension; e.g. out.pdf gives the intermediate file out.doc.
			String path = targetPath.substring(0,targetPath.length()-3)+"doc";
			try {
				Logger.getAuditLogger().debug("开始转换时间" + new Date().toGMTString());
				oRTF.rgModel(sourcePath,path,data);
				Logger.getAuditLogger().debug("word读写完时间" + new Date().toGMTString());
				Logger.getAuditLogger().debug("开始将word转PDF时间" + new Date().toGMTString());
				// The result of the conversion becomes the method's result; the intermediate doc
				// file is left in place.
				success = Doc2Pdf.convert(path, targetPath);
				Logger.getAuditLogger().debug("PDF转换结束时间" + new Date().toGMTString());
			} catch (Exception e) {
				// An IOException from rgModel or any exception from the conversion turns into
				// false.
				success = false;
				e.printStackTrace();
			}
		}else if("pdf".equals(type.toLowerCase())){
			
		}
		return success;
	}
	
	/**
	 * Demo: fills a text placeholder, an image and two tables; a TreeMap makes keys reach rgModel
	 * in sorted order.
	 */
	public static void main(String[] args) {
		String content = "我们参照检测\r我们参照检测我们参照检测我们参照检测我们参照检测我们参照检测我们参照检测我们参照检测我们参照检测~我们参照检验药品的方法~我们参照检验药品的方法~我们参照检验药品的方法~1";

		Map map = new TreeMap();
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
		String rtf = "E:\\2.rtf";
		String word = "E:\\123.pdf";
		CreateReport cr = new CreateReport(map,"rtf",rtf,word);
		cr.writeReport();
		
	}

	public Map getData() {
		return data;
	}

	public void setData(Map data) {
		this.data = data;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
