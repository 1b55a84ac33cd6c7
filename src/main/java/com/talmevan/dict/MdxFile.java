/*
 * Reads MDict dictionary files. The constructor parses the UTF-16LE header and picks a charset.
 * The first call to keys() loads the key index and the table of record blocks. nearest and content
 * find a word by binary search, which assumes the keys are sorted ignoring case. record cuts one
 * entry out of a decompressed record block, and each block is cached by its number. Static state
 * holds the .mdx files of the wordstudy folder and one selected .mdd, whose resources saveResource
 * writes to disk.
 */
package com.talmevan.dict;

import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the MDict 2.0 dictionaries (*.mdx) of the wordstudy folder and the resources (*.mdd) of the
 * selected one. LZO blocks (type 1) and encrypted files are not supported; plain (0) and zlib (2) are.
 */
class MdxFile {
	/**
	 * Null until list() or refresh() fills it; refresh replaces it whole.
	 */
	private static List<MdxFile> dicts;
	/**
	 * Null when the dictionary has no .mdd or the .mdd failed to open; saveResource then returns
	 * false.
	 */
	private static MdxFile mdd;

	final String path;
	final Map<String, String> header = new HashMap<String, String>();
	/**
	 * Decompressed record blocks, keyed by block index and never evicted.
	 */
	final Map<Integer, byte[]> cache = new HashMap<Integer, byte[]>();
	private final String charset;
	/**
	 * Bytes per character unit: 2 for UTF-16LE, else 1; load steps over key text and finds
	 * terminators with it.
	 */
	private final int width;
	/**
	 * The key section starts after the 4-byte header length, the header, and 4 more bytes that are
	 * not read.
	 */
	private final long keyStart;
	private String[] keys;
	/**
	 * offsets[n] is where key n's record starts in the decompressed record stream. Block b lies at
	 * file offsets blockPos[b]..blockPos[b+1] and covers stream offsets
	 * blockStart[b]..blockStart[b+1].
	 */
	private long[] offsets, blockPos, blockStart;

	static List<MdxFile> list() {
		if (dicts == null)
			refresh();
		return dicts;
	}

