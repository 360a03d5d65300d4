/*
 * Sets up the main screen. The layout is loaded, and its ViewPager gets an adapter that builds the
 * pages from their fragments' getInstance methods, with page titles read from the page_titles
 * string array.
 */
package com.bp.telephonoid.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bp.telephonoid.R;
import com.bp.telephonoid.view.calls.FragmentCallHistory;
import com.bp.telephonoid.view.contacts.FragmentContacts;

/**
 * The number info text above three pages: manual input, call history and contacts.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Declared final so that the anonymous adapter can read it. Its length decides the page
        // count.
        final String[] titles = getResources().getStringArray(R.array.page_titles);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is manual input and position 1 is call history. Every other position
                // gives the contacts page, so a titles array longer than three would repeat that
                // page.
                switch (position) {
                    case 0:
                        return FragmentManualInput.getInstance();
                    case 1:
                        return FragmentCallHistory.getInstance();
                    default:
                        return FragmentContacts.getInstance();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
