/*
 * Lists the apps whose receivers accept ACTION_MEDIA_BUTTON and marks the one saved as the music
 * player. On a tap it saves the chosen package, moves the mark, broadcasts
 * ACTION_THIRD_PART_MEDIA_PLAYER_CHANGED and closes.
 */
package com.calbevex.easycontroller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.common.adapter.BaseAdapterImpl;
import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.utils.StringUtils;

import java.util.List;

public class MusicPlayerSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music_player_select);
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // A package with several media-button receivers appears once per receiver.
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        // -1 matches no row, so nothing is marked when no player is saved or when the saved
        // package has no receiver in the list.
        int select = -1;
        int index = 0;
        String musicPlayerName = ControlCentreLogic.getInstance().getMusicPlayerPackageName(getApplicationContext());
        if(!StringUtils.isNull(musicPlayerName)) {
            for (ResolveInfo resolveInfo : receivers) {
                // Stops at the first receiver from the saved package; a match at the third entry
                // gives select 2.
                if(resolveInfo.activityInfo.packageName.equals(musicPlayerName)) {
                    select = index;
                    break;
                }
                index ++;
            }
        }
        ListView lvApps = (ListView) this.findViewById(R.id.lv_media_players);
        Adapter adapter = new Adapter(receivers);
        // Set before the adapter is attached so the first bind already shows the mark.
        adapter.setSelect(select);
        lvApps.setAdapter(adapter);
        lvApps.setOnItemClickListener(this);
    }

    private class Adapter extends BaseAdapterImpl<ResolveInfo> {
        /**
         * The field initializer reads the enclosing activity's package manager when the adapter is
         * created.
         */
        private PackageManager packageManager = MusicPlayerSelectActivity.this.getPackageManager();
        /**
         * Position of the marked row, or -1 for none.
         */
        private int select;
        public Adapter(List<ResolveInfo> list) {
            super(list);
        }

        @Override
        public long getItemId(int position) {
            return R.layout.item_music_player_select;
        }

        @Override
        public View getItemView(int position, View view, ViewGroup parent) {
            final ResolveInfo resolveInfo = (ResolveInfo) getItem(position);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            View vSelect = view.findViewById(R.id.select);
            CharSequence label = resolveInfo.loadLabel(packageManager);
            Drawable icon = resolveInfo.loadIcon(packageManager);
            ivIcon.setImageDrawable(icon);
            tvName.setText(label);
            // Both branches set the visibility, so each bind decides the mark afresh for the view
            // it is given.
            if(select == position)
                vSelect.setVisibility(View.VISIBLE);
            else
                vSelect.setVisibility(View.INVISIBLE);
            return view;
        }

        public void setSelect(int select) {
            this.select = select;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);
        String packageName = resolveInfo.activityInfo.packageName;
        // Saved before the broadcast, so receivers that read the setting see the new package.
        ControlCentreLogic.getInstance().setMusicPlayerPackageName(getApplicationContext(), packageName);
        Adapter adapter = (Adapter) parent.getAdapter();
        adapter.setSelect(position);
        // Moving the mark and refreshing the list happen just before finish closes the screen.
        adapter.notifyDataSetChanged();
        // broadcast the intent
        Intent intent = new Intent("com.calbevex.controlcentre.ControlCentreService.ACTION_THIRD_PART_MEDIA_PLAYER_CHANGED");
        sendBroadcast(intent);
        finish();
    }
}