	/**
	 * Sorting by name keeps ids in file order, but a file that fails to open is skipped and shifts
	 * the ids after it.
	 */
	static void refresh() {
		dicts = new ArrayList<MdxFile>();
		File[] files = new File(Study.getWordstudyPath()).listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files)
			if (f.getName().toLowerCase().endsWith(".mdx"))
				try {
					dicts.add(new MdxFile(f.getPath()));
				} catch (IOException e) {
					e.printStackTrace();
				}
	}

	static MdxFile get(int id) {
		return list().get(id);
	}

	/**
	 * Swaps the last four characters, so "/w/en.mdx" gives "/w/en.mdd".
	 */
	static String mddPath(int id) {
		String p = get(id).path;
		return p.substring(0, p.length() - 4) + ".mdd";
	}

	static int mddCount() {
		int n = 0;
		for (int i = 0; i < list().size(); i++)
			if (new File(mddPath(i)).exists())
				n++;
		return n;
	}

	static int idOf(String path) {
		for (int i = 0; i < list().size(); i++)
			if (get(i).path.equals(path))
				return i;
		return -1;
	}

	static void selectMdd(int id) {
		mdd = null;
		if (id >= 0 && id < list().size() && new File(mddPath(id)).exists())
			try {
				mdd = new MdxFile(mddPath(id));
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	static boolean saveResource(String key, String dest) {
		if (mdd == null)
			return false;
		// Keys are compared with backslashes and ignoring case, so "img/A.png" matches
		// "IMG\a.png"; the scan is linear.
		String k = key.replace('/', '\\');
		String[] ks = mdd.keys();
		try {
			for (int i = 0; i < ks.length; i++)
				if (ks[i].replace('/', '\\').equalsIgnoreCase(k)) {
					byte[] data = mdd.record(i);
					new File(dest).getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(dest);
					out.write(data);
					out.close();
					return true;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	MdxFile(String path) throws IOException {
		this.path = path;
		RandomAccessFile f = new RandomAccessFile(path, "r");
		try {
			byte[] h = new byte[f.readInt()];
			f.readFully(h);
			keyStart = f.getFilePointer() + 4;
			// "&amp;" is decoded last so that "&amp;lt;" becomes "&lt;" rather than "<".
			Matcher m = Pattern.compile("(\\w+)=\"(.*?)\"", Pattern.DOTALL).matcher(new String(h, "UTF-16LE"));
			while (m.find())
				header.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">")
						.replace("&quot;", "\"").replace("&amp;", "&"));
		} finally {
			f.close();
		}
		// The version is compared as a string, so "2.0" and "3" pass while "1.2" fails; Encrypted
		// must be empty, "0" or "No".
		if (attr("GeneratedByEngineVersion").compareTo("2") < 0 || !attr("Encrypted").matches("|0|No"))
			throw new IOException("Unsupported MDict file " + path);
		String enc = attr("Encoding").toUpperCase();
		// .mdd keys are always read as UTF-16LE, GBK or GB2312 become GB18030, an empty encoding
		// becomes UTF-8, and other names are used as given.
		if (path.endsWith(".mdd") || enc.startsWith("UTF-16"))
			enc = "UTF-16LE";
		else if (enc.startsWith("GB"))
			enc = "GB18030";
		else if (enc.equals(""))
			enc = "UTF-8";
		charset = enc;
		width = enc.equals("UTF-16LE") ? 2 : 1;
	}

	String attr(String name) {
		String v = header.get(name);
		return v == null ? "" : v;
	}

	// StyleSheet lines: number, begin text, end text, repeated.
	String marker(int no, boolean begin) {
		// Limit -1 keeps trailing empty lines, so an empty end text still counts; "1\n<b>\n</b>"
		// gives "<b>" for marker(1, true).
		String[] lines = attr("StyleSheet").split("\r?\n", -1);
		for (int i = 0; i + 2 < lines.length; i += 3)
			if (lines[i].trim().equals(String.valueOf(no)))
				return lines[begin ? i + 1 : i + 2];
		return "";
	}

	String[] keys() {
		if (keys == null)
			try {
				load();
			} catch (Exception e) {
				e.printStackTrace();
				keys = new String[0];
			}
		return keys;
	}

	int nearest(String word) {
		String[] k = keys();
		int lo = 0, hi = k.length;
		while (lo < hi) {
			// Lower bound: the first key not less than word, ignoring case.
			int mid = (lo + hi) >>> 1;
			if (k[mid].compareToIgnoreCase(word) < 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		// A word after every key gives the last index; with no keys the result is -1.
		return Math.min(lo, k.length - 1);
	}

	String keyword(int id) {
		String[] k = keys();
		return id >= 0 && id < k.length ? k[id] : "";
	}

	String content(String word) {
		int i = nearest(word);
		// i is -1 only when there are no keys; nearest has already loaded keys.
		if (i < 0 || !keys[i].equalsIgnoreCase(word))
			return null;
		try {
			return new String(record(i), charset).replaceAll("\\x00+$", "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void load() throws IOException, DataFormatException {
		RandomAccessFile f = new RandomAccessFile(path, "r");
		try {
			f.seek(keyStart);
			// Block count and entry count, then the index's decompressed and compressed sizes,
			// then 12 bytes that are skipped.
			long blocks = f.readLong();
			String[] k = new String[(int) f.readLong()];
			offsets = new long[k.length];
			long infoSize = f.readLong(), infoComp = f.readLong();
			f.skipBytes(12);
			ByteBuffer info = ByteBuffer.wrap(unpack(read(f, infoComp), infoSize));
			for (int b = 0, n = 0; b < blocks; b++) {
				info.getLong();
				for (int t = 0; t < 2; t++) {
					// Skips the first and last key of each block; a UTF-16 length of 5 skips (5 +
					// 1) × 2 = 12 bytes, terminator included.
					int skip = ((info.getShort() & 0xffff) + 1) * width;
					info.position(info.position() + skip);
				}
				long comp = info.getLong();
				byte[] data = unpack(read(f, comp), info.getLong());
				// Each entry is an 8-byte record offset followed by key text ending in a zero
				// unit; n counts across all blocks.
				for (int p = 0; p < data.length; n++) {
					offsets[n] = ByteBuffer.wrap(data, p, 8).getLong();
					int e = p += 8;
					while (data[e] != 0 || width == 2 && data[e + 1] != 0)
						e += width;
					k[n] = new String(data, p, e - p, charset);
					p = e + width;
				}
			}
			// Record section: block count, 24 skipped bytes, then 16-byte pairs of compressed and
			// decompressed size, which blockPos[0] lies after.
			int records = (int) f.readLong();
			f.skipBytes(24);
			blockPos = new long[records + 1];
			blockStart = new long[records + 1];
			blockPos[0] = f.getFilePointer() + 16L * records;
			for (int b = 0; b < records; b++) {
				blockPos[b + 1] = blockPos[b] + f.readLong();
				blockStart[b + 1] = blockStart[b] + f.readLong();
			}
			keys = k;
		} finally {
			f.close();
		}
	}

	byte[] record(int i) throws IOException, DataFormatException {
		// A miss returns -(insertion point) - 1, so b is the block before it; with blockStart {0,
		// 100, 250}, offset 120 gives -3 and then b = 1.
		int b = Arrays.binarySearch(blockStart, offsets[i]);
		if (b < 0)
			b = -b - 2;
		byte[] data = cache.get(b);
		if (data == null) {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			try {
				f.seek(blockPos[b]);
				data = unpack(read(f, blockPos[b + 1] - blockPos[b]), blockStart[b + 1] - blockStart[b]);
			} finally {
				f.close();
			}
			cache.put(b, data);
		}
		// A record ends at the next key's offset, cut at its block's end; the last key runs to the
		// block's end.
		long end = i + 1 < keys.length ? Math.min(offsets[i + 1], blockStart[b + 1]) : blockStart[b + 1];
		return Arrays.copyOfRange(data, (int) (offsets[i] - blockStart[b]), (int) (end - blockStart[b]));
	}

	private static byte[] read(RandomAccessFile f, long size) throws IOException {
		byte[] b = new byte[(int) size];
		f.readFully(b);
		return b;
	}

	// A block: 4-byte type, 4-byte adler32, data.
	private static byte[] unpack(byte[] raw, long size) throws DataFormatException {
		// Only the first byte of the type field is tested; type 0 data follows the 8-byte prefix
		// unchanged.
		if (raw[0] == 0)
			return Arrays.copyOfRange(raw, 8, raw.length);
		if (raw[0] != 2)
			throw new DataFormatException("Unsupported MDict block type " + raw[0]);
		Inflater inf = new Inflater();
		inf.setInput(raw, 8, raw.length - 8);
		// The buffer is sized from the declared decompressed size.
		byte[] out = new byte[(int) size];
		inf.inflate(out);
		inf.end();
		return out;
	}
}
