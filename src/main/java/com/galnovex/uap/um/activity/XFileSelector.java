/*
 * Lets the user browse folders and pick one file, returning its absolute path to the caller.
 * onCreate reads the extension filter and the start folder from the intent, builds a ListView and
 * calls show. Each call to show rebuilds the shared files list and the adapter's name list in
 * step, so a clicked position indexes both. A null entry in files stands for the parent-folder
 * row.
 */
package com.galnovex.uap.um.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文件选择界面（UMFile.openFileSelector 打开）：从附加数据 path 指定的目录开始（为空时为外部存储，
 * 没有外部存储时为应用文件目录）列出子目录和文件，filter 为以逗号分隔的扩展名（如 "txt,jpg"，为空时不过滤）。
 * 点目录进入，点 ".." 返回上一级，点文件则以结果码 1792 和附加数据 file（文件的绝对路径）返回。
 */
public class XFileSelector extends Activity {
	public static final int RESULT_FILE = 1792;
	static final String UP = "..";

	private ListView list;
	private File dir;
	private String[] exts;
	/**
	 * Parallel to the adapter rows: index i is the file shown in row i, and null marks the ".."
	 * row; show rebuilds it on each folder change.
	 */
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String filter = getIntent().getStringExtra("filter");
		// A filter such as "TXT, .jpg" gives ["txt", ".jpg"]; matches strips a leading dot, so
		// both forms work.
		exts = TextUtils.isEmpty(filter) ? new String[0] : filter.toLowerCase().split("\\s*,\\s*");
		String path = getIntent().getStringExtra("path");
		File start = TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory() : new File(path);
		// A path that does not exist or names a plain file falls back to the app's own files
		// folder.
		if (start == null || !start.isDirectory())
			start = getFilesDir();
		list = new ListView(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				// Null is the ".." row, which show only adds when dir has a parent, so
				// getParentFile is not null here.
				if (f == null)
					show(dir.getParentFile());
				else if (f.isDirectory())
					show(f);
				else {
					setResult(RESULT_FILE, new Intent().putExtra("file", f.getAbsolutePath()));
					finish();
				}
			}
		});
		setContentView(list);
		show(start);
	}

	/** Lists a folder: ".." first (unless at the root), then folders and matching files by name. */
	private void show(File folder) {
		dir = folder;
		setTitle(folder.getAbsolutePath());
		File[] found = folder.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return !f.isHidden() && (f.isDirectory() || matches(f.getName()));
			}
		});
		// listFiles returns null when the folder can't be read; the empty array then lists only
		// the ".." row.
		if (found == null)
			found = new File[0];
		Arrays.sort(found, new Comparator<File>() {
			public int compare(File a, File b) {
				// Folders sort before files, and names within each group compare ignoring case.
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		files.clear();
		List<String> names = new ArrayList<String>();
		if (folder.getParentFile() != null) {
			files.add(null);
			names.add(UP);
		}
		for (File f : found) {
			files.add(f);
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean matches(String name) {
		if (exts.length == 0)
			return true;
		String n = name.toLowerCase();
		for (String e : exts) {
			// Empty parts, as from ",txt", are skipped so that they don't accept every name that
			// merely ends in a dot.
			if (e.length() > 0 && n.endsWith("." + (e.startsWith(".") ? e.substring(1) : e)))
				return true;
		}
		return false;
	}
}
