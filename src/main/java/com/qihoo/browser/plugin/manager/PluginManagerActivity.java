/*
 * Hosts a ViewPager whose adapter yields a single page, a fresh InstalledPluginFragment.
 */
package com.qihoo.browser.plugin.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.qh.mse.R;

public class PluginManagerActivity extends AppCompatActivity {

    private ViewPager pager;

    private FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this for a page it has no fragment for, then
            // restores any state it saved for that position.
            return new InstalledPluginFragment();
        }

        @Override
        public int getCount() {
            // With a count of 1 the pager only asks for position 0, so getItem ignores position
            // and the else title is never shown.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) return "已安装";
            else return "待安装";
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_manager_activity);
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates; no permission result is acted on here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
