/*
 * Lists the folders that hold the device's music files. On a tap it stores the chosen folder
 * through MusicContentProvider, broadcasts MUSIC_FOLDER_CHANGED and closes; cancel closes without
 * saving.
 */
package com.calbevex.easycontroller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.common.adapter.BaseAdapterImpl;
import com.calbevex.controlcentre.model.musicplayer.MusicBean;
import com.calbevex.controlcentre.model.musicplayer.MusicContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class MusicFolderSelectionActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_folder_selection);
		// The TreeSet drops duplicate folders and keeps them in ascending string order, so
		// /sdcard/Music comes before /sdcard/Podcasts.
		TreeSet<String> folderSet = new TreeSet<String>();
		List<MusicBean> musicBeans = new MusicContentProvider(getApplicationContext()).getMusicBeans();
		File musicFile;
		for(MusicBean musicBean : musicBeans) {
			musicFile = new File(musicBean.getPath());
			// Entries whose path no longer exists or is not a regular file are skipped.
			if(!musicFile.exists() || !musicFile.isFile())
				continue;
			// Two songs in the same folder give the same parent path, and so one row.
			String folder = musicFile.getParent();
			folderSet.add(folder);
		}
		// With no folders the list gets no adapter and stays empty, so only cancel does anything.
		if(folderSet.size() > 0) {
			List<String> folders = new ArrayList<String>();
			folders.addAll(folderSet);
			Adapter adapter = new Adapter(folders);
			ListView lv = (ListView) findViewById(R.id.lv_folders);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					String folder = (String) parent.getItemAtPosition(position);
					new MusicContentProvider(getApplicationContext()).setMusicFolder(folder);
					MusicFolderSelectionActivity.this.sendBroadcast(new Intent("com.calbevex.controlcentre.ControlCentreService.MUSIC_FOLDER_CHANGED"));
					finish();
				}
			});
		}
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		default:
			break;
		}
	}
	
	private class Adapter extends BaseAdapterImpl<String> {
		public Adapter(List<String> list) {
			super(list);
		}

		@Override
		public long getItemId(int position) {
			// Returns the row layout's resource id for every position.
			return R.layout.item_music_folder_selection;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			TextView tvFolder = (TextView) convertView.findViewById(R.id.tv_folder);
			String folder = (String) getItem(position);
			// Each row shows the full folder path.
			tvFolder.setText(folder);
			return convertView;
		}
	}
}
