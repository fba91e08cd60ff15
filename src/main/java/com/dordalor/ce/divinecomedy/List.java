/*
 * Shows the chapter list that MainActivity stored in the "SET_BOOK" preferences under "List", and
 * highlights and scrolls to the chapter last opened, which is stored as "S_Cpt". onCreate sizes
 * the list for the screen orientation, splits the stored string into sa_bs and binds bookAdapter
 * to it. Tapping a row saves that row's chapter key back to "S_Cpt", opens BText with the key, the
 * first title and the whole array, and then finishes this screen. An ad starts loading shortly
 * after creation, and the two buttons either end the process or open an external store page.
 */
package com.dordalor.ce.divinecomedy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class List extends AppCompatActivity {

	/**
	 * Language flag: 1 by default, set to 2 when the locale string contains zh_CN.
	 */
	private int i_lug = 1;
	private ListView lsv_bs;
	/**
	 * Stays null when the stored list has no separator, and in that case no adapter is attached.
	 */
	private String[] sa_bs;
	private bookAdapter adapter;
	private Button btn_lef, btn_bak;
	private RelativeLayout activity_list,rl_sol;
	/**
	 * Key of the chapter opened last, or empty if none has been saved yet.
	 */
	private String s_cpt;
	SharedPreferences sp_book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		sp_book = getSharedPreferences("SET_BOOK", MODE_PRIVATE);
		activity_list = findViewById(R.id.activity_list);
		rl_sol = findViewById(R.id.rl_sol);
		lsv_bs = findViewById(R.id.lsv_list);
		btn_bak = findViewById(R.id.btn_bak);
		btn_lef = findViewById(R.id.btn_lef);
		s_cpt = sp_book.getString("S_Cpt", "");

		String s_lug = this.getResources().getConfiguration().locale.toString().trim();
		if (s_lug.indexOf("zh_CN") > -1)
			i_lug = 2;

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Landscape example: 1920x1080 gives a list of 1536 by 756 pixels; portrait 1080x1920
		// gives 810 by 1440.
		if (dm.heightPixels < dm.widthPixels) {
			activity_list.setBackgroundResource(R.drawable.listb);
			lsv_bs.getLayoutParams().width = dm.widthPixels * 4 / 5;
			lsv_bs.getLayoutParams().height = dm.heightPixels * 7 / 10;
		} else {
			activity_list.setBackgroundResource(R.drawable.lists);
			lsv_bs.getLayoutParams().width = dm.widthPixels * 3 / 4;
			lsv_bs.getLayoutParams().height = dm.heightPixels * 3 / 4;
		}

		// The stored list holds entries separated by '‡'
		String s = sp_book.getString("List", "");
		// A separator at index 0 alone does not count, so an empty or unsplit string shows the
		// toast instead of a list.
		if ( s.indexOf("‡")> 0) {
		    sa_bs = s.split("‡");
			adapter = new bookAdapter(List.this);
			lsv_bs.setAdapter(adapter);
			// Picks the first entry that contains s_cpt anywhere; an empty s_cpt matches entry 0
			// because indexOf("") returns 0.
			for (int i = 0; i < sa_bs.length; i++) {
				if (sa_bs[i].indexOf(s_cpt) > -1) {
					lsv_bs.setSelected(true);
					lsv_bs.setSelection(i);
					break;
				}
			}
		}
		else
			Toast.makeText(getApplication(), this.getResources().getString(R.string.nlg), Toast.LENGTH_LONG).show();

		btn_bak.setOnClickListener(lsOnClick);
		btn_lef.setOnClickListener(lsOnClick);

		// Posted on a main-thread Handler, so the ad request runs 168 ms after onCreate, once the
		// layout is in place.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				NativeExpressAdView adView = findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}, 168);
	}

	public class bookAdapter extends BaseAdapter {

		private LayoutInflater myInflater;

		public bookAdapter(Context c) {
			myInflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return sa_bs.length;
		}

		public Object getItem(int position) {
			return sa_bs[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View bView = myInflater.inflate(R.layout.list_item, null);
			// Entry format: "<chapter>@<first title>.<second title>"
			final String[] si = sa_bs[position].split("@");
			final String s_bn = si[0];
			final TextView txv_ls_cs = bView.findViewById(R.id.txv_ls_cs);
			final TextView txv_ls_es = bView.findViewById(R.id.txv_ls_es);
			// The first '.' splits the text after '@' into two titles, both trimmed; for example
			// "c3@A. B" gives key "c3" and titles "A" and "B".
			int i_id = si[1].indexOf(".");
			final String s_cs = si[1].substring(0, i_id).trim();
			txv_ls_cs.setText(s_cs);
			txv_ls_es.setText(si[1].substring(i_id + 1).trim());
			// The highlight needs an exact key match, unlike the substring match used when
			// choosing the selection.
			if (s_cpt.equals(s_bn)) {
				txv_ls_cs.setTextColor(Color.RED);
				txv_ls_es.setTextColor(Color.RED);
			} else {
				txv_ls_cs.setTextColor(Color.BLACK);
				txv_ls_es.setTextColor(Color.BLACK);
			}
			RelativeLayout rl_bs_item = bView.findViewById(R.id.rl_bs_item);
			rl_bs_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// commit writes synchronously, so the new key is saved before this screen
					// finishes.
					sp_book.edit().putString("S_Cpt", s_bn ).commit();
					txv_ls_cs.setTextColor(Color.YELLOW);
					txv_ls_es.setTextColor(Color.YELLOW);
					Intent it = new Intent();
					it.setClass(List.this, BText.class);
					Bundle bundle = new Bundle();
					bundle.putString("bn", s_bn);
					bundle.putString("bs", s_cs);
					bundle.putStringArray("bls", sa_bs);
					it.putExtras(bundle);
					startActivity(it);
					// Finishing removes the list from the back stack once BText is started.
					List.this.finish();
				}
			});
			return bView;
		}
	}

	private View.OnClickListener lsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Uri uri;
			Intent it_go;
			switch (v.getId()) {
			case R.id.btn_lef:
				// finish alone would only close this screen, so System.exit(0) then ends the whole
				// process.
				List.this.finish();
				System.exit(0);
				break;
			case R.id.btn_bak:

				rl_sol.setVisibility(View.GONE);
				uri = Uri
						.parse("https://play.google.com/store/apps/details?id=com.dordalor.ce.myapplication");
				it_go = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it_go);
				break;
			}
		}
	};

	/**
	 * Back toggles rl_sol and is consumed, so Back never leaves this screen; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if( rl_sol.getVisibility() == View.GONE )
				rl_sol.setVisibility(View.VISIBLE);
			else
				rl_sol.setVisibility(View.GONE);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
