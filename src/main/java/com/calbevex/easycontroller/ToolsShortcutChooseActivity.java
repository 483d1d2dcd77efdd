/*
 * Lets the user pick an installed app as the shortcut for the tool category named by the "name"
 * intent extra. onCreate titles the screen for "map", "camera" or "calculator", and shows every
 * installed application in a grid through the nested Adapter. A tap saves the chosen package under
 * that category via ToolsAction, broadcasts an APP_SHORTCUT_CHANGED action and closes the screen.
 * The screen also closes when no category was passed, but then nothing is saved.
 */
package com.calbevex.easycontroller;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.common.adapter.BaseAdapterImpl;
import com.calbevex.controlcentre.model.ToolsAction;
import com.calbevex.controlcentre.utils.StringUtils;

import java.util.List;

/**
 * 工具快捷方式
 */
public class ToolsShortcutChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_shortcut_choose);


        String name = getIntent().getStringExtra("name");

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        // Comparing from the literal side means a null or unknown name just keeps the layout's
        // default title.
        if ("map".equals(name)) {
            tvTitle.setText(R.string.tools_shortcut_choose_title_choose_map);
        } else if ("camera".equals(name)) {
            tvTitle.setText(R.string.tools_shortcut_choose_title_choose_camera);
        } else if ("calculator".equals(name)) {
            tvTitle
                    .setText(R.string.tools_shortcut_choose_title_choose_calculator);
        }

        PackageManager packageManager = getPackageManager();
        // Flags of 0 request no extra metadata, and the list is not filtered, so system apps
        // appear too.
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(0);

        Adapter adapter = new Adapter(applicationInfos);
        GridView gvApps = (GridView) findViewById(R.id.gv_apps);
        gvApps.setAdapter(adapter);

        gvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The extra is read again at click time, so it matches the value used for the
                // title.
                String name = getIntent().getStringExtra("name");

                // With no category there is nothing to store under, so saving and the broadcast
                // are skipped.
                if (!StringUtils.isNull(name)) {
                    // The grid returns the adapter's item here, which is an entry of the
                    // installed-app list.
                    ApplicationInfo applicationInfo = (ApplicationInfo) parent
                            .getItemAtPosition(position);
                    String packageName = applicationInfo.packageName;

                    ToolsAction.saveToolsShortcut(getApplicationContext(), name,
                            packageName);

                    // Receivers registered for this action string learn that a tool shortcut
                    // changed.
                    Intent intent = new Intent(
                            "com.calbevex.controlcentre.ControlCentreService.APP_SHORTCUT_CHANGED");
                    ToolsShortcutChooseActivity.this.sendBroadcast(intent);
                }
                finish();

            }
        });
    }

    public static class Adapter extends BaseAdapterImpl<ApplicationInfo> {

        /**
         * The class is static and holds no Activity, so this is taken from the first row view's
         * context and then reused.
         */
        private PackageManager packageManager;

        public Adapter(List<ApplicationInfo> datas) {
            super(datas);
        }

        @Override
        public View getItemView(int position, View convertView,
                                ViewGroup parent) {
            if (packageManager == null) {
                packageManager = convertView.getContext().getPackageManager();
            }
            ApplicationInfo applicationInfo = (ApplicationInfo) getItem(position);

            ImageView ivIcon = (ImageView) convertView
                    .findViewById(R.id.iv_icon);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // The label and icon are loaded from the package manager each time a row is bound;
            // nothing is cached.
            CharSequence label = applicationInfo.loadLabel(packageManager);
            Drawable icon = applicationInfo.loadIcon(packageManager);

            ivIcon.setImageDrawable(icon);
            tvName.setText(label);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Every position gets the same id.
            return R.layout.item_shortcut_app_choose;
        }
    }
}
