/*
 * Main screen: a side navigation menu over a content area that swaps between theme shop, theme
 * management and coins fragments by hiding and showing them. The menu also leads to settings,
 * feedback e-mail, store rating and about. updateContent is the single path for switching
 * fragments and keeps curFragmentTag in step; onSaveInstanceState stores that tag so onCreate can
 * bring back the same fragment. On launch it also starts the control centre service if enabled,
 * opens settings on first run and loads an advertisement that the back key may show before
 * exiting.
 */
package com.calbevex.easycontroller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.calbevex.controlcentre.bean.Advertisement;
import com.calbevex.controlcentre.logic.AdvertisementLogic;
import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.ui.DialogPlus;
import com.calbevex.controlcentre.utils.Config;

import shared.ui.actionscontentview.ActionsContentView;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Sliding menu; whether it is open decides what the back key does.
	 */
	private ActionsContentView sideNavigation;
	private PullToRefreshScrollView vMenus;
	private TextView tvTitle;
	/**
	 * Tag of the fragment currently shown. It starts at the theme shop, which onCreate adds first,
	 * unless the saved state names another.
	 */
	private String curFragmentTag = ThemeShopFragment.getFragmentTag();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		boolean toCreateService = ControlCentreLogic.getInstance().isControlCentreEnabled(getApplicationContext());
		if(toCreateService) {
			Intent service = new Intent(getApplicationContext(), ControlCentreService.class);
			startService(service);
		}
		initUI();
		if (savedInstanceState != null) {
			// The fragment manager restores every added fragment as shown: hide each one but the
			// saved one, which updateContent below then shows.
			String savedTag = savedInstanceState.getString("cur_fragment_tag", curFragmentTag);
			String[] tags = { ThemeShopFragment.getFragmentTag(), ThemeManageFragment.getFragmentTag(),
					MyCoinsFragment.getFragmentTag() };
			// Example: shop and management are restored and the saved tag is management. On shop,
			// the current tag becomes shop and updateContent hides shop and shows management. On
			// management, nothing is hidden, and the updateContent call below shows management
			// again.
			for (String tag : tags) {
				if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
					curFragmentTag = tag;
					updateContent(savedTag);
				}
			}
		}
		updateContent(curFragmentTag);
		// setting
		if(Config.getDefaultSharedPreferences(getApplicationContext()).getBoolean("first_open_app", true)) {
		    startActivity(new Intent(getApplicationContext(), SettingActivity.class));
			Config.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("first_open_app", false).commit();
		}
		// advertisement
		AdvertisementLogic.getInstance().load(getApplicationContext());
	}
	
	private void initUI() {
		sideNavigation =  (ActionsContentView)findViewById(R.id.side_navigation);
		sideNavigation.setSwipingType(0);
		vMenus = (PullToRefreshScrollView)findViewById(R.id.scroll_view_menu);
		// remove the labels and loading drawable of PullToRefreshScrollView
		ILoadingLayout loadingLayout = vMenus.getLoadingLayoutProxy();
		loadingLayout.setLastUpdatedLabel("");
		loadingLayout.setLoadingDrawable(null);
		loadingLayout.setPullLabel("");
		loadingLayout.setRefreshingLabel("");
		loadingLayout.setReleaseLabel("");
		tvTitle = (TextView)findViewById(R.id.tv_title);
		//menus
		findViewById(R.id.nav_theme_shop).setOnClickListener(this);
		findViewById(R.id.nav_my_theme).setOnClickListener(this);
		findViewById(R.id.nav_setting).setOnClickListener(this);
		findViewById(R.id.nav_my_coins).setOnClickListener(this);
		findViewById(R.id.nav_feedback).setOnClickListener(this);
		findViewById(R.id.nav_rate).setOnClickListener(this);
		findViewById(R.id.nav_about).setOnClickListener(this);
		findViewById(R.id.btn_side_nav).setOnClickListener(this);
		findViewById(R.id.btn_nav_setting).setOnClickListener(this);
	}

	/**
	 * Switches the content area to the fragment with this tag. It hides the current fragment,
	 * shows the target or adds it to lay_content, sets the title, commits and records the tag.
	 */
	private void updateContent(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// When the tag is already current nothing is hidden, so the call only shows it again and
		// refreshes the title.
		if(!curFragmentTag.equals(tag)){
			// hide the current fragment
			BaseFragment curFragment = (BaseFragment) fm.findFragmentByTag(curFragmentTag);
			if(curFragment != null)
				ft.hide(curFragment);
		}
		// show the target fragment
		BaseFragment toFragment = (BaseFragment) fm.findFragmentByTag(tag);
		// A fragment is created only the first time its tag is used; after that, the instance held
		// by the manager is reused along with its state.
		if(toFragment == null) {
			if(tag.equals(ThemeShopFragment.getFragmentTag()))
				toFragment = new ThemeShopFragment();
			if(tag.equals(ThemeManageFragment.getFragmentTag()))
				toFragment = new ThemeManageFragment();
			if(tag.equals(MyCoinsFragment.getFragmentTag()))
				toFragment = new MyCoinsFragment();
		}
		// A newly created fragment is added under its tag so that findFragmentByTag finds it on
		// the next switch.
		if(toFragment.isAdded())
			ft.show(toFragment);
		else
			ft.add(R.id.lay_content, toFragment, tag);
		// update title
		tvTitle.setText(toFragment.getFragmentTitle(getApplicationContext()));
		ft.commit();
		// Recorded so the next switch knows which fragment to hide.
		curFragmentTag = tag;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to reopen the same fragment after the activity is recreated.
		outState.putString("cur_fragment_tag", curFragmentTag);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open side menu. Otherwise, if an ad is loaded, it shows the ad
		// dialog instead of leaving, and only the dialog's button finishes the activity. With no
		// ad, the default handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(sideNavigation.isActionsShown()) {
				sideNavigation.showContent();
				return true;
			} else {
				Advertisement ad = AdvertisementLogic.getInstance().getAdvertisement();
				if(ad != null) {
					DialogPlus dialog = AdvertisementLogic.getInstance().buildDialog(this, ad, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainActivity.this.finish();
						}
					});
					dialog.show();
					return true;
				}
			}
			
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			sideNavigation.toggleActions();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// Content items switch fragments and then slide the menu closed; settings, feedback, rate
		// and about open other screens over this one.
		switch (v.getId()) {
		case R.id.btn_nav_setting:// setting
		{
			Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_side_nav:// side navigation
			sideNavigation.toggleActions();
			break;
		case R.id.nav_theme_shop:// theme shop
			updateContent(ThemeShopFragment.getFragmentTag());
			sideNavigation.showContent();
			break;
		case R.id.nav_my_theme:// my theme
			updateContent(ThemeManageFragment.getFragmentTag());
			sideNavigation.showContent();
			break;
		case R.id.nav_setting:
		{
			Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.nav_my_coins:// coins
			updateContent(MyCoinsFragment.getFragmentTag());
			sideNavigation.showContent();
			break;
		case R.id.nav_feedback:{// feedback
			try {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String[] to = {"feedback@mail.example"};
				String packName = getApplicationContext().getPackageName();
				String content = "\n" + "\n" + "From app:" + packName;
				String subject = "";
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
				// message/rfc822 narrows the chooser to apps that handle e-mail.
				emailIntent.setType("message/rfc822");
				startActivity(emailIntent);
			} catch (Exception e) {
				// Reached when no app can handle the send intent, or on any other exception from
				// building or starting it.
				Toast.makeText(getApplicationContext(), R.string.toast_error_no_email_client,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.nav_rate:// rate
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("market://details?id="
						+ getApplicationContext().getPackageName()));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.toast_error_no_market_client),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.nav_about:// about
		{
			Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
}
