package com.galnovex.uap.readfile;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnovex.uap.download.WebViewDownloadListener;

import java.io.File;
import java.util.Arrays;

/**
 * The files to read (the settings hub's "文件"): those the web apps downloaded
 * (WebViewDownloadListener.SavePath), by name; a tap opens one in the app the system has for
 * its type.
 */
public class ReadListActivity extends ListActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// The list is read on every resume, so files downloaded meanwhile appear. list() gives
		// null when the folder is missing or unreadable.
		String[] names = new File(WebViewDownloadListener.SavePath).list();
		if (names == null)
			names = new String[0];
		// Names are sorted in String order, which is case-sensitive.
		Arrays.sort(names);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		WebViewDownloadListener.open(this, new File(WebViewDownloadListener.SavePath, (String) l.getItemAtPosition(position)));
	}
}
