/*
 * Exposes MdxFile dictionaries by index through static calls and builds the HTML shown for a
 * keyword. getDictHtml follows up to three "@@@LINK=" redirects and empties the temp directory. It
 * then splits the entry on backticks into marker-number and text pairs and surrounds each text
 * with that marker's begin and end values. Newlines become "<br/>" unless the entry already holds
 * a br tag. Relative img sources are rewritten to file URLs in the temp directory and collected,
 * and saveResourcesToTemp then extracts those resources there. wrapInHtml adds a page head that
 * declares a phonetic font. All lookups share one temp directory under Study's path, which each
 * getDictHtml call rebuilds.
 */
package com.talmevan.dict;

import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MDict {
	public static int getDictCount() { return MdxFile.list().size(); }

	public static int getMddCount() { return MdxFile.mddCount(); }

	public static String getDictFileName(int dictId) { return MdxFile.get(dictId).path; }

	public static void setMddsWithDictID(int dictId) { MdxFile.selectMdd(dictId); }

	public static void refreshDictList() { MdxFile.refresh(); }

	public static int getDictIDByFileName(String fileName) { return MdxFile.idOf(fileName); }

	public static String getDictTitle(int dictId) { return MdxFile.get(dictId).attr("Title"); }

	public static String getDictDesc(int dictId) { return MdxFile.get(dictId).attr("Description"); }

	public static String getKeywordContent(int dictId, String keyword) { return MdxFile.get(dictId).content(keyword); }

	public static boolean saveMDDResToFile(String resource, String file) { return MdxFile.saveResource(resource, file); }

	public static String getDictMarkerValue(int dictId, int marker, boolean begin) { return MdxFile.get(dictId).marker(marker, begin); }

	public static int getDictDataCount(int dictId) { return MdxFile.get(dictId).keys().length; }

	public static int getNearestKeywordID(int dictId, String word) { return MdxFile.get(dictId).nearest(word); }

	public static String getKeywordByID(int dictId, int keywordId) { return MdxFile.get(dictId).keyword(keywordId); }

	public static void clearDictMemoryBuffer(int dictId) { MdxFile.get(dictId).cache.clear(); }

	/**
	 * Compares case-insensitively with a placeholder title; ChooseDictView shows only the file
	 * name when it matches.
	 */
	public static boolean isNoTitle(String title) {
		return title.equalsIgnoreCase("Title (No HTML code allowed)");
	}

	public static String getDictHtml(int dictId, String keyword) {
		StringBuilder html = new StringBuilder();
		String content = getKeywordContent(dictId, keyword);
		if (content == null)
			content = "";
		// Caps redirects at three. In a longer chain the fourth "@@@LINK=" text stays as the
		// content and is rendered as text.
		int i = 3;
		// The length check needs at least one character after the 8-character "@@@LINK=" prefix.
		while ((content.length() > 8) && (content.startsWith("@@@LINK="))
				&& (i > 0)) {
			i--;
			keyword = content.substring(8).trim();
			content = getKeywordContent(dictId, keyword);
			if (content == null)
				content = "";
			if (content.equals("")) {
				int k = getNearestKeywordID(dictId, keyword) - 5;
				for (int m = 0; m < 10; m++) {
					k++;
					getKeywordByID(dictId, k);
				}
			}
		}
		// Runs before the rewriting, so files from the previous lookup are gone before this
		// entry's resources are saved.
		clearTempDir();
		// For "`1`Hello`2`World" the parts are "", "1", "Hello", "2", "World". The empty first
		// part is skipped, and "Hello" is wrapped in marker 1's begin and end values, then "World"
		// in marker 2's.
		String[] parts = content.split("`");
		int j = -1;
		// Only a br tag with whitespace after the name, such as "<br />", matches. A match at the
		// very end gives a single part because split drops trailing empty strings, so j stays -1.
		if (content.split("<[b|B][r|R]\\s+(?:[^>]*)>").length > 1)
			j = 1;
		HashMap<String, String> sources = new HashMap<String, String>();
		// With at most one backtick there is no marker and text pair, so the whole entry is one
		// block.
		if (parts.length > 2) {
			for (int n = 0; n < parts.length; n++)
				try {
					// An empty first part appears only when the entry starts with a backtick.
					if ((n != 0) || (!parts[n].trim().equals("")))
					{
						int markerId = Integer.parseInt(parts[n]);
						content = getDictMarkerValue(dictId, markerId, true);
						html.append(content);
						content = parts[(n + 1)];
						if (j != -1) {
							content = rewriteImageSources(content, sources);
						} else {
							content = replaceText(content, "\n", "<br/>");
							content = rewriteImageSources(content, sources);
						}
						html.append(content);
						content = getDictMarkerValue(dictId, markerId, false);
						html.append(content);
						// Skips the text part that was just consumed with its marker.
						n++;
					}
				} catch (Exception e) {
					// A part that is not a number throws and is emitted as plain text, with the
					// backtick that split removed put back in front; the leading text had none.
					if (n > 0)
						html.append("`");
					content = parts[n];
					if (j != -1) {
						content = rewriteImageSources(content, sources);
					} else {
						content = replaceText(content, "\n", "<br/>");
						content = rewriteImageSources(content, sources);
					}
					html.append(content);
				}

		} else if (j != -1) {
			content = rewriteImageSources(content, sources);
			html.append(content);
		} else {
			content = replaceText(content, "\n", "<br/>");
			content = rewriteImageSources(content, sources);
			html.append(content);
		}
		saveResourcesToTemp(sources);
		return html.toString();
	}

	/**
	 * Builds each resource key with a leading backslash and each target file with forward slashes
	 * under temp. "img/a.png" reads resource "\img/a.png" into ".../temp/img/a.png". "\img\a.png"
	 * keeps its key and writes ".../temp/img/a.png".
	 */
	private static void saveResourcesToTemp(HashMap<String, String> sources) {
		for (String source : sources.values()) {
			String prefixed;
			if (source.startsWith("\\")) {
				prefixed = "/temp" + source;
				String file = Study.getWordstudyPath() + replaceText(prefixed, "\\", "/");
				// A source such as "..\..\x" resolves outside temp, so nothing is written for it.
				if (isInsideTempDir(file))
					saveMDDResToFile(source, file);
			} else {
				prefixed = "\\" + source;
				String file = Study.getWordstudyPath() + "/temp/"
						+ replaceText(source, "\\", "/");
				if (isInsideTempDir(file))
					saveMDDResToFile(prefixed, file);
			}
		}
	}

	/**
	 * Compares canonical paths and requires a separator after the temp directory, so "temp2/x" and
	 * temp itself do not count. An IOException gives false.
	 */
	private static boolean isInsideTempDir(String path) {
		try {
			String tempDir = new File(Study.getWordstudyPath() + "/temp")
					.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(tempDir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static String rewriteImageSources(String html,
			HashMap<String, String> sources) {
		String imgPattern = "<[i|I][m|M][g|G]\\s+(?:[^>]*)[s|S][r|R][c|C]\\s*=\\s*([^>]+)>";
		Matcher matcher = Pattern.compile(imgPattern).matcher(html);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String tag = matcher.group();
			String[] parts = tag.split("[s|S][r|R][c|C]\\s*=");
			String src = "";
			if (parts.length > 0) {
				// Keeps the text after the last "src=". A quoted value takes what lies between the
				// quotes, so "'a.png' alt=x" gives "a.png". An unquoted value takes its first
				// space-separated token, or the text before ">".
				src = parts[(parts.length - 1)].trim();
				if (src.startsWith("'")) {
					String[] byQuote = src.split("'");
					if (byQuote.length > 1)
						src = byQuote[1];
				} else if (src.startsWith("\"")) {
					String[] byDoubleQuote = src.split("\"");
					if (byDoubleQuote.length > 1)
						src = byDoubleQuote[1];
				} else {
					String[] bySpace = src.split(" ");
					if (bySpace.length > 1) {
						src = bySpace[0];
					} else {
						String[] byEnd = src.split(">");
						if (byEnd.length > 0)
							src = byEnd[0];
					}
				}
			}
			StringBuilder replacement = new StringBuilder();
			src = src.trim();
			// Relative sources point to resources extracted into the temp directory
			if (src.indexOf(':') < 0) {
				replacement.append("<img src=\"file://"
						+ Study.getWordstudyPath() + "/temp/");
				replacement.append(src);
				// The map serves as a set with key equal to value, so a source used twice is
				// extracted once.
				if (sources.containsKey(src) == false)
					sources.put(src, src);
				replacement.append("\">");
			} else {
				replacement.append(tag);
			}
			// quoteReplacement keeps "$" and "\" in paths literal instead of reading them as group
			// references.
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement
					.toString()));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * Replaces every occurrence by cutting the text after each match, so "a\nb" with "\n" and
	 * "<br/>" gives "a<br/>b". The target must be non-empty, since indexOf("") never returns -1.
	 */
	private static String replaceText(String text, String target,
			String replacement) {
		if (text.length() == 0)
			return "";
		int j = 0;
		String result = "";
		while (text.indexOf(target) != -1) {
			int pos = -1;
			if ((pos = text.indexOf(target)) != text
					.length()) {
				result = result + text.substring(j, pos) + replacement;
				text = text.substring(pos + target.length(),
						text.length());
			}
		}
		return result + text;
	}

	/**
	 * Creates the root and temp directories when missing. It deletes only regular files directly
	 * inside temp, so subdirectories and their contents remain. A null listing means the directory
	 * could not be read.
	 */
	private static void clearTempDir() {
		File rootDir = new File(Study.getWordstudyPath());
		if (!rootDir.exists())
			rootDir.mkdirs();
		String tempPath = Study.getWordstudyPath() + "/temp/";
		File tempDir = new File(tempPath);
		if (!tempDir.exists())
			tempDir.mkdirs();
		String[] names = tempDir.list();
		if (names == null)
			return;
		for (int i = 0; i < names.length; i++) {
			File file = new File(tempPath + names[i]);
			if (file.isFile())
				file.delete();
		}
	}

	private static String htmlHead = "<html><head>";
	/**
	 * Maps the font name to a font file in the app's assets so entries using that family render
	 * with it.
	 */
	private static String fontStyle = "<style type=\"text/css\">@font-face {font-family:Kingsoft Phonetic Plain; src: url('file:///android_asset/fonts/WSEnVoice.ttf')}";
	private static String styleEnd = "</style></head>";
	private static String bodyStart = "\n<body>";
	private static String bodyEnd = "\n</body></html>";

	public static String wrapInHtml(String body) {
		StringBuilder html = new StringBuilder();
		html.append(htmlHead);
		html.append(fontStyle);
		html.append(styleEnd);
		html.append(bodyStart);
		html.append(body);
		html.append(bodyEnd);
		return html.toString();
	}
}
