/*
 * Hosts four tabs, each backed by a child activity started from its own Intent, and switches
 * between them when the checked button of the main RadioGroup changes. onCreate registers the tabs
 * under the tags iMenu1 to iMenu4. onCheckedChanged maps each radio id to one of those tags. The
 * static isRun flag records whether this tab host has started and not yet been destroyed.
 */
package com.alralix.awjk.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MyTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{
	private RadioGroup mainTab;
	private TabHost tabhost;
	private Intent iMenu1,iMenu2,iMenu3,iMenu4;
	/**
	 * Set true in onStart and false only in onDestroy, so it stays true while the activity is
	 * stopped but not destroyed; being static, other classes can read it without a reference to
	 * the activity.
	 */
	public static boolean isRun=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_tab);
		mainTab=(RadioGroup) findViewById(R.id.main_radio);
		mainTab.setOnCheckedChangeListener(this);
		tabhost=getTabHost();
		
		iMenu1=new Intent(this,MainActivity.class);
		tabhost.addTab(tabhost.newTabSpec("iMenu1").setIndicator(getResources().getString(R.string.main_menu_about_us),getResources().getDrawable(R.drawable.smiley)).setContent(iMenu1));

		iMenu2=new Intent(this,ProductActivity.class);
		tabhost.addTab(tabhost.newTabSpec("iMenu2").setIndicator(getResources().getString(R.string.main_menu_about_us),getResources().getDrawable(R.drawable.smiley)).setContent(iMenu2));

		iMenu3 =new Intent(this,FatActivity.class);
		// Only the third and fourth tab intents carry FLAG_ACTIVITY_CLEAR_TOP; the first two are
		// added without flags.
		tabhost.addTab(tabhost.newTabSpec("iMenu3").setIndicator(getResources().getString(R.string.main_menu_about_us),getResources().getDrawable(R.drawable.smiley)).setContent(iMenu3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		iMenu4 =new Intent(this,MyActivity.class);
		tabhost.addTab(tabhost.newTabSpec("iMenu4").setIndicator(getResources().getString(R.string.main_menu_about_us),getResources().getDrawable(R.drawable.smiley)).setContent(iMenu4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id selects the tab whose tag was set in onCreate, so the tags here and there
		// must match; an unknown id leaves the current tab unchanged.
		switch(checkedId){
		case R.id.rbMenu1:
			tabhost.setCurrentTabByTag("iMenu1");
			break;
		case R.id.rbMenu2:
			tabhost.setCurrentTabByTag("iMenu2");
			break;
		case R.id.rbMenu3:
			tabhost.setCurrentTabByTag("iMenu3");
			break;
		case R.id.rbMenu4:
			tabhost.setCurrentTabByTag("iMenu4");
			break;
		}
		
	}
	
	@Override
	public void onStart() {
		isRun=true;
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		isRun=false;
		super.onDestroy();
	}
	
}
