package app.tour.html;

import java.util.HashMap;
import java.util.Scanner;

import app.archive.FileOperation;
import app.archive.LimitedInputStream;
import app.archive.LineReader;
import app.archive.ResourceOpener;
import k.a.p.pk.PkLocator;
import app.tour.DifficultyLabel;
import app.tour.Tour;
import app.tour.level.Activity2;
import app.util.TextUtils2;
import lombok.SneakyThrows;

public class GpsTourParser extends DifficultyLabel {

	/**
	 * Statistics are stored twice here, under the German page label and under an English key, and
	 * both are reachable through resolve.
	 */
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private int imageCount;
	
	/**
	 * Ersetzt alle Html-Tags durch Leerzeichen und fasst mehrfache Leerzeichen zusammen
	 * 
	 */
	private static String stripTags(String html)
	{
		// A whole run of tags with only whitespace between them becomes one space, so "<b>Foo</b>
		// <i>bar</i>" turns into " Foo bar " and, after trimming, "Foo bar".
		return html.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*"," ").
		replaceAll("  +", " ").trim();
	}
	
	private static int countDifficultyIcons(String html) {
		Scanner s=new Scanner(html);
		s.useDelimiter("on.png");
		// Starts at -1 so the result is the token count minus one: "a on.png b on.png c" yields
		// three tokens and so 2. Text with no tokens, such as an empty string, gives -1, which
		// callers read as no value.
		int count=-1;
		while (s.hasNext()) {
			if (s.next()!=null)
				count++;
		}
		return count;
	}

	private void parseDescription(String html) {
		int start=html.indexOf("BESCHREIBUNG");
		
		// The title starts one character after the label and runs to the next closing bold tag.
		String srcTitle=html.substring(start+"BESCHREIBUNG".length()+1, html.indexOf("</b>", start));
		String title=stripTags(srcTitle);

		attributes.put("title", title.trim());
		
		int startProfil=html.indexOf("verlauf:");
		int endProfil=html.indexOf("<a href=http://www.gps-tour.info", startProfil);
		
		if (endProfil>0) {
			String url=TextUtils2.substringBetween(html.substring(endProfil), "<a href=", ">Mehr Info im WWW");
			if (!TextUtils2.isNullOrEmpty(url))
				attributes.put("wwwinfourl", url);
		}
		else {
			endProfil=html.indexOf("<img src=#profil align=center>", startProfil);
		}
	        
		// Beschreibung liegt zwischen "verlauf:" (plus festem Versatz) und dem Link bzw. Profilbild
		int linkStart=8+startProfil+"\"<img src=\"".length();
		String imgSrc=html.substring(linkStart, endProfil);
		attributes.put("description", imgSrc);
        
        
		// Only a detail link after the description counts: for "de/touren/detail.1234.html" the
		// text "1234" is passed through padToSixChars and prefixed with "GT".
		int startId=html.indexOf("de/touren/detail.", endProfil);
		int endId=-1;
		if (startId>=0)
			endId=html.indexOf(".html", startId);
		if (startId>=0 && endId>startId) {
			String idStr=html.substring(startId+"de/touren/detail.".length(), endId);
			attributes.put("id", "GT"+TextUtils2.padToSixChars(idStr));
		}
	}
	
	/**
	 * Versucht die Anzahl der Bilder, auf die im Html verwiesen wird, zu bestimmen
	 */
	private void countImages(String html) {
		Scanner s=new Scanner(html);
		s.useDelimiter("\\s+|'img src='");
		HashMap<String, Integer> map=new HashMap<String, Integer>();
		int count=0;
		while (s.hasNext()) {
			String next=s.next();
			if (!next.endsWith("jpg") && !next.endsWith("png"))
				continue;
			
			int start=next.indexOf('=');
			
			if (start==-1) continue;
			String tail=next.substring(start+1);
			
			// Counts only an unbroken run image0, image1, ... in page order: sources image0.jpg,
			// image1.jpg, image3.jpg give 2, because image2 never appears and later names no
			// longer match.
			if (tail.startsWith("image"+count))
				count++;
		}
		attributes.put("imagecount", String.valueOf(count));
		this.imageCount=count;
	}
	
