package com.talmevan.dict;

import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MDict {
	public static int getDictCount() { return MdxFile.list().size(); }

	public static int getMddCount() { return MdxFile.mddCount(); }

	public static String getDictFileName(int paramInt) { return MdxFile.get(paramInt).path; }

	public static void setMddsWithDictID(int paramInt) { MdxFile.selectMdd(paramInt); }

	public static void refreshDictList() { MdxFile.refresh(); }

	public static int getDictIDByFileName(String paramString) { return MdxFile.idOf(paramString); }

	public static String getDictTitle(int paramInt) { return MdxFile.get(paramInt).attr("Title"); }

	public static String getDictDesc(int paramInt) { return MdxFile.get(paramInt).attr("Description"); }

	public static String getKeywordContent(int paramInt, String paramString) { return MdxFile.get(paramInt).content(paramString); }

	public static boolean saveMDDResToFile(String paramString1, String paramString2) { return MdxFile.saveResource(paramString1, paramString2); }

	public static String getDictMarkerValue(int paramInt1, int paramInt2, boolean paramBoolean) { return MdxFile.get(paramInt1).marker(paramInt2, paramBoolean); }

	public static int getDictDataCount(int paramInt) { return MdxFile.get(paramInt).keys().length; }

	public static int getNearestKeywordID(int paramInt, String paramString) { return MdxFile.get(paramInt).nearest(paramString); }

	public static String getKeywordByID(int paramInt1, int paramInt2) { return MdxFile.get(paramInt1).keyword(paramInt2); }

	public static void clearDictMemoryBuffer(int paramInt) { MdxFile.get(paramInt).cache.clear(); }

	public static boolean isNoTitle(String paramString) {
		// A dictionary carrying this placeholder title is treated as having no title, so callers
		// show only its file name.
		return paramString.equalsIgnoreCase("Title (No HTML code allowed)");
	}

	public static String getDictHtml(int paramInt, String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		String str2 = getKeywordContent(paramInt, paramString);
		if (str2 == null)
			str2 = "";
		// A "@@@LINK=target" entry is followed to its target at most 3 times, so a chain of links
		// that loops cannot spin forever.
		int i = 3;
		while ((str2.length() > 8) && (str2.startsWith("@@@LINK="))
				&& (i > 0)) {
			i--;
			paramString = str2.substring(8).trim();
			str2 = getKeywordContent(paramInt, paramString);
			if (str2 == null)
				str2 = "";
			if (str2.equals("")) {
				int k = getNearestKeywordID(paramInt, paramString) - 5;
				for (int m = 0; m < 10; m++) {
					k++;
					getKeywordByID(paramInt, k);
				}
			}
		}
		// Files from the previous lookup are removed first, because the resources for this entry
		// are extracted only at the end.
		clearTempDir();
		String[] arrayOfString = str2.split("`");
		int j = -1;
		// If the text already contains a br tag with whitespace after "br", newlines are kept.
		// Otherwise each newline becomes "<br/>".
		if (str2.split("<[b|B][r|R]\\s+(?:[^>]*)>").length > 1)
			j = 1;
		HashMap<String, String> localHashMap = new HashMap<String, String>();
		// Marked content alternates id and text, as in "`3`text`", which splits to "", "3",
		// "text". With fewer than 3 parts there are no markers to expand.
		if (arrayOfString.length > 2) {
			for (int n = 0; n < arrayOfString.length; n++)
				try {
					// An empty first part only comes from the leading backtick and is skipped.
					if ((n != 0) || (!arrayOfString[n].trim().equals("")))
					{
						int i2 = Integer.valueOf(arrayOfString[n]).intValue();
						str2 = getDictMarkerValue(paramInt, i2, true);
						localStringBuilder.append(str2);
						str2 = arrayOfString[(n + 1)];
						if (j != -1) {
							str2 = rewriteImageSources(str2, localHashMap);
						} else {
							str2 = replaceText(str2, "\n", "<br/>");
							str2 = rewriteImageSources(str2, localHashMap);
						}
						localStringBuilder.append(str2);
						str2 = getDictMarkerValue(paramInt, i2, false);
						localStringBuilder.append(str2);
						// Skips the text part that has just been consumed, so the next index is
						// again a marker id.
						n++;
					}
				} catch (Exception localException) {
					// A part that is not a number throws and is emitted as plain text, with the
					// backtick that split removed put back in front; the leading text had none.
					if (n > 0)
						localStringBuilder.append("`");
					str2 = arrayOfString[n];
					if (j != -1) {
						str2 = rewriteImageSources(str2, localHashMap);
					} else {
						str2 = replaceText(str2, "\n", "<br/>");
						str2 = rewriteImageSources(str2, localHashMap);
					}
					localStringBuilder.append(str2);
				}

		} else if (j != -1) {
			str2 = rewriteImageSources(str2, localHashMap);
			localStringBuilder.append(str2);
		} else {
			str2 = replaceText(str2, "\n", "<br/>");
			str2 = rewriteImageSources(str2, localHashMap);
			localStringBuilder.append(str2);
		}
		saveResourcesToTemp(localHashMap);
		return localStringBuilder.toString();
	}

	/**
	 * Each collected source is written out from the MDD resources into the temp directory. For
	 * "img/a.png" the resource key is "\img/a.png" and the file is <wordstudy
	 * path>/temp/img/a.png.
	 */
	private static void saveResourcesToTemp(HashMap<String, String> paramHashMap) {
		Collection localCollection = paramHashMap.values();
		Iterator localIterator = localCollection.iterator();
		while (localIterator.hasNext()) {
			String str1 = (String) localIterator.next();
			String str2;
			if (str1.startsWith("\\")) {
				str2 = "/temp" + str1;
				String str3 = Study.getWordstudyPath() + replaceText(str2, "\\", "/");
				if (isInsideTempDir(str3))
					saveMDDResToFile(str1, str3);
			} else {
				str2 = "\\" + str1;
				String str3 = Study.getWordstudyPath() + "/temp/"
						+ replaceText(str1, "\\", "/");
				if (isInsideTempDir(str3))
					saveMDDResToFile(str2, str3);
			}
		}
	}

	/**
	 * The separator is appended so that a sibling such as "temp2" does not pass. A source whose
	 * ".." segments resolve outside temp is not written.
	 */
	private static boolean isInsideTempDir(String paramString) {
		try {
			String str1 = new File(Study.getWordstudyPath() + "/temp")
					.getCanonicalPath();
			String str2 = new File(paramString).getCanonicalPath();
			return str2.startsWith(str1 + File.separator);
		} catch (IOException localIOException) {
			return false;
		}
	}

	/**
	 * Rewrites every img tag with a relative src to a file URL under the temp directory, and
	 * records each distinct source so it can be extracted afterwards.
	 */
	private static String rewriteImageSources(String paramString,
			HashMap<String, String> paramHashMap) {
		String str1 = "<[i|I][m|M][g|G]\\s+(?:[^>]*)[s|S][r|R][c|C]\\s*=\\s*([^>]+)>";
		Matcher localMatcher = Pattern.compile(str1).matcher(paramString);
		StringBuffer localStringBuffer = new StringBuffer();
		while (localMatcher.find()) {
			String str2 = localMatcher.group();
			String[] arrayOfString = str2.split("[s|S][r|R][c|C]\\s*=");
			String str3 = "";
			if (arrayOfString.length > 0) {
				str3 = arrayOfString[(arrayOfString.length - 1)].trim();
				// A quoted value is the text between the first pair of quotes. An unquoted value
				// ends at the first space or '>'.
				if (str3.startsWith("'")) {
					String[] arrayOfString2 = str3.split("'");
					if (arrayOfString2.length > 1)
						str3 = arrayOfString2[1];
				} else if (str3.startsWith("\"")) {
					String[] arrayOfString3 = str3.split("\"");
					if (arrayOfString3.length > 1)
						str3 = arrayOfString3[1];
				} else {
					String[] arrayOfString4 = str3.split(" ");
					if (arrayOfString4.length > 1) {
						str3 = arrayOfString4[0];
					} else {
						String[] arrayOfString5 = str3.split(">");
						if (arrayOfString5.length > 0)
							str3 = arrayOfString5[0];
					}
				}
			}
			StringBuilder localStringBuilder = new StringBuilder();
			str3 = str3.trim();
			// Relative sources point to resources extracted into the temp directory
			if (str3.indexOf(':') < 0) {
				localStringBuilder.append("<img src=\"file://"
						+ Study.getWordstudyPath() + "/temp/");
				localStringBuilder.append(str3);
				if (paramHashMap.containsKey(str3) == false)
					paramHashMap.put(str3, str3);
				localStringBuilder.append("\">");
			} else {
				localStringBuilder.append(str2);
			}
			localMatcher.appendReplacement(localStringBuffer, Matcher.quoteReplacement(localStringBuilder
					.toString()));
		}
		localMatcher.appendTail(localStringBuffer);
		return localStringBuffer.toString();
	}

	/**
	 * Replaces every occurrence, for example "a\nb" with "\n" to "<br/>" gives "a<br/>b". Empty
	 * input returns "".
	 */
	private static String replaceText(String paramString1, String paramString2,
			String paramString3) {
		if (paramString1.length() == 0)
			return "";
		int j = 0;
		String str1 = "";
		while (paramString1.indexOf(paramString2) != -1) {
			int i = -1;
			if ((i = paramString1.indexOf(paramString2)) != paramString1
					.length()) {
				str1 = str1 + paramString1.substring(j, i) + paramString3;
				String str2 = paramString1.substring(i + paramString2.length(),
						paramString1.length());
				paramString1 = str2;
			}
		}
		return str1 + paramString1;
	}

	/**
	 * Creates the wordstudy and temp directories if absent. Only plain files are deleted;
	 * subdirectories are left in place.
	 */
	private static void clearTempDir() {
		File localFile1 = new File(Study.getWordstudyPath());
		if (!localFile1.exists())
			localFile1.mkdirs();
		String str1 = Study.getWordstudyPath() + "/temp/";
		File localFile2 = new File(str1);
		if (!localFile2.exists())
			localFile2.mkdirs();
		String[] arrayOfString = localFile2.list();
		if (arrayOfString == null)
			return;
		for (int i = 0; i < arrayOfString.length; i++) {
			String str2 = arrayOfString[i];
			String str3 = str1 + str2;
			File localFile3 = new File(str3);
			if (localFile3.isFile())
				localFile3.delete();
		}
	}

	private static String htmlHead = "<html><head>";
	private static String fontStyle = "<style type=\"text/css\">@font-face {font-family:Kingsoft Phonetic Plain; src: url('file:///android_asset/fonts/WSEnVoice.ttf')}";
	private static String styleEnd = "</style></head>";
	private static String bodyStart = "\n<body>";
	private static String bodyEnd = "\n</body></html>";

	/**
	 * Adds a head whose style maps the "Kingsoft Phonetic Plain" font family to the bundled asset
	 * font.
	 */
	public static String wrapInHtml(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append(htmlHead);
		localStringBuilder.append(fontStyle);
		localStringBuilder.append(styleEnd);
		localStringBuilder.append(bodyStart);
		localStringBuilder.append(paramString);
		localStringBuilder.append(bodyEnd);
		return localStringBuilder.toString();
	}
}
