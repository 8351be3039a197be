package com.galnovex.uap.um.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnovex.uap.um.third.ThirdControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件选择界面：列出目录path（默认应用的files目录）中的子目录和扩展名符合filter（逗号分隔，
 * 空为全部）的文件；点目录进入，点文件以结果码1792返回，extra "file"为文件的绝对路径。
 */
public class XFileSelector extends ListActivity {
	public static final int RESULT_FILE = 1792;
	private String[] mFilter;
	private final List<File> mEntries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String filter = getIntent().getStringExtra("filter");
		mFilter = filter == null || filter.trim().length() == 0 ? new String[0] : filter.toLowerCase().split(",");
		show(ThirdControl.getFile(this, getIntent().getStringExtra("path")));
	}

	private void show(File dir) {
		mEntries.clear();
		List<String> names = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (dir.getParentFile() != null) {
			mEntries.add(dir.getParentFile());
			names.add("..");
		}
		List<File> sorted = new ArrayList<File>();
		if (files != null)
			Collections.addAll(sorted, files);
		Collections.sort(sorted);
		for (File f : sorted) {
			if (f.isHidden() || (!f.isDirectory() && !accepts(f.getName())))
				continue;
			mEntries.add(f);
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		setTitle(dir.getAbsolutePath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean accepts(String name) {
		if (mFilter.length == 0)
			return true;
		String lower = name.toLowerCase();
		for (String ext : mFilter) {
			String e = ext.trim();
			if (e.length() > 0 && lower.endsWith(e.startsWith(".") ? e : "." + e))
				return true;
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = mEntries.get(position);
		if (f.isDirectory()) {
			show(f);
			return;
		}
		setResult(RESULT_FILE, new Intent().putExtra("file", f.getAbsolutePath()));
		finish();
	}
}