	private void parseStats(String html) {
		int index=html.indexOf("Höhen|meter:");
		if (index!=-1) {		
			int valueStart=html.indexOf("HM", index);
			String line=stripTags(html.substring(index+"Höhen|meter:".length(), valueStart+2));
			String strValue=line.replaceAll("Höhen|meter:","");
			putPair("Höhen|meter:", "heightmeters", strValue);
		}

		index=html.indexOf("Länge:");
		if (index!=-1) {
			int valueStart=html.indexOf("km", index);
			String line=stripTags(html.substring(index, valueStart+2));
			String strValue=line.replaceAll("Länge:", "").trim();
			putPair("Länge:", "length", strValue);
		}

		index=html.indexOf("Gehzeit:");
		if (index!=-1) {
			int valueStart=html.indexOf("Min", index);
			String line=stripTags(html.substring(index, valueStart+3));
			String strValue=line.replaceAll("Gehzeit:", "").trim();
			putPair("Gehzeit:", "duration", strValue);
		}

		index=html.indexOf("Schwierigkeit");
		// Difficulty is the number of icons before the "Schwierigkeit" label, turned into text by
		// labelFor. The rating counts icons between that label and "Erlebnis" and is only tried
		// when "Erlebnis" comes at or after it.
		int ct=index!=-1 ? countDifficultyIcons(html.substring(0, index)) : -1;
		if (ct!=-1) { 
			putPair("Schwierigkeit", "hardness", DifficultyLabel.labelFor(ct));
			int endIndex=html.indexOf("Erlebnis");
			ct=endIndex>=index ? countDifficultyIcons(html.substring(index, endIndex)) : -1;
			if (ct!=-1) 
				putPair("Erlebnis", "rating", String.valueOf(ct));
		}
	}
	
	private void putPair(String key1, String key2, String value) {
		attributes.put(key1, value);
		attributes.put(key2, value);
	}
	
	@SneakyThrows
	public GpsTourParser(final String url, boolean executeLongRunning) {
		PkLocator pkUrl=new PkLocator(url);
		Tour tour=new Tour(pkUrl.getPath());
		attributes.put("id",  tour.region);

		Activity2 a = Activity2.fromCode(tour.activityIndex);
		String tourTypeIcon=(a!=null ? a.getIcon() : "wandern.svg");
		
		attributes.put("tourtype", tourTypeIcon);
		
		String tourFile=url;
		// Accepts either a tour folder or the file itself; for a folder, "tour.txt" is joined onto
		// the URL.
		if (!tourFile.endsWith("tour.txt"))
			tourFile=FileOperation.joinPath(url, "tour.txt");
		LimitedInputStream fis=ResourceOpener.openStreamDefault(tourFile, null, executeLongRunning?10:0);
		
		StringBuffer sb=new StringBuffer();
		try {
			LineReader reader=new LineReader(fis);
			while (true) {
				String line=reader.readLine();
				if (line==null)
					break;
				if (line.startsWith("/*"))
					continue;
				sb.append(line);
			}
		}		
		finally {
			// The stream is closed even when reading fails, and errors from close are swallowed.
			if (fis!=null)
				try {
					fis.close();
				} catch (Exception x) {
				}
		}
		String html=sb.toString();
		parseStats(html);
		parseDescription(html);
		countImages(html);
	}

	// "hasimage<n>" liefert "true", wenn mehr als n Bilder gefunden wurden
	@Override
	public String resolve(String name) {
		if (name.startsWith("hasimage")) {
			String iStr=name.substring("hasimage".length());
			// A suffix that is not a number makes Integer.valueOf throw NumberFormatException.
			// With imageCount 2, "hasimage0" and "hasimage1" give "true" and "hasimage2" gives
			// null.
			int i=Integer.valueOf(iStr);
			if (i<imageCount)
				return "true";
			return null;
		}
		return attributes.get(name);
	}
}
